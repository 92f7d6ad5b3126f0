/*
 * Builds a list row view from a string key.
 */
package org.valrito.hadith.presentation.base.recyclerview

interface ItemViewFactory {

    fun create(key: String): BaseItemView<*>
}
