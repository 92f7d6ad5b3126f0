/*
 * Describes a hadith record that Gson reads from JSON and ORMLite stores in the Hadith table. The
 * three list properties come from JSON but have no database annotation, so the table keeps only
 * the text columns declared in the body, and this class does no conversion between the two.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable
import java.util.Date

import org.valrito.hadith.domain.models.Toc

@DatabaseTable(tableName = "Hadith")
data class Hadith(
    @SerializedName("translateList")
    var translateList: List<Translation>? = null,
    @SerializedName("explanationList")
    var explanationList: List<Explanation>? = null,
    @SerializedName("tocInfo")
    var tocInfo: List<Toc>? = null
) : HadithItem(), Serializable {

    /**
     * These columns sit in the class body, so they take no part in the data class's equals,
     * hashCode or copy. Two Hadith values with the same three lists compare equal whatever these
     * columns hold.
     */
    @DatabaseField(columnName = "ExplanationList")
    var explanationsString: String? = null

    @DatabaseField(columnName = "TocInfoStringList")
    var tocInfoStringList: String? = null

    @DatabaseField(columnName = "TranslateList")
    var translatesString: String? = null

    @DatabaseField(columnName = "HadithInfo")
    var hadithInfo: String? = null

    @DatabaseField(columnName = "LastVisitDate")
    var lastVisitDate: Date? = null

    @DatabaseField(columnName = "CacheType")
    var cacheType: Int? = null

    @DatabaseField(columnName = "PureText")
    var pureText: String? = null

    /**
     * Prints only the three constructor lists, so stored columns such as pureText and cacheType
     * never show in the output.
     */
    override fun toString(): String {
        return "Hadith(translateList=$translateList, explanationList=$explanationList, tocInfo=$tocInfo)"
    }
}
