/*
 * Gson-mapped filter facets: sources as Source items, four other categories as Facet items.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName

/**
 * All lists default to null, so an absent JSON key leaves a list null, not empty.
 */
data class FacetsList(
        @SerializedName("sourceList")
        var sourceList: List<Source>? = null,
        @SerializedName("qaelList")
        var qaelList: List<Facet>? = null,
        @SerializedName("centuryList")
        var centuryList: List<Facet>? = null,
        @SerializedName("formatList")
        var formatList: List<Facet>? = null,
        @SerializedName("sizeList")
        var sizeList: List<Facet>? = null
)
