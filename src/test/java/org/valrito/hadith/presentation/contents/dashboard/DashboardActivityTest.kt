package org.valrito.hadith.presentation.contents.dashboard

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import com.lapism.searchview.widget.SearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.presentation.contents.hadith.FullHadithActivity
import org.valrito.noorhadith.R
import org.valrito.stubs.StubServer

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
            assertTrue((0 until button.childCount).any {
                (button.getChildAt(it) as? TextView)?.text == activity.getString(label)
            })
        }
    }

    @Test
    fun hadithLinkOpensThatHadithAndLinkWithoutNumberStays() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/fa/hadith/1005"))
        val linked = Robolectric.buildActivity(DashboardActivity::class.java, link).setup().get()
        val next = shadowOf(linked).nextStartedActivity
        assertEquals(FullHadithActivity::class.java.name, next.component!!.className)
        assertEquals(1005L, next.getLongExtra("HadithId", -1))

        val noNumber = Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/fa/hadith/abc"))
        val stays = Robolectric.buildActivity(DashboardActivity::class.java, noNumber).setup().get()
        assertNull(shadowOf(stays).nextStartedActivity)
        assertFalse(stays.isFinishing)
    }
}
