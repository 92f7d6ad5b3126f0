/*
 * Cache entry kinds, each with a fixed integer code.
 */
package org.valrito.hadith.domain.enums

enum class CacheType(val value: Int) {

    VISITED(0),
    BOOKMARK(1),
    TAG(2)
}
