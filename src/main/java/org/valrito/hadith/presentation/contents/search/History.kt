/*
 * Holds a saved search phrase, serialized under "phrase". Two entries are equal when their phrases
 * match ignoring case.
 */
package org.valrito.hadith.presentation.contents.search

import com.google.gson.annotations.SerializedName

class History {

    constructor(searchPhrase: String) {
        this.phrase = searchPhrase
    }

    constructor() {
        this.phrase = null
    }

    @SerializedName("phrase")
    var phrase: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        return other is History && phrase!!.equals(other.phrase!!, ignoreCase = true)
    }

    override fun hashCode(): Int {
        // Each character is case-folded before hashing, so phrases that are equal ignoring case
        // get the same hash.
        return phrase?.fold(0) { h, c -> 31 * h + Character.toLowerCase(Character.toUpperCase(c)).code } ?: 0
    }
}
