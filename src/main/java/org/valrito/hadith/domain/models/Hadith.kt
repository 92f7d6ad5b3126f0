/*
 * Persistable hadith row: ORMLite stores it in the Hadith table, extending BriefHadith with
 * nullable columns.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import java.util.Date

/**
 * tocInfo has only a Gson name and no DatabaseField, so it is not a column; the stored
 * table-of-contents data is the string in TocInfoStringList.
 */
@DatabaseTable(tableName = "Hadith")
data class Hadith(
        @SerializedName("tocInfo")
        var tocInfo: List<Toc>? = null
) : BriefHadith(), Serializable {
    @DatabaseField(columnName = "LastVisitDate")
    var lastVisitDate: Date? = null

    @DatabaseField(columnName = "HadithInfo")
    var hadithInfo: String? = null

    @DatabaseField(columnName = "TranslateList")
    var translatesString: String? = null

    @DatabaseField(columnName = "ExplanationList")
    var explanationsString: String? = null

    @DatabaseField(columnName = "TocInfoStringList")
    var tocInfoStringList: String? = null

    @DatabaseField(columnName = "PureText")
    var pureText: String? = null

    @DatabaseField(columnName = "CacheType")
    var cacheType: Int? = null
}
