/*
 * Holds the filter, sort and paging options for a full search as a mutable, Gson-mapped request
 * body. Every field has a default, so a bare constructor call already asks for page 1 of 20 exact,
 * full-text results at access level 2.
 */
package org.valrito.hadith.domain.inputs

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each SerializedName key matches its property name, so renaming a property leaves the JSON key
 * unchanged. Serializable holds only because the nested element types, including SearchQaelInput,
 * are themselves Serializable. Filters left unset stay null, and a default Gson instance leaves
 * null fields out of the JSON.
 */
data class FullSearchFiltersInput(
    @SerializedName("accessLevel")
    var accessLevel: Int = 2,
    @SerializedName("searchType")
    var searchType: String = "exact",
    @SerializedName("isGroup")
    var isGroup: Boolean = false,
    @SerializedName("isFullText")
    var isFullText: Boolean = true,
    @SerializedName("isErab")
    var isErab: Boolean = false,
    @SerializedName("pageNumber")
    var pageNumber: Int = 1,
    @SerializedName("pageSize")
    var pageSize: Int = 20,
    @SerializedName("sortColumn")
    var sortColumn: String? = null,
    @SerializedName("sortDirection")
    var sortDirection: String? = null,
    @SerializedName("qaelList")
    var qaelList: List<SearchQaelInput>? = null,
    @SerializedName("centuryList")
    var centuryList: List<Long>? = null,
    @SerializedName("bookList")
    var bookList: List<Long>? = null,
    @SerializedName("tocInfo")
    var tocInfo: List<Long>? = null,
    @SerializedName("formatList")
    var formatList: List<Long>? = null,
    @SerializedName("sizeList")
    var sizeList: List<Long>? = null,
    @SerializedName("propList")
    var propList: List<Long>? = null,
    @SerializedName("shelfId")
    var shelfId: Long? = null,
    @SerializedName("text")
    var text: String? = null,
    @SerializedName("bookId")
    var bookId: String? = null,
    @SerializedName("bookJeldNumber")
    var bookJeldNumber: Int? = null,
    @SerializedName("bookPageNumber")
    var bookPageNumber: Int? = null,
    @SerializedName("searchIn")
    var searchIn: String? = null
) : Serializable {
}
