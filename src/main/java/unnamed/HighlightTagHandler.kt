/*
 * Turns each occurrence of one chosen tag in Html.fromHtml input into a background-color
 * highlight. The opening tag leaves a zero-length marker span at the current end of the text. The
 * closing tag finds that marker through SpanUtils.getLast and replaces it with a span over the
 * text written in between.
 */
package unnamed

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.BackgroundColorSpan

import org.valrito.noorhadith.R
import org.xml.sax.XMLReader

internal class HighlightTagHandler(
    private val context: Context,
    private val xmlTag: String
) : Html.TagHandler {

    private val highlightColor = getColorCompat(context, R.color.search_highlight)

    override fun handleTag(
        opening: Boolean,
        tag: String,
        output: Editable,
        xmlReader: XMLReader
    ) {
        // Matching ignores case, so with xmlTag "em" both "EM" and "em" count.
        if (tag.equals(xmlTag, true)) {
            applyHighlight(opening, output, xmlReader)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun applyHighlight(
        opening: Boolean,
        editable: Editable,
        reader: XMLReader
    ) {
        val len = editable.length
        if (opening) {
            // zero-length marker; replaced by a real span when the tag closes
            editable.setSpan(
                BackgroundColorSpan(highlightColor),
                len,
                len,
                Spannable.SPAN_MARK_MARK
            )
        } else {
            val obj = SpanUtils.getLast(editable, BackgroundColorSpan::class.java)
            val where = editable.getSpanStart(obj)
            editable.removeSpan(obj)
            // For example, a marker at 2 with the tag closing at length 4 gives a span over 2..4.
            // An empty tag (where equals len) gets no span, and its marker is still removed.
            if (where != len) {
                editable.setSpan(
                    BackgroundColorSpan(highlightColor),
                    where,
                    len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }


}
