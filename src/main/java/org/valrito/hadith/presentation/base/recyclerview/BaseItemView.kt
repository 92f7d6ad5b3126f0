/*
 * Base for list row views. The constructor inflates the subclass's layout into this frame. bind
 * stores the item and position and then hands off to onBind, and onClick reports the stored item
 * and position to the registered listener.
 */
package org.valrito.hadith.presentation.base.recyclerview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

abstract class BaseItemView<T>(context: Context) : FrameLayout(context), View.OnClickListener {

    var searchPhrase: String? = null

    var item : T? = null

    var position = 0

    var onItemClickListener: BaseItemView.OnItemClickListener<T>? = null

    init {
        // Runs during construction, before subclass fields are initialized, so getLayoutId must
        // not read them.
        inflate(context, getLayoutId(), this)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun onRecycled() {

    }

    open fun bind(item: T, position: Int) {
        this.item = item
        this.position = position
        onBind(item, position)
    }

    abstract fun onBind(item: T, position: Int)

    override fun onClick(v: View) {
        if (onItemClickListener != null) {
            // bind must have run before a click reaches here, because item is dereferenced with
            // !!.
            onItemClickListener!!.onItemClick(item!!, v, position)
        }
    }

    interface OnItemClickListener<T> {

        fun onItemClick(`object`: T, view: View, position: Int)
    }

}
