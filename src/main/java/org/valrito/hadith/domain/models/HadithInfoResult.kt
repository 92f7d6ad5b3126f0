/*
 * Holds narrator details and transmission chains read from JSON. fromJson and toJson both go
 * through the shared GsonSettings.gson, so the keys follow the SerializedName values. raviList
 * holds narrators, each with title/text pairs. Each sanadList entry is a list of SanadInfo steps
 * whose hints refer to narrators by id. Keys absent from the JSON leave lists null and numbers 0.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.valrito.hadith.config.GsonSettings

class HadithInfoResult : Serializable {

    @SerializedName("raviList")
    val raviList: List<Ravi>? = null

    @SerializedName("sanadList")
    val sanadList: List<Sanad>? = null

    inner class Sanad {
        @SerializedName("sanad")
        val sanadInfoList: List<SanadInfo>? = null

        inner class SanadInfo : Serializable {
            @SerializedName("title")
            val title: String? = null

            @SerializedName("type")
            val type: Int = 0

            @SerializedName("order")
            val order: Int = 0

            @SerializedName("raviList")
            val raviHintList: List<RaviHint>? = null

            inner class RaviHint() {
                @SerializedName("hint")
                val hint: String? = null

                /**
                 * Uses the same JSON key, raviId, as Ravi.raviId, so hints and narrators can be
                 * matched by equal ids.
                 */
                @SerializedName("raviId")
                val id: Int = 0
            }
        }
    }

    inner class Ravi : Serializable {
        @SerializedName("raviId")
        val raviId: Int = 0

        @SerializedName("infoList")
        val raviInfoList: List<RaviInfo>? = null

        inner class RaviInfo() {
            @SerializedName("title")
            val key: String? = null

            @SerializedName("text")
            val value: String? = null
        }
    }

    companion object {
        fun fromJson(json: String): HadithInfoResult {
            return GsonSettings.gson.fromJson(json, HadithInfoResult::class.java)
        }

        fun toJson(hadithInfoResult: HadithInfoResult): String {
            return GsonSettings.gson.toJson(hadithInfoResult)
        }
    }
}
