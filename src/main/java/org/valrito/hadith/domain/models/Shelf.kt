/*
 * Maps one row of the Shelf table through ORMLite and one JSON object through Gson. Each property
 * carries both a column name and a JSON key, so the same instance can be stored or parsed. It
 * extends BaseDaoEnabledEx parameterized with Shelf and Long.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import org.valrito.android.database.BaseDaoEnabledEx

/**
 * id is the primary key (id = true) and starts at -1 until a real value is set. editable is kept
 * as an Int, not a Boolean.
 */
@DatabaseTable(tableName = "Shelf")
data class Shelf constructor(
    @SerializedName("id")
    @DatabaseField(columnName = "Id", id = true)
    var id: Long = -1,

    @SerializedName("title")
    @DatabaseField(columnName = "Title")
    var title: String? = null,

    @SerializedName("insertDate")
    @DatabaseField(columnName = "InsertDate")
    var insertDate: String? = null,

    @SerializedName("sourceCount")
    @DatabaseField(columnName = "SourceCount")
    var sourceCount: Int = 0,

    @SerializedName("editable")
    @DatabaseField(columnName = "Editable")
    var editable: Int = 0
) : BaseDaoEnabledEx<Shelf, Long>(), Serializable {


}
