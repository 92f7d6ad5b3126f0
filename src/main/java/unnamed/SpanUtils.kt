/*
 * Builds styled copies of text by attaching one whole-range span per call, and finds the open
 * marker span that HighlightTagHandler closes. Most helpers go through applySpan, while
 * relativeSize and setTypefaceSpan build a SpannableString directly. The extension forms at the
 * end let callers write text.bold() instead of SpanUtils.bold(text).
 */
package unnamed

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import android.content.Context
import org.valrito.hadith.util.text.CustomTypefaceSpan
import org.valrito.util.TextUtils

internal object SpanUtils {


    fun applySpan(text: CharSequence, style: Any): Spanned {

        // The span goes on a new Spannable built from the text, not on the argument itself.
        val spannable = Spannable.Factory.getInstance().newSpannable(
            if (text.isEmpty()) "" else text
        )

        // The span covers 0 to text.length, so characters inserted at either edge later do not
        // take the style.
        spannable.setSpan(
            style,
            0,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    /**
     * A null text returns null before TextUtils.highlight is called, and the third argument is
     * always passed as 0.
     */
    fun highlight(text: CharSequence?, highlight: String?, color: Int): Spanned? =
        if (text != null) TextUtils.highlight(text, highlight, 0, color) else null

    fun bold(text: CharSequence): Spanned =
        applySpan(text, StyleSpan(Typeface.BOLD))

    fun italic(text: CharSequence): Spanned =
        applySpan(text, StyleSpan(Typeface.ITALIC))

    fun background(text: CharSequence, color: Int): Spanned =
        applySpan(text, BackgroundColorSpan(color))

    fun foreground(text: CharSequence, color: Int): Spanned =
        applySpan(text, ForegroundColorSpan(color))

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as
     * "red!", while "#FF0000" works.
     */
    fun foreground(text: CharSequence, color: String): Spanned =
        applySpan(text, ForegroundColorSpan(Color.parseColor(color)))

    fun alignLeft(text: CharSequence): Spanned =
        applySpan(text, AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE))

    fun alignCenter(text: CharSequence): Spanned =
        applySpan(text, AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER))

    /**
     * A scale of 1.5 draws the text at 150% of the surrounding size.
     */
    fun relativeSize(text: CharSequence, scale: Float): Spanned {
        val spannable = SpannableString(text)
        spannable.setSpan(
            RelativeSizeSpan(scale),
            0, text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }


    // Returns the last span of the given kind that is still an open marker (SPAN_MARK_MARK).
    fun getLast(editable: Editable, kind: Class<*>): Any? {
        // Closed markers were re-added as SPAN_EXCLUSIVE_EXCLUSIVE spans, so the exact flag check
        // below skips them.
        val objs = editable.getSpans(0, editable.length, kind)

        if (objs == null || objs.isEmpty()) {
            return null
        }

        for (i in objs.indices.reversed()) {
            if (editable.getSpanFlags(objs[i]) == Spannable.SPAN_MARK_MARK) {
                return objs[i]
            }
        }

        return null
    }

    fun setTypefaceSpan(text: String, typeface: Typeface): Spannable {
        val spannable = SpannableString(text)
        spannable.setSpan(
            CustomTypefaceSpan("", typeface),
            0,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    fun defaultTypefaceSpan(text: String, context: Context): Spannable {
        // The primary font is loaded on every call rather than cached here.
        val typeface = Fonts.getPrimaryFont().loadTypeface(context)
        return SpanUtils.setTypefaceSpan(text, typeface)
    }

}

// Extension forms of the helpers above, as the callers use them.
fun CharSequence.bold(): Spanned = SpanUtils.bold(this)

fun CharSequence.foreground(color: Int): Spanned = SpanUtils.foreground(this, color)

/**
 * This parses a color string, so it follows the same parse rules as the String overload of
 * foreground.
 */
fun CharSequence.foregroundHex(color: String): Spanned = SpanUtils.foreground(this, color)

fun String.defaultTypefaceSpan(context: Context): Spannable = SpanUtils.defaultTypefaceSpan(this, context)
