/*
 * Describes one Noormags entry read by Gson: category, language, magazine name and magazineurl,
 * title, url, and a list of NoormagsSnippets. Every field is nullable, so absent keys simply leave
 * null.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NoormagsData(
        @SerializedName("id")
        var id: Long? = null,

        @SerializedName("category")
        var category: String? = null,

        @SerializedName("language")
        var language: String? = null,

        @SerializedName("magazine")
        var magazine: String? = null,

        @SerializedName("magazineurl")
        var magazineurl: String? = null,

        @SerializedName("title")
        var title: String? = null,

        @SerializedName("url")
        var url: String? = null,

        @SerializedName("snippets")
        var snippets: List<NoormagsSnippets>? = null

) : Serializable
