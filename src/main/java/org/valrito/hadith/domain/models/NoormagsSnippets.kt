/*
 * Holds one snippet within a NoormagsData entry: its page, text and url. Each is null when the
 * JSON omits it.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NoormagsSnippets(
        @SerializedName("page")
        var page: Int? = null,

        @SerializedName("snippet")
        var snippet: String? = null,

        @SerializedName("url")
        var url: String? = null
) : Serializable
