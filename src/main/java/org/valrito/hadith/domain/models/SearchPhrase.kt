/*
 * Pairs a search text with a Date, both non-null, for Gson and Java serialization.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class SearchPhrase(
        @SerializedName("text")
        var text: String,

        @SerializedName("date")
        var date: Date
) : Serializable
