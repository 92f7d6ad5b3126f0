/*
 * Exercises DashboardActivity under Robolectric with BuildConfig.server pointed at a StubServer.
 * It covers the home buttons, the routing of an incoming hadith link and the navigation drawer.
 * Started intents are drained from the activity's shadow. Drawer rows are found by walking the
 * view tree for their label text, because the checks go by text rather than by id.
 */
package org.valrito.hadith.presentation.contents.dashboard

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lapism.searchview.widget.SearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.presentation.contents.hadith.FullHadithActivity
import org.valrito.hadith.presentation.contents.sources.SourceActivity
import org.valrito.noorhadith.R
import org.valrito.stubs.StubServer

/**
 * Each test starts its own StubServer in setUp, and tearDown stops it after clearing the URL.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        BuildConfig.server = server.url()
    }

    @After
    fun tearDown() {
        BuildConfig.server = null
        server.stop()
    }

    @Test
    fun startsWithSearchBoxAndFourButtons() {
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

        assertTrue(activity.findViewById<SearchView>(R.id.search_view).isShown)
        val buttons = mapOf(
            R.id.btn_hadith_sources to R.string.hadith_sources,
            R.id.btn_hadith_list to R.string.hadith_list,
            R.id.btn_last_read to R.string.reads,
            R.id.btn_bookmark to R.string.bookmarks
        )
        for ((id, label) in buttons) {
            val button = activity.findViewById<ViewGroup>(id)
            assertTrue(button.isShown && button.hasOnClickListeners())
            // The label must be a direct TextView child of the button; text nested deeper is not
            // searched here.
            assertTrue((0 until button.childCount).any {
                (button.getChildAt(it) as? TextView)?.text == activity.getString(label)
            })
        }
    }

    @Test
    fun hadithLinkOpensThatHadithAndLinkWithoutNumberStays() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/fa/hadith/1005"))
        val linked = Robolectric.buildActivity(DashboardActivity::class.java, link).setup().get()
        // single fails unless exactly one FullHadithActivity start came from the link, and that
        // start must carry the last path segment, 1005, as HadithId.
        val next = started(linked).single { it.component!!.className == FullHadithActivity::class.java.name }
        // The default of -1 tells a missing extra apart from any real id.
        assertEquals(1005L, next.getLongExtra("HadithId", -1))

        val noNumber = Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/fa/hadith/abc"))
        val stays = Robolectric.buildActivity(DashboardActivity::class.java, noNumber).setup().get()
        assertTrue(started(stays).none { it.component!!.className == FullHadithActivity::class.java.name })
        // A last segment that is not a number starts no hadith screen and leaves the dashboard
        // open.
        assertFalse(stays.isFinishing)
    }

    @Test
    fun drawerOpensWithBadgesAndItsItemsOpenTheirScreens() {
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        activity.drawer!!.openDrawer()
        shadowOf(Looper.getMainLooper()).idle()
        // Signed out, the bookmarks and tags badges count nothing.
        assertEquals(2, count(activity.drawer!!.slider, "\u06F0 " + activity.getString(R.string.badge_case)))

        find(activity.drawer!!.slider, activity.getString(R.string.hadith_sources))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(started(activity).any { it.component!!.className == SourceActivity::class.java.name })
    }

    // The intents the activity started (the silent update check may add the update screen).
    private fun started(activity: DashboardActivity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    // The clickable row that shows text.
    private fun find(view: View, text: String): View? {
        // A view matches when it is clickable, holds the text somewhere below it, and none of its
        // children matches. The result is therefore the deepest clickable holder of the label, not
        // an outer container.
        if (view.isClickable && count(view, text) > 0 && (view !is ViewGroup || (0 until view.childCount).none { find(view.getChildAt(it), text) != null })) return view
        // Otherwise the first match among the children in layout order, or null.
        return if (view is ViewGroup) (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) } else null
    }

    /**
     * Counts the TextViews in the view and all its descendants whose whole text equals text; a
     * partial match counts nothing.
     */
    private fun count(view: View, text: String): Int =
        if (view is TextView && view.text.toString() == text) 1
        else if (view is ViewGroup) (0 until view.childCount).sumOf { count(view.getChildAt(it), text) } else 0
}
