package org.valrito.sa

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.TextView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.domain.models.DailyHadith
import org.valrito.noorhadith.R
import org.valrito.stubs.StubServer
import java.util.Date

/**
 * The test plays the launcher's part: it adds the widget and asks it to update. The first update
 * fetches the stand-in's daily hadith into the widget's preferences; a later update shows it, and
 * fetches again only when the last fetch is six hours old.
 */
@RunWith(RobolectricTestRunner::class)
class HadithWidgetProviderTest {
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("DailyHadith", Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        BuildConfig.server = null
        server.stop()
    }

    @Test
    fun updateFetchesStoresAndShowsTheDailyHadithAtMostEverySixHours() {
        BuildConfig.server = server.url()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(HadithWidgetProvider::class.java, R.layout.hadith_widget_layout)
        waitFor { prefs.contains("LASTTIMECALLED") }
        val stored = Gson().fromJson(prefs.getString("DailyHadith", null), DailyHadith::class.java)

        // an hour after that fetch: shown from the preferences, not fetched again
        val anHourAgo = Gson().toJson(Date(System.currentTimeMillis() - 3_600_000), Date::class.java)
        prefs.edit().putString("LASTTIMECALLED", anHourAgo).commit()
        update(id)
        Thread.sleep(500)
        assertEquals(anHourAgo, prefs.getString("LASTTIMECALLED", null))
        val view = widgets.getViewFor(id)
        assertEquals(stored.hadithShortText, view.findViewById<TextView>(R.id.txt_hadith).text.toString())
        assertEquals(stored.qael, view.findViewById<TextView>(R.id.txt_read).text.toString())
        // a tap opens the app
        view.findViewById<TextView>(R.id.txt_hadith).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // seven hours after: fetched again
        val sevenHoursAgo = Gson().toJson(Date(System.currentTimeMillis() - 7 * 3_600_000), Date::class.java)
        prefs.edit().putString("LASTTIMECALLED", sevenHoursAgo).commit()
        update(id)
        waitFor { prefs.getString("LASTTIMECALLED", null) != sevenHoursAgo }
        assertNotEquals(sevenHoursAgo, prefs.getString("LASTTIMECALLED", null))
    }

    private fun update(id: Int) =
            HadithWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), intArrayOf(id))

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
