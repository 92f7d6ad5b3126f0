/*
 * Because values are saved by name, a renamed constant stops matching rows stored under its old
 * name.
 */
package org.valrito.hadith.domain.enums

/**
 * The kind of a facet (search filter value). Facet keeps it in its "FacetType" column, by name.
 */
enum class FacetType {
    PROP_INFO,
    CENTURY_INFO,
    SIZE_INFO,
    FORMAT_LIST,
    QAEL_LIST
}
