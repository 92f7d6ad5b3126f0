/*
 * Shows one hadith's grouped variants as tabs over a ViewPager, with one page for each entry of
 * the bound BriefHadith's groupTogetherList. Pages run in reverse list order: page p shows list
 * entry count - p - 1, and tab titles come from each entry's sourceShortTitle. bind builds a new
 * TabAdapter and opens the page whose entry matches the item's hadithId. That page gets a full
 * item view bound to the brief, while the other pages get dynamic item views holding the brief and
 * their list index.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.valrito.commons.R.id
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.domain.models.GroupTogether
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R

class HadithTabItemView(context: Context) : BaseItemView<Any?>(context) {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private var adapter: TabAdapter? = null

    init {
        viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        tabLayout = findViewById<View>(R.id.tabs) as TabLayout
        viewPager.adapter = null
        // Keeps up to 10 pages on each side alive, so swiping between variants does not rebuild
        // their item views.
        viewPager.offscreenPageLimit = 10
        // Tabs follow the pager's adapter, so setting a new adapter in bind rebuilds the tabs from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
        setOnClickListener(this)
    }

    private fun setCustomFont(tabLayout: TabLayout) {
        val vg: ViewGroup = tabLayout.getChildAt(0) as ViewGroup
        id.applyFont(vg)
    }

    override val layoutId: Int
        get() = R.layout.hadith_tab_item_layout

    override fun bind(item: Any?, position: Int) {
        val brief = item as BriefHadith?
        adapter = TabAdapter(context)
        viewPager.adapter = adapter
        // Converts the list index into a page index. For example, with 4 entries and a match at
        // index 1, the pager opens on page 4 - 1 - 1 = 2, which instantiateItem maps back to index
        // 1. With no match, the last page opens.
        viewPager.currentItem = adapter!!.count - findHadithPosition() - 1
        // Called after the adapter is set, so the tab views it works on already exist.
        setCustomFont(tabLayout)
    }

    override fun onRecycled() {
        adapter?.onDestroy()
    }

    /**
     * Returns the first index whose entry's hadithId equals the item's, skipping null entries. It
     * returns 0 when the list is null or empty, when the item's hadithId is null, or when nothing
     * matches.
     */
    private fun findHadithPosition(): Int {
        val brief = item as BriefHadith?
        if (brief!!.groupTogetherList != null && brief.groupTogetherList!!.size > 0) {
            for (i in 0 until brief.groupTogetherList!!.size) {
                if (brief.groupTogetherList!![i] != null) {
                    val groupTogetherHadithId = brief.groupTogetherList!![i]!!.hadithId
                    val hadithId = (item as BriefHadith?)!!.hadithId
                    if (hadithId != null && groupTogetherHadithId == hadithId) {
                        return i
                    }
                }
            }
        }
        return 0
    }

    private inner class TabAdapter(private val context: Context) : PagerAdapter() {
        override fun getCount(): Int {
            val brief = item as BriefHadith?
            return if (brief!!.groupTogetherList != null) brief.groupTogetherList!!.size else 0
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Same reversal as instantiateItem, so each tab title matches its page; a missing or
            // null entry falls back to the "unknown" string.
            val reverseOrderPosition = count - position - 1
            val brief = item as BriefHadith?
            val groupTogetherList = brief!!.groupTogetherList as List<GroupTogether?>
            return if (groupTogetherList.size > reverseOrderPosition && groupTogetherList[reverseOrderPosition] != null)
                groupTogetherList[reverseOrderPosition]!!.sourceShortTitle
            else context.getString(R.string.unknown)
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View?)
        }

        override fun isViewFromObject(view: View, viewObject: Any): Boolean {
            return view === viewObject
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val view: View
            val reverseOrderPosition = count - position - 1
            // Only the page that maps to the matched index gets the full view; every other page
            // gets a dynamic view.
            val hadithPosition = findHadithPosition()
            // the outer view's values are read before entering apply, where the new view's members would shadow them
            val searchPhrase = this@HadithTabItemView.searchPhrase
            val brief = (this@HadithTabItemView.item as BriefHadith?)!!
            view = if (reverseOrderPosition == hadithPosition) {
                HadithItemFactory.makeItemView(
                    context,
                    hadithPosition,
                    searchPhrase,
                    Configuration.SearchIn.Hadith
                ).apply {
                    setSearchPhrase(searchPhrase)

                    this.item = brief

                    // The full view is always given position 0 and is bound at once, regardless of
                    // its list index.
                    this.position = 0
                    bind(brief, 0)

                    collection.addView(this)
                }
            }
            else {
                HadithItemFactory.makeDynamicItemView(
                    context,
                    reverseOrderPosition,
                    searchPhrase,
                    Configuration.SearchIn.Hadith
                ).apply {
                    setSearchPhrase(searchPhrase)

                    hadith = brief

                    // The dynamic view keeps its list index as its position and is not bound here.
                    this.position = reverseOrderPosition

                    collection.addView(this)
                }
            }
            // The page view is also the key object, which isViewFromObject compares by identity
            // and destroyItem removes.
            return view
        }

        /**
         * Called from onRecycled before the adapter is replaced; it currently does nothing.
         */
        fun onDestroy() {
        }
    }
}
