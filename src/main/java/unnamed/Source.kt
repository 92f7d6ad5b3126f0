/*
 * Holds one source's titles, sort order, author and hadith count, stored in the ORMLite "Source"
 * table and parsed from JSON under the same names. Because every constructor parameter has a
 * default, Kotlin also emits a no-arg constructor, which ORMLite uses when it builds rows.
 */
package unnamed

import org.valrito.android.database.BaseDaoEnabledEx
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * Unlike Shelf and Tag, the columns use lower camel case; the id is supplied rather than generated
 * and defaults to 0, and text fields default to empty strings instead of null.
 */
@DatabaseTable(tableName = "Source")
data class Source(
        @DatabaseField(columnName = "id", id = true)
        @SerializedName(value = "id")
        var id: Long? = 0,

        @DatabaseField(columnName = "mainTitle")
        @SerializedName(value = "mainTitle")
        var mainTitle: String? = "",

        @DatabaseField(columnName = "shortTitle")
        @SerializedName(value = "shortTitle")
        var shortTitle: String? = "",

        @DatabaseField(columnName = "groupTitle")
        @SerializedName(value = "groupTitle")
        var groupTitle: String? = "",

        @DatabaseField(columnName = "sampleWord")
        @SerializedName(value = "sampleWord")
        var sampleWord: String? = "",

        @DatabaseField(columnName = "orderNum")
        @SerializedName(value = "orderNum")
        var orderNum: Int? = 0,

        @DatabaseField(columnName = "authorTitle")
        @SerializedName(value = "authorTitle")
        var authorTitle: String? = "",

        @DatabaseField(columnName = "hadithCount")
        @SerializedName(value = "hadithCount")
        var hadithCount: Int = 0

) : BaseDaoEnabledEx<Source, Long>(), Serializable
