package unnamed

import android.accounts.Account
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.Toolbar
import org.valrito.account.INoorAccount
import org.valrito.applicationupdate.ApplicationUpdate
import org.valrito.applicationupdate.Market
import org.valrito.hadith.presentation.contents.search.SearchActivity
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity2 : BaseActivity() {
    /**
     * Registered in onCreate and unregistered in onDestroy. Account changes rebuild both the
     * profiles and the badges; avatar and sync events update only the part they affect.
     */
    private val eventListener = object {
        // Each handler declares ThreadMode.MAIN because it updates drawer views.
        @dbi(a = ThreadMode.MAIN)
        fun onEvent(e: INoorAccount.AccountsChanged) {
            onRootClick()
        }
        @dbi(a = ThreadMode.MAIN)
        fun onEvent(e: INoorAccount.AccountChanged) {
            onRootClick()
        }
        @dbi(a = ThreadMode.MAIN)
        fun onEvent(e: INoorAccount.AvatarChanged) {
            refreshAccountAvatar(e.account)
        }
        @dbi(a = ThreadMode.MAIN)
        fun onEvent(e: SyncCompletedEvent) {
            updateSourcesBadge()
        }
        @dbi(a = ThreadMode.MAIN)
        fun onEvent(e: BookmarksSyncedEvent) {
            updateReadsBadge()
        }
        @dbi(a = ThreadMode.MAIN)
        fun onEvent(e: RefreshEvent) {
            updateReadsBadge()
        }
    }

    /**
     * Identifier of the drawer entry to reselect in onResume; 0 or less means none.
     */
    var selectedDrawerId: Long = 0
    private val drawerItemClickListener = object : cbq.a {
        // Returns true for every entry handled below and false for any other item.
        override fun a(view: View, position: Int, drawerItem: ccn<*, *>): Boolean {
            val id = drawerItem.d()
            if (id == DrawerMenuItem.home.id) {
                IntentNavigator.navigateToHome(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.hadithList.id) {
                IntentNavigator.navigateToNewSearch(this@BaseActivity2, Intent(this@BaseActivity2, SearchActivity::class.java), true)
                return true
            }
            if (id == DrawerMenuItem.hadithSources.id) {
                IntentNavigator.navigateToSources(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.reads.id) {
                IntentNavigator.navigateToReads(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.bookmarks.id) {
                IntentNavigator.navigateToBookmarks(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.tags.id) {
                IntentNavigator.navigateToTags(this@BaseActivity2)
                return true
            }
            if (id == DrawerMenuItem.aboutUs.id) {
                IntentNavigator.navigateToAbout(this@BaseActivity2)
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
                ShareHelper.from(this@BaseActivity2)
                        .share()
                        .text(getString(R.string.recommend_app_message))
                        .show()
                return true
            }
            return false
        }
    }

    private var drawer: cbq? = null
    private var accountHeader: cbo? = null
    private var compactHeader: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("title")
        if (StringUtils2.isNotEmpty(title)) {
            setTitle(title!!)
        }
        day.a().a(eventListener)
    }

    override fun onStart() {
        super.onStart()
        // Runs the title through the override below again, so the styled, digit-converted title
        // reaches the toolbar once it exists.
        setTitle(title)
    }

    override fun onDestroy() {
        if (day.a().b(eventListener)) {
            day.a().c(eventListener)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val drawerId = selectedDrawerId
        // Nothing is reselected until a drawer exists and a positive id has been chosen.
        if (this.drawer != null && drawerId > 0) {
            this.drawer!!.a(drawerId, false)
        }
    }

    override fun setContentView(resId: Int) {
        super.setContentView(resId)
        // The drawer is built only when the launching intent sets the "include_drawer" extra.
        if (intent.getBooleanExtra("include_drawer", false)) {
            setupDrawer()
        }
    }

    fun setBackButtonEnabled(enabled: Boolean) {
        // Needs a support action bar, so call this only after the toolbar has been set.
        supportActionBar!!.setDisplayHomeAsUpEnabled(enabled)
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
        // Called from onCreate, this can run before a toolbar is installed, so supportActionBar!!
        // may throw. The catch keeps the window title, and onStart applies the title again.
        try {
            supportActionBar!!.setTitle(SpanUtils.defaultTypefaceSpan(StringUtils2.toArabicDigits(title.toString())!!, this))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setSubtitle(subtitle: CharSequence) {
        try {
            supportActionBar!!.subtitle = SpanUtils.defaultTypefaceSpan(StringUtils2.toArabicDigits(subtitle.toString())!!, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    var toolbar: Toolbar? = null
        set(value) {
            field = value
            // If the drawer was already built without a toolbar, it receives the toolbar here.
            // ToolbarActivity installs its layout before setting the toolbar.
            toolbar?.let { it ->
                setSupportActionBar(it)

                supportActionBar!!.let {
                    drawer?.a(this, toolbar!!)
                }
            }
        }

    fun getDrawer(): cbq? {
        return drawer
    }

    protected open fun onDrawerOpened() {
    }

    /**
     * The header is built first because the drawer builder takes it. The method ends with
     * onRootClick so profiles and badges are filled in straight away.
     */
    fun setupDrawer() {
        //account header
        accountHeader = cbp()
                .a(R.color.white)
                .a(this)
                .b(R.drawable.texture_account)
                .b(compactHeader)
                .a(false)
                .a(cck().a(2131296302L)
                        .c(R.string.login)
                        .a(FontProvider.getPrimaryFont().loadTypeface(this))
                        .a(R.drawable.ic_user))
                .a(object : cbo.b {
                    // ccl profiles are told apart by identifier. For any other profile: with
                    // nobody signed in, login starts; clicking the current profile opens account
                    // management. Always returns false.
                    override fun a(view: View, profile: cco<*>, current: Boolean): Boolean {
                        if (profile is ccl) {
                            val profileId = profile.d()
                            if (profileId == R.id.action_drawer_add_account.toLong()) {
                                INoorAccount.get().addAccount(this@BaseActivity2, null)
                            } else if (profileId == R.id.action_drawer_manage_account.toLong()) {
                                val intent = Intent(Settings.ACTION_SYNC_SETTINGS)
                                this@BaseActivity2.startActivity(intent)
                            }
                        } else {
                            if (INoorAccount.get().getCurrentAccount() == null) {
                                INoorAccount.get().login(this@BaseActivity2)
                            } else if (current) {
                                IntentNavigator.navigateToAccountManagement(this@BaseActivity2)
                            }
                        }
                        return false
                    }
                })
                .a(object : cbo.d {
                    override fun a(view: View, profile: cco<*>): Boolean {
                        // With no current account, login starts. With one, management opens only
                        // when the header is not compact.
                        if (INoorAccount.get().getCurrentAccount() == null) {
                            INoorAccount.get().login(this@BaseActivity2)
                        } else {
                            if (!compactHeader)
                                IntentNavigator.navigateToAccountManagement(this@BaseActivity2)
                        }
                        return false
                    }
                })
                .a()

        //drawer
        var drawerBuilder = cbr()
                .a(this)
                .b(Color.WHITE)
                .a(accountHeader!!)
                .a(false)
                .b(true)
                .a(
                        DrawerMenuItem.home.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.hadithList.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.hadithSources.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.reads.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.bookmarks.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.tags.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        ccg(),
                        DrawerMenuItem.shareWithFriends.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.aboutUs.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.website.item.a(FontProvider.getPrimaryFont().loadTypeface(this)),
                        DrawerMenuItem.update.item.a(FontProvider.getPrimaryFont().loadTypeface(this))
                )
                .a(drawerItemClickListener)
                .a(object : cbq.c {
                    override fun b(drawerView: View) {
                        this@BaseActivity2.onDrawerOpened()
                    }

                    override fun a(drawerView: View) {

                    }

                    override fun a(drawerView: View, slideOffset: Float) {

                    }
                })
        // The toolbar may not be set yet; the toolbar setter hands it to the drawer later.
        if (this.toolbar != null) {
            drawerBuilder = drawerBuilder.a(this.toolbar!!)
        }
        drawer = drawerBuilder.e()
        onRootClick()
    }

    private fun onRootClick() {
        refreshAccountItems()
        refreshBadges()
    }

    private fun refreshAccountItems() {
        if (drawer == null) {
            return
        }

        val header = accountHeader!!
        header.e()
        val noorAccount = INoorAccount.get()
        val accounts = noorAccount.accounts
        // With no accounts, a login profile is inserted at index 0.
        if (accounts == null || accounts.size == 0) {
            header.a(cck()
                    .a(FontProvider.getPrimaryFont().loadTypeface(this))
                    .a(R.drawable.ic_user)
                    .c(R.string.login), 0)
        }
        // Advances only for accounts that have user info, so the inserted profiles get consecutive
        // indexes.
        var i = 0
        accounts!!.forEach { account ->
            val userInfo = noorAccount.getUserInfo(account)
            if (userInfo != null) {
                // The identifier comes from the account hash, while refreshAccountAvatar matches
                // profiles by account name.
                val item = cck()
                        .a(account.hashCode().toLong())
                        .a(FontProvider.getPrimaryFont().loadTypeface(this))
                        .a(userInfo.displayName as CharSequence?)
                        .a(account.name)
                        .a(FontProvider.getPrimaryFont().loadTypeface(this))
                val avatar = noorAccount.getAvatar(account)
                if (avatar != null) {
                    item.a(avatar)
                } else {
                    item.a(R.drawable.ic_male)
                }
                header.a(item, i++)
                if (account == noorAccount.getCurrentAccount()) {
                    header.a(item)
                }
            }
        }
        val addAccount = ccl().c(R.string.add_account).a(R.drawable.ic_menu_add).d(R.color.grey_700).a(2131296313L)
        val manageAccount = ccl().c(R.string.manage_account).a(R.drawable.ic_menu_settings).d(R.color.grey_700).a(2131296318L)
        header.a(addAccount.a(FontProvider.getPrimaryFont().loadTypeface(this)), manageAccount.a(FontProvider.getPrimaryFont().loadTypeface(this)))
    }

    private fun refreshAccountAvatar(account: Account?) {
        val header = accountHeader!!
        val profiles = header.c()
        for (profile in profiles) {
            // A null account matches no profile. Only the first profile with a matching name is
            // updated.
            if (profile.o() != null && account?.name == profile.o().toString()) {
                val avatar = INoorAccount.get().getAvatar(account)
                if (avatar != null) {
                    profile.b(avatar)
                } else {
                    profile.b(R.drawable.ic_male)
                }
                header.b(profile)
                break
            }
        }
    }

    /**
     * Without a drawer there is nothing to badge.
     */
    private fun refreshBadges() {
        if (drawer == null) {
            return
        }
        updateSourcesBadge()
        updateReadsBadge()
    }

    private fun updateSourcesBadge() {
        // The bookmarks entry shows how many hadith entries this call returns; without credentials
        // it shows 0.
        val item = DrawerMenuItem.bookmarks.item
        val noorAccount = INoorAccount.get()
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

    private fun updateReadsBadge() {
        // The tags entry shows how many tags this call returns; without credentials it shows 0.
        val item = DrawerMenuItem.tags.item
        val noorAccount = INoorAccount.get()
        if (noorAccount.hasCredentials()) {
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

    private fun setBadgeCount(item: ccj, count: Int) {
        try {
            // Non-zero counts use the primary text colour and zero uses the secondary one.
            val style = if (count > 0) {
                cbv()
                        .a(android.R.color.transparent)
                        .b(R.color.primary_text_color_light)
            } else {
                cbv()
                        .a(android.R.color.transparent)
                        .b(R.color.secondary_text_color_light)
            }
            // For example, 12 becomes "12 " followed by the badge_case string, with the digits
            // passed through toArabicDigits.
            item.a(StringUtils2.toArabicDigits("$count ${getString(R.string.badge_case)}"))
            item.a(style)
            // Items live in DrawerMenuItem's companion, so the text and style set above remain
            // even when drawer!! throws for lack of a drawer. The empty catch absorbs that.
            drawer!!.b(item)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true only when an open drawer was closed, so that back press does nothing else.
     */
    protected fun closeDrawerIfOpen(): Boolean {
        drawer?.let { drawer ->
            if (drawer.d()) {
                drawer.c()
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
