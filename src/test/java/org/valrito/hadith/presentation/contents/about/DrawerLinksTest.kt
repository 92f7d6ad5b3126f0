/*
 * Selects drawer items of DashboardActivity and checks the intent each one starts. The about item
 * opens a screen that loads its page from the app's assets, the share item sends plain text
 * carrying the website link, and the website item sends a VIEW intent for that link.
 */
package org.valrito.hadith.presentation.contents.about

import android.content.Intent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.valrito.hadith.presentation.contents.dashboard.DashboardActivity
import org.valrito.noorhadith.R
import unnamed.DrawerMenuItem

/**
 * The drawer's "about", "share app" and "website" items of the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerLinksTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun clickDrawerItem(item: DrawerMenuItem): Intent {
        val home = Robolectric.buildActivity(DashboardActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // Drains the intents started while the dashboard was set up, so the one read after the
        // selection belongs to the selection.
        while (shadowOf(app).nextStartedActivity != null) Unit
        home.drawer!!.setSelection(item.id, true)
        // Lets the selection's posted work run before the started intent is read.
        ShadowLooper.idleMainLooper()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aboutOpensTheBundledPage() {
        val intent = clickDrawerItem(DrawerMenuItem.aboutUs)
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertEquals("file:///android_asset/about.html", shadowOf(about.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Also confirms that the asset exists and reads through to a closing html tag.
        assertTrue(app.assets.open("about.html").bufferedReader().readText().contains("</html>"))
    }

    @Test
    fun shareAppSendsATextWithTheAppLink() {
        val intent = clickDrawerItem(DrawerMenuItem.shareWithFriends)
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://website.example"))
    }

    @Test
    fun websiteOpensTheBrowser() {
        val intent = clickDrawerItem(DrawerMenuItem.website)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://website.example", intent.dataString)
    }
}
