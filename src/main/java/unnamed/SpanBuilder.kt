/*
 * Collects text and style options fluently, then hands itself to StyledSpannable.create, which
 * reads these fields to attach spans.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface

internal class SpanBuilder(val context: Context) {

    var text: String = ""
        private set
    val typeface: Typeface? = null
    val fontSize: Float? = null
    val foregroundColor: Int? = null
    val backgroundColor: Int? = null
    var underline: Boolean? = false
        private set
    val bold: Boolean? = false
    val italic: Boolean? = false

    fun setTextResource(textId: Int): SpanBuilder {
        // The string is resolved at call time, and calling this again replaces the text.
        text = context.resources.getString(textId)
        return this
    }

    fun withUnderline(underline: Boolean?): SpanBuilder {
        this.underline = underline
        return this
    }

    fun build(): StyledSpannable = StyledSpannable.create(this)

}
