/*
 * Starts the app's screens: each open method fills an Intent with the extras its target reads, and
 * several log an analytics event first. Most go through startActivity, which adds a slide
 * transition when asked. Bookmarks and the user's tag list need an account with credentials and
 * start the login flow otherwise. The aliases at the end only forward to the methods above.
 */
package unnamed

import org.valrito.hadith.domain.models.Tag
import android.app.Activity
import android.content.Context
import android.content.Intent
import org.valrito.account.INoorAccount
import org.valrito.hadith.presentation.contents.about.AboutActivity
import org.valrito.hadith.presentation.contents.dashboard.DashboardActivity
import org.valrito.hadith.presentation.contents.hadith.FullHadithActivity
import org.valrito.hadith.presentation.contents.hadith.HadithListActivity
import org.valrito.hadith.presentation.contents.hadith.HadithListFragment
import org.valrito.hadith.presentation.contents.sources.ShelfSourceActivity
import org.valrito.hadith.presentation.contents.sources.SourceActivity
import org.valrito.hadith.presentation.contents.tag.UserTagListActivity
import org.valrito.hadith.presentation.user.ProfileActivity

object Navigator {
    /**
     * The context only has to be an Activity when animation is true, since
     * overridePendingTransition is then called on it after the start.
     */
    fun startActivity(context: Context, intent: Intent, animation: Boolean) {
        context.startActivity(intent)
        if (animation)
            (context as Activity).overridePendingTransition(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
            )
    }

    /**
     * Unlike startActivity, this casts the context to Activity on every call, so a non-Activity
     * context throws even without animation.
     */
    fun startActivityForResult(context: Context, intent: Intent, requestCode: Int, animation: Boolean) {
        (context as Activity).startActivityForResult(intent, requestCode)
        if (animation)
            context.overridePendingTransition(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
            )
    }

    /**
     * Returns at once when already on the dashboard. Otherwise CLEAR_TOP brings back an existing
     * dashboard in the task by finishing the activities above it, and the fade transition needs an
     * Activity context.
     */
    fun openDashboard(context: Context) {
        if (context is DashboardActivity) return
        context.startActivity(Intent(context, DashboardActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY))

        (context as Activity).overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
        )
    }

    /**
     * Passes the whole HadithItem under "hadith"; openHadithById differs only in passing the id
     * under "HadithId".
     */
    fun openHadith(context: Context, hadith: HadithItem, tabIndex: Int, searchPhrase: String?) {
        val intent = Intent(context, FullHadithActivity::class.java)
        intent.putExtra("hadith", hadith)
        intent.putExtra("tab_index", tabIndex)
        intent.putExtra("search_phrase", searchPhrase)

        startActivity(context, intent, true)
    }

    fun openHadithById(context: Context, hadithId: Long, tabIndex: Int, searchPhrase: String?) {
        val intent = Intent(context, FullHadithActivity::class.java)
        intent.putExtra("HadithId", hadithId)
        intent.putExtra("tab_index", tabIndex)
        intent.putExtra("search_phrase", searchPhrase)

        startActivity(context, intent, true)
    }

    fun openSources(context: Context) {
        AnalyticsLogger.logSourceList()
        startActivity(context, Intent(context, SourceActivity::class.java), true)
    }

    fun openReadList(context: Context) {
        AnalyticsLogger.logReadList()
        val intent = Intent(context, HadithListActivity::class.java)
        intent.putExtra("hadith_type", HadithListFragment.Type.READ)

        startActivity(context, intent, true)
    }

    /**
     * Without credentials no list opens and nothing is logged; login is started instead, which
     * needs an Activity context.
     */
    fun openBookmarks(context: Context) {
        val account: INoorAccount = INoorAccount.getInstance()
        if (account.hasCredentials()) {
            AnalyticsLogger.logBookmarkList()
            val intent = Intent(context, HadithListActivity::class.java)
            intent.putExtra("hadith_type", HadithListFragment.Type.BOOKMARK)

            startActivity(context, intent, true)
        } else {
            INoorAccount.getInstance().login(context as Activity)
        }
    }

    fun openTag(context: Context, tag: Tag) {
        // A tag with a null title throws here, before any intent is built.
        AnalyticsLogger.logTagClick(tag.title!!)
        val intent = Intent(context, HadithListActivity::class.java)
        intent.putExtra("tag", tag)
        intent.putExtra("hadith_type", HadithListFragment.Type.TAG)

        startActivity(context, intent, true)
    }

    fun openTagList(context: Context) {
        val account: INoorAccount = INoorAccount.getInstance()
        if (account.hasCredentials()) {
            AnalyticsLogger.logTagList()
            val intent = Intent(context, UserTagListActivity::class.java)

            startActivity(context, intent, true)
        } else {
            INoorAccount.getInstance().login(context as Activity)
        }
    }

    fun openAbout(context: Context) {
        AnalyticsLogger.logAbout()
        startActivity(context, Intent(context, AboutActivity::class.java), true)
    }

    /**
     * Starts without a transition. The shelf extra is added only when one is given, so a null
     * shelf opens the activity without it.
     */
    fun openShelf(context: Context, shelf: Shelf?) {
        val intent = Intent(context, ShelfSourceActivity::class.java)
        if (shelf != null)
            intent.putExtra("shelf", shelf)
        context.startActivity(intent)
    }

    fun openProfile(context: Context) {
        context.startActivity(Intent(context, ProfileActivity::class.java))
    }

    // Names the screens call for the jobs above.
    fun launch(context: Context, intent: Intent, animation: Boolean) = startActivity(context, intent, animation)

    fun navigateTo(context: Context, intent: Intent, animation: Boolean) = startActivity(context, intent, animation)

    fun startForResult(context: Context, intent: Intent, requestCode: Int, animation: Boolean) =
            startActivityForResult(context, intent, requestCode, animation)

    fun open(context: Context, hadith: HadithItem, tabIndex: Int, searchPhrase: String?) = openHadith(context, hadith, tabIndex, searchPhrase)

    /**
     * Overload chosen by the argument's type: a Long id goes to openHadithById, a HadithItem to
     * the openHadith above.
     */
    fun openHadith(context: Context, hadithId: Long, tabIndex: Int, searchPhrase: String?) = openHadithById(context, hadithId, tabIndex, searchPhrase)

    fun openLastRead(context: Context) = openReadList(context)

    fun navigateToShelfEditor(context: Context, shelf: Shelf?) = openShelf(context, shelf)
}
