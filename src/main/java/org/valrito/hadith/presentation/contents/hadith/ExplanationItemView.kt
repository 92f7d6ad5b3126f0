/*
 * Renders a hadith as a short explanation preview. The qael and reference lines are shown or
 * hidden by the Configuration flags. The body holds only the first explanation's source title, the
 * hadith id and its HTML text, capped at four lines.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import org.valrito.commons.R as CommonsR
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R

open class ExplanationItemView(context: Context) : HadithItemView(context) {

    /**
     * Every call rewrites the qael, reference and body views, so a recycled view keeps nothing
     * from its previous hadith. A null hadith or an empty explanation list leaves the body empty.
     */
    override fun bind(hadith: BriefHadith?, position: Int) {
        val qaelTitle = hadith?.qaelTitle
        txtQael.text = if (qaelTitle != null) CommonsR.id.formatTitle(qaelTitle) else ""
        if (Configuration.getInstance().isShowQael) CommonsR.id.show(txtQael) else CommonsR.id.hide(txtQael)

        val tagVol = resources.getString(R.string.short_vol)
        val tagPage = resources.getString(R.string.short_page)
        // Joins book title, short volume tag, volume number, an Arabic comma, short page tag and
        // page number, e.g. "Title vol 2، page 15", before normalizeText runs.
        val ref = CommonsR.id.normalizeText("${hadith?.bookTitle} $tagVol ${hadith?.volNum}، $tagPage ${hadith?.pageNum}")
        txtRef.text = CommonsR.id.styled(CommonsR.id.bold(ref!!))
        if (Configuration.getInstance().isShowRef) CommonsR.id.show(txtRef) else CommonsR.id.hide(txtRef)

        val primaryColor = CommonsR.id.getColorCompat(context, R.color.colorPrimary)
        val sb = SpannableStringBuilder()
        val explanationList = hadith?.explanationList
        if (explanationList != null && explanationList.isNotEmpty()) {
            explanationList.first().let {
                sb.append(CommonsR.id.styled(CommonsR.id.withColor(it.sourceShortTitle, primaryColor)))
                sb.append("\n")
                val hadithId = CommonsR.id.normalizeText(CommonsR.id.formatNumber(hadith?.hadithId.toString()))
                sb.append(CommonsR.id.withColor(hadithId!!, CommonsR.id.getColorFromView(this, R.color.hadith_id_color))).append(" ")
                // Tags are rewritten before parsing. Translation wrappers are dropped and
                // uppercase P becomes p. em becomes highlight, so Html.fromHtml passes it to
                // ContentTagHandler instead of applying its built-in italics.
                sb.append(
                    Html.fromHtml(
                        it.textWithoutFormat
                            ?.replace("<Translation>", "")
                            ?.replace("</Translation>", "")
                            ?.replace("<P>", "<p>")
                            ?.replace("</P>", "</p>")
                            ?.replace("<em>", "<highlight>")
                            ?.replace("</em>", "</highlight>"),
                        null,
                        ContentTagHandler(context)
                    )
                )
                // The trailing ellipsis marks that more explanations exist than the one shown.
                if (explanationList.size > 1) {
                    sb.append("\n...")
                }
            }
        }
        txtBody.text = sb
        // Selection is turned off and the text is capped at four lines so the item reads as a
        // preview; taps go to this view's click listener.
        txtBody.setTextIsSelectable(false)
        txtBody.maxLines = 4

        setOnClickListener(this)
        txtTransCount.visibility = GONE
    }
}
