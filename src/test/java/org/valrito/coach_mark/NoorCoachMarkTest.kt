/*
 * Checks the coach-mark popup on SourceActivity's create-shelf button against a StubServer. setUp
 * clears the mark's shown flag and nulls the HadithRepository2 and DataProvider static fields, so
 * each test starts with an unseen tip and no instance kept from before. tearDown clears the flag
 * again. Each visit builds a new SourceActivity and advances the main looper one second so the
 * popup has time to show.
 */
package org.valrito.coach_mark

import android.content.Intent
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.presentation.contents.sources.SourceActivity
import org.valrito.hadith.repository.local.DataProvider
import org.valrito.noorhadith.R
import org.valrito.stubs.StubServer
import unnamed.CoachMarks
import unnamed.HadithRepository2
import java.util.concurrent.TimeUnit

/**
 * The sources screen's tip on its create-shelf button: shown on the first visit, not on the second.
 */
@RunWith(RobolectricTestRunner::class)
class NoorCoachMarkTest {
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        BuildConfig.server = server.url()
        // an earlier test of this sandbox may have shown it (the flag lives in static preferences)
        CoachMarks.sourceShelfMark.isShown = false
        for ((owner, field) in listOf(HadithRepository2::class.java to "instance", DataProvider::class.java to "mainInstance",
                DataProvider::class.java to "tocInstance")) {
            ReflectionHelpers.setStaticField(owner, field, null)
        }
    }

    @After
    fun tearDown() {
        CoachMarks.sourceShelfMark.isShown = false
        BuildConfig.server = null
        server.stop()
    }

    private fun visitSources() {
        Robolectric.buildActivity(SourceActivity::class.java, Intent(app, SourceActivity::class.java)).setup()
        // Runs the main-looper tasks due within the next second, including ones posted with a
        // delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun tipIsShownOnTheFirstVisitOnly() {
        visitSources()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals(CoachMarks.sourceShelfMark.text.toString(),
                popup.contentView.findViewById<TextView>(R.id.content).text.toString())
        popup.dismiss()

        visitSources()
        // Robolectric keeps the latest popup created; if it is still the same object, the second
        // visit showed no tip.
        assertSame(popup, shadowOf(app).latestPopupWindow)
    }
}
