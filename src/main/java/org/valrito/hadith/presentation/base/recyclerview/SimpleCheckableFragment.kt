package org.valrito.hadith.presentation.base.recyclerview

import android.view.View

abstract class SimpleCheckableFragment : SmartFragmentRecyclerView<CheckableItem<*>>() {

    var checkChangeListener: SimpleCheckableFragment.OnCheckChangeListener? = null

    override fun F() {
        super.F()
        D = true
        this.checkChangeListener = null
    }

    /**
     * Forwarded only when a listener is set; otherwise nothing happens.
     */
    override fun notifyCheckChanged() {
        if (checkChangeListener != null) {
            checkChangeListener!!.onChange()
        }
    }

    override fun getItemViewFactory(): ItemViewFactory {
        return object : ItemViewFactory {
            override fun create(key: String): BaseItemView<*> {
                // Each created view gets its own listener capturing that view, so the toggle acts
                // on the item currently bound to it.
                val itemView = SimpleCheckableItemView(j()!!)
                itemView.onItemClickListener = object : BaseItemView.OnItemClickListener<CheckableItem<*>> {
                    override fun onItemClick(`object`: CheckableItem<*>, view: View, position: Int) {
                        // Toggle the clicked item and reflect it on its view.
                        if (itemView.item != null) {
                            itemView.item!!.isChecked = !itemView.item!!.isChecked
                        }

                        itemView.textView.setChecked(itemView.item?.isChecked!!)

                        // Redraws the toggled position before the listener is told, so the list
                        // already shows the new state.
                        refreshItem(position)


                        getItems().size
                        this@SimpleCheckableFragment.javaClass
                        if (checkChangeListener != null) {
                            checkChangeListener!!.onItemChecked(`object`)
                        }

                    }
                }
                return itemView as BaseItemView<*>
            }
        }
    }

    interface OnCheckChangeListener {
        fun onItemChecked(item: CheckableItem<*>)
        fun onChange()
    }
}
