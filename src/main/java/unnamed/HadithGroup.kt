/*
 * Holds one group entry that Gson parses from JSON, with its source titles, access level and group
 * size. It has no ORMLite table or field annotations of its own.
 */
package unnamed

import org.valrito.android.database.BaseDaoEnabledEx
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All nine properties are constructor parameters with no defaults, so each one takes part in
 * equals and hashCode, and Kotlin callers must pass every one.
 */
data class HadithGroup(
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
) : BaseDaoEnabledEx<Narrator, Long>(), Serializable {

    /**
     * Labels the output GroupTogether rather than HadithGroup, so anything that searches log text
     * must match that label.
     */
    override fun toString(): String {
        return "GroupTogether(id=$id, hadithId=$hadithId, sourceId=$sourceId, centuryId=$centuryId, sourceMainTitle=$sourceMainTitle, sourceShortTitle=$sourceShortTitle, accessLevel=$accessLevel, groupId=$groupId, groupHadithCount=$groupHadithCount)"
    }
}
