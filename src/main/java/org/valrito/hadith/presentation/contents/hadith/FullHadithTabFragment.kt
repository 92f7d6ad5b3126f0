/*
 * Shows the related narrations grouped with one hadith as swipeable tabs, one FullHadithFragment
 * per group entry. onCreate reads the search phrase, hadith and starting tab index from the
 * arguments, and onCreateView binds the pager and tab views. onActivityCreated then wires the
 * adapter, so the hadith must already be set when the adapter is first asked for its count. Pager
 * positions mirror group indices, and each page change posts a HadithLoadEvent with the selected
 * fragment's hadith.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.valrito.hadith.domain.events.HadithLoadEvent
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import unnamed.setDefaultTypeface

class FullHadithTabFragment : Fragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private var searchPhrase: String? = null
    private var hadith: BriefHadith? = null
    private var tabIndex: Int = 0
    private lateinit var adapter: FullHadithTabAdapter

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.full_hadith_tab_fragment, null).apply {
            viewPager = findViewById(R.id.view_pager)
            tabLayout = findViewById(R.id.tabs)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = FullHadithTabAdapter(childFragmentManager)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Only a non-null hadith from the selected fragment is posted.
                val fragment = adapter.getItem(position) as FullHadithFragment
                fragment.getHadith()?.let { EventBus.getDefault().post(HadithLoadEvent(it)) }
            }
        })
        // Mirrors the group index into a pager position: with 3 entries and tabIndex 0, the pager
        // opens at position 2.
        viewPager.currentItem = adapter.count - tabIndex - 1
        tabLayout.setupWithViewPager(viewPager)
        (tabLayout.getChildAt(0) as ViewGroup).setDefaultTypeface()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchPhrase = arguments!!.getString("search_phrase")
        hadith = arguments!!.getSerializable("hadith") as BriefHadith
        tabIndex = arguments!!.getInt("tab_index")
    }

    fun getCurrentFragment(): FullHadithFragment {
        return adapter.getItem(viewPager.currentItem) as FullHadithFragment
    }

    // Tabs are laid out in reverse order of the group list
    @SuppressLint("WrongConstant")
    private inner class FullHadithTabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Keyed by mirrored group index, not by pager position.
         */
        val fragments = SparseArray<Fragment>()

        /**
         * A hadith with no group list gives zero pages.
         */
        override fun getCount(): Int = hadith!!.groupTogetherList?.size ?: 0

        override fun getPageTitle(index: Int): CharSequence? {
            val i = count - index - 1
            val groupTogetherList = hadith!!.groupTogetherList
            // An out-of-range or null entry gets the literal title "unknown".
            return if (groupTogetherList != null && groupTogetherList.size > i && groupTogetherList[i] != null)
                groupTogetherList[i].sourceShortTitle
            else
                "unknown"
        }

        override fun getItem(index: Int): Fragment {
            val i = count - index - 1
            var fragment = fragments[i]
            if (fragment == null) {
                fragment = FullHadithFragment.newInstance(hadith!!.groupTogetherList!![i].hadithId, searchPhrase, false)
                fragments.put(i, fragment)
            }
            return fragment
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // Stores the fragment the FragmentManager actually attached, which may be a restored
            // instance, so later getItem calls return it instead of building a new one.
            fragments.put(count - position - 1, fragment)
            return fragment
        }
    }
}
