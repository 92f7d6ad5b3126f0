/*
 * Checks the app-update flow under Robolectric. Each test publishes a release on a fresh
 * StubServer, calls ApplicationUpdate.checkForUpdate and watches which activity the application
 * starts. Around each test, BuildConfig.server is pointed at that server and the ApiClient and
 * ApplicationUpdate singletons are nulled, so the next getInstance builds them against the current
 * URL. The check's answer is kept in the application_update preferences, and the offline case
 * depends on that. The answer can arrive after checkForUpdate returns, so results are polled while
 * the main looper is idled.
 */
package org.valrito.applicationupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.valrito.noorhadith.R
import org.valrito.stubs.StubServer
import unnamed.ApiClient
import unnamed.MarketHolder

/**
 * The update check against the update stand-in: a newer version opens the update screen with its
 * release note, the installed one does not, and a mandatory one stored from an earlier answer
 * still forces the screen when the server cannot be reached.
 */
@RunWith(RobolectricTestRunner::class)
class ApplicationUpdateTest {
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        BuildConfig.server = server.url()
        resetStatic(ApiClient::class.java, "service")
        resetStatic(ApplicationUpdate::class.java, "instance")
        // A plain Activity is enough as the context the check starts UpdateActivity from.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        BuildConfig.server = null
        resetStatic(ApiClient::class.java, "service")
        resetStatic(ApplicationUpdate::class.java, "instance")
        runCatching { server.stop() }
    }

    @Test
    fun newerVersionOpensUpdateScreenWithItsNote_sameVersionDoesNot() {
        // Version code 30 named 2.0, optional because the last argument is false.
        server.release(app.packageName, 30, "2.0", "A new reading screen", false)

        ApplicationUpdate.getInstance().checkForUpdate(activity, false, MarketHolder.market)
        // The !! fails the test when nothing starts within ten seconds.
        val intent = waitForStartedActivity()!!
        assertEquals(UpdateActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        // The note is searched for in the HTML last handed to the WebView through
        // loadDataWithBaseURL.
        val page = shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("A new reading screen"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_later).visibility)

        // the installed version is the server's: no screen
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 30
        resetStatic(ApplicationUpdate::class.java, "instance")
        // Clearing the preferences makes latest_version a sign that this second check has
        // answered.
        prefs().edit().clear().commit()
        ApplicationUpdate.getInstance().checkForUpdate(activity, false, MarketHolder.market)
        waitFor { prefs().contains("latest_version") }
        // The pause and the half-second poll give a late start time to appear before the test
        // asserts that none did.
        Thread.sleep(300)
        assertNull(waitForStartedActivity(500))
    }

    @Test
    fun mandatoryUpdateReadBackOfflineStillForcesTheScreen() {
        server.release(app.packageName, 31, "2.1", "A needed fix", true)
        ApplicationUpdate.getInstance().checkForUpdate(activity, false, MarketHolder.market)
        assertNotNull(waitForStartedActivity())

        // offline: the stored answer is read back
        server.stop()
        // With the server stopped, the screen can only come from the mandatory answer stored by
        // the first check.
        ApplicationUpdate.getInstance().checkForUpdate(activity, false, MarketHolder.market)
        val intent = waitForStartedActivity()!!
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        // A mandatory update hides the later button.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_later).visibility)
        screen.findViewById<View>(R.id.btn_ignore).performClick()
        assertTrue(screen.isFinishing)
    }

    private fun prefs() = app.getSharedPreferences("application_update", Context.MODE_PRIVATE)

    private fun waitForStartedActivity(millis: Long = 10_000): Intent? {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields the next unread
        // start, or null.
        waitFor(millis) { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent
    }

    /**
     * Polls every 20 ms and runs due main-looper tasks before each try. On timeout it simply
     * returns, which leaves the caller's assert to fail.
     */
    private fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * Nulls a field by reflection with a null target, so the field must be static.
         */
        fun resetStatic(type: Class<*>, field: String) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }
}
