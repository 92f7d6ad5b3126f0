/*
 * Gson model carrying a tag id, a hadith id and a title.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class TagInput (

	@SerializedName("tagId") var tagId: Long,
	@SerializedName("hadithId") var hadithId: Long,
	@SerializedName("title") var title: String
)
