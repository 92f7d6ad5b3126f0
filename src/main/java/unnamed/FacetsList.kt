/*
 * Gson container for facet lists, keyed by the JSON names in each SerializedName.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A list whose key is absent from the JSON stays null. sourceList holds Source items, while the
 * others hold Facet.
 */
data class FacetsList (
        @SerializedName("sourceList")
        var sourceList:List<Source>?=null,

        @SerializedName("qaelList")
        var qaelList:List<Facet>?=null,

        @SerializedName("centuryList")
        var centuryList:List<Facet>?=null,

        @SerializedName("formatList")
        var formatList:List<Facet>?=null,

        @SerializedName("sizeList")
        var sizeList:List<Facet>?=null
)
