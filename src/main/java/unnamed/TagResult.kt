/*
 * Carries a tag sync reply parsed from JSON: the server time plus the HadithTag lists that were
 * inserted and deleted, each null when absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TagResult(
        @SerializedName("serverTime")
        var serverTime: Long = 0,

        @SerializedName("insertedList")
        var insertedList: MutableList<HadithTag>? = null,

        @SerializedName("deletedList")
        var deletedList: MutableList<HadithTag>? = null

) : Serializable
