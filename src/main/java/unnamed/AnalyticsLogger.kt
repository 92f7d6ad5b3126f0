package unnamed

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import org.valrito.hadith.presentation.management.HadithApp

/**
 * Record events with details which related to hadith modules scenarios,
 * by using [FirebaseAnalytics.getInstance].
 */
object AnalyticsLogger {
    /**
     * This runs on first access of the object. HadithApp.getContext() must be non-null by then, or
     * the object's initialisation fails and every logging call fails with it.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(HadithApp.getContext()!!)

    /**
     * Each event gets a fresh Bundle, so parameters from one event never carry into another.
     */
    private fun createBundle(): Bundle {
        return Bundle()
    }

    private fun buildHadithBundle(hadith: Hadith): Bundle {
        val value = createBundle()
        // hadithId must be non-null; a null throws NullPointerException and no event is logged.
        value.putLong("Hadith_Id", hadith.hadithId!!)
        // Only the first entry's title is sent; "Qael" is left out when the list is null or empty.
        hadith.qaelList?.also {
            if (it.isNotEmpty()) {
                value.putString("Qael", it[0].title)
            }
        }
        // bookTitle may be null; Bundle accepts a null string value.
        value.putString("Source_Title", hadith.bookTitle)
        return value
    }

    fun logLogOut() {
        val value = createBundle()
        // Event names follow the Firebase rules: letters, digits and underscores, starting with a
        // letter, at most 40 characters.
        firebaseAnalytics.logEvent("LogOut", value)
    }

    /**
     * Log that user clicked search button in hadith search view.
     *
     * @param text Search phrase.
     * @param group `true` if user set group hadith in this search. Otherwise, `false`
     * @see logSourceSearch
     */
    fun logSearch(text: String?, group: Boolean) {
        val value = createBundle()
        // text may be null. "Phrase" is also used by Source_Search, and the two are told apart
        // only by event name.
        value.putString("Phrase", text)
        value.putBoolean("Group", group)
        firebaseAnalytics.logEvent("Search", value)
    }

    /**
     * Log that user open read hadith list.
     */
    fun logReadList() {
        val value = createBundle()
        firebaseAnalytics.logEvent("Read_List", value)
    }

    /**
     * Log that user read a hadith.
     *
     * @param hadith [Hadith] object which user click on it to read. Contains its high level details.
     */
    fun logReadHadith(hadith: Hadith) {
        // Fails before logging if hadith.hadithId is null.
        val value = buildHadithBundle(hadith)
        firebaseAnalytics.logEvent("Read_Hadith", value)
    }

    /**
     * Log that user open bookmark hadith list.
     */
    fun logBookmarkList() {
        val value = createBundle()
        firebaseAnalytics.logEvent("Bookmark_List", value)
    }

    /**
     * Log that user read a bookmark hadith.
     *
     * @param hadithId Unique identifier of a hadith.
     */
    fun logBookmarkHadith(hadithId: Long) {
        val value = createBundle()
        // hadithId is non-null here, unlike in logTranslation and the similar methods below.
        value.putLong("Hadith_Id", hadithId)
        firebaseAnalytics.logEvent("Bookmark_Hadith", value)
    }

    /**
     * Log that user open source hadith list.
     */
    fun logSourceList() {
        val value = createBundle()
        firebaseAnalytics.logEvent("Source_List", value)
    }

    /**
     * Log that user searched in sources.
     *
     * @param text Search phrase.
     */
    fun logSourceSearch(text: String) {
        val value = createBundle()
        value.putString("Phrase", text)
        firebaseAnalytics.logEvent("Source_Search", value)
    }

    /**
     * Log that user created a new shelf to save hadith.
     *
     * @param shelf [Shelf] object to create.
     */
    fun logShelfCreate(shelf: Shelf) {
        val bundle = createBundle()
        bundle.putString("Shelf_Title", shelf.title)
        firebaseAnalytics.logEvent("Shelf_Create", bundle)
    }

    /**
     * Log that user open tag list.
     */
    fun logTagList() {
        val value = createBundle()
        firebaseAnalytics.logEvent("Tag_List", value)
    }

    /**
     * Log that user add a tag to a hadith.
     *
     * @param hadithId unique id of a hadith used as a selected item.
     * @param tag Title of tag.
     */
    fun logAddHadithTag(hadithId: Long, tag: String) {
        val value = createBundle()
        value.putLong("Hadith_Id", hadithId)
        value.putString("Tag_Title", tag)
        firebaseAnalytics.logEvent("Add_Hadith_Tag", value)
    }

    /**
     * Log that user select a tag to display related hadiths.
     *
     * @param tag title of tag user clicked on it.
     */
    fun logTagClick(tag: String) {
        val value = createBundle()
        value.putString("Tag_Title", tag)
        firebaseAnalytics.logEvent("Tag_Click", value)
    }

    /**
     * Log that user open hadith translation view.
     *
     * @param hadithId a unique id of associated hadith.
     */
    fun logTranslation(hadithId: Long?) {
        val value = createBundle()
        // hadithId is nullable in the signature but must be non-null; a null throws
        // NullPointerException and nothing is logged. The same applies to the four methods below.
        value.putLong("Hadith_Id", hadithId!!)
        firebaseAnalytics.logEvent("Translation", value)
    }

    /**
     * Log that user open hadith explanation.
     *
     * @param hadithId a unique id of associated hadith.
     */
    fun logExplanation(hadithId: Long?) {
        val value = createBundle()
        value.putLong("Hadith_Id", hadithId!!)
        firebaseAnalytics.logEvent("Explanation", value)
    }

    /**
     * Log that user open hadith info.
     *
     * @param hadithId a unique id of associated hadith.
     */
    fun logHadithInfo(hadithId: Long?) {
        val value = createBundle()
        value.putLong("Hadith_Id", hadithId!!)
        firebaseAnalytics.logEvent("Hadith_Info", value)
    }

    /**
     * Log that user open similar hadiths.
     *
     * @param hadithId a unique id of associated hadith.
     */
    fun logSimilarHadith(hadithId: Long?) {
        val value = createBundle()
        value.putLong("Hadith_Id", hadithId!!)
        firebaseAnalytics.logEvent("Similar_Hadith", value)
    }

    /**
     * Log that user shared a hadith.
     *
     * @param hadithId a unique id of associated hadith.
     */
    fun logShareHadith(hadithId: Long?) {
        val value = createBundle()
        value.putLong("Hadith_Id", hadithId!!)
        firebaseAnalytics.logEvent("Share_Hadith", value)
    }

    /**
     * Log that user open about view.
     */
    fun logAbout() {
        val value = createBundle()
        firebaseAnalytics.logEvent("About", value)
    }

    /**
     * Log that user changed font family.
     *
     * @param fontFamily name of font family.
     */
    fun logFontFamily(fontFamily: String) {
        val value = createBundle()
        value.putString("Font_Family", fontFamily)
        firebaseAnalytics.logEvent("Font_Family", value)
    }

    /**
     * Log that user changed font size.
     *
     * @param size font size.
     */
    fun logFontSize(size: Int) {
        val value = createBundle()
        // Sent as an Int parameter, not a string.
        value.putInt("Size", size)
        firebaseAnalytics.logEvent("Font_Size", value)
    }

    /**
     * Log that user changed font line space.
     *
     * @param lineSpace spacing amount between lines.
     */
    fun logFontLineSpace(lineSpace: Int) {
        val value = createBundle()
        value.putInt("Line_Space", lineSpace)
        firebaseAnalytics.logEvent("Font_Line_Space", value)
    }

    /**
     * Log that user changed diacritics state.
     *
     * @param enable `true` if diacritics are enabled, else `false`.
     */
    fun logDiacriticsEnabled(enable: Boolean) {
        val value = createBundle()
        // "Enabled" is the key shared by every toggle event, and the event name tells them apart.
        value.putBoolean("Enabled", enable)
        firebaseAnalytics.logEvent("Diacratics_Enabled", value)
    }

    /**
     * Log that user changed address state.
     *
     * @param enable `true` for displaying address of hadith , else `false`.
     */
    fun logAddressEnabled(enable: Boolean) {
        val value = createBundle()
        value.putBoolean("Enabled", enable)
        firebaseAnalytics.logEvent("Address_Enabled", value)
    }

    /**
     * Log that user changed bab state.
     *
     * @param enable `true` for displaying bab of hadith , else `false`.
     */
    fun logBabEnabled(enable: Boolean) {
        val value = createBundle()
        value.putBoolean("Enabled", enable)
        firebaseAnalytics.logEvent("Bab_Enabled", value)
    }

    /**
     * Log that user changed qael state.
     *
     * @param enable `true` for displaying qael of hadith , else `false`.
     */
    fun logQaelEnabled(enable: Boolean) {
        val value = createBundle()
        value.putBoolean("Enabled", enable)
        firebaseAnalytics.logEvent("Qael_Enabled", value)
    }

    /**
     * Log that user changed sanad state.
     *
     * @param enable `true` for displaying sanad of hadith , else `false`.
     */
    fun logSanadEnabled(enable: Boolean) {
        val value = createBundle()
        value.putBoolean("Enabled", enable)
        firebaseAnalytics.logEvent("Sanad_Enabled", value)
    }

    /**
     * Log that user changed grouping state of hadith list.
     *
     * @param enable `true` for grouping hadiths of list , else `false`.
     */
    fun logGroupByEnabled(enable: Boolean) {
        val value = createBundle()
        value.putBoolean("Enabled", enable)
        firebaseAnalytics.logEvent("GroupBy_Enabled", value)
    }

    /**
     * Log that user used the filter.
     */
    fun logFilter() {
        val value = createBundle()
        firebaseAnalytics.logEvent("Filter", value)
    }

    /**
     * Log that user clicked on Quranic content of a hadith.
     *
     * @param surah surah value of ayah.
     * @param ayah ayah value of ayah.
     */
    fun logAyah(surah: String, ayah: String) {
        val value = createBundle()
        value.putString("Surah", surah)
        value.putString("Ayah", ayah)
        firebaseAnalytics.logEvent("Ayah", value)
    }

    /**
     * Log that user clicked on item of list to expand and show its children.
     *
     * @param title title of item which user clicked.
     */
    fun logTocExpand(title: String) {
        val value = createBundle()
        value.putString("Toc_Title", title)
        firebaseAnalytics.logEvent("Toc_Expand", value)
    }

    /**
     * Log a failed operation.
     *
     * @param url url of the failed operation.
     * @param message message of the failure.
     */
    fun logOperationFailed(url: String, message: String) {
        val value = createBundle()
        value.putString("Url", url)
        value.putString("Message", message)
        firebaseAnalytics.logEvent("Operation_Failed", value)
    }
}
