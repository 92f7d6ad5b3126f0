/*
 * Robolectric tests that drive the account flow end to end against a shared HTTP test server: the
 * sign-in WebView redirect, token refresh, refusal on an SSL error, a background sync on its own
 * thread, and sign-out from the profile screen. Singletons are reset before each test, and the
 * server field is cleared after it. The helpers poll the main looper rather than sleeping once,
 * and the sync helper reports whether the sync thread finished, so a hung sync fails an assertion
 * instead of the run.
 */
package org.valrito.account

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.SyncResult
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import java.net.HttpURLConnection
import java.net.URL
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAccountManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.presentation.contents.hadith.SharedServer
import org.valrito.hadith.client.ClientConfig
import org.valrito.hadith.presentation.contents.dashboard.DashboardActivity
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.user.ProfileActivity
import org.valrito.noorhadith.R
import unnamed.ApiResponse
import unnamed.BookRepositoryImpl
import unnamed.BookmarkResult
import unnamed.BookmarkSyncManager
import unnamed.CompactSyncManager
import unnamed.HadithRepository2
import unnamed.HadithService
import unnamed.HadithSyncAdapter
import unnamed.TagResult
import unnamed.TagSyncManager

/** Sign-in (job 16), profile and sign-out (job 17) and the background sync (job 18) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * These must equal the account type and authority that the authenticator and sync adapter use,
     * because accounts are looked up and the provider is acquired by them.
     */
    companion object {
        const val TYPE = "org.valrito.noormags"
        const val AUTHORITY = "org.valrito.inoor.sync.hadith"
    }

    private val server = SharedServer.server
    /**
     * This is a getter, not a stored value, so each test reads the application Robolectric made
     * for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SharedServer.setUp()
        // The sync managers and the sign-in client of an earlier test hold that test's objects.
        for (owner in listOf(INoorService::class.java, TagSyncManager::class.java, CompactSyncManager::class.java,
                BookmarkSyncManager::class.java)) {
            // The reflective write needs a static field named exactly "instance" in each of the
            // four classes, or setUp throws.
            ReflectionHelpers.setStaticField(owner, "instance", null)
        }
    }

    @After
    fun tearDown() {
        // Reset after every test so that a server value set during one test is not seen by the
        // next.
        BuildConfig.server = null
    }

    private fun waitUntil(condition: () -> Boolean) {
        // At most 200 rounds with 50 ms sleeps, about 10 seconds; the main looper is idled each
        // round so that posted callbacks run before the condition is checked.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Searches the view tree depth-first and returns the first WebView in child order, or null
     * when there is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findWebView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** Starts the sign-in screen from the authenticator's intent (as AccountManager does) and plays the browser:
     *  opens the authorization page it loads and hands the page's redirect back to its WebViewClient. */
    private fun signIn(code: (String) -> String = { it }): AuthenticateActivity {
        // The bundle from the authenticator's addAccount must carry KEY_INTENT; the !! fails the
        // test if no sign-in screen is offered.
        val intent = INoorAuthenticator(app).addAccount(null, TYPE, null, null, Bundle())
                .getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        val activity = Robolectric.buildActivity(AuthenticateActivity::class.java, intent).setup().get()
        val webView = findWebView(activity.window.decorView)!!
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        // The page is fetched directly with redirects off, so the Location header, rather than a
        // followed redirect, carries the authorization code.
        val page = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        // Only the code value is rewritten: with { "refused" }, a parameter code=abc becomes
        // code=refused, while the default keeps it as it is.
        val redirect = page.getHeaderField("Location").replace(Regex("code=([^&]*)")) { "code=" + code(it.groupValues[1]) }
        // Hands the redirect to the activity's WebViewClient as the WebView would, then waits for
        // the activity to finish.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect)
        waitUntil { activity.isFinishing }
        return activity
    }

    /** Signs the app in as [user] and runs a sync. */
    private fun signInAndSync(user: String): Boolean {
        // server.signIn returns the access token first and the refresh token second, as the
        // refresh test compares them.
        val account = storeAccount(user, server.signIn(user))
        val provider = app.contentResolver.acquireContentProviderClient(AUTHORITY)!!
        // The sync runs on a daemon thread so that a blocked sync cannot keep the JVM alive; join
        // waits at most 30 seconds.
        val sync = Thread { HadithSyncAdapter(app, true).onPerformSync(account, Bundle(), AUTHORITY, provider, SyncResult()) }
        sync.isDaemon = true
        sync.start()
        sync.join(30_000)
        // Runs anything the sync posted to the main thread before the results are read.
        ShadowLooper.idleMainLooper()
        return !sync.isAlive
    }

    @Test
    fun signInStoresTheAccountWhoseTokenTheContentServerAccepts() {
        val activity = signIn()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val name = shadowOf(activity).resultIntent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        assertEquals(name, AccountManager.get(app).getAccountsByType(TYPE).single().name)
        INoorAccount.getInstance().selectAccount(name) // as INoorAccount's AccountManager callback does
        assertTrue(INoorAccount.getInstance().hasCredentials())
        assertTrue(BookRepositoryImpl().getTags(1, 40).isSuccess) // a user call: refused without a valid token
    }

    @Test
    fun aRefusedCodeEndsTheSignInWithItsMessage() {
        val activity = signIn { "refused" }

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(app.getString(R.string.message_login_unsuccessful),
                shadowOf(activity).resultIntent.getStringExtra("errorMessage"))
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).size)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRepeated() {
        // A negative lifetime makes the issued token expired at once; the lifetime is restored
        // before the refresh, so the new token is valid.
        server.tokenLifetime = -1
        val expired = server.signIn("reza")
        server.tokenLifetime = 3600
        storeAccount("reza", expired)

        // The expired token forces a refresh, after which the call succeeds and both stored tokens
        // differ from the old pair.
        assertTrue(BookRepositoryImpl().getTags(1, 40).isSuccess)
        assertTrue(INoorAccount.getInstance().authToken != expired[0])
        assertTrue(INoorAccount.getInstance().refreshToken != expired[1])
    }

    @Test
    fun anSslErrorEndsTheSignIn() {
        val intent = INoorAuthenticator(app).addAccount(null, TYPE, null, null, Bundle())
                .getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        val activity = Robolectric.buildActivity(AuthenticateActivity::class.java, intent).setup().get()
        val webView = findWebView(activity.window.decorView)!!
        // SslErrorHandler has no public constructor, so one is built reflectively for its shadow
        // to record proceed or cancel.
        val handler = ReflectionHelpers.callConstructor(SslErrorHandler::class.java)
        // An untrusted certificate must be cancelled, never proceeded with, and must end the
        // sign-in activity.
        shadowOf(webView).webViewClient.onReceivedSslError(webView, handler,
                SslError(SslError.SSL_UNTRUSTED, null as android.net.http.SslCertificate?, "https://login.example/"))
        assertFalse(shadowOf(handler).wasProceedCalled())
        assertTrue(shadowOf(handler).wasCancelCalled())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun syncPullsTheBookmarksAndTagsOfAnotherClientAndEnds() {
        // Another client signed in as the same user stores a bookmark and a tag on the server
        // before this device syncs.
        val other = server.signIn("sara")[0]
        server.request("POST", "content.example/api/user/starset", other, """{"hadithId":1001}""")
        server.request("POST", "content.example/api/user/tagset", other, """{"hadithId":1002,"title":"patience"}""")

        assertTrue(signInAndSync("sara"))

        val repository = HadithRepository2.getInstance()
        // The sync must bring exactly the remote bookmark and tag into the first local page of 50.
        assertEquals(listOf(1001L), repository.getHadithPage(0, 50).data!!.map { it.id })
        assertEquals(listOf("patience"), repository.getTagPage(0, 50).data!!.map { it.title })
    }

    @Test
    fun syncWithAnEmptyAnswerEnds() {
        // A successful answer that carries no data, as a server with nothing to send may give.
        val repository = HadithRepository2.getInstance()
        // Keeps the current remote service and delegates to it through by, overriding only the two
        // list calls.
        val remote = repository.remoteRepository
        repository.remoteRepository = object : HadithService by remote {
            // Both lists answer success with no data set.
            override fun getStars(pageNum: Int?, pageSize: Int?) = ApiResponse<BookmarkResult>().apply { isSuccess = true }
            override fun getTags(pageNum: Int?, pageSize: Int?) = ApiResponse<TagResult>().apply { isSuccess = true }
        }

        // Passes when the sync thread stops within 30 seconds given these empty answers.
        assertTrue(signInAndSync("nobody"))
    }

    @Test
    fun signOutFromTheProfileEmptiesTheTables() {
        val other = server.signIn("omid")[0]
        server.request("POST", "content.example/api/user/tagset", other, """{"hadithId":1003,"title":"night"}""")
        assertTrue(signInAndSync("omid"))
        assertEquals(listOf("night"), HadithRepository2.getInstance().getTagPage(0, 50).data!!.map { it.title })
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertEquals("omid", profile.findViewById<TextView>(R.id.txt_username).text.toString())

        profile.findViewById<View>(R.id.txt_logout).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(profile.isFinishing)
        assertNull(INoorAccount.getInstance().currentAccount)
        assertTrue(HadithRepository2.getInstance().getTagPage(0, 50).data.isNullOrEmpty())
        // The tag sync time is reset to zero along with the tables and the credentials.
        assertEquals(0L, Configuration.getInstance().getTagServerTime())
        assertFalse(INoorAccount.getInstance().hasCredentials())

        // the picker's "Sign in with another account" gives AccountManager the activity to start the sign-in on
        // (Robolectric's AccountManager keeps such an add pending instead of starting the authenticator's screen)
        val home = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // authenticate shows the account picker; its sign-up button dismisses the picker and calls
        // addAccount with the picker's owner activity.
        INoorAccount.getInstance().authenticate(home, null, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_signUp).performClick()
        val pending = ReflectionHelpers.getStaticField<Any>(ShadowAccountManager::class.java, "pendingAddFuture")
        // The pending add must hold the dashboard activity, which shows the owner activity was
        // still set after the dismiss.
        assertEquals(home, ReflectionHelpers.getField<Activity>(pending, "activity"))
    }
}
