/*
 * Shows a paged list of magazine articles linked to one hadith. onCreate reads the hadith from the
 * fragment arguments, and requestPage then fetches 20 items per page for that hadith's id. When
 * page 1 arrives, it stores the server's total count and reports it; each scroll reports it again
 * alongside the current page. The repository result is copied into the ApiResponse type that the
 * paging base class expects, and items are loaded in lazy display mode.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.domain.models.NoormagsData
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import unnamed.ApiResponse
import unnamed.ItemViewFactory
import unnamed.ListItemView

class NoormagsDataListFragment : SmartFragmentRecyclerView<NoormagsData>() {

    private val displayMode: DisplayingMod  = SmartFragmentRecyclerView.DisplayingMod.LAZY

    /**
     * Set only when page 1 loads, and reused by every scroll update.
     */
    var totalCount: Long = 0L

    var hadith: Hadith? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Keeps the displayed page and total in step with scrolling, once per scroll
                // callback.
                updateTotal(
                    getPageNumber() + 1L,
                    totalCount
                )
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestPage needs this hadith and its id to be non-null, since both are dereferenced
        // with !!.
        hadith = arguments!!.getSerializable("hadith") as? Hadith
    }

    override fun requestPage(page: Int): ApiResponse<List<NoormagsData>> {
        // Pages start at 1: page 3 gives offset 20 × 2 = 40, so items 41 to 60 are requested.
        val offset = 20 * (page - 1)
        return ServiceCompact.getInstance().remoteRepository.getNoormagsData(hadith!!.hadithId!!, offset, 20).let {
            if (page == 1) {
                // A response with no data counts as zero results, whatever total it reports.
                totalCount = if (it.data == null) 0 else it.totalCount
                updateTotal(1, totalCount)
            }
            val response = ApiResponse<List<NoormagsData>>()
            response.isSuccess = it.isSuccess
            response.message = it.message
            response.data = it.data
            return@let response
        }
    }

    override fun getDisplayingMode(): DisplayingMod {
        return displayMode
    }

    override fun createItemProvider(): ItemViewFactory {
        return object : ItemViewFactory {
            override fun createItemView(viewType: String?): ListItemView<*> {
                return NoormagsDataItemView(context!!)
            }
        }
    }
}
