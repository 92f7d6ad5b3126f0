package unnamed

import org.valrito.util.TextUtils

internal object StringUtils2 {

    /**
     * Convert ascii digits to arabic digits
     */
    fun toArabicDigits(s: String?): String? {
        // Null or empty input is returned unchanged.
        if (s != null && s.isNotEmpty()) {
            val ret = s.toCharArray()
            for (i in ret.indices) {
                // Only ASCII '0' to '9' are converted; other characters pass through.
                if (ret[i] <= '9' && ret[i] >= '0') {
                    ret[i] = toArabicDigit(ret[i])
                }
            }
            return String(ret)
        }
        return s
    }

    fun fromArabicDigits(s: String?): String? {
        if (s != null && s.isNotEmpty()) {
            val ret = s.toCharArray()
            for (i in ret.indices) {
                if (!TextUtils.isNotArabicDigit(ret[i])) {
                    ret[i] = fromArabicDigit(ret[i])
                }
            }
            return String(ret)
        }
        return s
    }

    /**
     * Null or empty is returned unchanged; "12" becomes "[12]".
     */
    fun wrapInBrackets(s: String?): String? =
        if (s.isNotEmpty()) "[${s}]" else s


    fun stripHtml(text: String?): String? =
        text?.let {
            // Removes anything between '<' and '>'; entities such as "&amp;" are left as written.
            Regex("<[^>]+>").replace(it, "")
        }

    /**
     * Treats null as empty.
     */
    fun CharSequence?.isNotEmpty(): Boolean =
        this != null && this.length > 0

    // shifts an ASCII digit into the Extended Arabic-Indic digit block
    private fun toArabicDigit(ch: Char): Char =
        ch + 1728

    private fun fromArabicDigit(ch: Char): Char =
        ch - 1728

}

// Top-level forms of the helpers above, as the callers use them.
@JvmName("toArabicDigitsOf")
fun toArabicDigits(s: String?): String? = StringUtils2.toArabicDigits(s)

fun String?.toArabicDigits(): String? = StringUtils2.toArabicDigits(this)

fun String?.wrapInBrackets(): String? = StringUtils2.wrapInBrackets(this)

@JvmName("stripHtmlOf")
fun stripHtml(text: String?): String? = StringUtils2.stripHtml(text)

fun String?.stripHtml(): String? = StringUtils2.stripHtml(this)

fun isNotEmpty(s: CharSequence?): Boolean = with(StringUtils2) { s.isNotEmpty() }
