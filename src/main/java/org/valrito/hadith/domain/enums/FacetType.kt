package org.valrito.hadith.domain.enums

/**
 * The kind of a facet (search filter value). Facet keeps it in its "FacetType" column, by name.
 */
enum class FacetType {
    PROP_INFO,
    PROP_LIST,
    CENTURY_INFO,
    CENTURY_LIST,
    SIZE_INFO,
    SIZE_LIST,
    FORMAT_LIST,
    QAEL_LIST
}
