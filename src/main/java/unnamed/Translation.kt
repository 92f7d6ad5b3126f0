/*
 * Serializable data holder for one translation of a hadith, with its source, volume, page,
 * language, author and text. Each SerializedName matches its property name, so Gson reads and
 * writes JSON keys identical to the Kotlin names.
 */
package unnamed

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * Serializable lets an instance be passed in an Intent extra or Bundle, and Date is itself
 * Serializable.
 */
data class Translation(@SerializedName("sourceId") var sourceId: Int,
                       @SerializedName("sourceShortTitle") var sourceShortTitle: String,
                       @SerializedName("vol") var vol: Int,
                       @SerializedName("hadithId") var hadithId: Long,
                       @SerializedName("isShorted") var isShorted: Boolean,
                       @SerializedName("shortText") var shortText: String,
                       @SerializedName("languageId") var languageId: Int,
                       @SerializedName("insertDate") var insertDate: Date,
                       @SerializedName("id") var id: Long,
                       @SerializedName("text") var text: String,
                       @SerializedName("pageNum") var pageNum: Int,
                       @SerializedName("commentCount") var commentCount: Int,
                       @SerializedName("authorTitle") var authorTitle: String,
                       @SerializedName("noorLibLink") var noorLibLink: String): Serializable
