/*
 * Exercises the sources screen and the shelf editor in Robolectric, with StubServer for the web
 * API and the bundled toc2.db for tables of contents. setUp points BuildConfig.server at the
 * class's single StubServer, nulls four cached singletons by reflection and creates the account
 * again; tearDown clears the address. The helpers lay out the frame_main views at 1080 by 4000
 * pixels and poll with waitFor, because lists load in the background and rows exist only after
 * layout. One test walks the tree and searches it. The other signs in, then creates, edits and
 * deletes a shelf, checking the server's shelf list each time.
 */
package org.valrito.hadith.presentation.contents.sources

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.valrito.account.INoorAccount
import org.valrito.account.storeAccount
import org.valrito.android.widget.EditTextEx
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.client.ClientConfig
import org.valrito.hadith.presentation.contents.dashboard.DashboardActivity
import org.valrito.hadith.repository.local.DataProvider
import org.valrito.noorhadith.R
import org.valrito.stubs.StubServer
import unnamed.HadithRepository2
import unnamed.SourceCheckableItemView
import unnamed.TocFragment
import unnamed.TocItemView

/** Sources, tables of contents and shelves (jobs 5 and 6) against the content stand-in and the bundled toc2.db. */
@RunWith(RobolectricTestRunner::class)
class SourceActivityTest {
    companion object {
        /** One stand-in for the class: the app's API clients keep the address they were built with. */
        val server: StubServer by lazy { StubServer.start() }
    }
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        BuildConfig.server = server.url()
        // Singletons of an earlier test hold that test's application, database and server address.
        for ((owner, field) in listOf(HadithRepository2::class.java to "instance", DataProvider::class.java to "mainInstance",
                DataProvider::class.java to "tocInstance", INoorAccount::class.java to "instance")) {
            ReflectionHelpers.setStaticField(owner, field, null)
        }
        INoorAccount.createInstance(app, ClientConfig.clientKey, ClientConfig.clientSecret, ClientConfig.scopes,
                ClientConfig.authTokenType)
    }

    @After
    fun tearDown() {
        BuildConfig.server = null
    }

    /**
     * Polls for up to 15 seconds, idling the main looper and sleeping 20 ms between checks. Unlike
     * the search tests, no final idle runs once the condition holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    /**
     * Measures and lays out the view before collecting, so lists that create rows during layout
     * have them. Called inside waitFor, it lays the view out again on every poll.
     */
    private fun <T : View> views(view: View, type: Class<T>): List<T> {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
        return collect(view, type)
    }

    /**
     * Puts the view itself first when it matches, then its children's matches depth first, so
     * parents come before their descendants.
     */
    private fun <T : View> collect(view: View, type: Class<T>): List<T> =
            (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
                    (if (view is ViewGroup) (0 until view.childCount).flatMap { collect(view.getChildAt(it), type) } else emptyList())

    /** The titles the list in frame_main holds, once it holds the given one. */
    private fun titles(activity: SourceActivity, title: String): List<String> {
        // Assigned inside the condition so the list seen on the last poll is returned. If the list
        // never contains the title, waitFor fails instead.
        var titles = emptyList<String>()
        waitFor {
            // as? gives null while frame_main holds no TocFragment yet, and that counts as an
            // empty list.
            val list = activity.supportFragmentManager.findFragmentById(R.id.frame_main) as? TocFragment
            titles = list?.getItems()?.map { it.title!! } ?: emptyList()
            titles.contains(title)
        }
        return titles
    }

    /** Taps the expand button of the row with the given title. */
    private fun expand(activity: SourceActivity, title: String) {
        // Waits for the title to be listed first, so the row search below starts only after
        // loading.
        titles(activity, title)
        var row: TocItemView? = null
        waitFor {
            row = views(activity.findViewById(R.id.frame_main), TocItemView::class.java)
                    .firstOrNull { it.item?.title == title }
            row != null
        }
        // The row found on the last poll is used, and its btn_expand is clicked rather than the
        // row itself.
        row!!.findViewById<View>(R.id.btn_expand).performClick()
    }

    /** Opens the sources screen the way the user does: the dashboard's "sources" button. */
    private fun openSources(): SourceActivity {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.btn_hadith_sources).performClick()
        // Robolectric records the intent the button starts. That intent must target SourceActivity
        // and is then used to build it.
        val started = shadowOf(dashboard).nextStartedActivity
        assertEquals(SourceActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(SourceActivity::class.java, started).setup().get()
    }

    @Test
    fun shelvesSourcesAndATableOfContentsAreListedAndSearched() {
        val activity = openSources()
        titles(activity, "المصادر الأولى")

        // Each expand opens one level: first all sources, then one group, whose two books are then
        // listed in this order.
        expand(activity, app.getString(R.string.all_sources))
        expand(activity, "الآداب")
        assertEquals(listOf("كتاب العشرة", "كتاب الطهارة"), titles(activity, "كتاب العشرة"))
        // back up the tree (the dashboard is under this screen), the book's rows show again
        shadowOf(activity).setIsTaskRoot(false)
        activity.onBackPressed()
        waitFor { views(activity.findViewById(R.id.frame_main), TocItemView::class.java).any { it.isShown && it.item?.title == "الآداب" } }

        // Calls the query callback directly. A match is any laid-out text starting with the
        // expected heading.
        activity.onQueryTextSubmit("النية")
        var found = emptyList<String>()
        waitFor {
            found = views(activity.findViewById(R.id.frame_main), TextView::class.java).map { it.text.toString() }
            found.any { it.startsWith("باب النية") }
        }
    }

    @Test
    fun aNewShelfIsSavedListedAndDeletedAndAnEmptyTitleIsRefused() {
        // signIn returns tokens. They are stored as the account's, and the first one authorizes
        // the direct server checks below.
        val token = server.signIn("reza").also { storeAccount("reza", it) }[0]
        val activity = openSources()
        titles(activity, "المصادر الأولى")

        activity.findViewById<View>(R.id.btn_create_shelf).performClick()
        val editor = Robolectric.buildActivity(ShelfSourceActivity::class.java, shadowOf(activity).nextStartedActivity)
                .setup().get()
        // Apply with an empty title must show the toast and leave the editor open.
        editor.findViewById<View>(R.id.btn_apply).performClick()
        assertEquals(app.getString(R.string.message_enter_shelf_title), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)

        editor.findViewById<EditTextEx>(R.id.txt_shelf).setText("رفي")
        var sources = emptyList<SourceCheckableItemView>()
        waitFor {
            sources = views(editor.findViewById(R.id.frame_main), SourceCheckableItemView::class.java)
            // The editor lists three sources; the first and third are ticked.
            sources.size == 3
        }
        sources[0].performClick()
        sources[2].performClick()
        editor.findViewById<View>(R.id.btn_apply).performClick()
        waitFor { editor.isFinishing }
        // Reads the server's first page of 20 shelves with the user's token; the new title must be
        // on it.
        assertTrue(server.request("GET", "content.example/api/user/shelflist?pageNumber=1&pageSize=20", token, null).contains("رفي"))

        expand(activity, "رفي")
        // The new shelf lists exactly the two ticked sources.
        assertEquals(listOf("الأصول", "المواعظ"), titles(activity, "الأصول"))
        // the edited shelf lists its new sources
        activity.onMenuItemClick(RoboMenuItem(R.id.mnu_edit_shelf))
        val edit = Robolectric.buildActivity(ShelfSourceActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor {
            sources = views(edit.findViewById(R.id.frame_main), SourceCheckableItemView::class.java)
            sources.size == 3
        }
        // Ticking the second source as well makes three, so the shelf's list grows to three
        // titles.
        sources[1].performClick()
        edit.findViewById<View>(R.id.btn_apply).performClick()
        waitFor { titles(activity, "الآداب").size == 3 }
        activity.onMenuItemClick(RoboMenuItem(R.id.mnu_del_shelf))
        // The deleted shelf must leave the local listing and then the server's list too.
        waitFor { !titles(activity, "المصادر الأولى").contains("رفي") }
        assertFalse(server.request("GET", "content.example/api/user/shelflist?pageNumber=1&pageSize=20", token, null).contains("رفي"))
    }
}
