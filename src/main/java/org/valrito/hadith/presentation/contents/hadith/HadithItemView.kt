package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import org.valrito.commons.R as CommonsR
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.contents.hadith.parser.HadithXmlParser
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.util.text.SearchTagHandler
import org.valrito.noorhadith.R
import org.valrito.util.TextUtils

class HadithItemView(context: Context) : BaseItemView<BriefHadith>(context) {

    val txtQael by lazy { findViewById<TextView>(R.id.txt_hadith_qael) }
    val txtBody by lazy { findViewById<TextView>(R.id.txt_hadith_body) }
    val txtRef by lazy { findViewById<TextView>(R.id.txt_hadith_ref) }
    val txtTransCount by lazy { findViewById<TextView>(R.id.txt_hadith_trans_count) }

    init {
        // Text is cleared here so that a view drawn before bind shows no layout placeholder text.
        txtQael.text = ""
        txtBody.text = ""
        txtRef.text = ""
    }

    override val layoutId: Int
        get() = R.layout.hadith_item_view

    override fun bind(hadith: BriefHadith?, position: Int) {

        txtQael.text =
            hadith?.qaelTitle?.let { CommonsR.id.formatTitle(it) }
                ?: ""

        if (Configuration.getInstance().isQaelVisible()) CommonsR.id.show(txtQael)
        else CommonsR.id.hide(txtQael)

        val builder = SpannableStringBuilder()
        builder.append(
            CommonsR.id.localize(CommonsR.id.formatNumber(hadith?.hadithId.toString()))
        )
        val color = CommonsR.id.getColorCompat(
            this, R.color.hadith_id_color
        )
        // The color span covers only the hadith id, because it is set before the space and the
        // body are appended.
        builder.setSpan(
            ForegroundColorSpan(color), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(" ")

        val showHarakat = Configuration.getInstance().isHarakatVisible()

        // Fall back to the full text when no short text is available
        val hadithText: String? =
            hadith?.shortText?.takeIf { !it.isNullOrEmpty() } ?: (hadith?.text)

        if (CommonsR.id.hasText(hadithText)) {

            // Diacritics are stripped before parsing when harakat are hidden, so the parser only
            // sees the text being displayed.
            val theText = if (showHarakat) hadithText else TextUtils.removeDiacritics(hadithText)

            val parser = HadithXmlParser(context, false)
            try {
                parser.parse2(theText!!, Configuration.getInstance().getParseMode(), true)

                builder.append(parser.spannable)

            } catch (e: Exception) {
                // If parsing fails, the same text is shown as plain text instead, so the row still
                // shows the body.
                if (CommonsR.id.hasText(theText)) {
                    val hadithShortText = CommonsR.id.localize(CommonsR.id.toPlainText(theText!!))
                    builder.append(hadithShortText)
                }
                e.printStackTrace()
            }

        } else {
            // Highlights are used only when the hadith has no text. Each fragment's <em> tags are
            // renamed to <Search> so that SearchTagHandler styles the matched words, and every
            // fragment ends with a newline.
            if (hadith?.highLight != null && hadith.highLight != null && hadith.highLight!!.isNotEmpty()) {

                val highlightsSize = hadith.highLight!!.size

                for (i in 0 until highlightsSize) {

                    val strHigh =
                        if (showHarakat)
                            hadith.highLight!![i]
                        else
                            TextUtils.removeDiacritics(hadith.highLight!![i])

                    val hadithShortText =
                        CommonsR.id.localize(strHigh)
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
                    builder.append("\n")
                }
            }
        }

        txtBody.text = builder
        txtBody.setTextIsSelectable(false)

        val shortVol = resources.getString(R.string.short_vol)
        val shortPage = resources.getString(R.string.short_page)

        val ref =
            CommonsR.id.localize(
                "${hadith?.bookTitleShort ?: hadith?.bookTitle} $shortVol ${hadith?.volNum}\u060c " +
                        "$shortPage ${hadith?.pageNum}"
            )
        txtRef.text = CommonsR.id.trimmed(
            CommonsR.id.toSpanned(ref!!)
        )

        if (Configuration.getInstance().isRefVisible()) CommonsR.id.show(txtRef)
        else CommonsR.id.hide(txtRef)

        setOnClickListener(this)

        // This builds counts joined with " / ", e.g. "2 translate / 0 commentary" before
        // localizing.
        val transTitle =
            StringBuilder().append(hadith?.translateCount.toString()).append(" ")
                .append(this@HadithItemView.context.getString(R.string.translate)).append(" / ")
                .append(hadith?.explanationCount.toString()).append(" ")
                .append(this@HadithItemView.context.getString(R.string.commentary))
                .toString()

        txtTransCount.text = CommonsR.id.localize(transTitle)
    }
}
