/*
 * Shows one level of a source's table of contents, fetching the entries for the source id and
 * optional parent id stored in its arguments. Row taps and expand-button taps go to a
 * TocExpandListener as onTocUnchecked and onTocChecked. An expand also records the row position,
 * so onResume can scroll back near it. The listener is set in newInstance rather than in
 * arguments, and it is cleared in onDetach.
 */
package unnamed

import android.os.Bundle
import android.view.View
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView

open class TocFragment : SmartFragmentRecyclerView<Toc>() {

    companion object {
        fun newInstance(
            sourceId: Long?,
            parentId: Long?,
            expandListener: TocExpandListener
        ): TocFragment {
            val args = Bundle()
            // sourceId must be non-null; parentId is stored only when present, so onCreate can
            // tell a top level from a child level.
            args.putLong("SourceId", sourceId!!)
            if (parentId != null) {
                args.putLong("parentId", parentId)
            }

            val fragment = TocFragment()
            fragment.setExpandListener(expandListener)

            fragment.arguments = args
            return fragment
        }
    }

    private var expandListener: TocExpandListener? = null
    private var sourceId: Long? = null
    private var parentId: Long? = null
    /**
     * -1 means no row has been expanded yet, and onResume then skips scrolling.
     */
    private var expanedPosition = -1

    override fun createItemProvider(): ItemViewFactory {

        return object : ItemViewFactory {
            override fun createItemView(tocType: String?): ListItemView<*> {
                val itemView = TocItemView(context!!)
                itemView.setOnItemClickListener(object : ListItemView.OnItemClickListener<Toc> {
                    override fun onItemClick(toc: Toc, view: View, position: Int) {
                        expandListener?.onTocUnchecked(toc)
                    }
                })

                itemView.setOnExpandListener(object : TocItemView.ExpandListener {
                    override fun onExpand(toc: Toc, position: Int) {
                        expanedPosition = position
                        expandListener?.onTocChecked(toc)
                    }
                })
                return itemView
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing SourceId key reads as 0 from Bundle.getLong, which is the case for
        // SourceTocFragment's empty arguments.
        sourceId = arguments!!.getLong("SourceId")

        if (arguments!!.containsKey("parentId")) {
            parentId = arguments!!.getLong("parentId")
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ExpandedPosition")) {
            // Restores the last expanded row only if the saved state carries it.
            expanedPosition = savedInstanceState.getInt("ExpandedPosition")
        }

    }

    override fun onResume() {
        super.onResume()

        try {
            if (expanedPosition != -1) {
                // Scrolls to one row above the expanded one, so an expanded row 5 brings row 4
                // into view; if that call throws, the expanded row itself is used.
                recyclerView.mRecyclerView.scrollToPosition(expanedPosition - 1)
            }
        } catch (ex: Exception) {
            recyclerView.mRecyclerView.scrollToPosition(expanedPosition)
        }

    }


    override fun requestPage(page: Int): ApiResponse<List<Toc>> {
        // The page number is ignored; the whole level comes back in one request.
        return HadithRepository2.getInstance().getTocs(sourceId!!, parentId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        addDivider()

        // With the item animator removed, list changes apply without animation.
        recyclerView.mRecyclerView.itemAnimator = null
    }

    override fun onDetach() {
        super.onDetach()

        // Drops the listener so the detached fragment holds no reference to it.
        setExpandListener(null)
    }

    override fun getDisplayingMode(): DisplayingMod {
        return DisplayingMod.COMPLETE
    }


    fun setExpandListener(expandListener: TocExpandListener?) {
        this.expandListener = expandListener
    }
}
