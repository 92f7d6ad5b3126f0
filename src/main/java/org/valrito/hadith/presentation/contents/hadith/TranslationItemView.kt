/*
 * Binds a brief hadith as a translation entry with a narrator line, a bold reference line and a
 * body. The body holds the first translation's source heading, the hadith id and that
 * translation's text. Before parsing, the text is changed from its own tags into HTML, which
 * ContentTagHandler then handles. Configuration decides whether the narrator and reference lines
 * are shown; the body is capped at four lines and cannot be selected.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import org.valrito.commons.bold
import org.valrito.commons.colored
import org.valrito.commons.formatNumber
import org.valrito.commons.formatQael
import org.valrito.commons.getColorCompat
import org.valrito.commons.getViewColor
import org.valrito.commons.gone
import org.valrito.commons.toLocalDigits
import org.valrito.commons.toSpannable
import org.valrito.commons.visible
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R

open class TranslationItemView(context: Context) : HadithItemView(context) {
    override fun bind(hadith: BriefHadith?, position: Int) {
        // A missing hadith or narrator title leaves the line empty.
        txtQael.text = hadith?.qaelTitle?.formatQael() ?: ""

        if (Configuration.getInstance().isShowQael()) {
            txtQael.visible()
        } else txtQael.gone()

        val title = "${hadith?.bookTitle} ${resources.getString(R.string.short_vol)} ${hadith?.volNum}، ${resources.getString(R.string.short_page)} ${hadith?.pageNum}".toLocalDigits()

        txtRef.text = title!!.toSpannable().bold()
        if (Configuration.getInstance().isShowReference()) {
            txtRef.visible()
        } else txtRef.gone()

        val result = SpannableStringBuilder()

        val highlightTextColor = getColorCompat(context, R.color.source_search_title)

        hadith?.translateList?.apply {
            if (isNotEmpty()) {
                // Only the first translation is shown; an ellipsis marks further ones.
                forEach {
                    val transTitle = "${it.sourceShortTitle}: ${resources.getString(R.string.short_vol)} ${it.vol}، ${resources.getString(R.string.short_page)}${it.pageNum}".toLocalDigits()

                    result.append(transTitle!!.colored(highlightTextColor).bold())
                    result.append("\n")

                    // The id is grouped with formatNumber and written in local digits.
                    val hId = hadith.hadithId.toString().formatNumber().toLocalDigits()
                    result.append(hId!!.colored(getViewColor(this@TranslationItemView, R.color.hadith_id_color))).append(" ")

                    // The translation wrapper tags are stripped, upper-case paragraph tags are
                    // lower-cased so the HTML parser knows them, and em is renamed to highlight
                    // for ContentTagHandler to style.
                    val text = it.textWithoutFormat
                        ?.replace("<Translation>","")
                        ?.replace("</Translation>","")
                        ?.replace("<P>","<p>")
                        ?.replace("</P>","</p>")
                        ?.replace("<em>","<highlight>")
                        ?.replace("</em>","</highlight>")

                    result.append(Html.fromHtml(text, null, ContentTagHandler(context)))

                    if (size > 1) {
                        result.append("\n...")
                    }

                    // Leaving the apply block here ends the forEach after its first element.
                    return@apply
                }
            }
        }

        // Left empty when the hadith has no translations.
        txtBody.text = result
        txtBody.setTextIsSelectable(false)
        txtBody.maxLines = 4

        // The view is its own click listener, so the whole entry responds to taps.
        setOnClickListener(this)

        txtTransCount.visibility = GONE
    }
}
