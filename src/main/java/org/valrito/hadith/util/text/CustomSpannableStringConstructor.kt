/*
 * Holds the mutable text, context and style flags that CustomSpannableString reads once in its
 * init block.
 */
package org.valrito.hadith.util.text

import android.content.Context

public class CustomSpannableStringConstructor(val context: Context) {
	var text: String = "";
	var underlined: Boolean? = false
	var bold: Boolean? = false
	var italic: Boolean? = false
}
