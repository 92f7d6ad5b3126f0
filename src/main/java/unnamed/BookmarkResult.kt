/*
 * Holds a Gson-parsed reply: a server time that defaults to 0, and nullable lists of inserted and
 * deleted Hadith.
 */
package unnamed

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookmarkResult(
        @SerializedName("serverTime") val serverTime: Long = 0,
        @SerializedName("insertedList") val insertedList: List<Hadith>? = null,
        @SerializedName("deletedList") val deletedList: List<Hadith>? = null
) : Serializable
