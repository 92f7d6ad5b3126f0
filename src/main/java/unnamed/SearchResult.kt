/*
 * Gson model of a search reply: a total count, nullable facets and a nullable list of HadithItem
 * results.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class SearchResult (

	@SerializedName("count") var count : Long,
	@SerializedName("facetList") var facetList: FacetsListResultSearch?,
	@SerializedName("resultList") var resultList : List<HadithItem>?
)
