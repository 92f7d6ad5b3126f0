/*
 * Gson model giving a shelf id and shelf title together with a list of source ids.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ShelfSourceInput (

	@SerializedName("shelfId") var shelfId: Long,
	@SerializedName("shelfTitle") var shelfTitle: String,
	@SerializedName("sourceIdList") var sourceIdList: List<Long>

)
