/*
 * Holds a server time plus lists of inserted and deleted Hadith entries parsed by Gson; when
 * fields are missing, serverTime stays 0 and both lists stay null.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookmarkResult(@SerializedName("serverTime") val serverTime: Long = 0L,
                          @SerializedName("insertedList") val insertedList: List<Hadith>? = null,
                          @SerializedName("deletedList") val deletedList: List<Hadith>? = null
                          ): Serializable {

}
