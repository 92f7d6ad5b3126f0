/*
 * Shows hadith search results page by page, using a filter passed in through the fragment
 * arguments. newInstance stores the filter in the Bundle and onCreate reads it back. Each
 * requestPage call overwrites the paging and search settings on that shared filter before it
 * queries the repository. The first page also records the total result count, shows it, and posts
 * a SearchResultsEvent when results came back. Between onCreate and onDestroy the fragment listens
 * for shared preference changes, and any change refreshes the adapter.
 */
package unnamed

import android.content.SharedPreferences
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus

class FullSearchResultsFragment : SmartFragmentRecyclerView<HadithItem>(),
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreate and reused by every later call. requestPage changes it in place, so its
     * paging fields always hold the last requested page.
     */
    private var filter: FullSearchFiltersInput? = null
    /**
     * Result count from the first page, kept so the scroll listener can show it again without a
     * new request.
     */
    private var totalCount: Long = 0

    override fun getDisplayingMode() = SmartFragmentRecyclerView.DisplayingMod.LAZY

    override fun createItemProvider() = object : ItemViewFactory {
        override fun createItemView(id: String?): ListItemView<*> {
            // Grouped searches get search-style item views. Other searches get list views, with -1
            // passed as the third argument.
            return if (filter!!.isGroup) ItemViewFactory2.createSearchView(context!!, id)
            else ItemViewFactory2.createListView(context!!, id, -1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argumentBundle = arguments!!
        filter = argumentBundle.getSerializable("filter") as FullSearchFiltersInput
        if (filter == null)
            filter = FullSearchFiltersInput()
        Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun requestPage(page: Int): ApiResponse<List<HadithItem>> {
        // Forces "and" matching, 20 items per page and the "Default" sort column, whatever the
        // filter held before.
        filter!!.apply {
            searchType = "and"
            pageNumber = page
            pageSize = 20
            isFullText = false
            isErab = true
            sortDirection = ""
            sortColumn = "Default"
        }
        val response = HadithRepository2.getInstance().searchHadiths(filter!!, true)
        // Copies the status fields into a response typed to the item list, so only resultList
        // reaches the base class and the count does not.
        val result = ApiResponse<List<HadithItem>>()
        result.message = response.message
        result.isSuccess = response.isSuccess
        result.message = response.message
        result.statusCode = response.statusCode
        if (response.data != null)
            result.data = response.data!!.resultList
        // Only page 1 updates the total and posts the event, so later pages never repeat them.
        if (page == 1) {
            this.totalCount = response.data?.count ?: 0
            updateTotal(1, totalCount)
            response.data?.resultList?.takeIf { it.isNotEmpty() }?.let {
                EventBus.getDefault().post(SearchResultsEvent())
            }
        }
        return result
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AnalyticsLogger.logSearch(searchPhrase, filter!!.isGroup)
        // Grouped results get a grey background; other results get dividers instead.
        if (filter!!.isGroup)
            recyclerView.setBackgroundResource(R.color.grey_200)
        else addDivider()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateTotal(spanCount.toLong() + 1, totalCount)
            }
        })
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // The key is not checked, so a change to any preference rebuilds the shown items.
        refreshAdapter()
    }

    companion object Factory {

        fun newInstance(filter: FullSearchFiltersInput): FullSearchResultsFragment {
            val args = Bundle()
            args.putSerializable("filter", filter)
            // The filter text is also stored under "search_phrase", but onCreate reads back only
            // "filter".
            args.putString("search_phrase", filter.text)
            val fragment = FullSearchResultsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
