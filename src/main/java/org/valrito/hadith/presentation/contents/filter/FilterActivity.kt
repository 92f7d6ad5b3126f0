/*
 * Lets the user pick facet values on four pager pages and returns them as a search filter to the
 * calling activity. The adapter builds one FacetListFragment per facet type and wires each to a
 * listener that refreshes the matching tab badge when checks change. Tab clicks move the pager,
 * and page changes set the selected tab, so the two stay in step in both directions. Apply reads
 * the checked items of every page into a FullSearchFiltersInput, while remove-all builds one with
 * no facet lists. Both then put it under the "filter" extra with RESULT_OK and finish.
 */
package org.valrito.hadith.presentation.contents.filter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.models.Facet
import org.valrito.hadith.presentation.base.recyclerview.CheckableItem
import org.valrito.hadith.presentation.base.recyclerview.SimpleCheckableFragment
import org.valrito.hadith.presentation.base.widgets.BadgeTextView
import org.valrito.noorhadith.R
import unnamed.AnalyticsLogger
import unnamed.FullSearchFiltersInput
import unnamed.SearchQaelInput
import unnamed.ToolbarActivity

/**
 * Pages are fixed as 0 prop, 1 size, 2 century, 3 qael. The adapter, the listeners,
 * onPageSelected, onClick and applyFilter all rely on this order.
 */
class FilterActivity : ToolbarActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {
    private lateinit var txtQael: BadgeTextView
    private lateinit var txtCentury: BadgeTextView
    private lateinit var txtHadithSize: BadgeTextView
    private lateinit var txtPropType: BadgeTextView
    private lateinit var viewPager: ViewPager
    /**
     * Assigned in initViews before any page exists; the four listeners and applyFilter read
     * fragments through it.
     */
    private lateinit var adapter: FilterPagerAdapter

    /**
     * Both callbacks recount page 0, so a single check and a bulk change refresh the prop badge
     * the same way.
     */
    private val propListener: SimpleCheckableFragment.OnCheckChangeListener = object : SimpleCheckableFragment.OnCheckChangeListener {
        override fun onItemChecked(item: CheckableItem<*>) {
            updateBadge(adapter.getFacetFragment(0))
        }

        override fun onChange() {
            updateBadge(adapter.getFacetFragment(0))
        }
    }

    /**
     * Same as propListener, but for page 1, the size facet.
     */
    private val sizeListener: SimpleCheckableFragment.OnCheckChangeListener = object : SimpleCheckableFragment.OnCheckChangeListener {
        override fun onItemChecked(item: CheckableItem<*>) {
            updateBadge(adapter.getFacetFragment(1))
        }

        override fun onChange() {
            updateBadge(adapter.getFacetFragment(1))
        }
    }

    /**
     * Same as propListener, but for page 2, the century facet.
     */
    private val centuryListener: SimpleCheckableFragment.OnCheckChangeListener = object : SimpleCheckableFragment.OnCheckChangeListener {
        override fun onItemChecked(item: CheckableItem<*>) {
            updateBadge(adapter.getFacetFragment(2))
        }

        override fun onChange() {
            updateBadge(adapter.getFacetFragment(2))
        }
    }

    /**
     * Same as propListener, but for page 3, the qael facet.
     */
    private val qaelListener: SimpleCheckableFragment.OnCheckChangeListener = object : SimpleCheckableFragment.OnCheckChangeListener {
        override fun onItemChecked(item: CheckableItem<*>) {
            updateBadge(adapter.getFacetFragment(3))
        }

        override fun onChange() {
            updateBadge(adapter.getFacetFragment(3))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_activity)
        initViews()
        setBackButtonEnabled(true)
        setTitle(R.string.hadith_domain)
        AnalyticsLogger.logFilter()
    }

    // Binds the tab views and buttons and sets up the facet pager.
    private fun initViews() {
        txtQael = findViewById(R.id.txt_qael)
        txtCentury = findViewById(R.id.txt_century)
        txtHadithSize = findViewById(R.id.txt_hadith_size)
        txtPropType = findViewById(R.id.txt_prop)
        txtQael.setOnClickListener(this)
        txtCentury.setOnClickListener(this)
        txtHadithSize.setOnClickListener(this)
        txtPropType.setOnClickListener(this)
        findViewById<View>(R.id.btn_apply).setOnClickListener(this)
        findViewById<View>(R.id.btn_remove_all).setOnClickListener(this)
        viewPager = findViewById(R.id.view_pager_domain)
        adapter = FilterPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        // Registered before currentItem is set below, so the jump from page 0 to the last page
        // fires onPageSelected and highlights that tab.
        viewPager.addOnPageChangeListener(this)
        // With four pages the count is 4, so the screen opens on index 3, the qael list.
        viewPager.currentItem = adapter.count - 1
        // A limit of 4 covers the other three pages from any position, so no facet fragment is
        // torn down while swiping and its checks remain for applyFilter to read.
        viewPager.offscreenPageLimit = 4
    }

    /**
     * Clears all four tabs first, so exactly one stays selected afterwards.
     */
    private fun selectTab(view: TextView) {
        txtQael.isSelected = false
        txtCentury.isSelected = false
        txtPropType.isSelected = false
        txtHadithSize.isSelected = false
        view.isSelected = true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    /**
     * Positions outside 0 to 3 match no branch and leave the tabs unchanged.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> selectTab(txtPropType)
            1 -> selectTab(txtHadithSize)
            2 -> selectTab(txtCentury)
            3 -> selectTab(txtQael)
        }
    }

    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_remove_all -> {
                clearFilter()
            }
            R.id.btn_apply -> {
                applyFilter()
            }
            // Tab clicks only move the pager; the highlight then follows through onPageSelected.
            R.id.txt_prop -> {
                viewPager.currentItem = 0
            }
            R.id.txt_hadith_size -> {
                viewPager.currentItem = 1
            }
            R.id.txt_century -> {
                viewPager.currentItem = 2
            }
            R.id.txt_qael -> {
                viewPager.currentItem = 3
            }
        }
    }

    // Returns a filter without any facet selection and closes the screen.
    private fun clearFilter() {
        val filter = FullSearchFiltersInput(
                accessLevel = 2,
                pageNumber = 0,
                pageSize = 20,
                text = "",
                qaelList = null,
                centuryList = null,
                bookList = null,
                sizeList = null,
                propList = null,
                sortColumn = null,
                sortDirection = null)
        // The extra goes on the activity's own launch intent, which is then handed back as the
        // result data.
        intent.putExtra("filter", filter)
        setResult(RESULT_OK, intent)
        finish()
    }

    // Builds a filter from the checked facets of every page and returns it.
    private fun applyFilter() {
        val propFragment = adapter.getFacetFragment(0)
        val sizeFragment = adapter.getFacetFragment(1)
        val centuryFragment = adapter.getFacetFragment(2)
        val qaelFragment = adapter.getFacetFragment(3)
        val checkedProp = propFragment.checkedItems
        val checkedSize = sizeFragment.checkedItems
        val checkedCentury = centuryFragment.checkedItems
        val checkedQael = qaelFragment.checkedItems
        val propIds = ArrayList<Long>()
        // checkedItems is read as a sparse map from list position to checked flag, and entries
        // stored as false are skipped. For example, keys 2 true and 5 false add only the facet at
        // position 2.
        for (i in 0 until checkedProp.size()) {
            if (checkedProp.valueAt(i)) {
                // The item at that position must wrap a Facet; a null facetId throws here, and
                // then no result is set.
                val item = propFragment.getItem(checkedProp.keyAt(i)) as CheckableItem<*>
                val facet = item.value as Facet
                propIds.add(facet.facetId!!)
            }
        }
        val sizeIds = ArrayList<Long>()
        for (i in 0 until checkedSize.size()) {
            if (checkedSize.valueAt(i)) {
                val item = sizeFragment.getItem(checkedSize.keyAt(i)) as CheckableItem<*>
                val facet = item.value as Facet
                sizeIds.add(facet.facetId!!)
            }
        }
        val centuryIds = ArrayList<Long>()
        for (i in 0 until checkedCentury.size()) {
            if (checkedCentury.valueAt(i)) {
                val item = centuryFragment.getItem(checkedCentury.keyAt(i)) as CheckableItem<*>
                val facet = item.value as Facet
                centuryIds.add(facet.facetId!!)
            }
        }
        val qaelInputs = ArrayList<SearchQaelInput>()
        for (i in 0 until checkedQael.size()) {
            if (checkedQael.valueAt(i)) {
                val item = qaelFragment.getItem(checkedQael.keyAt(i)) as CheckableItem<*>
                val facet = item.value as Facet
                val qaelId = facet.facetId!!
                // Every selected qael gets the same two fixed tag strings.
                val tags = listOf("2", "3")
                qaelInputs.add(SearchQaelInput(qaelId, tags))
            }
        }

        // An empty selection becomes null, the same value clearFilter sends, so a facet with no
        // checks goes out exactly as after remove-all.
        val qaelList = if (qaelInputs.isNotEmpty()) qaelInputs else null
        val centuryList = if (centuryIds.isNotEmpty()) centuryIds else null
        val sizeList = if (sizeIds.isNotEmpty()) sizeIds else null
        val propList = if (propIds.isNotEmpty()) propIds else null
        // These fixed fields must match those in clearFilter so both buttons return the
        // same kind of filter.
        val filter = FullSearchFiltersInput(
                accessLevel = 2,
                pageNumber = 0,
                pageSize = 20,
                text = "",
                qaelList = qaelList,
                centuryList = centuryList,
                bookList = null,
                sizeList = sizeList,
                propList = propList,
                sortColumn = null,
                sortDirection = null)
        intent.putExtra("filter", filter)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The badge is chosen by the fragment's facet type, not its page index. Casting to
     * Types without a tab are ignored.
     */
    private fun updateBadge(f: FacetListFragment) {
        // The count is the number of checked positions, so checking three centuries shows 3 on the
        // century tab.
        val type = f.facetType
        val count = f.checkedPositions.size
        when (type) {
            FacetType.CENTURY_INFO -> {
                txtCentury.badgeCount = count
            }
            FacetType.SIZE_INFO -> {
                txtHadithSize.badgeCount = count
            }
            FacetType.PROP_INFO -> {
                txtPropType.badgeCount = count
            }
            FacetType.QAEL_LIST -> {
                txtQael.badgeCount = count
            }
            else -> {
            }
        }
    }

    /**
     * Declared inner so its init can attach the activity's four listeners; the order in which
     * fragments are added fixes the page order.
     */
    inner class FilterPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragments: MutableList<FacetListFragment>

        init {
            // Fragments are created eagerly here, so getFacetFragment has an entry for each of the
            // four positions even before the pager shows them.
            fragments = ArrayList(4)
            var f: FacetListFragment = FacetListFragment.newInstance(FacetType.PROP_INFO)
            f.checkChangeListener = propListener
            fragments.add(f)
            f = FacetListFragment.newInstance(FacetType.SIZE_INFO)
            f.checkChangeListener = sizeListener
            fragments.add(f)
            f = FacetListFragment.newInstance(FacetType.CENTURY_INFO)
            f.checkChangeListener = centuryListener
            fragments.add(f)
            f = FacetListFragment.newInstance(FacetType.QAEL_LIST)
            f.checkChangeListener = qaelListener
            fragments.add(f)
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
         * position, and then the pre-built instance is handed over.
         */
        override fun getItem(position: Int): Fragment {
            return getFacetFragment(position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A page restored after recreation replaces the one built in init and takes its listener.
            val f = super.instantiateItem(container, position) as FacetListFragment
            f.checkChangeListener = fragments[position].checkChangeListener
            // Replacing the entry makes getFacetFragment, and through it the badges and
            // applyFilter, use the instance that is actually on screen.
            fragments[position] = f
            return f
        }

        fun getFacetFragment(position: Int): FacetListFragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            // Always 4, because init adds four fragments and instantiateItem only replaces
            // entries.
            return fragments.size
        }
    }
}
