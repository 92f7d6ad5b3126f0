/*
 * Shows the hadiths grouped with one HadithItem as swipeable tabs, each holding one
 * FullHadithFragment. onCreate reads the item, the search phrase and the starting tab index from
 * the arguments, and onCreateView binds the pager and the tab strip. onActivityCreated then
 * attaches the adapter, selects the starting tab and links the tabs to the pager. Pages run in
 * reverse list order: position p shows list entry count - p - 1. Selecting a page posts a
 * HadithLoadEvent carrying that page's hadith on the default EventBus.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.valrito.hadith.presentation.contents.hadith.FullHadithFragment
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import org.valrito.hadith.domain.events.HadithLoadEvent

class HadithTabsFragment : Fragment() {

    private var hadith: HadithItem? = null
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private var searchPhrase: String? = null
    /**
     * This is an index into groupTogetherList, not a pager position; onActivityCreated converts
     * it.
     */
    private var tabIndex = 0
    private lateinit var adapter: HadithPagerAdapter

    companion object Factory {
        fun newInstance(briefHadith: HadithItem, searchPhrase: String?, tabIndex: Int): HadithTabsFragment {
            val bundle = Bundle()
            bundle.putString("search_phrase", searchPhrase)
            bundle.putSerializable("hadith", briefHadith)
            bundle.putInt("tab_index", tabIndex)
            val result = HadithTabsFragment()
            result.arguments = bundle
            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchPhrase = arguments!!.getString("search_phrase")
        hadith = arguments!!.getSerializable("hadith") as HadithItem
        tabIndex = arguments!!.getInt("tab_index")
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.full_hadith_tab_fragment, null)
        viewPager = rootView.findViewById(R.id.view_pager)
        tabLayout = rootView.findViewById(R.id.tabs)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = HadithPagerAdapter(childFragmentManager)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // When the page has already been built, getItem returns its cached fragment, so
                // the event carries the hadith of the fragment on screen.
                val fragment = adapter.getItem(position) as FullHadithFragment
                if (fragment.getHadith() != null)
                    EventBus.getDefault().post(HadithLoadEvent(fragment.getHadith()!!))
            }
        })
        // Converts the list index to a pager position: with 3 entries and tabIndex 0 this selects
        // position 2, which getItem maps back to entry 0.
        viewPager.currentItem = adapter.count - tabIndex - 1
        // This is called after the adapter is set, so the tabs take their titles from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
        styleTabs(tabLayout)
    }

    private fun styleTabs(tabLayout: TabLayout) {
        // The first child of a TabLayout is the strip holding the tab views
        val vg = tabLayout.getChildAt(0) as ViewGroup
        vg.setDefaultTypeface()
    }

    /**
     * This assumes onActivityCreated has run; before that, adapter and viewPager are
     * uninitialized.
     */
    val currentFragment: FullHadithFragment
        get() = adapter.getItem(viewPager.currentItem) as FullHadithFragment

    /**
     * Only the fragment on the selected page is resumed; the others stay merely started.
     */
    @SuppressLint("WrongConstant")
    internal inner class HadithPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Keyed by list index, not by pager position.
         */
        private val fragmentCache = SparseArray<Fragment>()

        override fun getItem(i: Int): Fragment {
            // Reverses the order: with 3 entries, position 0 gives index 2 and position 2 gives
            // index 0.
            val idx = count - i - 1
            var fragment: Fragment? = fragmentCache[idx]
            if (fragment == null) {
                val briefHadithList = hadith!!.groupTogetherList
                // Each page gets the hadith id of its entry and the shared search phrase.
                fragment = FullHadithFragment.newInstance(briefHadithList!![idx].hadithId, searchPhrase, false)
                fragmentCache.put(idx, fragment)
            }
            return fragment
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Pages restored by the state adapter are returned here without getItem, so keep them in the cache too.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragmentCache.put(count - position - 1, fragment)
            return fragment
        }

        override fun getCount(): Int {
            val briefHadithList = hadith!!.groupTogetherList
            // With no grouped list there are no pages.
            return if (briefHadithList != null) briefHadithList.size else 0
        }

        override fun getPageTitle(pos: Int): CharSequence? {
            val idx = count - pos - 1
            val briefHadithList = hadith!!.groupTogetherList
            // Falls back to "unknown" when the mapped index is past the end of the list.
            return if (briefHadithList != null && briefHadithList.size > idx)
                briefHadithList[idx].sourceShortTitle
            else
                "unknown"
        }
    }
}
