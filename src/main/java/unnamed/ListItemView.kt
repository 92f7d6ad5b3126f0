/*
 * Base view for a list row. Construction inflates the subclass layout into this FrameLayout, bind
 * stores the item and position before calling bindItem, and clicks pass the bound item to an
 * optional listener.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout

abstract class ListItemView<T>(context: Context) : FrameLayout(context), View.OnClickListener {
    var item: T? = null
        protected set
    var position: Int = 0
    var searchPhrase: String? = null
    private var onItemClickListener: OnItemClickListener<T>? = null

    init {
        // This runs during superclass construction, before subclass properties are initialized, so
        // getLayoutId must not depend on subclass state.
        View.inflate(getContext(), getLayoutId(), this)
    }

    protected abstract fun getLayoutId(): Int

    open fun bind(item: T, position: Int) {
        this.item = item
        this.position = position
        bindItem(item, position)
    }

    protected abstract fun bindItem(item: T, position: Int)

    /**
     * Runs only where this view is registered as a click listener. item!! requires bind to have
     * run first, and with no listener the click is ignored.
     */
    override fun onClick(view: View) {
        if (onItemClickListener != null) {
            onItemClickListener!!.onItemClick(item!!, view, position)
        }

    }

    open fun reset() {

    }

    fun getOnItemClickListener(): OnItemClickListener<T>? {
        return onItemClickListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>?) {
        this.onItemClickListener = onItemClickListener
    }


    fun interface OnItemClickListener<T> {
        fun onItemClick(item: T, view: View, position: Int)
    }
}
