/*
 * Carries one Noorlib entry read by Gson: paraId, read from the JSON key paragID, plus section,
 * title, text, toc and url. Because every parameter has a default, a missing section stays 0
 * rather than null.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NoorlibData(
        @SerializedName("paragID")
        var paraId: String? = null,

        @SerializedName("section")
        var section: Long? = 0,

        @SerializedName("title")
        var title: String? = null,

        @SerializedName("text")
        var text: String? = null,

        @SerializedName("toc")
        var toc: String? = null,

        @SerializedName("url")
        var url: String? = null
) : Serializable
