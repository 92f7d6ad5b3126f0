/*
 * Holds one daily hadith entry as Gson-mapped fields, and is Serializable so it can be passed in a
 * Serializable container.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field is nullable, with zero or empty defaults, and the class is open so it can be
 * subclassed.
 */
open class DailyHadith(
        @SerializedName("hadithId") var hadithId: Int? = 0,
        @SerializedName("translateId") var translateId:Int?=0,
        @SerializedName("qael") var qael: String? = "",
        @SerializedName("hadithShortText") var hadithShortText: String? = "",
        @SerializedName("translateShortText") var translateShortText: String? = "",
        @SerializedName("insertDate") var insertDate: Long? = 0) : Serializable
