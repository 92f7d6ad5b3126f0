/*
 * Shows paged hadith search results driven by a FullSearchFiltersInput taken from the "filter"
 * argument. onCreate reads the filters and registers for preference changes; onDestroy
 * unregisters. onActivityCreated logs the search and starts loading only for non-group searches.
 * loadPage fills the paging fields into the shared filters, records the phrase and filters in the
 * permanent cache, and calls the remote search. On page 1 it also sets the total count and posts a
 * HadithSearchEvent. Item views are chosen by group mode first, then by the searchIn value.
 */
package org.valrito.hadith.presentation.contents.search

import android.content.SharedPreferences
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import org.valrito.hadith.domain.events.HadithSearchEvent
import org.valrito.hadith.domain.inputs.FullSearchFiltersInput
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.base.recyclerview.ItemViewFactory
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.presentation.contents.hadith.HadithItemFactory
import org.valrito.hadith.presentation.contents.hadith.HadithTabItemView
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.service.StatusCode
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus

class SearchListFragment : SmartFragmentRecyclerView<BriefHadith>(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set only when page 1 loads; the scroll listener reuses it for every later paging update.
     */
    private var totalCount: Long = 0
    /**
     * This is non-null after onCreate, which falls back to a default instance when the argument is
     * missing or of another type.
     */
    private var searchFilters: FullSearchFiltersInput? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        run {
            val phrase = searchPhrase
            val group = searchFilters!!.isGroup
            var searchIn = searchFilters!!.searchIn
            // A null searchIn is logged as an empty string.
            if(searchIn==null) searchIn=""
            val bundle = Bundle()
            bundle.putString("Phrase", phrase)
            bundle.putBoolean("Group", group)
            bundle.putString("Search_In", searchIn)
            AnalyticsUtils.analytics.logEvent("Search", bundle)
        }

        // Group searches only change the background here; loadInitial is not called.
        if(searchFilters!!.isGroup)
            recyclerView.setBackgroundResource(R.color.search_list_bg)
        else
            this.loadInitial()

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Each scroll reports the page after currentPage. For example, currentPage 2 with
                // totalCount 57 gives setPaging(3, 57).
                val item = currentPage
                setPaging(item + 1L, totalCount)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        searchFilters = arguments!!.getSerializable("filter") as? FullSearchFiltersInput ?: FullSearchFiltersInput()

        // Any preference change then rebinds every row, whatever the key.
        Configuration.getInstance().getPreferences()!!.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Configuration.getInstance().getPreferences()!!.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun loadPage(pageNumber: Int): DataResult<List<BriefHadith>> {
        val service = ServiceCompact.getInstance()
        // Each call overwrites the shared filter object, so the saved filters always hold the last
        // requested page. The page size is fixed at 20, full text is off and erab is on.
        searchFilters!!.pageNumber = pageNumber
        searchFilters!!.pageSize = 20
        searchFilters!!.isFullText = false
        searchFilters!!.isErab = true

        // This runs on every page load, not just the first, and text must be non-null.
        service.permanentCacheRepository.addSearchPhrase(searchFilters!!.text!!)
        service.permanentCacheRepository.saveSearchFilters(searchFilters!!)

        val result = service.remoteRepository.searchHadiths(searchFilters!!)
        val res = DataResult<List<BriefHadith>>()

        res.message = result.message
        res.isSuccess = result.isSuccess
        // On failure, a non-OK status keeps the server message. A failed call that still reports
        // OK gets the network exception string instead.
        if (!res.isSuccess) {
            if (result.statusCode != StatusCode.OK)
                res.message = result.message
            else
                res.message = getString(R.string.message_network_exception)
        }

        res.statusCode = result.statusCode

        // When there is no data, res.data stays unset but the result is still returned.
        if(result.data!=null)
            res.data = result.data!!.resultList
        if (pageNumber == 1)
        {
            val count: Long = if (result.data != null) {
                // The total follows searchIn: Translate uses translateCount, Explanation uses
                // explanationCount, and Hadith, null or any other value uses hadithCount. For
                // example, with searchIn Translate and counts 40/12/3, totalCount is 12, while the
                // event still carries all three counts.
                if (searchFilters!!.searchIn == Configuration.SearchIn.Hadith.value) {
                    result.data!!.hadithCount
                } else if (searchFilters!!.searchIn == Configuration.SearchIn.Translate.value) {
                    result.data!!.translateCount
                } else if (searchFilters!!.searchIn == Configuration.SearchIn.Explanation.value) {
                    result.data!!.explanationCount
                } else
                    result.data!!.hadithCount
            } else
                0
            totalCount = count
            setPaging(1L, count)
            // The event is posted only for page 1, with zeros when no data came back.
            if (result.data != null)
                EventBus.getDefault().post(
                    HadithSearchEvent(result.data!!.hadithCount,
                        result.data!!.translateCount, result.data!!.explanationCount)
                )
            else
                EventBus.getDefault().post(HadithSearchEvent(0, 0, 0))
        }
        return res
    }

    override val displayingMode: DisplayingMod
        get() = DisplayingMod.LAZY

    override fun getItemViewFactory(): ItemViewFactory {
        return object : ItemViewFactory() {
            override fun create(searchPhrase: String): BaseItemView<*> {

                var searchInEnum : Configuration.SearchIn?= null
                // The searchIn string is mapped to the first enum entry whose value matches. If
                // nothing matches, it stays null and falls through to the default makeItemView.
                searchFilters!!.searchIn?.let { searchIn ->
                    for (value in Configuration.SearchIn.values())
                        if (searchIn == value.value) {
                            searchInEnum = value
                            break
                        }
                }

                // Group mode takes precedence over searchIn and always uses HadithTabItemView.
                val view: BaseItemView<BriefHadith> = if (searchFilters!!.isGroup) {
                    val view = HadithTabItemView(context!!)
                    view.searchPhrase = searchPhrase
                    view
                } else if (searchInEnum == Configuration.SearchIn.Translate) {
                    HadithItemFactory.makeTranslationItemView(context!!, searchPhrase)
                } else if (searchInEnum == Configuration.SearchIn.Explanation) {
                    HadithItemFactory.makeExplanationItemView(context!!, searchPhrase)
                } else {
                    HadithItemFactory.makeItemView(context!!, -1, searchPhrase, searchInEnum)
                }
                return view
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        adapter!!.notifyDataSetChanged()
    }
}
