/*
 * Models one hadith explanation read from JSON by Gson, and is Serializable so it can be passed
 * between components.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * Unlike DailyHadith, every field here is non-null and has no default, so a constructor call must
 * supply all fifteen values. Here hadithId is a Long and insertDate is a java.util.Date, while
 * DailyHadith uses Int and Long for them.
 */
data class Explanation(
        @SerializedName("sourceId") var sourceId: Int,
        @SerializedName("sourceShortTitle") var sourceShortTitle: String,
        @SerializedName("vol") var vol: Int,
        @SerializedName("hadithId") var hadithId: Long,
        @SerializedName("isShorted") var isShorted: Boolean,
        @SerializedName("shortText") var shortText: String,
        @SerializedName("languageId") var languageId: Int,
        @SerializedName("insertDate") var insertDate: Date,
        @SerializedName("id") var id: Long,
        @SerializedName("text") var text: String,
        @SerializedName("textWithoutFormat") var textWithoutFormat:String,
        @SerializedName("pageNum") var pageNum:Int,
        @SerializedName("commentCount") var commentCount: Int,
        @SerializedName("authorTitle") var authorTitle: String,
        @SerializedName("noorLibLink") var noorLibLink: String) : Serializable
