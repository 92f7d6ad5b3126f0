/*
 * Same shape as BookmarkSyncEvent: inserted and deleted counts, compared by value.
 */
package org.valrito.hadith.domain.events

data class TagSyncEvent(val insertedCount: Int, val deletedCount: Int)
