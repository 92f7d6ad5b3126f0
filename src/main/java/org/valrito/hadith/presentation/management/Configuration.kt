/*
 * Keeps the reader's display settings, search history and sync timestamps in the app's default
 * SharedPreferences, behind a single Configuration that getInstance creates lazily from the
 * context HadithApp stores in its onCreate. Every setter goes through putSetting or putValue,
 * which choose the typed editor call and apply the change. Most display setters also report the
 * new value to AnalyticsLogger. The preferences handle, the text-size bounds and the context sit
 * in the companion and are filled in by the constructor, so they are only ready once getInstance
 * has run. FontFamily reads the stored text size back through getInstance to scale it per font.
 */
package org.valrito.hadith.presentation.management

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.valrito.hadith.config.GsonSettings
import org.valrito.noorhadith.R
import org.valrito.util.Language
import unnamed.AnalyticsLogger
import unnamed.FontCache
import unnamed.SearchPhrase2
import java.util.Date
import java.util.Locale

class Configuration private constructor(context: Context) {

    enum class DataStorageOption {
        INTERNAL, EXTERNAL
    }

    enum class Theme {
        LIGHT, DARK
    }

    enum class SearchBy {
        AND
    }

    enum class SortBy {
        RANK
    }

    enum class SortDirection {
        ASC, DESC
    }

    // The app has one theme switch, AppSettings.isDarkModeEnabled.
    fun getTheme(): Theme = if (unnamed.AppSettings.isDarkModeEnabled) Theme.DARK else Theme.LIGHT

    companion object {
        private lateinit var settings: SharedPreferences
        var minTextSize = 0
            private set
        var maxTextSize = 0
            private set
        /**
         * Cap on stored search phrases; addSearchQuery drops the oldest entries beyond it.
         */
        private var maxSearchHistory = 10

        @SuppressLint("StaticFieldLeak")
        private var instance: Configuration? = null

        @SuppressLint("StaticFieldLeak")
        private lateinit var context: Context

        /**
         * Double-checked creation. HadithApp.getContext() must already be non-null, which holds
         * only after HadithApp.onCreate; otherwise the !! throws NullPointerException.
         */
        fun getInstance(): Configuration {
            if (instance == null) {
                synchronized(this) {
                    val context = HadithApp.getContext()!!
                    if (instance == null) instance = Configuration(context)
                }
            }
            return instance!!
        }
    }

    private var language: Language? = null

    /**
     * Each constant's name is the preference key its value is stored under, so renaming a constant
     * leaves the old stored value unread.
     */
    enum class Key private constructor(val category: Category) {
        //app
        IS_FIRST_RUN(Category.APP),
        VERSION_FIRST_RUN(Category.APP),
        LAST_INSTALLED_VERSION(Category.APP),
        DEVICE_ID(Category.APP),
        DATA_STORAGE(Category.APP),

        //settings
        READING_FONT(Category.SETTINGS),
        TEXT_SIZE(Category.SETTINGS),
        LINE_SPACING(Category.SETTINGS),
        DIACRATICS_ENABLED(Category.SETTINGS),
        ADDRESS_ENABLED(Category.SETTINGS),
        CHAPTER_ENABLED(Category.SETTINGS),
        QAEL_ENABLED(Category.SETTINGS),
        SANAD_ENABLED(Category.SETTINGS),
        GROUP_BY_ENABLED(Category.SETTINGS),

        //user
        SEARCH_HISTORY(Category.USER),
        BOOKMARK_SERVER_TIME(Category.USER),
        TAG_SERVER_TIME(Category.USER),
        VISITED_SERVER_TIME(Category.USER);

        enum class Category {
            APP, USER, SETTINGS
        }
    }

    /**
     * Fills the companion fields that every other method reads. If the dimension lookups throw,
     * the text-size bounds stay 0 and language falls back to fa.
     */
    init {
        Configuration.context = context
        Companion.settings = PreferenceManager.getDefaultSharedPreferences(context)
        try {
            minTextSize = context.resources.getDimensionPixelSize(R.dimen.min_hadith_text_size)
            maxTextSize = context.resources.getDimensionPixelSize(R.dimen.max_hadith_text_size)
            language = Language.valueOf("fa")
        } catch (ex: Exception) {
            Log.d("Configuration", "font size parse value error.")
            if (language == null) language = Language.fa
        }
    }

    val preferences: SharedPreferences
        get() = settings

    private fun putSetting(key: Configuration.Key, value: Any) {
        putValue(key.name, value)
    }

    /**
     * Chooses the typed editor call from the runtime type of value. A Date is kept as its epoch
     * milliseconds, and any other unlisted type throws IllegalArgumentException before anything is
     * written. apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    private fun putValue(key: String, value: Any) {
        val editor = settings.edit()
        when (value) {
            is String -> {
                editor.putString(key, value)
            }
            is Int -> {
                editor.putInt(key, value)
            }
            is Boolean -> {
                editor.putBoolean(key, value)
            }
            is Date -> {
                editor.putLong(key, value.time)
            }
            is Long -> {
                editor.putLong(key, value)
            }
            else -> {
                throw IllegalArgumentException("Unsupported type: " + value.javaClass.simpleName)
            }
        }
        editor.apply()
    }

    fun getReadingFont(): FontFamily {
        // The setter stores names lower-cased, so the value is upper-cased before valueOf. An
        // unknown stored name yields PARASTU, while no stored value yields IRAN_SANS_LIGHT.
        val fontFamily = settings.getString(Key.READING_FONT.name, FontFamily.IRAN_SANS_LIGHT.name)
        return try {
            FontFamily.valueOf(fontFamily!!.uppercase(Locale.getDefault()))
        } catch (e: Exception) {
            return FontFamily.PARASTU
        }
    }

    fun setReadingFont(font: FontFamily) {
        putSetting(
            Key.READING_FONT,
            font.name.lowercase(Locale.getDefault())
        )
        AnalyticsLogger.logFontFamily(font.name.lowercase(Locale.getDefault()))
    }

    fun getTextSize(): Int {
        // With nothing stored, the medium text-size dimension is returned, in pixels.
        return settings.getInt(Key.TEXT_SIZE.name, getDefaultTextSize())
    }

    fun setTextSize(textSize: Int) {
        putSetting(Key.TEXT_SIZE, textSize)
        AnalyticsLogger.logFontSize(textSize)
    }

    fun getDefaultTextSize(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.text_size_medium)
    }

    fun getLineSpacing(): Float {
        // Spacing is kept as an integer count of tenths. The default 5 reads as 0.5, and
        // setLineSpacing(1.25f) stores 12, which reads back as 1.2 because toInt truncates.
        return settings.getInt(Key.LINE_SPACING.name, 5) / 10f
    }

    fun setLineSpacing(spacing: Float) {
        putSetting(Key.LINE_SPACING, (spacing * 10).toInt())
        AnalyticsLogger.logFontLineSpace((spacing * 10).toInt())
    }

    fun isDiacriticsEnabled(): Boolean {
        return settings.getBoolean(Key.DIACRATICS_ENABLED.name, true)
    }

    fun setDiacriticsEnabled(enable: Boolean) {
        putSetting(Key.DIACRATICS_ENABLED, enable)
        AnalyticsLogger.logDiacriticsEnabled(enable)
    }

    fun isAddressEnabled(): Boolean {
        return settings.getBoolean(Key.ADDRESS_ENABLED.name, true)
    }

    fun setAddressEnabled(enable: Boolean) {
        putSetting(Key.ADDRESS_ENABLED, enable)
        AnalyticsLogger.logAddressEnabled(enable)
    }

    fun isChapterEnabled(): Boolean {
        return settings.getBoolean(Key.CHAPTER_ENABLED.name, true)
    }

    fun setChapterEnabled(enable: Boolean) {
        putSetting(Key.CHAPTER_ENABLED, enable)
        AnalyticsLogger.logBabEnabled(enable)
    }

    fun isQaelEnabled(): Boolean {
        return settings.getBoolean(Key.QAEL_ENABLED.name, true)
    }

    fun setQaelEnabled(enable: Boolean) {
        putSetting(Key.QAEL_ENABLED, enable)
        AnalyticsLogger.logQaelEnabled(enable)
    }

    fun isSanadEnabled(): Boolean {
        return settings.getBoolean(Key.SANAD_ENABLED.name, true)
    }

    fun setSanadEnabled(enable: Boolean) {
        putSetting(Key.SANAD_ENABLED, enable)
        AnalyticsLogger.logSanadEnabled(enable)
    }

    fun getGroupByEnabled(): Boolean {
        return settings.getBoolean(Key.GROUP_BY_ENABLED.name, false)
    }

    fun setGroupByEnabled(enabled: Boolean) {
        putSetting(Key.GROUP_BY_ENABLED, enabled)
        AnalyticsLogger.logGroupByEnabled(enabled)
    }

    fun isExternalStorage(): Boolean {
        return false
    }

    /**
     * Each font carries a display-name string resource and a scale factor applied to the user's
     * text size.
     */
    enum class FontFamily(
        private val titleResId: Int,
        private val factor: Float
    ) {
        IRAN_SANS_LIGHT(R.string.font_iran_sans, 1.0f),
        PARASTU(R.string.font_parastu, 1.1f),
        DROIDNASKH(R.string.font_droidnaskh, 1.0f),
        VAZIR_LIGHT(R.string.font_vazir, 1.02f);

        private val fontPath: String
            get() = "assets://fonts/" + name.lowercase(Locale.getDefault()) + ".ttf"

        fun getTypeface(context: Context): Typeface {
            return FontCache.getInstance().getTypeface(context, fontPath)
        }

        override fun toString(): String {
            return HadithApp.getString(titleResId)
        }

        /**
         * Scales the stored text size by factor and truncates. A stored 40 gives 44 for PARASTU
         * and 40 for IRAN_SANS_LIGHT.
         */
        val textSize: Int
            get() {
                val textSize = Configuration.getInstance().getTextSize()
                return (textSize * this.factor).toInt()
            }
    }

    /**
     * Stored as a JSON list under SEARCH_HISTORY. If parsing throws, the stored entry is removed
     * so later reads find nothing. A missing entry makes Gson return null, and both cases yield an
     * empty mutable list.
     */
    fun getSearchHistory(): MutableList<SearchPhrase2>? {
        var searchHistory: List<SearchPhrase2>? = null
        try {
            searchHistory = Gson().fromJson<List<SearchPhrase2>>(
                settings.getString(Key.SEARCH_HISTORY.toString(), null),
                object : TypeToken<List<SearchPhrase2>>() {}.type
            )
        } catch (e: java.lang.Exception) {
            settings.edit().remove(Key.SEARCH_HISTORY.toString()).apply()
        }
        return if (searchHistory != null) searchHistory.toMutableList() else ArrayList()
    }

    private fun saveSearchHistory(history: List<SearchPhrase2?>?) {
        val jsonHistory = GsonSettings.gson
            .toJson(history)
        putSetting(Key.SEARCH_HISTORY, jsonHistory)
    }

    /**
     * Blank queries are ignored. Any entry equal to the new phrase is removed first, so the phrase
     * moves to the front instead of appearing twice. The list is then cut from the end: with 10
     * stored phrases, adding a new one gives 11 and the oldest is dropped.
     */
    fun addSearchQuery(query: String) {
        if (query.isBlank())
            return
        val trimmedQuery = query.trim { it <= ' ' }
        val searches = getSearchHistory() ?: ArrayList()
        val phrase = SearchPhrase2(query)
        searches.remove(phrase)
        searches.add(0, phrase)
        while (searches.size > maxSearchHistory) {
            searches.removeAt(searches.size - 1)
        }
        saveSearchHistory(searches)
    }

    fun clearSearchHistory() {
        settings.edit().remove(Key.SEARCH_HISTORY.toString()).apply()
    }

    /**
     * 0 is returned when no time is stored, the same value resetServerTimes writes.
     */
    fun getBookmarkServerTime(): Long {
        return settings.getLong(Key.BOOKMARK_SERVER_TIME.toString(), 0)
    }

    fun setBookmarkServerTime(time: Long) {
        putValue(Key.BOOKMARK_SERVER_TIME.toString(), time)
    }

    fun getTagServerTime(): Long {
        return settings.getLong(Key.TAG_SERVER_TIME.toString(), 0)
    }

    fun setTagServerTime(time: Long) {
        putValue(Key.TAG_SERVER_TIME.toString(), time)
    }

    fun setVisitedServerTime(time: Long) {
        putValue(Key.VISITED_SERVER_TIME.toString(), time)
    }

    /**
     * Zeroes the bookmark, tag and visited timestamps and drops the search history. HadithApp
     * calls this on sign-out, after clearing the main database tables.
     */
    fun resetServerTimes() {
        setTagServerTime(0L)
        setBookmarkServerTime(0L)
        setVisitedServerTime(0L)
        clearSearchHistory()
    }
}
