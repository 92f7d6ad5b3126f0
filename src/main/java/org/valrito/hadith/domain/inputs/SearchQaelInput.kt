/*
 * Gson maps the property id to qaelId and rolId to roleId. Serializable keeps
 * FullSearchFiltersInput's qaelList serializable.
 */
package org.valrito.hadith.domain.inputs

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchQaelInput(
    @SerializedName("qaelId")
    var id: Long,
    @SerializedName("roleId")
    var rolId: List<String>
) : Serializable {
}
