/*
 * Follows a signed-in user through FullHadithActivity against the SharedServer. setUp signs the
 * user reader in on that server, stores the returned token pair with storeAccount, and keeps the
 * access token so assertions can query the server directly. One test carries a bookmark and a tag
 * from the hadith screen to the server and into the bookmark list, the tag list and the tag's
 * hadith list, then removes the tag. The other test checks what each action button opens. Every
 * asynchronous result is awaited with waitFor, which idles the main looper between polls.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.android.flexbox.FlexboxLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.valrito.account.storeAccount
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.domain.enums.CacheType
import org.valrito.hadith.domain.models.Tag
import org.valrito.hadith.presentation.contents.tag.TagChipView
import org.valrito.hadith.presentation.contents.tag.UserTagListActivity
import org.valrito.noorhadith.R
import unnamed.HadithInfoDialog
import unnamed.HadithItem
import unnamed.HadithRepository2
import unnamed.TagListFragment

/**
 * Signed in, the star and the tag box of the hadith screen reach the content stand-in, and the
 * bookmark list, the tag list and the tag's hadith list show them.
 */
@RunWith(RobolectricTestRunner::class)
class BookmarkAndTagTest {
    /**
     * The server object comes from SharedServer, and SharedServer.setUp is still called in each
     * test before signing in.
     */
    private val server = SharedServer.server
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var token: String

    @Before
    fun setUp() {
        SharedServer.setUp()
        val tokens = server.signIn("reader")
        // Index 0 is the access token, kept for direct server queries; storeAccount takes the
        // whole pair.
        token = tokens[0]
        storeAccount("reader", tokens)
    }

    @After
    fun tearDown() {
        // Only the URL is cleared; the shared server is not stopped here.
        BuildConfig.server = null
    }

    /**
     * Polls for up to ten seconds, idling the main looper every 20 ms. It then evaluates the
     * condition once more and asserts it with what as the message.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    private fun chips(activity: FullHadithActivity): List<TagChipView> {
        // Returns an empty list while the flexbox is absent, so a wait on chips counts zero
        // instead of throwing.
        val flexbox = activity.findViewById<FlexboxLayout>(R.id.flex_box) ?: return emptyList()
        return (0 until flexbox.childCount).map { flexbox.getChildAt(it) }.filterIsInstance<TagChipView>()
    }

    @Test
    fun starAndTagReachTheServerAndShowInTheListsUntilTheTagIsRemoved() {
        val intent = Intent(context, FullHadithActivity::class.java)
            .putExtra("hadith", HadithItem(hadithId = 1001)).putExtra("tab_index", -1)
        val activity = Robolectric.buildActivity(FullHadithActivity::class.java, intent).setup().get()
        waitFor("hadith shown") { HadithRepository2.getInstance().getHadith(1001).data != null }

        activity.findViewById<ImageView>(R.id.btn_bookmark).performClick()
        // cacheType is a bit set, so the bookmark bit is masked out and other flags such as
        // visited do not affect the check.
        waitFor("bookmark stored") {
            (HadithRepository2.getInstance().getHadith(1001).data!!.cacheType!! and CacheType.BOOKMARK.value) != 0
        }
        // Asks the server directly, as the signed-in user, for the star state of hadith 1001.
        assertTrue(server.request("GET", "content.example/api/user/StarState?hadithId=1001", token, null).contains("\"data\":1"))

        val input = activity.findViewById<EditText>(R.id.txt_edit_tag)
        input.setText("نية خالصة")
        // Pressing Done on the keyboard submits the typed tag.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor("tag chip added") { chips(activity).size == 1 }

        // a bookmarked hadith that also carries a tag is still a bookmark
        val bookmarks = Robolectric.buildActivity(HadithListActivity::class.java, Intent(context, HadithListActivity::class.java)
            .putExtra("hadith_type", HadithListFragment.Type.BOOKMARK)).setup().get()
        val bookmarkList = bookmarks.supportFragmentManager.findFragmentById(R.id.frame_main) as HadithListFragment
        // The list must hold exactly one item, hadith 1001.
        waitFor("bookmark listed") { bookmarkList.getItems().map { it.hadithId } == listOf(1001L) }

        val tags = Robolectric.buildActivity(UserTagListActivity::class.java).setup().get()
        val tagList = tags.supportFragmentManager.findFragmentById(R.id.frame_main) as TagListFragment
        var tag: Tag? = null
        // Captures the first listed tag into tag while testing its title. The tag is then passed
        // to the tag's hadith list, and its id is used at the end.
        waitFor("tag listed") { tagList.getItems().firstOrNull()?.also { tag = it }?.title == "نية خالصة" }

        val tagIntent = Intent(context, HadithListActivity::class.java)
            .putExtra("hadith_type", HadithListFragment.Type.TAG).putExtra("tag", tag)
        val tagged = Robolectric.buildActivity(HadithListActivity::class.java, tagIntent).setup().get()
        val taggedList = tagged.supportFragmentManager.findFragmentById(R.id.frame_main) as HadithListFragment
        waitFor("tag's hadith listed") { taggedList.getItems().map { it.hadithId } == listOf(1001L) }

        // The chip's close icon removes the tag from the hadith.
        chips(activity)[0].findViewById<ImageView>(R.id.img_close).performClick()
        waitFor("chip removed") { chips(activity).isEmpty() }
        // The server's list for that tag must then be empty. tag!! relies on the earlier wait
        // having set it.
        assertTrue(server.request("GET", "content.example/api/user/TagHadithList?tagId=" + tag!!.id, token, null)
            .contains("\"data\":[]"))
    }

    @Test
    fun signedInTheButtonsOpenTheirScreensForThatHadith() {
        val intent = Intent(context, FullHadithActivity::class.java)
            .putExtra("hadith", HadithItem(hadithId = 1001)).putExtra("tab_index", -1)
        val activity = Robolectric.buildActivity(FullHadithActivity::class.java, intent).setup().get()
        // An enabled similar button shows that the hadith's load has finished.
        waitFor("buttons enabled") { activity.findViewById<TextView>(R.id.txt_similar_hadith).isEnabled }

        val screens = mapOf(R.id.txt_hadith_explain to ExplanationActivity::class.java,
            R.id.txt_hadith_translate to TranslationActivity::class.java, R.id.txt_similar_hadith to HadithListActivity::class.java)
        for ((button, screen) in screens) {
            activity.findViewById<TextView>(button).performClick()
            // Each read removes the intent, so every pass sees only the start made by its own
            // click.
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            assertEquals(1001L, next.getLongExtra("HadithId", -1))
        }
        activity.findViewById<TextView>(R.id.txt_hadith_info).performClick()
        ShadowLooper.idleMainLooper()
        // The info button shows a dialog fragment under the tag Hadith_Info rather than starting
        // an activity.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("Hadith_Info") is HadithInfoDialog)
    }
}
