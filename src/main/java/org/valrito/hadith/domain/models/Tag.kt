/*
 * Maps one tag between the ORMLite "Tag" table and JSON, with each column also given a Gson name
 * so one object serves both local storage and network payloads.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import org.valrito.android.database.BaseDaoEnabledEx

/**
 * The primary key is assigned rather than generated, so a tag keeps the id it is given, which
 * defaults to -1; count alone may be null.
 */
@DatabaseTable(tableName = "Tag")
data class Tag(
        @DatabaseField(columnName = "Id", id = true)
        @SerializedName("id")
        var id: Long = -1,

        @DatabaseField(columnName = "Title")
        @SerializedName("title")
        var title: String? = null,

        @DatabaseField(columnName = "Count")
        @SerializedName("count")
        var count: Int? = 0,

        @DatabaseField(columnName = "ChangeTime")
        @SerializedName("changeTime")
        var changeTime: Long = 0

) : BaseDaoEnabledEx<Tag, Long>(), Serializable
