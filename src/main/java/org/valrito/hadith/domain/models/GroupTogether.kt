/*
 * Gson-mapped link that places a hadith, with its source and century, inside a numbered group
 * whose size is groupHadithCount; it is Serializable so it can be passed as serialized data.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.valrito.android.database.BaseDaoEnabledEx

/**
 * Extends BaseDaoEnabledEx typed with Qael? and Long; no field here carries a DatabaseField
 * annotation.
 */
data class GroupTogether(
        @SerializedName("id")
        var id: Long,
        @SerializedName("hadithId")
        var hadithId: Long,
        @SerializedName("sourceId")
        var sourceId: Int,
        @SerializedName("centuryId")
        var centuryId: Int,
        @SerializedName("sourceMainTitle")
        var sourceMainTitle: String,
        @SerializedName("sourceShortTitle")
        var sourceShortTitle: String,
        @SerializedName("accessLevel")
        var accessLevel: Int,
        @SerializedName("groupId")
        var groupId: Int,
        @SerializedName("groupHadithCount")
        var groupHadithCount: Int
) : BaseDaoEnabledEx<Qael?, Long>(), Serializable
