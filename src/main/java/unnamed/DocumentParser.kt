package unnamed

import java.io.IOException
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Document
import org.xml.sax.InputSource
import org.xml.sax.SAXException

class DocumentParser {
	@Throws(ParserConfigurationException::class, IOException::class, SAXException::class)
	fun parse2(inputStream: InputStream): Document {
		val factory = DocumentBuilderFactory.newInstance()
		// Keep external entities out of parsed documents; parsers that do not know these features are left as they are
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
		} catch (ignored: ParserConfigurationException) {
		}
		// A new factory and builder on each call, so no parser state is shared between documents.
		val builder = factory.newDocumentBuilder()
		// The stream is left open; the caller owns it.
		return builder.parse(InputSource(inputStream))
	}
}
