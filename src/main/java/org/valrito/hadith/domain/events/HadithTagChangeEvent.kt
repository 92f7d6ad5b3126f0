/*
 * Has no fields, so an instance signals only through its type.
 */
package org.valrito.hadith.domain.events

class HadithTagChangeEvent
