/*
 * A recycler fragment of selectable items in which each row toggles its own model when clicked. It
 * tells the fragment about the click through toggleChecked and keeps an optional "check all" row
 * in step with the checked count. The host registers a Callback and is told about each selection
 * and about each content update. The callback is cleared on detach.
 */
package unnamed

import android.view.View
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView

abstract class CheckableListFragment : SmartFragmentRecyclerView<SelectableItem<*>>(){

    private var callback: Callback? = null

    private var checkAllView: CheckableItemView? = null

    override fun createItemProvider(): ItemViewFactory {
        return object : ItemViewFactory {

            override fun createItemView(viewType: String?): ListItemView<*> {
                val checkableItem = CheckableItemView(context!!);
                checkableItem.setOnItemClickListener(object : ListItemView.OnItemClickListener<SelectableItem<*>>
                {
                    override fun onItemClick(model: SelectableItem<*>, view: View, position: Int) {
                        checkableItem.toggleSelection();
                        // The row's model and the fragment's checked state are toggled together,
                        // so checkedItems reflects the click before it is counted below.
                        toggleChecked(position);
                        // Keep the "check all" view in sync with the checked items
                        val checkSize = checkedItems.size();
                        if (checkAllView != null) {
                            // Example with 5 items: 4 checked unchecks "check all", and 5 checked
                            // checks it. With 0 checked and 0 items neither branch runs, so its
                            // state stays as it was.
                            if (checkSize < getItems().size) {
                                checkAllView!!.setChecked(false);
                            } else if (checkSize > 0) {
                                checkAllView!!.setChecked(true);
                            }
                        }
                        getCallback()?.onItemSelected(model);
                    }
                });
                return checkableItem;
            }
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun getCallback(): Callback? {
        return callback
    }

    override fun onDetach() {
        super.onDetach();
        // Cleared so that no selection or finish events reach a host the fragment is no longer
        // attached to.
        callback = null;
    }

    override fun onContentUpdated() {
        super.onContentUpdated();
        // onFinished fires after every content update, not only the first one.
        if (callback != null) {
            callback!!.onFinished();
        }
    }

    interface Callback {
        fun onItemSelected(model: SelectableItem<*>)

        fun onFinished()
    }
}
