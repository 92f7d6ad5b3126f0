/*
 * Wraps a constructor's text so that the whole string, from index 0 to its length, carries the
 * Fonts.defaultFont typeface plus any underline, bold or italic spans that the flags ask for.
 */
package org.valrito.hadith.util.text

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import org.valrito.android.text.Fonts

public class CustomSpannableString(builder: CustomSpannableStringConstructor) :
	SpannableString(builder.text) {

	init {
		val font = Fonts.defaultFont.getTypeface(builder.context)
		setSpan(
				CustomTypefaceSpan("", font),
				0, length, SPAN_EXCLUSIVE_EXCLUSIVE
		)

		// Each flag must be non-null here, since !! throws on null; bold and italic together add
		// two separate StyleSpans.
		if (builder.underlined!!) {
			setSpan(UnderlineSpan(), 0, length, SPAN_EXCLUSIVE_EXCLUSIVE)
		}
		if (builder.bold!!) {
			setSpan(StyleSpan(Typeface.BOLD), 0, length, SPAN_EXCLUSIVE_EXCLUSIVE)
		}
		if (builder.italic!!) {
			setSpan(StyleSpan(Typeface.ITALIC), 0, length, SPAN_EXCLUSIVE_EXCLUSIVE)
		}
	}

}
