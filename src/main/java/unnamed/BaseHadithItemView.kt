/*
 * Fills one hadith list row from a HadithItem: a narrator line, a body, a book reference and a
 * translation/commentary count line. bindItem hands off to bindHadith, which subclasses can
 * override. Configuration flags decide whether the narrator and reference lines show, whether
 * diacritics stay, and whether the sanad is rendered. The body comes from XML text, or from
 * search-highlight fragments when there is no text.
 */
package unnamed

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.models.Qael
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R
import org.valrito.util.TextUtils

open class BaseHadithItemView(context: Context) : ListItemView<HadithItem>(context) {

    private val txtBody by lazy { findViewById<TextView>(R.id.txt_hadith_body) }
    private val txtQael by lazy { findViewById<TextView>(R.id.txt_hadith_qael) }
    private val txtRef by lazy { findViewById<TextView>(R.id.txt_hadith_ref) }
    private val txtTransCount by lazy { findViewById<TextView>(R.id.txt_hadith_trans_count) }

    init {
        txtQael.text = ""
        txtBody.text = ""
        txtRef.text = ""
    }

    override fun getLayoutId(): Int {
        return R.layout.hadith_item_view
    }

    override fun bindItem(item: HadithItem, position: Int) {
        bindHadith(item, position)
    }

    /**
     * A null item still binds: each field is read through ?., so the id, reference and count lines
     * show the literal "null" in its place.
     */
    protected open fun bindHadith(item: HadithItem?, position: Int) {
        // qael
        val list = if (!item?.qaelString.isNullOrEmpty())
            // A non-empty qaelString (JSON) wins over qaelList.
            GsonSettings.gson.fromJson<List<Qael>>(item?.qaelString, (object :
                TypeToken<List<Qael>>() {}).type)
        else item?.qaelList

        // Five narrators A–E give "A، B، C، ...": only the first three are kept, and the separator
        // comes before the ellipsis.
        val qael = list?.joinToString(separator = "، ", limit = 3, truncated = "...", transform = { it.title }).orEmpty()
        txtQael.text = qael.bold()
        if (Configuration.getInstance().isQaelEnabled())
            txtQael.show()
        else txtQael.hide()

        // content
        val content = SpannableStringBuilder()
        // hadith id
        content.append(item?.hadithId.toString().wrapInBrackets().toArabicDigits())
        // At this point content holds only the bracketed id, so only the id is coloured. The
        // exclusive span does not grow over text appended later.
        content.setSpan(ForegroundColorSpan(getColorCompat(R.color.hadith_id_color)), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // hadith body
        val diacriticsEnabled = Configuration.getInstance().isDiacriticsEnabled()
        // shortText is used when non-empty; otherwise the full text is used.
        val xmlString = item?.shortText?.takeIf(String::isNotEmpty) ?: item?.text
        if (!xmlString.isNullOrEmpty()) {
            val text = if (diacriticsEnabled) xmlString else TextUtils.removeDiacritics(xmlString)
            val renderer = XmlHadithRenderer(context, false)
            try {
                // If the renderer throws, the body falls back to the raw text with its markup
                // stripped.
                renderer.parse(text!!, Configuration.getInstance().isSanadEnabled())
                content.append(renderer.spannable)
            } catch (e: Exception) {
                if (!text.isNullOrEmpty())
                    content.append(text!!.stripHtml().toArabicDigits())
                e.printStackTrace()
            }
        } else {
            // This runs only when there is no text. Each highlight fragment has its em tags
            // renamed to Search so that HighlightTagHandler styles them, and a newline follows
            // each fragment.
            item?.highLight?.takeIf(List<String>::isNotEmpty)?.let {
                for (index in 0 until it.size) {
                    val title = (if (diacriticsEnabled) it[index] else TextUtils.removeDiacritics(it[index]))
                            .toArabicDigits()?.replace("<em>", "<Search>")?.replace("</em>", "</Search>")
                    val html = "<p>$title</p>"
                    content.append(Html.fromHtml(html, null, HighlightTagHandler(context, "Search")))
                    content.append("\n")
                }
            }
        }

        txtBody.text = content
        txtBody.setTextIsSelectable(false)

        //reference
        val partStr = resources.getString(R.string.short_vol)
        val pageStr = resources.getString(R.string.short_page)
        // For example, volume 3 and page 12 produce "<book> <vol> 3، <page> 12", with the digits
        // then converted to Arabic.
        val sub = "${item?.bookTitle} $partStr ${item?.volNum}، $pageStr ${item?.pageNum}".toArabicDigits()
        txtRef.text = SpanUtils.italic(SpanUtils.alignLeft(sub!!))

        if (Configuration.getInstance().isAddressEnabled())
            txtRef.show()
        else
            txtRef.hide()

        setOnClickListener(this)

        // hadith translate & commentary count
        val translate = item?.translateCount.toString()
        val commentary = item?.explanationCount.toString()
        val transCount = "$translate ${context.getString(R.string.translate)} / $commentary ${context.getString(R.string.commentary)}"
        txtTransCount.text = transCount.toArabicDigits()
    }
}
