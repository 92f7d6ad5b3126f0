/*
 * Links a hadith to a tag as an ORMLite row in HadithTag, with both id columns indexed. It is also
 * filled from JSON, where the tag id arrives under the key id. As a data class, its equals and
 * hashCode compare only hadithId and tagId.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import org.valrito.android.database.BaseDaoEnabledEx

@DatabaseTable(tableName = "HadithTag")
data class HadithTag(
        @DatabaseField(columnName = "HadithId", indexName = "HadithTag_HadithId_idx")
        @SerializedName("hadithId")
        var hadithId: Long = 0,

        @DatabaseField(columnName = "TagId", indexName = "HadithTag_TagId_idx")
        @SerializedName("id")
        var tagId: Long = 0
) : BaseDaoEnabledEx<HadithTag, Long>() {

    /**
     * This is not a DatabaseField, so it exists only in JSON and is never stored in the table.
     */
    @SerializedName("title")
    var title: String? = null

    @DatabaseField(columnName = "ChangeTime")
    @SerializedName("changeTime")
    var changeTime: Long = 0

    @DatabaseField(columnName = "HadithCount")
    @SerializedName("count")
    var hadithCount: Int = 0
}
