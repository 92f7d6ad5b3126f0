/*
 * Lists the table-of-contents children of one node of a source, loaded in a single call from the
 * local repository by source id and an optional parent id. Every row is a TocItemView. Tapping a
 * row reports onTocOpened, and tapping its expand button reports onTocSelected and records the row
 * position in expandedPosition. onResume uses that position to scroll back, and onCreate restores
 * it from saved state when present.
 */
package org.valrito.hadith.presentation.contents.sources

import android.os.Bundle
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.base.recyclerview.ItemViewFactory
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact

open class TocFragment : SmartFragmentRecyclerView<Toc>() {
    var navigateListener: OnTreeNavigateListener? = null
    var sourceId: Long? = null
    var parentId: Long? = null
    /**
     * -1 means no row has been expanded.
     */
    var expandedPosition: Int = -1

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        // With no item animator, rebinding rows does not animate.
        recyclerView.mRecyclerView.itemAnimator = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong returns 0 when "SourceId" is missing, while a missing arguments bundle throws.
        sourceId = arguments?.getLong("SourceId")!!
        // When the key is absent, parentId stays null and getTocRange receives null.
        if (arguments?.containsKey("parentId")!!) {
            parentId = arguments?.getLong("parentId")
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ExpandedPosition")) {
            expandedPosition = savedInstanceState.getInt("ExpandedPosition")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, the ?. calls in the row listeners do nothing.
        navigateListener = null
    }

    override fun getDisplayingMod(): DisplayingMod {
        return DisplayingMod.COMPLETE
    }

    override fun getItemViewFactory(): ItemViewFactory? {
        return object : ItemViewFactory {
            /**
             * viewType is ignored, so the same kind of row is built every time.
             */
            override fun create(viewType: String): BaseItemView<*> {
                val view = TocItemView(context!!)
                view.setOnItemClickListener { toc, _, _ -> navigateListener?.onTocOpened(toc) }
                view.setOnExpandListener(object : TocItemView.OnExpandListener {
                    override fun onExpand(item: Toc, position: Int) {
                        expandedPosition = position
                        navigateListener?.onTocSelected(item)
                    }
                })
                return view
            }

        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (expandedPosition != -1) {
                // Scrolls to the row above the expanded one, e.g. 5 scrolls to 4; if that throws,
                // the catch scrolls to the expanded row itself.
                recyclerView.mRecyclerView.scrollToPosition(expandedPosition - 1)
            }
        } catch (ex: Exception) {
            recyclerView.mRecyclerView.scrollToPosition(expandedPosition)
        }
    }

    /**
     * page is ignored, so the whole range loads at once.
     */
    override fun loadData(page: Int): DataResult<List<Toc>> {
        return ServiceCompact.getInstance()
            .localRepository
            .getTocRange(sourceId!!, parentId)
    }
}
