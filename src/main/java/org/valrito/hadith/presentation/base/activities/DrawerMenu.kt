/*
 * Pairs a numeric menu id with a tinted material drawer item built from a string resource and an
 * icon resource. The companion holds a fixed set of shared entries with ids from 0x3e7 to 0x3f3,
 * so a clicked drawer item can be matched back to its entry by identifier. 0x3ee is used only by
 * the item built in the init block. The entries are vars, so code can swap one out at runtime.
 */
package org.valrito.hadith.presentation.base.activities

import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import org.valrito.noorhadith.R

class DrawerMenu(val menuId: Long, textRes: Int, iconRes: Int) {


    /**
     * Built once per entry. Because the companion entries are shared, any change made to this item
     * is seen everywhere that entry is used.
     */
    val drawerItem: PrimaryDrawerItem

    init {
        drawerItem = PrimaryDrawerItem().withIdentifier(menuId)
            .withName(textRes)
            .withIcon(iconRes)
            .withIconTintingEnabled(true)
    }


    companion object {
        /**
         * Always null; gives callers a DrawerMenu? constant to use when no entry applies.
         */
        val EMPTY: DrawerMenu? = null

        var themeLight = DrawerMenu(0x3e7, R.string.theme_light, R.drawable.ic_day)
        var home = DrawerMenu(0x3e8, R.string.home, R.drawable.ic_menu_home)
        var hadithList = DrawerMenu(0x3e9, R.string.hadith_list, R.drawable.ic_menu_list)
        var hadithSources = DrawerMenu(0x3ea, R.string.hadith_sources, R.drawable.ic_menu_shelf)
        var reads = DrawerMenu(0x3eb, R.string.reads, R.drawable.ic_menu_last_read)
        var bookmarks = DrawerMenu(0x3ec, R.string.bookmarks, R.drawable.ic_menu_bookmark)
        var tags = DrawerMenu(0x3ed, R.string.tags, R.drawable.ic_menu_tag)

        init {
            // The send-comment item is built here but not kept as a menu entry.
            PrimaryDrawerItem().withIdentifier(0x3ee)
                .withName(R.string.send_comment)
                .withIcon(R.drawable.ic_menu_feedback)
                .withIconTintingEnabled(true)
        }

        var aboutUs = DrawerMenu(0x3ef, R.string.about_us, R.drawable.ic_inoor)
        var website = DrawerMenu(0x3f0, R.string.website, R.drawable.ic_web)
        var update = DrawerMenu(0x3f1, R.string.update, R.drawable.ic_update)
        var shareWithFriends = DrawerMenu(0x3f2, R.string.share_with_friends, R.drawable.ic_share)
        var otherApps = DrawerMenu(0x3f3, R.string.other_apps, R.drawable.ic_apps)
    }
}
