/*
 * Holds one translated text record as a Gson-mapped, Java-Serializable data class. Each
 * @SerializedName key equals its property name, so JSON fields map one to one. Identity fields
 * (id, hadithId, sourceId, languageId) sit beside the full, plain and short forms of the text.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * All fifteen constructor properties are non-null vars, so equals, hashCode and copy use every
 * field, and any holder may change an instance after it is shared.
 */
data class Translation(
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
    @SerializedName("textWithoutFormat") var textWithoutFormat: String,
    @SerializedName("pageNum") var pageNum: Int,
    @SerializedName("commentCount") var commentCount: Int,
    @SerializedName("authorTitle") var authorTitle: String,
    @SerializedName("noorLibLink") var noorLibLink: String
) : Serializable
