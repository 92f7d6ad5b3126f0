/*
 * Holds one hadith id, which Gson writes under the "hadithId" key; var allows reassignment.
 */
package org.valrito.hadith.domain.inputs

import com.google.gson.annotations.SerializedName

data class BookmarkInput(
    @SerializedName("hadithId") var hadithId: Long,
)
