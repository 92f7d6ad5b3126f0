package unnamed

import java.util.Calendar

class PhraseRecords{

    companion object PhraseRecordsFactory{
        /**
         * Sets the date of every phrase whose text equals [phrase] to now.
         *
         * @return `true` if any phrase matched, else `false`.
         */
        fun updatePhraseDate(phrase: String, phrases: List<SearchPhrase>): Boolean{

            var result = false
            // Every matching item is updated, not just the first. == on String compares content
            // exactly and is case-sensitive.
            for (item in phrases){
                if (item.text == phrase){
                    val c = Calendar.getInstance()
                    item.date = c.time
                    result = true
                }
            }
            return result
        }

    }
}
