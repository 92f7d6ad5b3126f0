/*
 * Base activity that adds an optional navigation drawer with an account header, a toolbar used as
 * the action bar, and titles passed through StringUtils2.toArabicDigits and a typeface span. The
 * drawer is built only when setContentView(resId) runs and the launching intent has include_drawer
 * set to true. It is then filled from INoorAccount accounts and from bookmark and tag counts. An
 * EventBus listener, registered in onCreate and removed in onDestroy, refreshes the header or the
 * badges on the main thread. Drawer clicks are mapped by identifier to Navigator and other
 * actions, and back closes an open drawer first.
 */
package unnamed

import android.accounts.Account
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.holder.BadgeStyle
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.valrito.account.INoorAccount
import org.valrito.android.content.Intents
import org.valrito.applicationupdate.ApplicationUpdate
import org.valrito.applicationupdate.Market
import org.valrito.hadith.domain.events.BookmarkSyncEvent
import org.valrito.hadith.domain.events.HadithTagChangeEvent
import org.valrito.hadith.domain.events.TagSyncEvent
import org.valrito.hadith.presentation.contents.search.SearchActivity
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity2 : BaseActivity() {
    private val eventListener = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(e: INoorAccount.AccountsChanged) {
            refreshDrawer()
        }
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(e: INoorAccount.AccountChanged) {
            refreshDrawer()
        }
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(e: INoorAccount.AvatarChanged) {
            refreshAccountAvatar(e.account)
        }
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(e: BookmarkSyncEvent) {
            updateBookmarksBadge()
        }
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(e: TagSyncEvent) {
            updateTagsBadge()
        }
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(e: HadithTagChangeEvent) {
            updateTagsBadge()
        }
    }

    /**
     * Identifier of the drawer entry this screen represents, reselected in onResume. The default 0
     * leaves the selection alone, since DrawerMenuItem ids start at 1000.
     */
    var selectedDrawerId: Long = 0
    /**
     * Compares the clicked item's identifier with the DrawerMenuItem ids and returns true once it
     * has run the matching action. The divider and any unmatched entry return false.
     */
    private val drawerItemClickListener = object : Drawer.OnDrawerItemClickListener {
        override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
            val id = drawerItem.identifier
            if (id == DrawerMenuItem.home.id) {
                Navigator.openDashboard(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.hadithList.id) {
                Navigator.startActivity(this@BaseActivity2, Intent(this@BaseActivity2, SearchActivity::class.java), true)
                return true
            }
            if (id == DrawerMenuItem.hadithSources.id) {
                Navigator.openSources(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.reads.id) {
                Navigator.openReadList(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.bookmarks.id) {
                Navigator.openBookmarks(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.tags.id) {
                Navigator.openTagList(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.aboutUs.id) {
                Navigator.openAbout(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.website.id) {
                Market.openWebPage(this@BaseActivity2, "https://website.example")
                return true
            }
            if (id == DrawerMenuItem.update.id) {
                ApplicationUpdate.getInstance().checkForUpdate(this@BaseActivity2, true, MarketHolder.market)
                return true
            }
            if (id == DrawerMenuItem.shareWithFriends.id) {
                Intents.from(this@BaseActivity2)
                        .share()
                        .also { it.text = getString(R.string.recommend_app_message) }
                        .send()
                return true
            }
            return false
        }
    }

    /**
     * Null until setupDrawer runs, and setupDrawer runs only when the launching intent sets
     * include_drawer.
     */
    var drawer: Drawer? = null
        private set
    private var accountHeader: AccountHeader? = null
    /**
     * Passed to the header's compact style, and also decides whether a click on the selection view
     * opens the profile. Nothing in this class changes it from false.
     */
    private var compactHeader: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-empty title extra replaces the activity title. It goes through the overridden
        // setTitle, so the action bar gets the formatted text as well.
        val title = intent.getStringExtra("title")
        if (isNotEmpty(title)) {
            setTitle(title!!)
        }
        EventBus.getDefault().register(eventListener)
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the current title through the overridden setTitle. A subclass may install its
        // toolbar only after super.onCreate, in which case the call from onCreate can fail with no
        // action bar and the error is swallowed. This call then gives the action bar its formatted
        // title once it exists.
        setTitle(title)
    }

    override fun onDestroy() {
        // The isRegistered check skips unregister for a listener that was never registered, for
        // example when onCreate did not reach the register call.
        if (EventBus.getDefault().isRegistered(eventListener)) {
            EventBus.getDefault().unregister(eventListener)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val drawerId = selectedDrawerId
        // Passing false reselects the entry without firing the click listener, so coming back to a
        // screen does not navigate again.
        if (this.drawer != null && drawerId > 0) {
            this.drawer!!.setSelection(drawerId, false)
        }
    }

    override fun setContentView(resId: Int) {
        super.setContentView(resId)
        if (intent.getBooleanExtra("include_drawer", false)) {
            setupDrawer()
        }
    }

    fun setBackButtonEnabled(enabled: Boolean) {
        supportActionBar!!.setDisplayHomeAsUpEnabled(enabled)
        // Only an existing toolbar gets the finish-on-click listener. Passing false hides the
        // arrow but leaves any listener set earlier in place.
        if (toolbar != null && enabled) {
            toolbar!!.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        }
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        try {
            // The text goes through toArabicDigits and a default typeface span. Any failure, such
            // as a null supportActionBar, is printed, and the title set by super stays.
            supportActionBar!!.setTitle(SpanUtils.defaultTypefaceSpan(StringUtils2.toArabicDigits(title.toString())!!, this))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setSubtitle(subtitle: CharSequence) {
        try {
            // Unlike setTitle, this updates only the action bar and not the activity's own title.
            supportActionBar!!.subtitle = SpanUtils.defaultTypefaceSpan(StringUtils2.toArabicDigits(subtitle.toString())!!, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    var toolbar: Toolbar? = null
        set(value) {
            field = value
            // Assigning installs the toolbar as the support action bar. If a drawer was already
            // built without a toolbar, the drawer is handed this one so its toggle attaches.
            // setupDrawer covers the reverse order by giving the builder a toolbar that already
            // exists.
            toolbar?.let { it ->
                setSupportActionBar(it)

                supportActionBar!!.let {
                    drawer?.setToolbar(this, toolbar!!)
                }
            }
        }

    protected open fun onDrawerOpened() {
    }

    /**
     * The header is built first because the drawer builder takes it. The method ends with
     * refreshDrawer so profiles and badges are filled in straight away.
     */
    fun setupDrawer() {
        //account header
        accountHeader = AccountHeaderBuilder()
                .withTextColorRes(R.color.white)
                .withActivity(this)
                .withHeaderBackground(R.drawable.texture_account)
                .withCompactStyle(compactHeader)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(ProfileDrawerItem().withIdentifier(2131296302L)
                        .withName(R.string.login)
                        .withTypeface(Fonts.getPrimaryFont().loadTypeface(this))
                        .withIcon(R.drawable.ic_user))
                .withOnAccountHeaderListener(object : AccountHeader.OnAccountHeaderListener {
                    // Setting profiles are told apart by identifier. For any other profile: with
                    // nobody signed in, login starts; clicking the current profile opens account
                    // management. Always returns false.
                    override fun onProfileChanged(view: View?, profile: IProfile<*>, current: Boolean): Boolean {
                        if (profile is ProfileSettingDrawerItem) {
                            val profileId = profile.identifier
                            // These identifiers are the ones refreshAccountItems gives to the two
                            // setting items. Manage opens the system sync settings screen.
                            if (profileId == R.id.action_drawer_add_account.toLong()) {
                                INoorAccount.getInstance().addAccount(this@BaseActivity2, null)
                            } else if (profileId == R.id.action_drawer_manage_account.toLong()) {
                                val intent = Intent(Settings.ACTION_SYNC_SETTINGS)
                                this@BaseActivity2.startActivity(intent)
                            }
                        } else {
                            if (INoorAccount.getInstance().getCurrentAccount() == null) {
                                INoorAccount.getInstance().login(this@BaseActivity2)
                            } else if (current) {
                                Navigator.openProfile(this@BaseActivity2)
                            }
                        }
                        return false
                    }
                })
                .withOnAccountHeaderSelectionViewClickListener(object : AccountHeader.OnAccountHeaderSelectionViewClickListener {
                    override fun onClick(view: View, profile: IProfile<*>): Boolean {
                        if (INoorAccount.getInstance().getCurrentAccount() == null) {
                            INoorAccount.getInstance().login(this@BaseActivity2)
                        } else {
                            // With a compact header, a click while signed in only returns false
                            // and leaves the rest to the library.
                            if (!compactHeader)
                                Navigator.openProfile(this@BaseActivity2)
                        }
                        return false
                    }
                })
                .build()

        //drawer
        var drawerBuilder = DrawerBuilder()
                .withActivity(this)
                .withSliderBackgroundColor(Color.WHITE)
                .withAccountHeader(accountHeader!!)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        DrawerMenuItem.home.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.hadithList.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.hadithSources.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.reads.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.bookmarks.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.tags.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DividerDrawerItem(),
                        DrawerMenuItem.shareWithFriends.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.aboutUs.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.website.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.update.item.withTypeface(Fonts.getPrimaryFont().loadTypeface(this))
                )
                .withOnDrawerItemClickListener(drawerItemClickListener)
                .withOnDrawerListener(object : Drawer.OnDrawerListener {
                    override fun onDrawerOpened(drawerView: View) {
                        this@BaseActivity2.onDrawerOpened()
                    }

                    override fun onDrawerClosed(drawerView: View) {

                    }

                    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

                    }
                })
        // The builder gets the toolbar only if it was assigned before setupDrawer. The menu items
        // are DrawerMenuItem's shared instances, so the typeface and badges set on them carry over
        // to every activity that builds a drawer.
        if (this.toolbar != null) {
            drawerBuilder = drawerBuilder.withToolbar(this.toolbar!!)
        }
        drawer = drawerBuilder.build()
        refreshDrawer()
    }

    private fun refreshDrawer() {
        refreshAccountItems()
        refreshBadges()
    }

    /**
     * Rebuilds the header from scratch each time, in this order: clear, a login placeholder when
     * there are no accounts, one profile per account with user info, and then the add and manage
     * setting items at the end.
     */
    private fun refreshAccountItems() {
        if (drawer == null) {
            return
        }

        val header = accountHeader!!
        header.clear()
        val noorAccount = INoorAccount.getInstance()
        val accounts = noorAccount.accounts
        if (accounts == null || accounts.size == 0) {
            header.addProfile(ProfileDrawerItem()
                    .withTypeface(Fonts.getPrimaryFont().loadTypeface(this))
                    .withIcon(R.drawable.ic_user)
                    .withName(R.string.login), 0)
        }
        // i counts only accounts that produced a profile, so the positions stay contiguous. With
        // accounts [a, b, c] where b has no user info, a goes to 0, c goes to 1, and b is left
        // out.
        var i = 0
        accounts?.forEach { account ->
            val userInfo = noorAccount.getUserInfo(account)
            if (userInfo != null) {
                // The identifier is the Account's hashCode. The email is the account name, which
                // refreshAccountAvatar later matches on.
                val item = ProfileDrawerItem()
                        .withIdentifier(account.hashCode().toLong())
                        .withTypeface(Fonts.getPrimaryFont().loadTypeface(this))
                        .withName(userInfo.name as CharSequence?)
                        .withEmail(account.name)
                        .withTypeface(Fonts.getPrimaryFont().loadTypeface(this))
                val avatar = noorAccount.getAvatar(account)
                if (avatar != null) {
                    item.withIcon(avatar)
                } else {
                    item.withIcon(R.drawable.ic_male)
                }
                header.addProfile(item, i++)
                // Equality with getCurrentAccount picks the active profile. If no account matches,
                // setActiveProfile is never called.
                if (account == noorAccount.getCurrentAccount()) {
                    header.setActiveProfile(item)
                }
            }
        }
        val addAccount = ProfileSettingDrawerItem().withName(R.string.add_account).withIcon(R.drawable.ic_menu_add).withIconColorRes(R.color.grey_700).withIdentifier(R.id.action_drawer_add_account.toLong())
        val manageAccount = ProfileSettingDrawerItem().withName(R.string.manage_account).withIcon(R.drawable.ic_menu_settings).withIconColorRes(R.color.grey_700).withIdentifier(R.id.action_drawer_manage_account.toLong())
        header.addProfiles(addAccount.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)), manageAccount.withTypeface(Fonts.getPrimaryFont().loadTypeface(this)))
    }

    private fun refreshAccountAvatar(account: Account?) {
        val header = accountHeader!!
        val profiles = header.profiles
        for (profile in profiles) {
            // Updates the icon of the first profile whose email equals the account name. A null
            // account, or one with no matching profile, changes nothing. accountHeader!! requires
            // setupDrawer to have run.
            if (profile.email != null && account?.name == profile.email.toString()) {
                val avatar = INoorAccount.getInstance().getAvatar(account)
                if (avatar != null) {
                    profile.withIcon(avatar)
                } else {
                    profile.withIcon(R.drawable.ic_male)
                }
                header.updateProfile(profile)
                break
            }
        }
    }

    private fun refreshBadges() {
        if (drawer == null) {
            return
        }
        updateBookmarksBadge()
        updateTagsBadge()
    }

    private fun updateBookmarksBadge() {
        val item = DrawerMenuItem.bookmarks.item
        val noorAccount = INoorAccount.getInstance()
        // With credentials, the badge shows the size of the data that getHadithPage(1, 10000)
        // returns. Without credentials, or with null data, it shows 0.
        if (noorAccount.hasCredentials()) {
            val pageInfo = HadithRepository2.getInstance().getHadithPage(1, 10000)
            if (pageInfo.data != null) {
                setBadgeCount(item, pageInfo.data!!.size)
            } else {
                setBadgeCount(item, 0)
            }
        } else {
            setBadgeCount(item, 0)
        }
    }

    private fun updateTagsBadge() {
        val item = DrawerMenuItem.tags.item
        val noorAccount = INoorAccount.getInstance()
        if (noorAccount.hasCredentials()) {
            // Same pattern as the bookmarks badge, using getTagPage. It is reached from both
            // TagSyncEvent and HadithTagChangeEvent.
            val pageInfo = HadithRepository2.getInstance().getTagPage(1, 10000)
            if (pageInfo.data != null) {
                setBadgeCount(item, pageInfo.data!!.size)
            } else {
                setBadgeCount(item, 0)
            }
        } else {
            setBadgeCount(item, 0)
        }
    }

    private fun setBadgeCount(item: PrimaryDrawerItem, count: Int) {
        try {
            // Both styles keep a transparent background. Only the text color differs: primary for
            // a positive count, secondary for zero.
            val style = if (count > 0) {
                BadgeStyle()
                        .withColorRes(android.R.color.transparent)
                        .withTextColorRes(R.color.primary_text_color_light)
            } else {
                BadgeStyle()
                        .withColorRes(android.R.color.transparent)
                        .withTextColorRes(R.color.secondary_text_color_light)
            }
            // Example: a count of 12 gives "12 " followed by the badge_case string, and that text
            // then goes through toArabicDigits.
            item.withBadge(StringUtils2.toArabicDigits("$count ${getString(R.string.badge_case)}"))
            item.withBadgeStyle(style)
            // drawer!! throws when no drawer exists, for example when an event arrives before
            // setupDrawer. The empty catch drops that and any other failure, but the shared item
            // keeps the new badge.
            drawer!!.updateItem(item)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true only when it actually closed an open drawer, so callers can treat the back
     * press as handled.
     */
    protected fun closeDrawerIfOpen(): Boolean {
        drawer?.let { drawer ->
            if (drawer.isDrawerOpen) {
                drawer.closeDrawer()
                return true
            }
        }
        return false
    }

    override fun onBackPressed() {
        if (!closeDrawerIfOpen()) {
            super.onBackPressed()
        }
    }

    companion object {
    }
}
