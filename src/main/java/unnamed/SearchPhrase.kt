/*
 * Pairs a required search text with its Date, mapped for Gson under the text and date keys.
 */
package unnamed

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class SearchPhrase(
    @SerializedName("text")
    var text: String,
    @SerializedName("date")
    var date: Date
) : Serializable {

    override fun toString(): String {
        return "SearchPhrase(text=$text, date=$date)"
    }
}
