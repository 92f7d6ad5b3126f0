/*
 * Models a parsed hadith info payload with two parts. The first is a sanad list whose entries hold
 * ordered, typed items, each listing raviId values with a hint. The second is a ravi list whose
 * entries hold title and text pairs. Every setter is private, so values reach these properties
 * only through Gson's reflective field access.
 */
package unnamed

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.valrito.hadith.config.GsonSettings

class HadithInfoResult() : Serializable {

    @SerializedName("sanadList")
    var sanadList: List<Sanad>? = null
    private set

    @SerializedName("raviList")
    var raviList: List<Ravi>? = null
    private set

    companion object {
        /**
         * toJson and fromJson both use the one GsonSettings.gson instance, so any settings made
         * there apply in both directions.
         */
        fun toJson(hadithInfoResult: HadithInfoResult): String {
            return GsonSettings.gson.toJson(hadithInfoResult)
        }

        /**
         * A payload that lacks sanadList or raviList leaves that property null rather than an
         * empty list, so readers must check for null.
         */
        fun fromJson(json: String): HadithInfoResult {
            return GsonSettings.gson.fromJson(json, HadithInfoResult::class.java)
        }
    }
    inner class Sanad() : Serializable {
        @SerializedName("sanad")
        var sanadInfoList: List<SanadInfo>? = null
            private set

        inner class SanadInfo() : Serializable {
            @SerializedName("title")
            var title: String? = null
                private set

            @SerializedName("order")
            var order: Int = 0
                private set

            @SerializedName("type")
            var type: Int = 0
                private set

            /**
             * The JSON key raviList is the same as the outer key, but here it decodes into
             * RaviHint items because each nesting level is read against its own class.
             */
            @SerializedName("raviList")
            var raviHintList: List<RaviHint>? = null
                private set

            inner class RaviHint() : Serializable {

                @SerializedName("raviId")
                var id: Int = 0
                    private set

                @SerializedName("hint")
                var hint: String? = null
                    private set
            }
        }
    }

    inner class Ravi() : Serializable {
        @SerializedName("raviId")
        var raviId: Int =0
            private set

        @SerializedName("infoList")
        var raviInfoList: List<RaviInfo>? =null
            private set

        inner class RaviInfo() : Serializable {
            /**
             * The JSON title and text keys land in key and value, so each RaviInfo reads as one
             * labelled entry of its Ravi.
             */
            @SerializedName("title")
            var key: String? = null
                private set

            @SerializedName("text")
            var value: String? = null
                private set
        }
    }
}
