/*
 * Highlights text inside one chosen tag while Html parses markup, with tag names matched ignoring
 * case. An opening tag leaves a zero-length background-colour marker at the current end of the
 * output. The matching closing tag turns that marker into a span over the enclosed text.
 */
package org.valrito.hadith.util.text

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import org.valrito.noorhadith.R
import org.xml.sax.XMLReader
import unnamed.SpanUtils
import unnamed.getColorCompat

class SearchTagHandler(context: Context, private var xmlTag: String) :
		Html.TagHandler {
	private var highlightColor: Int

	init {
		highlightColor = getColorCompat(context, R.color.search_highlight)
	}

	override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
		if (tag.equals(xmlTag, ignoreCase = true)) {
			val len = output.length
			if (opening) {
				// Zero-length marker span, replaced by the real highlight when the tag closes
				output.setSpan(
					BackgroundColorSpan(highlightColor),
					len, len, Spanned.SPAN_MARK_MARK
				)
			} else {
				// The span that SpanUtils.getLast returns is taken as this tag's marker; its start
				// is read before the span is removed.
				val span = SpanUtils.getLast(output, BackgroundColorSpan::class.java) as BackgroundColorSpan
				val startIndx = output.getSpanStart(span)
				output.removeSpan(span)
				// With nothing between the tags, for example `<tag></tag>`, the start equals len,
				// so no highlight is added.
				if (startIndx != len) {
					output.setSpan(
						BackgroundColorSpan(highlightColor),
						startIndx, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
					)
				}
			}
		}
	}

}
