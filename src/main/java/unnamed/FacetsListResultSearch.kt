/*
 * Search-result facet lists parsed by Gson. Here the JSON keys centuryInfo and sizeInfo differ
 * from the names used in FacetsList.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * All lists are non-null and required in Kotlin, but Gson's reflection can still leave null in a
 * list whose key is missing.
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
        var sizeInfo: List<Facet>)
