/*
 * Mutable holder of a value, its display text and its checked state.
 */
package org.valrito.hadith.presentation.base.recyclerview

class CheckableItem<T>(var value: T, var text: CharSequence, var isChecked: Boolean)
