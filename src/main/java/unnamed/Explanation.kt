/*
 * Gson-mapped model for one explanation entry: each property takes its value from the JSON key
 * named in its SerializedName, and implementing Serializable lets a whole entry go through Java
 * serialization, which works because Date is Serializable too.
 */
package unnamed

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * Every property is a non-null type with no default, so Kotlin callers must supply all fourteen
 * values. Gson fills fields by reflection, though, so an absent JSON key can still leave null
 * behind a non-null type.
 */
data class Explanation(
        @SerializedName("sourceId")
        var sourceId: Int,
        @SerializedName("sourceShortTitle")
        var sourceShortTitle: String,
        @SerializedName("vol")
        var vol: Int,
        @SerializedName("hadithId")
        var hadithId: Long,
        @SerializedName("isShorted")
        var isShorted: Boolean,
        @SerializedName("shortText")
        var shortText: String,
        @SerializedName("languageId")
        var languageId: Int,
        @SerializedName("insertDate")
        var insertDate: Date,
        @SerializedName("id")
        var id: Long,
        @SerializedName("text")
        var text: String,
        @SerializedName("pageNum")
        var pageNum: Int,
        @SerializedName("commentCount")
        var commentCount: Int,
        @SerializedName("authorTitle")
        var authorTitle: String,
        @SerializedName("noorLibLink")
        var noorLibLink: String
) : Serializable
