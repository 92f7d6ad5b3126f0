/*
 * Gson payload pairing a server time with lists of inserted and deleted HadithTag entries. Each
 * list defaults to null.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TagResult(
    @SerializedName("serverTime")
    var serverTime: Long = 0,
    @SerializedName("insertedList")
    var insertedList: List<HadithTag>? = null,
    @SerializedName("deletedList")
    var deletedList: List<HadithTag>? = null
) : Serializable
