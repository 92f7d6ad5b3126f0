/*
 * Models one hadith item that Gson parses and ORMLite stores in the same object. Most scalar
 * fields pair a JSON key with a table column. The list fields highLight, qaelList, formatList and
 * groupTogetherList have no column. Each of them has a string field that maps to a column of
 * matching name.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import org.valrito.hadith.domain.models.Qael
import com.j256.ormlite.field.DatabaseField

import java.io.Serializable

/**
 * Every property is open, nullable and defaulted, so subclasses may override them; the Id key
 * comes from Entity<HadithItem>. volNum is read from the JSON key "vol" but stored in column
 * VolNum.
 */
open class HadithItem(
    @SerializedName("accessLevel") @DatabaseField(columnName = "AccessLevel") open var accessLevel: Int? = 0,
    @SerializedName("highLight") open var highLight: List<String>? = null,
    @SerializedName("hasTranslate") @DatabaseField(columnName = "HasTranslate") open var hasTranslate: Boolean? = null,
    @SerializedName("hasExplanation") @DatabaseField(columnName = "HasExplanation") open var hasExplanation: Boolean? = null,
    @SerializedName("hasSimilar") @DatabaseField(columnName = "HasSimilar") open var hasSimilar: Boolean? = null,
    @SerializedName("hasFamily") @DatabaseField(columnName = "HasFamily") open var hasFamily: Boolean? = null,
    @SerializedName("hadithId") @DatabaseField(columnName = "HadithId") open var hadithId: Long? = 0,
    @SerializedName("text") @DatabaseField(columnName = "ShortText") open var text: String? = null,
    @SerializedName("shortText") @DatabaseField(columnName = "Text") open var shortText: String? = null,
    @SerializedName("noorLibLink") @DatabaseField(columnName = "NoorLibLink") open var noorLibLink: String? = null,
    @SerializedName("groupId") @DatabaseField(columnName = "GroupId") open var groupId: Int? = 0,
    @SerializedName("groupHadithCount") @DatabaseField(columnName = "GroupHadithCount") open var groupHadithCount: Int? = 0,
    @SerializedName("qaelList") open var qaelList: List<Qael>? = null,
    @SerializedName("formatList") open var formatList: List<Any>? = null,
    @SerializedName("groupTogetherList") open var groupTogetherList: List<HadithGroup>? = null,
    @SerializedName("bookTitle") @DatabaseField(columnName = "BookTitle") open var bookTitle: String? = null,
    @SerializedName("pageNum") @DatabaseField(columnName = "PageNum") open var pageNum: Int? = 0,
    @SerializedName("vol") @DatabaseField(columnName = "VolNum") open var volNum: Int? = 0,
    @SerializedName("translateCount") @DatabaseField(columnName = "TranslateCount") open var translateCount: Int? = 0,
    @SerializedName("explanationCount") @DatabaseField(columnName = "ExplanationCount") open var explanationCount: Int? = 0,
    @DatabaseField(columnName = "QaelList") open var qaelString: String? = null
) : Entity<HadithItem>(), Serializable {
    // Unlike qaelString, these three string columns have no default, so reading one before it is
    // assigned throws UninitializedPropertyAccessException.
    @DatabaseField(columnName = "FormatList") lateinit var formatString: String
    @DatabaseField(columnName = "GroupTogetherList") lateinit var groupTogetherString: String
    // Column HighLight keeps the string form of highLight, whose list itself is not written to any
    // column.
    @DatabaseField(columnName = "HighLight") lateinit var highLightString: String
}
