/*
 * Builds styled text from a SpanBuilder by copying its text into a SpannableString and, during
 * construction, attaching one whole-length span per option. The typeface span is always added.
 * Size, color, underline, bold and italic spans follow only when their builder values call for
 * them.
 */
package unnamed

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

import org.valrito.hadith.util.text.CustomTypefaceSpan

internal class StyledSpannable(builder: SpanBuilder) : SpannableString(builder.text) {

    init {

        // When the builder has no typeface, this falls back to the primary font from Fonts, so
        // every result carries a CustomTypefaceSpan.
        val typeface = builder.typeface ?: Fonts.getPrimaryFont().loadTypeface(builder.context)
        setSpan(
            CustomTypefaceSpan("", typeface),
            0,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // fontSize is a relative scale, not points: 1.2 means 120% of the surrounding size.
        builder.fontSize?.let {
            setSpan(
                RelativeSizeSpan(it),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        builder.foregroundColor?.let {
            setSpan(
                ForegroundColorSpan(it),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        builder.backgroundColor?.let {
            setSpan(
                BackgroundColorSpan(it),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The Boolean? flags are read with !!, so each must be non-null when build is called.
        if (builder.underline!!) {
            setSpan(
                UnderlineSpan(),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (builder.bold!!) {
            setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (builder.italic!!) {
            setSpan(
                StyleSpan(Typeface.ITALIC),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * SpanBuilder.build calls this, and it simply forwards to the constructor.
     */
    companion object {
        fun create(builder: SpanBuilder): StyledSpannable = StyledSpannable(builder)
    }

}
