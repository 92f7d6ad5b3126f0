/*
 * Drives the search screen end to end in Robolectric against StubServer's hadith data. Each test
 * opens SearchActivity from the dashboard's search box or with a search_phrase extra, waits for
 * the FullSearchResultsFragment in content_layout to fill, then checks ids, rendered text, started
 * intents and saved settings. SharedServer.setUp runs before each test and tearDown clears
 * BuildConfig.server. Results load asynchronously, so every check of the list goes through
 * waitFor, which pumps the main looper. Views are measured and laid out by hand at 1080 pixels
 * wide before their children or texts are searched, because nothing else lays them out.
 */
package org.valrito.hadith.presentation.contents.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import com.lapism.searchview.widget.SearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.presentation.contents.dashboard.DashboardActivity
import org.valrito.hadith.presentation.contents.filter.FacetListFragment
import org.valrito.hadith.presentation.contents.filter.FilterActivity
import org.valrito.hadith.presentation.contents.hadith.FullHadithActivity
import org.valrito.hadith.presentation.contents.hadith.SharedServer
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R
import unnamed.BaseHadithItemView
import unnamed.FullSearchResultsFragment
import unnamed.HadithItem
import unnamed.SearchSuggestionProvider

/**
 * The full-text search screen against the content stand-in (stubs/server/hadiths.json), started the
 * way a user reaches it: the phrase typed in the dashboard's search box.
 */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Before
    fun setUp() {
        SharedServer.setUp()
    }

    @After
    fun tearDown() {
        BuildConfig.server = null
    }

    /**
     * Polls the condition for up to 15 seconds, running pending main-looper tasks and sleeping 20
     * ms between tries so background work can post its results. A final idle then flushes whatever
     * the last result posted. If the condition is still false, the assert fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out", condition())
    }

    /** Types the phrase in the dashboard's box and returns the search screen it opens. */
    private fun searchFromDashboard(phrase: String): SearchActivity {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<SearchView>(R.id.search_view).setQuery(phrase, true)
        // Robolectric records a started activity instead of launching it. The recorded intent is
        // read from the shadow, checked to target SearchActivity, and used to build that screen.
        val started = shadowOf(dashboard).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(SearchActivity::class.java, started).setup().get()
    }

    /**
     * The cast throws if content_layout holds another fragment or none.
     */
    private fun results(activity: SearchActivity): FullSearchResultsFragment =
        activity.supportFragmentManager.findFragmentById(R.id.content_layout) as FullSearchResultsFragment

    /**
     * Waits for at least one item, so an empty result times out rather than returning an empty
     * list. Ids come back in the fragment's own order.
     */
    private fun shownIds(activity: SearchActivity): List<Long?> {
        waitFor { results(activity).getItems().isNotEmpty() }
        return results(activity).getItems().map { it.hadithId }
    }

    /**
     * Collects the text of every shown TextView under the view, depth first. isShown also checks
     * ancestors, so text inside a hidden parent is skipped.
     */
    private fun texts(view: View): List<CharSequence> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView && view.isShown) listOf(view.text) else emptyList()

    @Test
    fun phraseTypedOnDashboardListsTheMatchingHadithsAndIsOfferedAgain() {
        val activity = searchFromDashboard("طلب العلم فريضة")

        // The exact list fixes both which hadiths match the phrase and their order.
        assertEquals(listOf(1002L, 1007L, 1009L), shownIds(activity))
        val list = results(activity).view!!
        // RecyclerView creates its rows during layout. A height of 4000 pixels leaves room for all
        // three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        assertTrue(texts(list).any { it.contains("طلب العلم فريضة على كل مسلم") })
        // the row renders the hadith XML, with the phrase highlighted
        assertTrue(texts(find(list, BaseHadithItemView::class.java)!!)
            .any { it is Spanned && it.getSpans(0, it.length, BackgroundColorSpan::class.java).isNotEmpty() })

        // tapping a result opens that hadith
        find(list, BaseHadithItemView::class.java)!!.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(FullHadithActivity::class.java.name, opened.component!!.className)
        // The tapped row's HadithItem travels as the "hadith" extra, so its id must be that of the
        // first row, 1002.
        assertEquals(1002L, (opened.getSerializableExtra("hadith") as HadithItem).hadithId)

        // the phrase is kept and the search box's suggestions offer it again
        val suggestions = SearchSuggestionProvider(activity).getSuggestions("طلب", 5)
        assertTrue(suggestions.any { it.title.toString() == "طلب العلم فريضة" })

        // after a search made in this screen, a tap on the box shows the history again
        val box = activity.findViewById<SearchView>(R.id.search_view)
        // Focus is requested before and after the submit. The second request acts as the tap that
        // should show the history list, which is the box's RecyclerView.
        find(box, EditText::class.java)!!.requestFocus()
        box.setQuery("طلب العلم", true)
        find(box, EditText::class.java)!!.requestFocus()
        assertTrue(find(box, RecyclerView::class.java)!!.isShown)
    }

    @Test
    fun blankPhraseOpensSearchButIsNotSavedAndDigitsOpenThatHadith() {
        // Counted before the search, so the check below holds however many phrases are already
        // saved.
        val before = Configuration.getInstance().getSearchHistory()!!.size
        val activity = searchFromDashboard("   ")

        // A blank phrase still adds the results fragment; only the history is left unchanged.
        assertTrue(results(activity).isAdded)
        assertEquals(before, Configuration.getInstance().getSearchHistory()!!.size)

        // a phrase of digits also opens the hadith of that number
        val digits = searchFromDashboard("1003")
        // A phrase of digits makes the screen start FullHadithActivity at once, with the number as
        // a long "HadithId" extra.
        val opened = shadowOf(digits).nextStartedActivity
        assertEquals(FullHadithActivity::class.java.name, opened.component!!.className)
        assertEquals(1003L, opened.getLongExtra("HadithId", -1))
        // digits past a hadith number's range open none, and the search still runs
        val long = searchFromDashboard("99999999999999999999")
        assertNull(shadowOf(long).nextStartedActivity)
        assertTrue(results(long).isAdded)
    }

    @Test
    fun filterPickedInFilterActivityNarrowsTheResults() {
        // Starts the screen directly with the search_phrase extra, skipping the dashboard.
        val open = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("search_phrase", "العلم")
        val search = Robolectric.buildActivity(SearchActivity::class.java, open).setup().get()
        // This broader phrase yields five hits, which the filter below must narrow down.
        assertEquals(listOf(1002L, 1003L, 1007L, 1009L, 1013L), shownIds(search))

        search.findViewById<View>(R.id.btn_filter).performClick()
        // Taken as a started-for-result intent, so the filter's answer can be delivered back
        // against the same request below.
        val filterIntent = shadowOf(search).nextStartedActivityForResult
        assertEquals(FilterActivity::class.java.name, filterIntent.intent.component!!.className)
        val filter = Robolectric.buildActivity(FilterActivity::class.java, filterIntent.intent).setup().get()

        // every page lists the stand-in's facets (century and size pages included)
        val pages = filter.supportFragmentManager.fragments.filterIsInstance<FacetListFragment>()
        // There are four facet pages. Three of them get a tick and the fourth stays empty, as the
        // counts after rotation check.
        assertEquals(4, pages.size)
        waitFor { pages.all { it.getItems().isNotEmpty() } }
        // tick the sixth Imam's row, the third century and the short size
        for ((type, title) in listOf("QAEL_LIST" to "الإمام الصادق (ع)", "CENTURY_INFO" to "القرن الثالث", "SIZE_INFO" to "قصير")) {
            // Each page is laid out by hand before its row is found by exact title text.
            val root = pages.first { it.facetType.toString() == type }.view!!
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 2000)
            findText(root, title)!!.performClick()
        }
        filter.findViewById<View>(R.id.btn_apply).performClick()
        // Apply must finish the filter screen. receiveResult then hands its result intent to the
        // search, matched to the request taken above.
        assertTrue(filter.isFinishing)

        val result = shadowOf(filter).resultIntent
        shadowOf(search).receiveResult(filterIntent.intent, Activity.RESULT_OK, result)
        // The three ticks together leave only 1003 of the five hits.
        waitFor { results(search).getItems().map { it.hadithId } == listOf(1003L) }

        // the filter screen opened again keeps the three ticks, and after a rotation applies them
        search.findViewById<View>(R.id.btn_filter).performClick()
        // recreate() destroys and rebuilds the filter screen as a configuration change would, so
        // the ticks checked below must survive the rebuild.
        val rotated = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(search).nextStartedActivityForResult.intent)
            .setup().recreate().get()
        val again = rotated.supportFragmentManager.fragments.filterIsInstance<FacetListFragment>()
        waitFor { again.all { it.getItems().isNotEmpty() } }
        // Sorted by facetType, the first page has no tick and the other three have one each, which
        // gives [0, 1, 1, 1].
        assertEquals(listOf(0, 1, 1, 1), again.sortedBy { it.facetType }.map { it.checkedPositions.size })
        rotated.findViewById<View>(R.id.btn_apply).performClick()
        // The rebuilt screen must return a "filter" extra equal to the one the first apply
        // returned.
        assertEquals(result.getSerializableExtra("filter"), shadowOf(rotated).resultIntent.getSerializableExtra("filter"))
    }

    @Test
    fun groupByShowsOneTabbedRowPerGroupAndIsRemembered() {
        val open = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("search_phrase", "العلم")
        val search = Robolectric.buildActivity(SearchActivity::class.java, open).setup().get()
        assertEquals(5, shownIds(search).size)

        // Group-by collapses the five hits into three rows, 1002, 1003 and 1013. The choice is
        // stored in Configuration.
        search.findViewById<View>(R.id.btn_groupby).performClick()
        waitFor { results(search).getItems().map { it.hadithId } == listOf(1002L, 1003L, 1013L) }
        assertTrue(Configuration.getInstance().getGroupByEnabled())
        val list = results(search).view!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // The first TabLayout found depth first in the grouped list must have three tabs.
        val tabs = find(list, TabLayout::class.java)!!
        assertEquals(3, tabs.tabCount)
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type. Returns null when none is.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string; a partial match does
     * not count.
     */
    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }
}
