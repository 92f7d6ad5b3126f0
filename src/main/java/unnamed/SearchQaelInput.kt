/*
 * Gson maps property id to key qaelId and rolId to roleId.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchQaelInput(
    @SerializedName("qaelId") var id: Long,
    @SerializedName("roleId") var rolId: List<String>
) : Serializable
