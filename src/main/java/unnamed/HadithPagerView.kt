/*
 * Displays a group of related hadiths as swipeable tabs inside one list row. bindItem builds a
 * fresh HadithPagerAdapter over the item's groupTogetherList. The adapter lays pages out in
 * reverse list order, so the last entry is the first page. The entry matching the item's own
 * hadithId gets the full list view, and every other page gets a dynamic view bound to its index.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.valrito.hadith.presentation.contents.hadith.HadithDynamicItemView
import org.valrito.noorhadith.R

class HadithPagerView(context: Context) : ListItemView<HadithItem>(context) {
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private var adapter: HadithPagerAdapter? = null

    init {
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tabs)
        viewPager.adapter = null
        // Keeps up to 10 pages on each side of the current one alive instead of recreating them on
        // each swipe.
        viewPager.offscreenPageLimit = 10
        // Linked while the pager has no adapter; the tabs fill in once bindItem sets one.
        tabLayout.setupWithViewPager(viewPager)
        setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.hadith_tab_item_layout
    }

    override fun reset() {
        if (adapter != null) adapter!!.refresh()
    }

    override fun bindItem(item: HadithItem, position: Int) {
        adapter = HadithPagerAdapter(context)
        viewPager.adapter = adapter
        // Maps the list index to a page in the reversed order: with 3 entries and the current
        // hadith at index 0, page 3 - 0 - 1 = 2 is shown.
        viewPager.currentItem = adapter!!.count - findCurrentHadithIndex() - 1
        setCustomFont(tabLayout)
    }

    /**
     * Returns the position of the item's own hadithId in groupTogetherList, or 0 when the list is
     * null or holds no match.
     */
    fun findCurrentHadithIndex(): Int {
        val groupTogetherList = item!!.groupTogetherList
        if (groupTogetherList != null) {
            for (i in 0 until groupTogetherList.size) {
                if (groupTogetherList[i].hadithId == item!!.hadithId) return i
            }
            return 0
        }
        return 0
    }

    private fun setCustomFont(layout: TabLayout) {
        // The TabLayout's first child is the container holding the tab views, and it is this
        // container that gets the default typeface.
        val vg = layout.getChildAt(0) as ViewGroup
        vg.setDefaultTypeface()
    }

    inner class HadithPagerAdapter(private val context: Context) : PagerAdapter() {

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            // Same reversal as in bindItem: the page position maps back to a list index.
            val index = count - position - 1
            val currentIndex = findCurrentHadithIndex()
            val layout: BaseHadithItemView
            // Only the current hadith uses the list view bound to the whole item; every other page
            // binds just its own entry.
            if (index == currentIndex) {
                layout =
                    ItemViewFactory2.createListView(
                        context,
                        searchPhrase,
                        currentIndex
                    )
                layout.bind(item!!, 0)
                collection.addView(layout as View)
            } else {
                val view: HadithDynamicItemView =
                    ItemViewFactory2.createHadithItemView(
                        context,
                        searchPhrase,
                        index,
                        false
                    )
                view.bindHadithAt(item!!, index)
                collection.addView(view as View)
                layout = view as BaseHadithItemView
            }
            // The returned object is the page view itself, which isViewFromObject compares by
            // identity.
            return layout
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            // With no group list there are no pages, so the tab strip stays empty.
            return if (item!!.groupTogetherList != null) {
                item!!.groupTogetherList!!.size
            } else {
                0
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            val index = count - position - 1
            // Checks the index against the list size and falls back to "unknown".
            return if (item!!.groupTogetherList!!.size > index)
                item!!.groupTogetherList!![index].sourceShortTitle
            else "unknown"
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        fun refresh() {
            // TODO: add refresh logic to all views
        }
    }
}
