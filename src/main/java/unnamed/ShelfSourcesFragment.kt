/*
 * Shows every source as a checkable item and marks those that belong to the shelf passed in the
 * arguments. requestPage loads all sources and gathers the shelf's sources page by page. It checks
 * each source whose id matches one of them and records that state by position through setChecked2.
 * Clicking a row or its checkbox toggles both the view and the fragment's checked state, then
 * reports the item to the callback.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView

class ShelfSourcesFragment : CheckableListFragment() {

    private var shelf: Shelf? = null

    override fun getDisplayingMode() = SmartFragmentRecyclerView.DisplayingMod.COMPLETE

    override fun createItemProvider() = object : ItemViewFactory {
        override fun createItemView(id: String?): ListItemView<*> {
            val view = SourceCheckableItemView(context!!)
            // A row click flips the view and the fragment's stored state together, keeping them in
            // step.
            view.setOnItemClickListener { item, _, position ->
                view.toggle()
                toggleChecked(position)
                getCallback()?.onItemSelected(item)
            }
            // The change listener is removed, which leaves the click listener below as the only
            // handler that updates the fragment's state.
            view.checkbox.setOnCheckedChangeListener(null)
            view.checkbox.setOnClickListener {
                view.toggle()
                toggleChecked(view.position)
                // The bound item is read at click time, so a reused view reports the source it
                // shows now. Nothing is reported when no item is bound.
                val item = view.item as SelectableItem<Source>?
                item?.let {
                    getCallback()?.onItemSelected(it)
                }
            }
            return view
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argumentBundle = arguments!!
        // A missing or non-Shelf value leaves shelf null, and then every source is shown
        // unchecked.
        shelf = argumentBundle.getSerializable("shelf") as? Shelf
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        recyclerView.requestFocus()
        return view
    }

    override fun requestPage(page: Int): ApiResponse<List<SelectableItem<*>>> {
        val sourcesResponse = HadithRepository2.getInstance().getSources()
        val items = mutableListOf<SelectableItem<Source?>>()
        val sources = sourcesResponse.data
        if (sources != null) {
            if (shelf != null) {
                // Membership is tested against all shelf sources, requested page by page with a
                // page size of 20 until a page comes back short.
                val shelfSources = mutableListOf<Source>()
                var shelfPage = page
                while (true) {
                    // For example, with 45 shelf sources and page 1, the calls return 20, 20 and 5
                    // items, and the loop stops after the third. A null data list also ends it.
                    val response: ApiResponse<List<Source>> = HadithRepository2.getInstance().getShelfSources(shelf!!, shelfPage, 20, false)
                    val data = response.data ?: break
                    shelfSources += data
                    if (data.size < 20) break
                    shelfPage++
                }
                for (i in sources.indices) {
                    val source = sources[i]
                    val selected = isInList(shelfSources, source)
                    // The index i is also the item's position in items, so the stored check state
                    // lines up with the shown row.
                    setChecked2(i, selected)
                    items += SelectableItem(source, source.shortTitle!!, selected)
                }
            } else {
                for (i in sources.indices) {
                    val source = sources[i]
                    items += SelectableItem(source, source.shortTitle!!, false)
                }
            }
        }
        val statusCode = sourcesResponse.statusCode!!
        val message = sourcesResponse.message!!
        // Success depends only on there being items. An empty source list reports failure,
        // carrying the sources response's status and message.
        val success = items.isNotEmpty()
        return ApiResponse(items, statusCode, message, success)
    }

    /**
     * Matches by id, with a linear scan per call. A null list gives false.
     */
    private fun isInList(data: List<Source>?, source: Source): Boolean {
        if (data == null) return false
        for (source1 in data) {
            if (source1.id!! == source.id!!)
                return true
        }
        return false
    }

    companion object Factory {

        /**
         * A null shelf is stored as is, which makes the list show all sources unchecked.
         */
        fun newInstance(shelf: Shelf?): ShelfSourcesFragment {
            val fragment = ShelfSourcesFragment()
            val args = Bundle()
            args.putSerializable("shelf", shelf)
            fragment.arguments = args
            return fragment
        }
    }
}
