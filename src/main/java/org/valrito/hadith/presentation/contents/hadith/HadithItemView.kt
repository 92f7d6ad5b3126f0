/*
 * Binds a BriefHadith into one list row made of four text views: the speaker title, the body, the
 * book reference and a translation/commentary count line. Configuration is read on every bind, so
 * the diacritics, sanad, speaker and address settings take effect as rows are rebound. The body
 * starts with a coloured, bracketed hadith id. It then renders the hadith text through
 * HadithXmlParser, or stripped HTML if parsing throws. When there is no text at all, it renders
 * the search highlight fragments instead.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.contents.hadith.parser.HadithXmlParser
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.util.text.SearchTagHandler
import org.valrito.noorhadith.R
import org.valrito.util.TextUtils
import unnamed.SpanUtils
import unnamed.getColorCompat
import unnamed.hide
import unnamed.show
import unnamed.stripHtml
import unnamed.toArabicDigits
import unnamed.wrapInBrackets

/**
 * The layout is supplied through getLayoutId, and the base class calls onBind for each item.
 */
open class HadithItemView(context: Context) : BaseItemView<BriefHadith>(context) {

    /**
     * Views are looked up lazily on first access, so they resolve only after the base class has
     * inflated the layout.
     */
    val txtQael by lazy { findViewById<TextView>(R.id.txt_hadith_qael) }
    val txtBody by lazy { findViewById<TextView>(R.id.txt_hadith_body) }
    val txtRef by lazy { findViewById<TextView>(R.id.txt_hadith_ref) }
    val txtTransCount by lazy { findViewById<TextView>(R.id.txt_hadith_trans_count) }

    init {
        txtQael.text = ""
        txtBody.text = ""
        txtRef.text = ""
    }

    override fun getLayoutId(): Int = R.layout.hadith_item_view

    /**
     * Every view is reassigned here, because a recycled row still holds the previous item's text.
     */
    override fun onBind(hadith: BriefHadith, position: Int) {

        txtQael.text =
            hadith?.getQaelTitle()?.let { SpanUtils.bold(it) }
                ?: ""

        if (Configuration.getInstance().isQaelEnabled()) txtQael.show()
        else txtQael.hide()

        // The span is set before the space is appended, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // colour from spreading to anything appended later. For id 12, only the bracketed
        // Arabic-digit form of 12 is coloured.
        val builder = SpannableStringBuilder()
        builder.append(
            hadith?.hadithId.toString().wrapInBrackets().toArabicDigits()
        )
        val color = getColorCompat(R.color.hadith_id_color)
        builder.setSpan(
            ForegroundColorSpan(color), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(" ")

        val showHarakat = Configuration.getInstance().isDiacriticsEnabled()

        // Fall back to the full text when no short text is available
        val hadithText: String? =
            hadith?.shortText?.takeIf { !it.isNullOrEmpty() } ?: (hadith?.text)

        if (!hadithText.isNullOrEmpty()) {

            // Diacritics are stripped before parsing, so the parser never sees them when the
            // setting is off.
            val theText = if (showHarakat) hadithText else TextUtils.removeDiacritics(hadithText)

            val parser = HadithXmlParser(context, false)
            try {
                parser.parse2(theText!!, Configuration.getInstance().isSanadEnabled(), true)

                builder.append(parser.spanBuilder)

            } catch (e: Exception) {
                // The row still shows readable text when parsing fails, with HTML tags removed
                // instead of interpreted.
                if (!theText.isNullOrEmpty()) {
                    val hadithShortText = theText.stripHtml().toArabicDigits()
                    builder.append(hadithShortText)
                }
                e.printStackTrace()
            }

        } else {
            // This branch runs only when both the short text and the full text are null or empty.
            if (hadith?.highLight != null && hadith.highLight != null && hadith.highLight!!.isNotEmpty()) {

                val highlightsSize = hadith.highLight!!.size

                for (i in 0 until highlightsSize) {

                    val strHigh =
                        if (showHarakat)
                            hadith.highLight!![i]
                        else
                            TextUtils.removeDiacritics(hadith.highLight!![i])

                    // The em tags are renamed to Search so that SearchTagHandler, which is
                    // registered for that tag name, can style the matched words.
                    val hadithShortText =
                        strHigh.toArabicDigits()
                            ?.replace(
                                "<em>", "<Search>"
                            )?.replace(
                                "</em>", "</Search>"
                            )
                    val htmlString = "<p>" + hadithShortText + "</p>"

                    builder.append(
                        Html.fromHtml(
                            htmlString, null, SearchTagHandler(
                                this.context, "Search"
                            )
                        )
                    )
                    // Each fragment ends with a newline, so two highlights produce two lines.
                    builder.append("\n")
                }
            }
        }

        txtBody.text = builder
        txtBody.setTextIsSelectable(false)

        val shortVol = resources.getString(R.string.short_vol)
        val shortPage = resources.getString(R.string.short_page)

        // The short book title wins when it is non-null. The Arabic comma separates the volume
        // from the page.
        val ref =
            toArabicDigits(
                "${hadith?.bookTitleShort ?: hadith?.bookTitle} $shortVol ${hadith?.volNum}\u060c " +
                        "$shortPage ${hadith?.pageNum}"
            )
        // Html.fromHtml interprets any markup in the titles, and trim drops the surrounding
        // whitespace.
        txtRef.text = Html.fromHtml(ref!!).trim()

        if (Configuration.getInstance().isAddressEnabled()) txtRef.show()
        else txtRef.hide()

        setOnClickListener(this)

        // For example, 2 translations and 5 commentaries give "2 <translate> / 5 <commentary>",
        // and the digits are then converted to Arabic.
        val transTitle =
            StringBuilder().append(hadith?.translateCount.toString()).append(" ")
                .append(this@HadithItemView.context.getString(R.string.translate)).append(" / ")
                .append(hadith?.explanationCount.toString()).append(" ")
                .append(this@HadithItemView.context.getString(R.string.commentary))
                .toString()

        txtTransCount.text = toArabicDigits(transTitle)
    }
}
