/*
 * Null yields an empty string. \r\n is folded to \n first, so "a\r\nb" becomes "a<br/>b" without a
 * stray \r.
 */
package unnamed

import android.text.TextUtils

object HtmlUtils {
    /**
     * Plain text to HTML: special characters escaped, line breaks kept as <br/>.
     */
    @JvmStatic
    fun toHtml(text: String?): String =
        if (text == null) "" else TextUtils.htmlEncode(text).replace("\r\n", "\n").replace("\n", "<br/>")
}
