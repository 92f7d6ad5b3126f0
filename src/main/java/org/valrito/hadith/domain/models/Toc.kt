/*
 * Maps one row of the Toc table, keyed by Id, which Gson can also read and write under the
 * SerializedName keys. Rows form a tree through parentId and level, and each row stores its own
 * hadith and child counts. The nested Type enum classifies an entry as a source, a
 * table-of-contents node or a shelf.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.noorhadith.R
import org.valrito.android.database.BaseDaoEnabledEx

@DatabaseTable(tableName = "Toc")
data class Toc(
    @SerializedName("id")
    @DatabaseField(columnName = "Id", id = true)
    var id: Long? = 0,

    @SerializedName("parentId")
    @DatabaseField(columnName = "ParentId")
    var parentId: Long? = 0,

    @SerializedName("levelNum")
    @DatabaseField(columnName = "LevelNum")
    var level: Int? = 0,

    @SerializedName("sourceId")
    @DatabaseField(columnName = "SourceId")
    var sourceId: Long? = 0,

    @SerializedName("title")
    @DatabaseField(columnName = "Title")
    var title: String? = null,

    @SerializedName("sampleTitle")
    @DatabaseField(columnName = "SampleTitle")
    var sampleTitle: String? = null,

    @SerializedName("hadithCount")
    @DatabaseField(columnName = "HadithCount")
    var hadithCount: Int? = 0,

    @SerializedName("childCount")
    @DatabaseField(columnName = "ChildCount")
    var childCount: Int? = 0
) : BaseDaoEnabledEx<Toc, Long>(), Serializable {

    /**
     * This property has no DatabaseField, so rows loaded from the database keep the TOC default;
     * only JSON or code sets another type.
     */
    @SerializedName("type")
    var type: Type = Type.TOC

    /**
     * True only for the two shelf kinds; ALL_SOURCES is fixed but is not counted as a shelf.
     */
    val isShelf: Boolean
        get() = this.type == Type.SHELF_ARBAE || this.type == Type.SHELF_USER

    /**
     * True for ALL_SOURCES and SHELF_ARBAE; SHELF_USER is a shelf but not fixed.
     */
    val isFixed: Boolean
        get() = this.type == Type.ALL_SOURCES || this.type == Type.SHELF_ARBAE

    enum class Type(var labelResId: Int, var iconResId: Int) {
        ALL_SOURCES(R.string.source, R.drawable.ic_menu_shelf),
        SHELF_ARBAE(R.string.source, R.drawable.ic_menu_shelf),
        SHELF_USER(R.string.source, R.drawable.ic_menu_shelf),
        SOURCE(R.string.hadith, R.drawable.ic_book),
        TOC(R.string.hadith, R.drawable.ic_book);

        val label: String
            get() = toString()

        /**
         * Reads the label through HadithApp.getString, so the app must exist before a label is
         * shown.
         */
        override fun toString(): String {
            return HadithApp.getString(labelResId)
        }

    }
}
