/*
 * Shows every source as a checkable row and pre-checks the ones already on the shelf given in the
 * "shelf" argument. loadPage fetches the full source list, then the shelf's own sources. It marks
 * a row checked when its id appears in the shelf list and records that flag in checkedItems by row
 * index. Rows are SourceCheckableItemView instances made by the factory. A tap on the row or on
 * its checkbox flips the item's checked flag, calls updateChecked with the row position, and then
 * passes the item to checkChangeListener.
 */
package org.valrito.hadith.presentation.contents.sources

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.base.recyclerview.CheckableItem
import org.valrito.hadith.presentation.base.recyclerview.ItemViewFactory
import org.valrito.hadith.presentation.base.recyclerview.SimpleCheckableFragment
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.service.StatusCode

class CheckableShelfSourceListFragment : SimpleCheckableFragment() {
    private var shelf: Shelf? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-Shelf "shelf" argument leaves shelf null, and loadPage then builds
        // every row unchecked; arguments itself must be set.
        shelf = arguments!!.getSerializable("shelf") as? Shelf
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Focus goes to the list only after the base class has built the view.
        recyclerView().requestFocus()
        return view
    }

    override fun loadPage(pageNumber: Int): DataResult<MutableList<CheckableItem<*>>> {
        val sources = ServiceCompact.getInstance().sourceList2
        val checkableItems = ArrayList<CheckableItem<*>>()
        if (sources.data != null) {
            if (shelf != null) {
                // Membership is tested against a single page sized to the full source list, so it
                // holds every shelf source, fetched with false as the last flag.
                val shelfSourceList = ServiceCompact.getInstance()
                    .getSources(shelf!!, pageNumber, sources.data!!.size, false)
                for (i in sources.data!!.indices) {
                    val source = sources.data!![i]
                    val shelfSource = shelfSourceList.data
                    var checked = false
                    if (shelfSource != null) {
                        // Ids are compared by value, and a null id on either side throws.
                        checked = shelfSource.any { it.id!! == source.id!! }
                    }
                    // Index i matches the row's position in checkableItems, so checkedItems and
                    // the list stay aligned.
                    checkedItems.put(i, checked)
                    checkableItems.add(CheckableItem(source, source.shortTitle!!, checked))
                }
            } else {
                for (source in sources.data!!) {
                    checkableItems.add(CheckableItem(source, source.shortTitle!!, false))
                }
            }
        }
        return DataResult(
            checkableItems,
            sources.statusCode!!,
            sources.message!!,
            checkableItems.size > 0
        )
    }

    override val displayingMod: SmartFragmentRecyclerView.DisplayingMod
        get() = SmartFragmentRecyclerView.DisplayingMod.COMPLETE

    override fun createItemViewFactory(): ItemViewFactory {
        return object : ItemViewFactory() {
            override fun create(viewType: String): BaseItemView<*> {
                val itemView = SourceCheckableItemView(context!!)
                itemView.setOnItemClickListener(object : BaseItemView.OnItemClickListener<Any> {
                    override fun onItemClick(t: Any?, view: View?, position: Int) {
                        val item = t as CheckableItem<*>
                        // The item's flag is flipped before updateChecked and the listener run, so
                        // both see the new state.
                        itemView.toggleChecked()
                        updateChecked(position)
                        checkChangeListener?.onItemChecked(item)
                    }
                })
                // Dropping any checked-change listener leaves the click listener below as the only
                // handler. The box's own click flips it, then toggleChecked flips the item and
                // copies the item's flag back onto the box, so a box and item that were both false
                // end both true.
                itemView.checkbox.setOnCheckedChangeListener(null)
                itemView.checkbox.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemView.toggleChecked()
                        updateChecked(itemView.position)
                        val item = itemView.item as CheckableItem<*>?
                        if (item != null) {
                            checkChangeListener?.onItemChecked(item)
                        }
                    }
                })
                return itemView
            }
        }
    }
}
