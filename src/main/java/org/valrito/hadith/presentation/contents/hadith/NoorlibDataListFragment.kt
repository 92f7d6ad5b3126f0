/*
 * A paged list of NoorlibData for the hadith given in the fragment arguments. Pages are fetched
 * from the remote repository twenty items at a time, together with the translation flag. The first
 * page sets totalCount, and every scroll reports the current page number plus one against that
 * count. Each row is a NoorlibDataItemView.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.domain.models.NoorlibData
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import unnamed.ApiResponse
import unnamed.ItemViewFactory
import unnamed.ListItemView

class NoorlibDataListFragment : SmartFragmentRecyclerView<NoorlibData>() {
    private var hadith: Hadith? = null
    private var translation: Boolean = false
    private var totalCount: Long = 0L
    override fun getDisplayingMode(): DisplayingMod = DisplayingMod.COMPLETE

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reports the position as getPageNumber() + 1, and the total always comes from the
                // first page.
                updateTotal(getPageNumber() + 1L, totalCount)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hadith = arguments!!.getSerializable("hadith") as? Hadith
        translation = arguments!!.getBoolean("translation")
    }

    override fun requestPage(offset: Int): ApiResponse<List<NoorlibData>> {
        val result = ServiceCompact.getInstance().remoteRepository
            .getNoorlibData(hadith!!.hadithId!!, offset, 20, translation)
        // Offset 1 marks the first request. totalCount is the size of that page alone, so a first
        // page of 20 items gives 20; null data counts as 0.
        if (offset == 1) {
            totalCount = result.data?.size?.toLong() ?: 0L
            updateTotal(1L, totalCount)
        }
        // Copies the repository result field by field into the ApiResponse type that requestPage
        // must return.
        val response = ApiResponse<List<NoorlibData>>()
        response.isSuccess = result.isSuccess
        response.message = result.message
        response.data = result.data
        return response
    }

    override fun createItemProvider() = object : ItemViewFactory {
        override fun createItemView(viewType: String?): ListItemView<*> = NoorlibDataItemView(context!!)
    }
}
