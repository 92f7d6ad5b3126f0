/*
 * Handles the custom Ayah and highlight tags met while Html turns markup into styled text. For
 * each tag, the opening event drops a zero-length marker span at the current end of the output.
 * The closing event replaces that marker with a real span over the text appended in between: an
 * AyahSpan carrying the tag's Soreh and Ayah attributes, or a background colour span. The
 * attributes are read at the opening tag through findAttribute and held in the soreh and ayah
 * fields until the matching close.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import org.valrito.hadith.presentation.contents.hadith.parser.HadithXmlTag
import org.xml.sax.XMLReader
import unnamed.AyahSpan
import unnamed.SpanUtils
import unnamed.getColorCompat

class ContentTagHandler(private val context: Context) : Html.TagHandler {
    /**
     * These fields hold only the attributes of the most recently opened Ayah tag.
     */
    private var soreh: String? = null
    private var ayah: String? = null
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        // Ayah is matched ignoring case, whereas highlight must match exactly.
        if (tag.equals("Ayah", ignoreCase = true)) {
            val length = output.length
            if (opening) {
                // A zero-length SPAN_MARK_MARK span keeps its start at this offset while later
                // text is appended, which is how the closing tag finds where the element began.
                output.setSpan(AyahSpan(context, "", ""), length, length, Spanned.SPAN_MARK_MARK)
                soreh = findAttribute("Soreh", xmlReader, "not found")
                ayah = findAttribute("Ayah", xmlReader, "not found")
            } else {
                val link = SpanUtils.getLast(output, AyahSpan::class.java)
                val where = output.getSpanStart(link)
                output.removeSpan(link)
                // For example, a tag opened at length 10 and closed at 13 gets a span over 10 to
                // 13. An empty element, whose start equals its end, gets no span at all.
                if (where != length) {
                    output.setSpan(
                        AyahSpan(context, soreh!!, ayah!!),
                        where,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else if (tag == "highlight") {
            val color = getColorCompat(context, HadithXmlTag.EM.color)
            val length = output.length
            if (opening) {
                output.setSpan(
                    BackgroundColorSpan(color),
                    length,
                    length,
                    Spanned.SPAN_MARK_MARK
                )
            } else {
                val link = SpanUtils.getLast(output, BackgroundColorSpan::class.java)
                val where = output.getSpanStart(link)
                output.removeSpan(link)
                if (where != length) {
                    output.setSpan(
                        BackgroundColorSpan(color),
                        where,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    // Reads an attribute of the current element through the parser's private fields
    private fun findAttribute(name: String, xmlReader: XMLReader, defValue: String): String {
        try {
            var f = xmlReader.javaClass.getDeclaredField("theNewElement")
            f.isAccessible = true
            val element = f[xmlReader]

            f = element.javaClass.getDeclaredField("theAtts")
            f.isAccessible = true
            val atts = f[element]

            f = atts.javaClass.getDeclaredField("data")
            f.isAccessible = true
            val data = f[atts] as Array<String>

            f = atts.javaClass.getDeclaredField("length")
            f.isAccessible = true
            val len = f[atts] as Int
            // Each attribute takes five slots: name at +1, value at +4
            for (i in 0 until len) {
                // For the second attribute, i = 1, the name is data[6] and its value is data[9].
                // Names are compared ignoring case.
                if (name.equals(data[i * 5 + 1], ignoreCase = true)) {
                    return data[i * 5 + 4]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This is returned both when the attribute is absent and when any reflective lookup fails,
        // for example "not found" for a missing Soreh.
        return defValue
    }
}
