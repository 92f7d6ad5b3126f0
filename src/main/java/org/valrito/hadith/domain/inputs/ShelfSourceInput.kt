/*
 * Carries a shelf id, its title and a list of source ids as JSON fields named for Gson.
 */
package org.valrito.hadith.domain.inputs

import com.google.gson.annotations.SerializedName

data class ShelfSourceInput(
    @SerializedName("shelfId") var shelfId: Long,
    @SerializedName("shelfTitle") var shelfTitle: String,
    @SerializedName("sourceIdList") var sourceIdList: List<Long>
)
