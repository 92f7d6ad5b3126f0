/*
 * Gson-mapped search response with three counts, an optional facet list and an optional list of
 * BriefHadith results.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName

/**
 * facetList and resultList are nullable, so callers must check them before use.
 */
data class DataResultSearch (

	@SerializedName("explanationCount") var explanationCount : Long,
	@SerializedName("translateCount") var translateCount : Long,
	@SerializedName("hadithCount") var hadithCount : Long,
	@SerializedName("facetList") var facetList : FacetsListResultSearch?,
	@SerializedName("resultList") var resultList: List<BriefHadith>?

)
