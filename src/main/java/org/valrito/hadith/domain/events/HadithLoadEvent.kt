/*
 * Wraps a single Hadith; as a data class, its equality follows that Hadith's equality.
 */
package org.valrito.hadith.domain.events

import unnamed.Hadith

data class HadithLoadEvent(val hadith: Hadith)
