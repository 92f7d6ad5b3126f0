package org.valrito.hadith.presentation.contents.hadith

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.domain.models.NoorlibData
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.base.recyclerview.ItemViewFactory
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact

class NoorlibDataListFragment : SmartFragmentRecyclerView<NoorlibData>() {
    private var hadith: Hadith? = null
    private var translation: Boolean = false
    private var totalCount: Long = 0L
    override val displayingMode: DisplayingMod = DisplayingMod.COMPLETE

    override fun B(savedInstanceState: Bundle?) {
        super.B(savedInstanceState)
        disableTopToolbar()
        // Runs on every scroll event; the position is zero-based, so one is added for display.
        recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                showItemCounter(currentItemPosition() + 1L, totalCount)
            }
        })
    }

    override fun D(savedInstanceState: Bundle?) {
        super.D(savedInstanceState)
        hadith = arguments!!.getSerializable("hadith") as? Hadith
        // getBoolean returns false when the argument is absent.
        translation = arguments!!.getBoolean("translation")
    }

    override fun loadPage(offset: Int): DataResult<List<NoorlibData>> {
        val result = ServiceCompact.getInstance().remoteRepository
            .getNoorlibData(hadith!!.hadithId!!, offset, 20, translation)
        // Offset 1 is treated as the first page. totalCount is that page's size, at most 20, not a
        // total across all pages.
        if (offset == 1) {
            totalCount = result.data?.size?.toLong() ?: 0L
            showItemCounter(1L, totalCount)
        }
        return result
    }

    override fun createItemViewFactory() = object : ItemViewFactory() {
        override fun create(viewType: String): BaseItemView<*> = NoorlibDataItemView(context!!)
    }
}
