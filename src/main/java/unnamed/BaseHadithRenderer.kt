/*
 * Encodes the whole text in memory in one go; an unknown or malformed charset name makes
 * Charset.forName throw before any stream exists.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.Charset

/**
 * Base of the hadith text renderers: turns the hadith's text into a stream for the parser.
 */
abstract class BaseHadithRenderer {

    protected fun toInputStream(text: String, charsetName: String): InputStream =
        ByteArrayInputStream(text.toByteArray(Charset.forName(charsetName)))
}
