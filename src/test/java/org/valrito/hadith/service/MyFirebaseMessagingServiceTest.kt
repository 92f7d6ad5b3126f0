/*
 * Delivers data messages straight to MyFirebaseMessagingService.onMessageReceived and reads what
 * it posts from the shadow NotificationManager. Each test instance starts its own StubServer.
 * setUp points BuildConfig.server at that server and clears ApiProvider's INSTANCE. tearDown
 * clears both again and stops the server.
 */
package org.valrito.hadith.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.valrito.hadith.BuildConfig
import org.valrito.stubs.StubServer
import unnamed.ApiProvider

/**
 * The test plays Firebase's part: it hands data messages to the service. A message for this
 * version is shown, opens its link and its click is reported to the stand-in; a message for other
 * versions is not shown.
 */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val server = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created along with the test instance, so before setUp sets the server address.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    @Before
    fun setUp() {
        BuildConfig.server = server.url()
        resetApiProvider()
    }

    @After
    fun tearDown() {
        BuildConfig.server = null
        resetApiProvider()
        server.stop()
    }

    @Test
    fun messageForThisVersionIsShownOpensItsLinkAndReportsItsId() {
        service.onMessageReceived(message("id" to "7", "title" to "Today's hadith", "content" to "Read it now",
                "Url" to "https://website.example/news", "version" to """{"value": 12, "operator": 1}"""))

        val notification = notifications().single()
        assertEquals("Today's hadith", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.contentIntent.isImmutable)
        // savedIntent is the Intent wrapped by the PendingIntent, read through Robolectric's
        // shadow.
        val target = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, target.action)
        assertEquals("https://website.example/news", target.dataString)

        // The click report arrives in the background. The loop waits up to ten seconds for
        // StubServer to record it, then expects exactly the message's id, 7.
        val end = System.currentTimeMillis() + 10_000
        while (server.clicks().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf(7), server.clicks())
    }

    @Test
    fun messageForOtherVersionsIsNotShown() {
        // Neither message may post a notification: one carries a version rule with value 5, the
        // other a "versions" list.
        service.onMessageReceived(message("id" to "8", "title" to "Old", "version" to """{"value": 5, "operator": 1}"""))
        service.onMessageReceived(message("id" to "9", "title" to "Others", "versions" to "[11, 12]"))
        assertEquals(0, notifications().size)
    }

    private fun message(vararg data: Pair<String, String>) =
            RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()

    private fun notifications() =
            shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun resetApiProvider() {
        // Makes ApiProvider's static INSTANCE field accessible through reflection and sets it to
        // null.
        ApiProvider::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
}
