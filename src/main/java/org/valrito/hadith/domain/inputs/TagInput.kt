/*
 * Pairs a tag id and title with the id of a hadith, all mapped to JSON by Gson.
 */
package org.valrito.hadith.domain.inputs

import com.google.gson.annotations.SerializedName

data class TagInput(
    @SerializedName("tagId") var tagId: Long,
    @SerializedName("hadithId") var hadithId: Long,
    @SerializedName("title") var title: String
)
