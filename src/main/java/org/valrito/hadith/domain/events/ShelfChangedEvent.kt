/*
 * Carries one Shelf and whether it was added, removed or updated.
 */
package org.valrito.hadith.domain.events

import unnamed.Shelf

data class ShelfChangedEvent(val shelf: Shelf, val changeType: ShelfChangedEvent.ChangeType) {
    enum class ChangeType {
        ADD,
        REMOVE,
        UPDATE
    }

}
