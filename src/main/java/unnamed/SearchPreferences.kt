/*
 * Persists the search phrase history and the last search filters as JSON strings in Android
 * SharedPreferences, implementing SearchStore. The outer class picks the key for each value and
 * decides whether to rewrite the history list or append to it. The inner JsonStore does the Gson
 * encoding and decoding against the shared prefs field. Writes report true once the edit is queued
 * with apply(), and false when reading or serialization throws.
 */
package unnamed

import java.util.ArrayList
import java.util.Calendar

import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.presentation.management.HadithApp

class SearchPreferences : SearchStore {

    companion object {
        private const val tokenKey = "Token"
        private var prefsName = "CacheDataSource"
        private var phrasesKey = "PhrasesHistory"
        private var filtersKey = "SearchFilters"
        private const val dailyHadithKey = "DailyHadith"
    }

    /**
     * Fetched once per instance at construction. It throws NullPointerException if HadithApp
     * returns no context.
     */
    private val prefs = HadithApp.getContext()!!.getSharedPreferences(prefsName, 0)

    override fun savePhrase(phrase: String): Boolean {

        val jsonStore = JsonStore<SearchPhrase>()
        // Kept in a local so that the very list updatePhraseDate may change is the one putList
        // writes. Reading the property again would reparse the stored JSON and lose those changes.
        val phrases = phrases

        // When updatePhraseDate returns true, the list read above is written back whole. When it
        // returns false, a new entry stamped with the current time is appended.
        return if (PhraseRecords.updatePhraseDate(phrase, phrases))
            jsonStore.putList(phrasesKey, phrases)
        else
            jsonStore.appendItem(phrasesKey, SearchPhrase(phrase, Calendar.getInstance().time), SearchPhrase::class.java)
    }

    override fun saveFilters(filters: FullSearchFiltersInput): Boolean {
        return JsonStore<FullSearchFiltersInput>().putItem(filtersKey, filters)
    }

    /**
     * Parsed again from prefs on every access. Missing or unparseable JSON yields an empty list.
     */
    val phrases: List<SearchPhrase>
        get() = JsonStore<SearchPhrase>().getList(phrasesKey, SearchPhrase::class.java)

    /**
     * Null when nothing is stored under the key or the stored JSON fails to parse.
     */
    override val filters: FullSearchFiltersInput?
        get() = JsonStore<FullSearchFiltersInput>().getItem(filtersKey, FullSearchFiltersInput::class.java)

    private inner class JsonStore<T> {

        fun getList(key: String, wrapper: Class<T>): List<T> {
            try {
                val list = prefs.getString(key, null)
                return if (list != null)
                    GsonSettings.gson.fromJson<List<T>>(list, GsonSettings.ParameterizedListType(wrapper))
                else
                    ArrayList()
            } catch (e: Exception) {
                return ArrayList()
            }

        }

        fun getItem(key: String, wrapper: Class<T>): T? {
            var item: T? = null
            try {
                val input = prefs.getString(key, null)
                if (input != null) {
                    item = GsonSettings.gson.fromJson(input, wrapper)
                }
            } catch (ignored: Exception) {
            }

            return item
        }

        // Read, add and write run in one try. A failure at any step returns false and leaves the
        // stored list as it was. For example, stored [a, b] plus c is written back as [a, b, c].
        fun appendItem(key: String, item: T, wrapper: Class<T>): Boolean {
            var isSaved = false
            try {
                val editor = prefs.edit()
                val list = prefs.getString(key, null)
                val phraseList = if (list != null)
                    GsonSettings.gson.fromJson<ArrayList<T>>(list, GsonSettings.ParameterizedListType(wrapper))
                else
                    ArrayList()
                phraseList.add(item)
                editor.putString(key, GsonSettings.gson.toJson(phraseList))
                editor.apply()
                isSaved = true
            } catch (ignored: Exception) {
            }

            return isSaved
        }

        fun putList(key: String, tList: List<T>): Boolean {
            return putJson(key, tList)
        }

        fun putItem(key: String, item: T): Boolean {
            // A null item throws at the !! here, outside putJson's try, so it is not turned into
            // false.
            return putJson(key, item!!)
        }

        private fun putJson(key: String, item: Any?): Boolean {
            var isSaved = false
            try {
                val editor = prefs.edit()
                // apply() writes asynchronously, so a true result means the edit reached the
                // in-memory preferences, not yet the disk.
                editor.putString(key, GsonSettings.gson.toJson(item))
                editor.apply()
                isSaved = true
            } catch (ignored: Exception) {
            }

            return isSaved
        }
    }
}
