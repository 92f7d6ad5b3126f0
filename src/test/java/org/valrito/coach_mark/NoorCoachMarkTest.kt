package org.valrito.coach_mark

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.valrito.noorhadith.R
import unnamed.CoachMarks
import java.util.concurrent.TimeUnit

/**
 * A tip as the sources screen shows it (SHOW_ONE, a second after the screen starts): shown on the
 * first visit, and not on the second.
 */
@RunWith(RobolectricTestRunner::class)
class NoorCoachMarkTest {

    private fun visit() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = Button(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(button, 200, 100) })
        ShadowLooper.idleMainLooper()
        val coachMark = NoorCoachMark(activity, activity.findViewById(android.R.id.content), NoorCoachMark.Type.SHOW_ONE)
        coachMark.addCoachMark(button, CoachMarks.sourceShelfMark)
        coachMark.showDelayed(1000L)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun tipIsShownOnTheFirstVisitOnly() {
        val app = RuntimeEnvironment.getApplication()
        visit()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals(CoachMarks.sourceShelfMark.text.toString(), popup.contentView.findViewById<TextView>(R.id.content).text.toString())
        assertTrue(CoachMarks.sourceShelfMark.isShown)
        popup.dismiss()

        visit()
        assertSame(popup, shadowOf(app).latestPopupWindow)
    }

    @After
    fun tearDown() {
        CoachMarks.sourceShelfMark.isShown = false
    }
}
