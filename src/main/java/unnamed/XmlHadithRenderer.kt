/*
 * Turns hadith XML into styled text. parse reads the string through DocumentParser, takes the
 * first Hadith element (or the first SubHadith element if there is none) and walks it depth first
 * into a SpannableStringBuilder exposed as spannable. Text inside a known tag is colored, as a
 * background for em and a foreground otherwise. Document elements can be skipped and Ayah elements
 * can get an AyahSpan. parse must run before spannable is read, and each call starts a new
 * builder.
 */
package unnamed

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import java.io.InputStream
import org.valrito.hadith.presentation.contents.hadith.parser.HadithXmlTag
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

class XmlHadithRenderer(private val context: Context, private val showAyahInfo: Boolean) : BaseHadithRenderer() {
    private var includeDocument = true
    private var builder: SpannableStringBuilder? = null
    private var parser: DocumentParser? = null

    @Throws(Exception::class)
    fun parse(xmlString: String?, includeDocument: Boolean) {
        this.includeDocument = includeDocument
        builder = SpannableStringBuilder()
        parser = DocumentParser()
        // The builder is reset before this check, so after a rejected call spannable is empty
        // rather than holding the previous result.
        if (xmlString.isNullOrEmpty()) throw Exception("XML string is null or empty")

        val stream: InputStream = toInputStream(xmlString, "UTF-8")
        val document: Document = parser!!.parse2(stream)

        var hadithNodes = document.getElementsByTagName(HadithXmlTag.Hadith.tagName)
        if (hadithNodes.length == 0)
            hadithNodes = document.getElementsByTagName(HadithXmlTag.SubHadith.tagName)

        appendNodes(hadithNodes.item(0) as Element)
    }

    val spannable: SpannableStringBuilder?
        get() = builder

    private fun appendNodes(parentNode: Element) {
        val children: NodeList = parentNode.childNodes
        val count = children.length

        for (i in 0 until count) {
            val child: Node = children.item(i)

            // Non-element children take their style from the parent's tag; for example, text
            // directly inside em gets that tag's color as its background.
            if (child.nodeType != Node.ELEMENT_NODE) {
                val text = child.textContent.toArabicDigits()
                val tagName: String = parentNode.tagName

                val xmlTag = HadithXmlTag.fromTagName(tagName)
                if (xmlTag != null) {
                    if (tagName.equals("em", ignoreCase = true))
                        builder!!.append(SpanUtils.background(text!!, getColorCompat(context, xmlTag.color)))
                    else
                        builder!!.append(SpanUtils.foreground(text!!, getColorCompat(context, xmlTag.color)))
                } else
                    builder!!.append(text)

            } else {
                if (child.nodeName.equals(HadithXmlTag.Document.tagName, ignoreCase = true)) {
                    if (!includeDocument) continue
                }

                // startIndex marks where this child's text begins, so the AyahSpan covers exactly
                // what the recursion appends.
                val startIndex = builder!!.length
                val element = child as Element
                appendNodes(element)

                if (showAyahInfo && element.tagName.equals(HadithXmlTag.Ayah.tagName, ignoreCase = true)) {
                    val ayah = children.item(i) as Element
                    // Soreh and Ayah are matched by exact attribute name, and a missing attribute
                    // yields "".
                    val soraNum = getAttributeValue(ayah, "Soreh")
                    val ayahNum = getAttributeValue(ayah, "Ayah")
                    val ayahSpan = AyahSpan(context, soraNum, ayahNum)
                    builder!!.setSpan(ayahSpan, startIndex, builder!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Scans the attributes linearly for an exact node-name match and returns "" when none matches.
     */
    private fun getAttributeValue(element: Element, attributeName: String): String {
        val attributes = element.attributes
        for (i in 0 until attributes.length) {
            val attribute = attributes.item(i)
            if (attribute.nodeName == attributeName)
                return attribute.nodeValue
        }
        return ""
    }
}
