/*
 * Drives FullHadithActivity and the explanation, translation, similar-list and info screens it
 * leads to. SharedServer.setUp runs before each test and BuildConfig.server is cleared after.
 * Screens are opened as a list opens them, from a HadithItem that carries only an id, or by a bare
 * HadithId extra as a link does. Loads are asynchronous, so checks on text, buttons and pagers go
 * through waitFor, which idles the main looper between polls. Besides the views, tests read back
 * what the screen wrote: the HadithRepository2 copy and its cacheType flags, the Configuration
 * preferences and the clipboard.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.view.menu.MenuBuilder
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.valrito.account.AccountPickerDialog
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.domain.enums.CacheType
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.management.Configuration.FontFamily
import org.valrito.noorhadith.R
import unnamed.AyahSpan
import unnamed.ExplanationFragment
import unnamed.FontSettingsDialog
import unnamed.Hadith
import unnamed.HadithByIdInput
import unnamed.HadithInfoDialog
import unnamed.HadithItem
import unnamed.HadithRepository2
import unnamed.TranslationFragment

/**
 * The hadith screen and the screens its buttons open, against the content stand-in
 * (stubs/server/hadiths.json: hadith 1001 has two translations, one explanation and a chain of
 * three narrators).
 */
@RunWith(RobolectricTestRunner::class)
class FullHadithActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SharedServer.setUp()
    }

    @After
    fun tearDown() {
        BuildConfig.server = null
    }

    /**
     * Same polling as elsewhere: ten seconds at most, main looper idled every 20 ms, then a final
     * assert named by what.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    /** As a list or the search opens it: with the list's item (here one of no group). */
    private fun open(hadithId: Long, tabIndex: Int = -1): FullHadithActivity {
        // Only hadithId is set on the item, so it carries no group; tabIndex defaults to -1.
        val intent = Intent(context, FullHadithActivity::class.java)
            .putExtra("hadith", HadithItem(hadithId = hadithId)).putExtra("tab_index", tabIndex)
        return Robolectric.buildActivity(FullHadithActivity::class.java, intent).setup().get()
    }

    /**
     * Empty while the body view is missing or holds no text, so waits keep polling instead of
     * throwing.
     */
    private fun FullHadithActivity.body(): String =
        findViewById<TextView?>(R.id.txt_hadith_body)?.text?.toString() ?: ""

    @Test
    fun opensHadithWithTheStandInsTextSharesItAndStoresItAsVisited() {
        // the search passes the tab of the hit; a hadith with no group still opens alone
        val activity = open(1001, 0)

        waitFor("hadith text shown") { activity.body().contains("إنما الأعمال بالنيات") }
        // The body also carries the narrator chain, not only the hadith's words.
        assertTrue(activity.body(), activity.body().contains("علي بن إبراهيم"))
        // the load event enables the buttons with the counts of the stand-in's data
        waitFor("buttons enabled") { activity.findViewById<TextView>(R.id.txt_hadith_translate).isEnabled }
        // ۲ is the Extended Arabic-Indic digit two, the number of translations hadith 1001 has.
        assertTrue(activity.findViewById<TextView>(R.id.txt_hadith_translate).text.contains("۲"))
        assertTrue(activity.findViewById<TextView>(R.id.txt_hadith_explain).isEnabled)
        val stored = HadithRepository2.getInstance().getHadith(1001).data!!
        // Opening the hadith stored it with exactly the visited flag and no other bit.
        assertEquals(CacheType.VISITED.value, stored.cacheType)

        shadowOf(activity).clickMenuItem(R.id.mnu_share)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("إنما الأعمال بالنيات"))
    }

    @Test
    fun theSelectionMenuCopiesAndSharesTheText() {
        val activity = open(1005)
        waitFor("hadith text shown") { activity.body().contains("الكلمة الطيبة صدقة") }
        val body = activity.findViewById<TextView>(R.id.txt_hadith_body)
        // The selection menu comes from the body's custom callback. The test calls it directly
        // with a no-op ActionMode whose getMenu returns the same MenuBuilder it was given.
        val callback = body.customSelectionActionModeCallback
        val menu = MenuBuilder(activity)
        val mode = object : ActionMode() {
            override fun setTitle(title: CharSequence?) {}
            override fun setTitle(resId: Int) {}
            override fun setSubtitle(subtitle: CharSequence?) {}
            override fun setSubtitle(resId: Int) {}
            override fun setCustomView(view: View?) {}
            override fun invalidate() {}
            override fun finish() {}
            override fun getMenu(): Menu = menu
            override fun getTitle(): CharSequence? = null
            override fun getSubtitle(): CharSequence? = null
            override fun getCustomView(): View? = null
            override fun getMenuInflater(): MenuInflater = MenuInflater(activity)
        }
        // Create and prepare are called in the order the platform calls them, before the menu is
        // read.
        callback.onCreateActionMode(mode, menu)
        // only copy and share are offered
        callback.onPrepareActionMode(mode, menu)
        // The order is checked as well: copy first, then share.
        assertEquals(listOf(R.id.copy, R.id.share), (0 until menu.size()).map { menu.getItem(it).itemId })

        callback.onActionItemClicked(mode, menu.findItem(R.id.copy))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("الكلمة الطيبة صدقة"))
        callback.onActionItemClicked(mode, menu.findItem(R.id.share))
        // The share start is read from the application's shadow, not the activity's.
        val share = shadowOf(activity.application).nextStartedActivity
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("الكلمة الطيبة صدقة"))
    }

    @Test
    fun aVerseInTheTextOpensItsPage() {
        val activity = open(1014)
        waitFor("hadith text shown") { activity.body().contains("لئن شكرتم لأزيدنكم") }
        val body = activity.findViewById<TextView>(R.id.txt_hadith_body)
        // single fails unless the body holds exactly one AyahSpan.
        val verse = (body.text as Spanned).getSpans(0, body.text.length, AyahSpan::class.java).single()

        // Clicking the span, as a tap would, starts a VIEW intent for the verse page.
        verse.onClick(body)
        val page = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString, page.dataString!!.endsWith("verses.example/fa/ayah/14/7"))
    }

    @Test
    fun aHadithOfAGroupOpensInOneTabPerSource() {
        // Fetched through the repository so the item carries its groupTogetherList, which an item
        // built by open() lacks.
        val item = HadithRepository2.getInstance().fetchHadithsByIds(HadithByIdInput(listOf(1002L))).data!![0]
        val group = item.groupTogetherList!!
        val intent = Intent(context, FullHadithActivity::class.java).putExtra("hadith", item).putExtra("tab_index", 0)
        val activity = Robolectric.buildActivity(FullHadithActivity::class.java, intent).setup().get()

        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // There is one tab for each hadith of the group.
        assertEquals(group.size, tabs.tabCount)
        // pages run in reverse: tab index 0 is the last page, titled with the first source
        assertEquals(group[0].sourceShortTitle, tabs.getTabAt(tabs.selectedTabPosition)!!.text)
        waitFor("first hadith of the group shown") { activity.body().contains("طلب العلم فريضة") }
    }

    @Test
    fun offlineTheStoredCopyIsShownAndAFetchKeepsItsFlags() {
        // A local copy holding the bookmark flag and an empty JSON hadithInfo is saved before the
        // screen opens.
        val stored = Hadith()
        stored.hadithId = 1004
        stored.text = "<Hadith>نص محفوظ للقراءة بلا شبكة</Hadith>"
        stored.bookTitle = "كتاب"
        stored.hasFamily = false
        stored.cacheType = CacheType.BOOKMARK.value
        stored.hadithInfo = "{}"
        HadithRepository2.getInstance().saveHadith(stored)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the screen treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        val offline = open(1004)
        waitFor("stored text shown") { offline.body().contains("نص محفوظ") }

        // back online, a link (by id) fetches the server's text; the bookmark flag and the extras stay
        shadowOf(connectivity).setActiveNetworkInfo(
            org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true
            )
        )
        // Opened by a bare HadithId, as a link does, so the screen fetches the hadith from the
        // server.
        val link = Intent(context, FullHadithActivity::class.java).putExtra("HadithId", 1004L)
        val online = Robolectric.buildActivity(FullHadithActivity::class.java, link).setup().get()
        waitFor("server text shown") { online.body().contains("من لم يشكر المنعم") }
        val saved = HadithRepository2.getInstance().getHadith(1004).data!!
        // The server's text replaced the stored one, while cacheType and hadithInfo kept their
        // local values.
        assertEquals(CacheType.BOOKMARK.value, saved.cacheType)
        assertEquals("{}", saved.hadithInfo)
    }

    @Test
    fun settingsDialogChangesTextSizeAndFontAndKeepsThem() {
        val activity = open(1002)
        waitFor("hadith text shown") { activity.body().contains("طلب العلم") }
        val config = Configuration.getInstance()
        // The size before the change, kept for the later comparisons.
        val size = config.getTextSize()

        shadowOf(activity).clickMenuItem(R.id.mnu_settings)
        ShadowLooper.idleMainLooper()
        // The settings dialog is found by its fragment tag once the menu click has been idled
        // through.
        val dialog = activity.supportFragmentManager.findFragmentByTag("Settings_Dialog") as FontSettingsDialog
        val root = dialog.view!!
        root.findViewById<View>(R.id.btn_font_increase).performClick()
        ShadowLooper.idleMainLooper()

        // One increase step adds 2; for example, 18 becomes 20.
        assertEquals(size + 2, config.getTextSize())
        val body = activity.findViewById<TextView>(R.id.txt_hadith_body)
        // The body's text size must follow the reading font's textSize.
        assertEquals(config.getReadingFont().textSize.toFloat(), body.textSize)

        // a tick box flips its setting
        val diacritics = config.isDiacriticsEnabled()
        root.findViewById<View>(R.id.chk_diacritic).performClick()
        // The new value is compared with the negated starting value, so the check holds whichever
        // way the setting began.
        assertEquals(!diacritics, config.isDiacriticsEnabled())

        val spinner = root.findViewById<Spinner>(R.id.spinner_font_family)
        // The spinner is expected to list the families in FontFamily enum order.
        val parastu = FontFamily.values().indexOf(FontFamily.PARASTU)
        spinner.setSelection(parastu)
        ShadowLooper.idleMainLooper()
        // If the selection has not reached the listener after idling, the listener is called
        // directly. selectedView can be null, so a new blank View is passed instead.
        if (config.getReadingFont() != FontFamily.PARASTU) {
            spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner.selectedView ?: View(context), parastu, parastu.toLong())
        }
        ShadowLooper.idleMainLooper()

        // The font is stored under the key's enum name as a lower-case value.
        assertEquals("parastu", config.preferences.getString(Configuration.Key.READING_FONT.name, null))
        assertEquals(size + 2, config.preferences.getInt(Configuration.Key.TEXT_SIZE.name, 0))
        // With this font the body is 1.1 times the stored size, truncated to a whole number; a
        // stored size of 20 gives 22.
        assertEquals(((size + 2) * 1.1f).toInt().toFloat(), body.textSize)
    }

    @Test
    fun buttonsThatNeedSignInOfferTheAccountsWhenSignedOut() {
        // an account on the device, none signed in: the login shows the account picker
        AccountManager.get(context).addAccountExplicitly(Account("reader", "org.valrito.noormags"), "", null)
        // The account is on the device but not selected, so the screen counts as signed out.
        val activity = open(1001)
        waitFor("buttons enabled") { activity.findViewById<TextView>(R.id.txt_hadith_explain).isEnabled }

        // Each button must show the account picker and must neither start a screen nor add the
        // info dialog.
        for (button in listOf(R.id.txt_hadith_explain, R.id.txt_hadith_translate, R.id.txt_hadith_info)) {
            activity.findViewById<View>(button).performClick()
            ShadowLooper.idleMainLooper()
            assertTrue(ShadowDialog.getLatestDialog() is AccountPickerDialog)
            // Dismissed so that the next button's picker becomes the latest dialog.
            ShadowDialog.getLatestDialog().dismiss()
            assertEquals(null, shadowOf(activity).nextStartedActivity)
            assertEquals(null, activity.supportFragmentManager.findFragmentByTag("Hadith_Info"))
        }
    }

    @Test
    fun explanationAndTranslationScreensShowTheStandInsTextsAndShareThem() {
        val explanations = Robolectric.buildActivity(ExplanationActivity::class.java,
            Intent(context, ExplanationActivity::class.java).putExtra("HadithId", 1001L)).setup().get()
        // The pager's adapter is set once the explanations have loaded.
        waitFor("explanation page") { explanations.findViewById<ViewPager?>(R.id.view_pager)?.adapter != null }
        ShadowLooper.idleMainLooper()
        val pager = explanations.findViewById<ViewPager>(R.id.view_pager)
        // The current page's fragment comes from the adapter, which is cast to its own type to
        // reach getItem.
        val explanation = (pager.adapter as unnamed.ExplanationPagerAdapter).getItem(pager.currentItem) as ExplanationFragment
        // The first page is titled with the explainer's name.
        assertEquals("شارح نمونه", pager.adapter!!.getPageTitle(0))
        assertTrue(explanation.copyText.contains("النية روح العمل"))

        val translations = Robolectric.buildActivity(TranslationActivity::class.java,
            Intent(context, TranslationActivity::class.java).putExtra("HadithId", 1001L)).setup().get()
        // Two pages, one for each translation of hadith 1001.
        waitFor("translation pages") { translations.findViewById<ViewPager?>(R.id.view_pager)?.adapter?.count == 2 }
        ShadowLooper.idleMainLooper()
        val tabs = translations.findViewById<ViewPager>(R.id.view_pager)
        val translation = (tabs.adapter as unnamed.TranslationPagerAdapter).getItem(tabs.currentItem) as TranslationFragment
        assertTrue(translation.copyText.contains("Deeds are only by intentions"))

        shadowOf(translations).clickMenuItem(R.id.mnu_share)
        // The share menu item shares the text of the current page's translation.
        val share = shadowOf(translations).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Deeds are only by intentions"))
    }

    @Test
    fun infoDialogShowsTheNarratorsAndSimilarListTheGroupsOtherHadith() {
        val activity = open(1001)
        // Shown directly rather than through the info button, which needs a signed-in account that
        // this test does not create.
        HadithInfoDialog.newInstance(1001).show(activity.supportFragmentManager, "Hadith_Info")
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("Hadith_Info") as HadithInfoDialog
        waitFor("narrators shown") {
            dialog.view!!.findViewById<TextView>(R.id.txt_hadith_info).text.toString().contains("علي بن إبراهيم")
        }
        assertTrue(dialog.view!!.findViewById<TextView>(R.id.txt_hadith_info).text.contains("زرارة بن أعين"))
        // a narrator is a link to its details
        val chain = dialog.view!!.findViewById<TextView>(R.id.txt_hadith_info).text as Spanned
        // Clicking the first narrator link turns the view flipper to its third child, index 2.
        chain.getSpans(0, chain.length, ClickableSpan::class.java).first().onClick(dialog.view!!)
        assertEquals(2, dialog.view!!.findViewById<ViewFlipper>(R.id.view_flipper).displayedChild)

        val intent = Intent(context, HadithListActivity::class.java)
            .putExtra("hadith_type", HadithListFragment.Type.SIMILAR).putExtra("HadithId", 1002L)
        val similar = Robolectric.buildActivity(HadithListActivity::class.java, intent).setup().get()
        val list = similar.supportFragmentManager.findFragmentById(R.id.frame_main) as HadithListFragment
        // the other hadiths of 1002's group, without 1002 itself
        waitFor("similar hadith listed") { list.getItems().map { it.hadithId }.let { 1007L in it && 1002L !in it } }
    }
}
