/*
 * Keeps search filters, the daily hadith and a search-phrase history as Gson JSON strings in a
 * private SharedPreferences file. Each value lives under its own key and is written with apply().
 * The inner CentralUnit decodes single objects and turns a missing key or a parse failure into
 * null. addSearchPhrase either refreshes the dates of matching history entries or appends a new
 * entry, then rewrites the whole list.
 */
package org.valrito.hadith.repository.permanent

import android.content.Context
import android.content.SharedPreferences
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.inputs.FullSearchFiltersInput
import org.valrito.hadith.domain.models.DailyHadith
import org.valrito.hadith.domain.models.SearchPhrase
import org.valrito.hadith.presentation.management.HadithApp
import java.lang.reflect.Type
import java.util.Calendar

class PermanentCacheRepository : IPermanentCacheRepository {
    /**
     * The app context is read at construction; if HadithApp has none yet, the !! throws.
     */
    var preferences: SharedPreferences =
        HadithApp.getContext()!!.getSharedPreferences("CacheDataSource", Context.MODE_PRIVATE)

    /**
     * An inner class, so it reads the outer preferences; a missing key and unparsable JSON both
     * give null, and callers cannot tell them apart.
     */
    inner class CentralUnit<T> {
        fun read(key: String, wrapper: Class<T>): T? {
            val result: T? = try {
                val temp = preferences.getString(key, null)
                if (temp != null)
                    GsonSettings.gson.fromJson(temp, wrapper)
                else
                    null
            } catch (ignore: Exception) {
                null
            }
            return result
        }
    }


    /**
     * apply() only queues the disk write, so true means the edit was queued; a Gson failure while
     * encoding returns false.
     */
    override fun saveSearchFilters(filters: FullSearchFiltersInput): Boolean {
        return try {
            with(preferences.edit()) {
                putString("SearchFilters", GsonSettings.gson.toJson(filters))
                apply()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getSearchFilters(): FullSearchFiltersInput? {
        // The key must match the one written in saveSearchFilters.
        return CentralUnit<FullSearchFiltersInput>().read(
            "SearchFilters",
            FullSearchFiltersInput::class.java
        )
    }

    override fun saveDailyHadith(hadith: DailyHadith): Boolean {
        return try {
            with(preferences.edit()) {
                putString("DailyHadith", GsonSettings.gson.toJson(hadith))
                apply()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getDailyHadith(): DailyHadith? {
        // Reads the "DailyHadith" key written by saveDailyHadith; a missing or unparsable value
        // gives null.
        return CentralUnit<DailyHadith>().read("DailyHadith", DailyHadith::class.java)
    }

    override fun addSearchPhrase(phrase: String): Boolean {
        // A missing or unreadable history is treated as empty here, so a new phrase is still
        // added.
        val history: MutableList<SearchPhrase> = try {
            val histStr = preferences.getString("PhrasesHistory", null)
            if (histStr != null)
                GsonSettings.gson.fromJson(
                    histStr,
                    GsonSettings.ParameterizedListType(SearchPhrase::class.java)
                )
            else
                mutableListOf()
        } catch (ignore: Exception) {
            mutableListOf()
        }

        // refresh the date of every stored entry with the same text
        var found = false
        // Every entry with exactly the same text is refreshed, so stored duplicates all get the
        // new date.
        for (item in history) {
            if (item.text == phrase) {
                item.date = Calendar.getInstance().time
                found = true
            }
        }
        // Matches found: the whole list is written back with only the dates changed and no entry
        // added.
        if (found) {
            try {
                with(preferences.edit()) {
                    putString("PhrasesHistory", GsonSettings.gson.toJson(history))
                    apply()
                }
            } catch (e: Exception) {
                return false
            }
        } else {
            val newPhrase = SearchPhrase(phrase, Calendar.getInstance().time)
            try {
                // Re-reads and re-parses the stored JSON instead of reusing history. If the stored
                // text cannot be parsed, the first read gave an empty list but this parse throws,
                // so the method returns false.
                val histStr = preferences.getString("PhrasesHistory", null)
                val list: ArrayList<SearchPhrase> = if (histStr != null) {
                    val listT: Type = GsonSettings.ParameterizedListType(SearchPhrase::class.java)
                    GsonSettings.gson.fromJson(histStr, listT)
                } else {
                    ArrayList()
                }

                // The new phrase goes at the end. Nothing trims the list, so it grows by one entry
                // for each distinct phrase.
                list.add(newPhrase)

                with(preferences.edit()) {
                    putString("PhrasesHistory", GsonSettings.gson.toJson(list))
                    apply()
                }
            } catch (e: Exception) {
                return false
            }
        }
        // Reached after either branch has queued its write.
        return true
    }
}
