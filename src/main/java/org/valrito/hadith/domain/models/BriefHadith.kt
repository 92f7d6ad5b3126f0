/*
 * Maps one brief hadith record to JSON through Gson names and to a database row through ORMLite
 * columns, and inherits its id from BaseModel. List-valued fields such as highLight, formatList
 * and groupTogetherList have no column, so the table keeps string forms of them in formatString,
 * groupTogetherString and highLightString. Narrators likewise arrive as a list in qaelList or as a
 * stored string in qaelString. getQaelTitle turns either narrator form into a short display line
 * and prefers the string form.
 */
package org.valrito.hadith.domain.models

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.field.DatabaseField
import org.valrito.hadith.config.GsonSettings
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor for this class.
 */
open class BriefHadith(@SerializedName("accessLevel")
                  @DatabaseField(columnName = "AccessLevel")
                  open var accessLevel: Int? = 0,
                  @SerializedName("highLight")
                  open var highLight: List<String>? = null,
                  @SerializedName("hasTranslate")
                  @DatabaseField(columnName = "HasTranslate")
                  open var hasTranslate: Boolean? = null,
                  @SerializedName("hasExplanation")
                  @DatabaseField(columnName = "HasExplanation")
                  open var hasExplanation: Boolean? = null,
                  @SerializedName("hasSimilar")
                  @DatabaseField(columnName = "HasSimilar")
                  open var hasSimilar: Boolean? = null,
                  @SerializedName("hasFamily")
                  @DatabaseField(columnName = "HasFamily")
                  open var hasFamily: Boolean? = null,
                  @SerializedName("hadithId")
                  @DatabaseField(columnName = "HadithId")
                  open var hadithId: Long? = 0,
                  @SerializedName("text")
                  @DatabaseField(columnName = "ShortText")
                  open var text: String? = null,
                  @SerializedName("shortText")
                  @DatabaseField(columnName = "Text")
                  open var shortText: String? = null,
                  @SerializedName("noorLibLink")
                  @DatabaseField(columnName = "NoorLibLink")
                  open var noorLibLink: String? = null,
                  @SerializedName("groupId")
                  @DatabaseField(columnName = "GroupId")
                  open var groupId: Int? = 0,
                  @SerializedName("groupHadithCount")
                  @DatabaseField(columnName = "GroupHadithCount")
                  open var groupHadithCount: Int? = 0,
                  @SerializedName("qaelList")
                  open var qaelList: List<Qael>? = null,
                  @SerializedName("formatList")
                  open var formatList: List<Any>? = null,
                  @SerializedName("groupTogetherList")
                  open var groupTogetherList: List<GroupTogether>? = null,
                  @SerializedName("bookTitle")
                  @DatabaseField(columnName = "BookTitle")
                  open var bookTitle: String? = null,
                  @SerializedName("bookTitleShort")
                  @DatabaseField(columnName = "bookTitleShort")
                  open var bookTitleShort: String? = null,
                  @SerializedName("pageNum")
                  @DatabaseField(columnName = "PageNum")
                  open var pageNum: Int? = 0,
                  @SerializedName("vol")
                  @DatabaseField(columnName = "VolNum")
                  open var volNum: Int? = 0,
                  @SerializedName("translateCount")
                  @DatabaseField(columnName="TranslateCount")
                  open var translateCount: Int? = 0,
                  @SerializedName("explanationCount")
                  @DatabaseField(columnName="ExplanationCount")
                  open var explanationCount:Int? = 0,
                  @SerializedName("qaelTitleList")
                  @DatabaseField(columnName = "QaelList")
              open var qaelString: String?=null,
                  @SerializedName("translateList")
                  var translateList: List<Translation>?=null,
                  @SerializedName("explanationList")
                  var explanationList: List<Explanation>?=null,

): BaseModel<BriefHadith>(), Serializable {
    // Because this is lateinit, reading it before anything assigns it throws
    // UninitializedPropertyAccessException.
    @DatabaseField(columnName = "FormatList")
    lateinit var formatString: String
    // This is the column text for groupTogetherList, and the same lateinit rule applies.
    @DatabaseField(columnName = "GroupTogetherList")
    lateinit var groupTogetherString: String
    // This is the column text for highLight, and it is also lateinit, so an unset read throws.
    @DatabaseField(columnName = "HighLight")
    lateinit var highLightString: String


    // Returns at most three narrator titles joined by an Arabic comma; for example, titles A, B,
    // C, D give "A، B، C، ..." and titles A, B give "A، B".
    fun getQaelTitle(): String {
        // A non-empty qaelString takes priority over the qaelList property; when qaelString is
        // null or empty, the property list is joined instead, and an empty string is returned if
        // that list is null too.
        return if (!qaelString.isNullOrEmpty()){
            // This local shadows the qaelList property, so inside this branch the property list is
            // never read.
            var qaelList: List<Qael>? = null
            try {
                // The string is parsed again on every call and the result is not kept; a parse
                // failure leaves the local null.
                qaelList = GsonSettings.gson.fromJson(qaelString, object : TypeToken<List<Qael>>() {}.type) as List<Qael>?
            } catch (e: Exception) {
                // If parsing fails, fallback to the original string
            }

            // If parsing failed or gave null, the raw qaelString is returned in full, with no
            // three-title limit.
            qaelList?.joinToString(separator = "، ", limit = 3, truncated = "...") { it.title } ?: qaelString!!
        }else
            qaelList?.joinToString(separator = "، ", limit = 3, truncated = "...") { it.title } ?: ""

    }


}
