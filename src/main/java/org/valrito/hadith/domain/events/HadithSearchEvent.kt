/*
 * Holds three Long counts; not a data class, so equality is by reference.
 */
package org.valrito.hadith.domain.events

class HadithSearchEvent(
    val hadithCount: Long,
    val translateCount: Long,
    val explanationCount: Long,
)
