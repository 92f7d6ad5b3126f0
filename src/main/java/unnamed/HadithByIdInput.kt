/*
 * Gson request body pairing one or more hadith ids with an optional search phrase.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class HadithByIdInput(
    @SerializedName("hadithId")
    var hadithId: List<Long>,
    @SerializedName("searchPhrase")
    var searchPhrase: String? = null
)
