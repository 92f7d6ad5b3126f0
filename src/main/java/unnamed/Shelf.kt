/*
 * Holds one shelf row stored in the ORMLite "Shelf" table and read from JSON under matching field
 * names; ShelfSource rows link shelves to sources.
 */
package unnamed

import org.valrito.android.database.BaseDaoEnabledEx
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * The id is supplied by the data rather than generated by the database; insertDate is kept as a
 * raw string, and editable is stored as an Int rather than a Boolean.
 */
@DatabaseTable(tableName = "Shelf")
data class Shelf(
        @DatabaseField(columnName = "Id", id = true)
        @SerializedName("id")
        var id: Long = -1,

        @DatabaseField(columnName = "Title")
        @SerializedName("title")
        var title: String? = null,

        @DatabaseField(columnName = "InsertDate")
        @SerializedName("insertDate")
        var insertDate: String? = null,

        @DatabaseField(columnName = "SourceCount")
        @SerializedName("sourceCount")
        var sourceCount: Int = 0,

        @DatabaseField(columnName = "Editable")
        @SerializedName("editable")
        var editable: Int = 0


) : BaseDaoEnabledEx<Shelf, Long>(), Serializable
