/*
 * Holds a search phrase serialized under "phrase" and compares phrases ignoring case, hashing
 * lowercased characters so that equal phrases hash alike.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class SearchPhrase2(@field:SerializedName("phrase") val phrase: String? = null) {

	override fun equals(obj: Any?): Boolean {
		if (obj is SearchPhrase2)
			if (phrase!!.equals(obj.phrase!!, ignoreCase = true))
				return true
		return false
	}

	override fun hashCode(): Int {
		return phrase?.fold(0) { h, c -> 31 * h + Character.toLowerCase(Character.toUpperCase(c)).code } ?: 0
	}
}
