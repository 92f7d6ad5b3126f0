/*
 * Renders one hadith record as a single styled text block and keeps a plain-text copy of it for
 * sharing. setHadith stores the record and bindHadith rebuilds everything from it: an id line,
 * then the reference, chapter path and narrator lines, each gated by a Configuration toggle, then
 * the body. The body is parsed by XmlHadithRenderer, with stripped HTML as the fallback. shareText
 * is rebuilt in step with the spannable on every bind, but it only collects the id, reference and
 * body. refresh re-runs the bind so that changed settings are re-read.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R
import org.valrito.util.TextUtils
import org.valrito.hadith.domain.models.Qael as Category
import unnamed.Hadith as HadithDetail
import unnamed.TypefaceUtils
import unnamed.XmlHadithRenderer
import unnamed.bold
import unnamed.foreground
import unnamed.foregroundHex
import unnamed.getColorCompat
import unnamed.isNotEmpty
import unnamed.stripHtml
import unnamed.toArabicDigits

class FullHadithView : FrameLayout, View.OnClickListener {

    /**
     * Receives the whole built spannable; its line spacing, text size and typeface are set after
     * the text on each bind.
     */
    private lateinit var bodyText: CustomMenuTextView
    private lateinit var linkText: TextView
    /**
     * Plain-text counterpart of the rendered body, read by getShareText; emptied at the start of
     * each bind.
     */
    private var shareText: String = ""

    /**
     * Null until setHadith is called; bindHadith returns early while it is null.
     */
    private var hadith: HadithDetail? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // Inflating with this as the parent attaches the layout's views directly under this
        // FrameLayout.
        val view = inflate(context, R.layout.hadith_view, this)
        bodyText = view.findViewById(R.id.txt_hadith_body)
        linkText = view.findViewById(R.id.txt_link)
        // The only view wired to onClick, so the when below only has to handle txt_link.
        linkText.setOnClickListener(this)
    }

    fun setHadith(hadith: HadithDetail) {
        this.hadith = hadith
        bindHadith()
    }

    private fun bindHadith() {
        val hadith = this.hadith ?: return
        // Without this reset, each refresh would append another copy of the id, reference and
        // body.
        shareText = ""

        // The link row is hidden when there is no noorLibLink, so onClick never sees an empty link
        // from a visible row.
        linkText.visibility = if (hadith.noorLibLink.isNullOrEmpty()) View.GONE else View.VISIBLE

        val config = Configuration.getInstance()
        val lineSpacing = config.getLineSpacing()
        val isChaptersEnabled = config.isChapterEnabled()
        val isRefsEnabled = config.isAddressEnabled()
        val isSanadsEnabled = config.isSanadEnabled()
        val isQaelsEnabled = config.isQaelEnabled()
        val isDiacriticsEnabled = config.isDiacriticsEnabled()
        val readingFont = config.getReadingFont()
        val fontSize = readingFont.textSize
        val spannableStringBuilder = SpannableStringBuilder()

        var str = resources.getString(R.string.hadith_id) + " : "
        val color = context.getColorCompat(R.color.hadith_id_color)
        str += hadith.hadithId!!.toString().toArabicDigits()
        spannableStringBuilder.append(str.foreground(color))
        shareText += str

        val vol = resources.getString(R.string.short_vol)
        val page = resources.getString(R.string.short_page)
        // Builds title, volume and page as one string, for example "Title vol 3، page 120", then
        // converts every digit in it, including any digits in the title, to Arabic digits.
        val refs = (hadith.bookTitle + " " +
                vol + " " +
                hadith.volNum.toString() +
                "، " + page + " " +
                hadith.pageNum.toString()
                ).toArabicDigits()

        val headRef = resources.getString(R.string.ref)
        if (isRefsEnabled) {
            spannableStringBuilder.append("\n")
                    .append(headRef.bold()).append(" : ")
                    .append(refs!!.foreground(getColorCompat(R.color.hadith_info_value)))
        }
        // The reference is added to the share text whether or not it is shown on screen.
        shareText += "\n" + headRef + " : " + refs

        if (isChaptersEnabled) {
            val headBab = resources.getString(R.string.bab)
            spannableStringBuilder.append("\n")
                    .append(headBab.bold()).append(" : ")

            var tocInfoList: List<Toc>? = null
            // A JSON string of the table of contents takes precedence; the tocInfo list is only
            // the fallback when the string is empty.
            if (isNotEmpty(hadith.tocInfoStringList)) {
                tocInfoList = GsonSettings.gson.fromJson<List<Toc>>(hadith.tocInfoStringList, TocListType().type)
            } else {
                tocInfoList = hadith.tocInfo
            }

            if (tocInfoList != null) {
                val tocList = tocInfoList.toList()
                // Titles are chained with " > ", so entries [A, B, C] render as "A > B > C";
                // diacritics are stripped per title when that setting is off.
                for (i in tocList.indices) {
                    var title: String? = tocList[i].title
                    if (!isDiacriticsEnabled)
                        title = TextUtils.removeDiacritics(title)
                    if (i > 0)
                        spannableStringBuilder.append(" > ")
                    spannableStringBuilder.append(title!!.foreground(
                            getColorCompat(R.color.hadith_info_value)))
                }
            }

        }

        if (isQaelsEnabled) {

            var qaelInfoList: List<Category>? = null
            // Same precedence as the chapter list: the JSON string first, qaelList otherwise.
            if (isNotEmpty(hadith.qaelString)) {
                qaelInfoList = GsonSettings.gson.fromJson<List<Category>>(hadith.qaelString,
                        CategoryListType().type)
            } else {
                qaelInfoList = hadith.qaelList
            }

            val headQael = resources.getString(R.string.qael)
            spannableStringBuilder.append("\n")
                    .append(headQael.bold()).append(" : ")

            if (qaelInfoList != null) {
                // Titles are joined with an Arabic comma; the trailing newline is only added when
                // there is a list, so a null list leaves the heading on the same line as the
                // body's leading newline.
                val qaelTitles = qaelInfoList.joinToString(separator = "، ") { it.title }
                spannableStringBuilder.append(qaelTitles.foregroundHex("#4CAF50"))
                spannableStringBuilder.append("\n")
            }
        }

        var text = hadith.text
        spannableStringBuilder.append("\n")

        val renderer = XmlHadithRenderer(context, true)
        if (!isDiacriticsEnabled)
            text = TextUtils.removeDiacritics(text)
        try {
            // On any parse failure the catch block falls back to the raw text with HTML stripped,
            // or adds nothing for an empty text.
            renderer.parse(text!!, Configuration.getInstance().isSanadEnabled())
            spannableStringBuilder.append(renderer.spannable)
            shareText += "\n\n" + renderer.spannable

        } catch (e: Exception) {

            if (isNotEmpty(text)) {
                val html = stripHtml(text)
                spannableStringBuilder.append(html)
                shareText += "\n\n$html"
            }

            e.printStackTrace()
        }
        spannableStringBuilder.append("\n")

        bodyText.text = spannableStringBuilder
        // The extra spacing is the paint's font line height times the configured factor; a 40 px
        // height with a factor of 0.5 adds 20 px per line, and the multiplier stays 1.
        val spacingModune = bodyText.paint.getFontMetricsInt(null).toFloat()
        bodyText.setLineSpacing(spacingModune * lineSpacing, 1f)
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat())
        // Applies the reading font to every view under this one, including the link row.
        TypefaceUtils.applyToViewTree(this, readingFont.getTypeface(context))
    }

    fun refresh() {
        bindHadith()
    }

    /**
     * Appends a link built from the current hadith id after the collected text.
     */
    fun getShareText(): String {
        return "$shareText\n\n https://app.example/hadith/${hadith!!.hadithId}"
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.txt_link -> {
                try {
                    val i = Intent(Intent.ACTION_VIEW)
                    // Any failure while opening the link, such as no app to view it, is caught and
                    // only logged.
                    i.data = Uri.parse(hadith!!.noorLibLink)
                    context.startActivity(i)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }

    /**
     * Subclassing TypeToken keeps the generic element type at runtime, so Gson can deserialize
     * into Toc objects.
     */
    private class TocListType : TypeToken<List<Toc>>()

    /**
     * Gives Gson the element type of the narrator list.
     */
    private class CategoryListType : TypeToken<List<Category>>()

}
