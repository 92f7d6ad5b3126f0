/*
 * List fragment of checkable rows that flips an item's checked state on click and reports changes
 * through an optional listener. Rows come from the subclass's loadItems, whose DataResult is
 * copied field by field into the ApiResponse the base list pages with. Each row view gets its own
 * click listener. That listener flips the bound item, updates the check mark, passes the new state
 * to setChecked2, refreshes the row, and then calls onItemChecked. onChange fires whenever the
 * base reports updated content. The listener is dropped on detach so callbacks stop once the
 * fragment leaves its host.
 */
package org.valrito.hadith.presentation.base.recyclerview

import android.view.View
import org.valrito.hadith.service.DataResult
import unnamed.ApiResponse
import unnamed.ItemViewFactory
import unnamed.ListItemView

abstract class SimpleCheckableFragment : SmartFragmentRecyclerView<CheckableItem<*>>() {

    var checkChangeListener: SimpleCheckableFragment.OnCheckChangeListener? = null

    override fun onDetach() {
        super.onDetach()
        this.checkChangeListener = null
    }

    override fun onContentUpdated() {
        if (checkChangeListener != null) {
            checkChangeListener!!.onChange()
        }
    }

    override fun createItemProvider(): ItemViewFactory {
        return object : ItemViewFactory {
            override fun createItemView(viewType: String?): ListItemView<*> {
                // context!! requires the fragment to be attached whenever a row view is created.
                val itemView = SimpleCheckableItemView(context!!)
                itemView.setOnItemClickListener(object : ListItemView.OnItemClickListener<CheckableItem<*>> {
                    override fun onItemClick(`object`: CheckableItem<*>, view: View, position: Int) {
                        // Toggle the clicked item and reflect it on its view.
                        if (itemView.item != null) {
                            itemView.item!!.isChecked = !itemView.item!!.isChecked
                        }

                        itemView.textView.setChecked(itemView.item?.isChecked!!)
                        setChecked2(position, itemView.item!!.isChecked)

                        refreshItem(position)


                        getItems().size
                        this@SimpleCheckableFragment.javaClass
                        if (checkChangeListener != null) {
                            checkChangeListener!!.onItemChecked(`object`)
                        }

                    }
                })
                return itemView
            }
        }
    }

    /**
     * Items come as a DataResult from loadItems; the list takes them as one page.
     */
    override fun requestPage(pageNumber: Int): ApiResponse<List<CheckableItem<*>>> {
        // pageNumber is passed to loadItems unchanged as its start argument.
        val result = loadItems(pageNumber)
        val response = ApiResponse<List<CheckableItem<*>>>()
        response.isSuccess = result.isSuccess
        response.statusCode = result.statusCode
        response.message = result.message
        response.data = result.data
        return response
    }

    protected abstract fun loadItems(start: Int): DataResult<List<CheckableItem<*>>>

    /**
     * onItemChecked fires once per click toggle; onChange fires once per content update.
     */
    interface OnCheckChangeListener {
        fun onItemChecked(item: CheckableItem<*>)
        fun onChange()
    }
}
