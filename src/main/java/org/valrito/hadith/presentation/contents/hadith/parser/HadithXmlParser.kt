/*
 * Turns a hadith XML string into a styled SpannableStringBuilder. parse2 resets the state and
 * parses the string with the standard DOM parser. It then hands the first Hadith element, or
 * failing that the first SubHadith element, to appendChildNodes. That method walks the descendants
 * depth-first, adding coloured text and AyahSpans. Callers read the result from spanBuilder after
 * parse2 returns, and each call replaces the previous result.
 */
package org.valrito.hadith.presentation.contents.hadith.parser

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import javax.xml.parsers.DocumentBuilderFactory
import org.valrito.commons.normalizeText
import unnamed.AyahSpan
import unnamed.SpanUtils
import unnamed.foreground
import unnamed.getColorCompat
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource

class HadithXmlParser(
    private val context: Context,
    private val showAyahSpans: Boolean
) {
    /**
     * Holds the output of the latest parse2 call. Because it is lateinit, reading it before any
     * call throws.
     */
    lateinit var spanBuilder: SpannableStringBuilder
    lateinit var domParser: XmlDomParser
    /**
     * Both flags start as true, but parse2 overwrites them before any node is walked.
     */
    private var includeDocument = true
    private var highlightEnabled = true

    /**
     * Scans the attributes in order with a case-sensitive name match. It returns an empty string
     * when the attribute is missing, so AyahSpan may receive "" for either number.
     */
    fun getAttribute(element: Element, attribute: String): String {
        for (i in 0 until element.attributes.length) {
            val item = element.attributes.item(i)
            if (item.nodeName == attribute) return item.nodeValue
        }
        return ""
    }

    fun appendChildNodes(parent: Element) {
        val childNodes = parent.childNodes
        for (i in 0 until childNodes.length) {
            val node = childNodes.item(i)
            if (node.nodeType == Node.ELEMENT_NODE.toShort()) {
                // When includeDocument is false, a Document element, matched ignoring case, is
                // skipped along with its whole subtree.
                if (!node.nodeName.equals(HadithXmlTag.Document.tagName, true) || includeDocument) {
                    // Recorded before recursing so that the Ayah span covers everything the
                    // children append. For example, after "a" (length 1), an Ayah holding "b" gets
                    // the span [1, 2).
                    val start = spanBuilder.length

                    appendChildNodes(node as Element)

                    // Ayah elements get a span carrying their sura and verse numbers
                    if (highlightEnabled && showAyahSpans) {
                        if (node.tagName.equals(HadithXmlTag.Ayah.tagName, true)) {
                            val soreh = getAttribute(node as Element, "Soreh")
                            val ayah = getAttribute(node as Element, "Ayah")
                            spanBuilder.setSpan(
                                AyahSpan(context, soreh, ayah),
                                start,
                                spanBuilder.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            } else {
                // Any non-element child, such as text, takes its colour from its parent element's
                // tag.
                val nodeText = node.textContent.normalizeText()
                // Only the first 31 tag entries are searched, and the match is case-sensitive,
                // while the em check below ignores case.
                val tagEnum = HadithXmlTag.values()
                    .take(31)
                    .firstOrNull { it.tagName == parent.tagName }
                // Text takes its parent tag's colour; <em> uses it as a background
                if (highlightEnabled && tagEnum != null) {
                    if (parent.tagName.equals("em", true)) {
                        val span = SpanUtils.applySpan(
                            nodeText!!,
                            BackgroundColorSpan(
                                context.getColorCompat(tagEnum.color)
                            )
                        )
                        spanBuilder.append(span)
                    } else
                        spanBuilder.append(
                            nodeText!!.foreground(
                                context.getColorCompat(tagEnum.color)
                            )
                        )
                } else
                    spanBuilder.append(nodeText)
            }
        }
    }

    @Throws(Exception::class)
    fun parse2(
        xmlText: String?,
        includeDocumentNode: Boolean,
        isHighlightEnabled: Boolean
    ) {
        includeDocument = includeDocumentNode
        highlightEnabled = isHighlightEnabled
        spanBuilder = SpannableStringBuilder()
        domParser = XmlDomParser()

        // The fields above are already reset when this throws.
        if (xmlText == null || xmlText.isEmpty())
            throw Exception("XML string is null or empty")

        val inputStream = ByteArrayInputStream(
            xmlText.toByteArray(Charset.forName("UTF-8"))
        )

        val document = DocumentBuilderFactory
            .newInstance()
            .newDocumentBuilder()
            .parse(InputSource(inputStream))

        var nodes = document.getElementsByTagName(HadithXmlTag.Hadith.tagName)
        if (nodes.length == 0)
            nodes = document.getElementsByTagName(HadithXmlTag.SubHadith.tagName)

        // Only the children of the match are walked, so the match's own tag gets no span. If
        // neither tag exists, item(0) is null and the cast throws.
        appendChildNodes(nodes.item(0) as Element)
    }
}
