/*
 * Defines the fixed set of navigation drawer entries, each pairing a numeric id with a prebuilt
 * PrimaryDrawerItem. The private constructor means only the companion instances exist.
 * BaseActivity2 adds their items to its drawer and compares clicked identifiers against their ids.
 */
package unnamed

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import org.valrito.noorhadith.R

class DrawerMenuItem private constructor(val id: Long, titleRes: Int, iconRes: Int) {

    /**
     * Built once per entry and shared by every drawer that adds it, so typeface or badge changes
     * made by one activity stay on the object.
     */
    val item: PrimaryDrawerItem = PrimaryDrawerItem()
            .withIdentifier(id)
            .withName(titleRes)
            .withIcon(iconRes)
            .withTextColorRes(R.color.primary_text_color_light)
            .withSelectedColorRes(R.color.teal_50)
            .withSelectedTextColorRes(R.color.primary_dark)
            .withIconColorRes(R.color.grey_700)
            .withIconTintingEnabled(true)

    companion object {
        // The ids run from 1000 to 1010 and must stay distinct, because clicks and setSelection
        // find entries by identifier.
        val home = DrawerMenuItem(1000L, R.string.home, R.drawable.ic_menu_home)
        val hadithList = DrawerMenuItem(1001L, R.string.hadith_list, R.drawable.ic_menu_list)
        val hadithSources = DrawerMenuItem(1002L, R.string.hadith_sources, R.drawable.ic_menu_shelf)
        val reads = DrawerMenuItem(1003L, R.string.reads, R.drawable.ic_menu_last_read)
        val bookmarks = DrawerMenuItem(1004L, R.string.bookmarks, R.drawable.ic_menu_bookmark)
        val tags = DrawerMenuItem(1005L, R.string.tags, R.drawable.ic_menu_tag)
        private val sendComment = DrawerMenuItem(1006L, R.string.send_comment, R.drawable.ic_menu_feedback)
        val aboutUs = DrawerMenuItem(1007L, R.string.about_us, R.drawable.ic_inoor)
        val website = DrawerMenuItem(1008L, R.string.website, R.drawable.ic_web)
        val update = DrawerMenuItem(1009L, R.string.update, R.drawable.ic_update)
        val shareWithFriends = DrawerMenuItem(1010L, R.string.share_with_friends, R.drawable.ic_share)
    }
}
