/*
 * Links a hadith to a tag in the ORMLite HadithTag table and is filled from JSON by Gson, where
 * the tag id arrives under the key id.
 */
package unnamed

import org.valrito.android.database.BaseDaoEnabledEx
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "HadithTag")
data class HadithTag(
    @SerializedName("hadithId")
    @DatabaseField(columnName = "HadithId")
    var hadithId: Long = 0,
    @SerializedName("id")
    @DatabaseField(columnName = "TagId")
    var tagId: Long = 0,
) : BaseDaoEnabledEx<HadithTag, Long>() {

    @SerializedName("count")
    @DatabaseField(columnName = "HadithCount")
    var hadithCount: Int = 0

    @SerializedName("changeTime")
    @DatabaseField(columnName = "ChangeTime")
    var changeTime: Long = 0

    /**
     * title has no DatabaseField, so it comes only from JSON and is never stored in the table.
     */
    @SerializedName("title")
    var title: String? = null

    /**
     * Prints only the two constructor keys. The count, change time and title sit in the class
     * body, so they are also left out of equals and hashCode.
     */
    override fun toString(): String {
        return "HadithTag(hadithId=$hadithId, tagId=$tagId)"
    }
}
