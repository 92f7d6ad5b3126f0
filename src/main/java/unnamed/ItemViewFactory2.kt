/*
 * Builds hadith views preset with a search phrase. The item and list views also get a click
 * listener that opens the tapped item through Navigator along with the same search phrase.
 */
package unnamed

import android.content.Context
import android.view.View
import org.valrito.hadith.presentation.contents.hadith.HadithDynamicItemView

object ItemViewFactory2 {

    fun createSearchView(context: Context, searchPhrase: String?): HadithPagerView {
        val pagerView = HadithPagerView(context)
        pagerView.searchPhrase = searchPhrase
        return pagerView
    }

    fun createHadithItemView(
        context: Context,
        searchPhrase: String?,
        position: Int,
        isDynamic: Boolean,
    ): HadithDynamicItemView {
        return HadithDynamicItemView(context, isDynamic).apply {
            // The position passed to Navigator is the one captured when the view was created; the
            // index the listener receives is ignored.
            setOnItemClickListener { item: HadithItem, view: View, i: Int ->
                Navigator.open(context, item, position, searchPhrase)
            }
            this.searchPhrase = searchPhrase
        }
    }

    fun createListView(context: Context, searchPhrase: String?, position: Int): BaseHadithItemView {
        return BaseHadithItemView(context).apply {
            // Same listener as the dynamic item view, so either view type opens items identically.
            setOnItemClickListener { item: HadithItem, view: View, i: Int ->
                Navigator.open(context, item, position, searchPhrase)
            }
            this.searchPhrase = searchPhrase
        }
    }
}
