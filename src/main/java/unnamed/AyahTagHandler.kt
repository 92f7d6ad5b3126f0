/*
 * Turns Ayah elements met while Html parses markup into AyahSpan links. The opening tag drops a
 * zero-width marker span and records the Soreh and Ayah attributes. The closing tag swaps the
 * marker for a real span over the text between. The attributes are read by reflection from the
 * reader's private fields, since handleTag receives no attribute list.
 */
package unnamed

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spanned
import org.xml.sax.XMLReader

class AyahTagHandler(private val context: Context) : Html.TagHandler {
    /**
     * Both are set by each opening tag and read by the following closing tag; a missing attribute
     * stores "not found" rather than null.
     */
    private var ayah: String? = null
    private var soreh: String? = null

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (tag.equals("Ayah", ignoreCase = true)) {
            handleAyah(opening, output, xmlReader)
        }
    }

    private fun handleAyah(opening: Boolean, editable: Editable, reader: XMLReader) {
        val len = editable.length
        if (opening) {
            // The marker carries empty soreh and ayah and only records where the element began.
            editable.setSpan(AyahSpan(context, "", ""),len, len, Spanned.SPAN_MARK_MARK)
            soreh = findAttribute("Soreh", reader, "not found")
            ayah = findAttribute("Ayah", reader, "not found")
        } else {
            val obj = SpanUtils.getLast(editable, AyahSpan::class.java)
            val nest = editable.getSpanStart(obj)
            editable.removeSpan(obj)

            // An element with no text, where the start equals the current length, gets no span,
            // though the marker is still removed.
            if (nest != len) {
                editable.setSpan(AyahSpan(context, soreh!!, ayah!!),nest,len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    // Reads an attribute of the current element through the parser's private fields
    private fun findAttribute(attrName: String, xmlReader: XMLReader, defVal: String): String {
        try {
            val classAttributes = xmlReader.javaClass.getDeclaredField("theNewElement")
            classAttributes.isAccessible = true

            val classElement = classAttributes[xmlReader]
            val classId = classElement.javaClass.getDeclaredField("theAtts")
            classId.isAccessible = true

            val classValue = classId[classElement]
            val dataField = classValue.javaClass.getDeclaredField("data")
            dataField.isAccessible = true

            val resultingArray = dataField[classValue] as Array<String>
            val lengthField = classValue.javaClass.getDeclaredField("length")
            lengthField.isAccessible = true

            val n = lengthField[classValue] as Int
            for (i in 0 until n) {
                // Attributes are read in groups of five strings: slot 1 is compared with the name
                // and slot 4 returned, so for i = 1 it compares index 6 and returns index 9.
                if (attrName.equals( resultingArray[i * 5 + 1],  ignoreCase = true)) {
                    return resultingArray[i * 5 + 4]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defVal
    }


}
