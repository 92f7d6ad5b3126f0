/*
 * Gson request body for fetching hadiths by id. hadithId has no default, so callers must always
 * supply it.
 */
package org.valrito.hadith.domain.inputs

import com.google.gson.annotations.SerializedName

data class HadithByIdInput(
    @SerializedName("hadithId")
    var hadithId: List<Long>,
    @SerializedName("searchPhrase")
    var searchPhrase: String? = null,
    @SerializedName("searchIn")
    var searchIn: String? = null,
) {
}
