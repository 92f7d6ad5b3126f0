/*
 * Gson-mapped facet lists for search results; unlike FacetsList, no field is nullable or
 * defaulted, and propList and bookInfo are added.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Property centuryList reads the JSON key centuryInfo, and sizeInfo reads sizeInfo rather than
 * sizeList.
 */
data class FacetsListResultSearch(
        @SerializedName("sourceList")
        var sourceList: List<Source>,
        @SerializedName("qaelList")
        var qaelList: List<Facet>,
        @SerializedName("centuryInfo")
        var centuryList: List<Facet>,
        @SerializedName("formatList")
        var formatList: List<Facet>,
        @SerializedName("propList")
        var propList: List<Facet>,
        @SerializedName("bookInfo")
        var bookInfo: List<Facet>,
        @SerializedName("sizeInfo")
        var sizeInfo: List<Facet>
)
