package org.valrito.hadith.domain.events

import org.valrito.hadith.domain.models.Hadith

/**
 * Value equality follows Hadith's own equals.
 */
data class HadithLoadEvent(val hadith: Hadith)
