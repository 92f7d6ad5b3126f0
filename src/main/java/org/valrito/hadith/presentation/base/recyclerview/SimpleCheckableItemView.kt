package org.valrito.hadith.presentation.base.recyclerview

import android.content.Context
import org.valrito.android.widget.CheckedTextViewEx
import org.valrito.noorhadith.R
import org.valrito.commons.R as CommonsR

open class SimpleCheckableItemView(context: Context) : BaseItemView<CheckableItem<*>>(context) {

    var textView: CheckedTextViewEx

    init {
        textView = findViewById(R.id.txt_text)
        // Only the text view takes clicks; they go to BaseItemView.onClick and on to the item
        // listener.
        textView.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.simple_checkable_item_view
    }

    override fun onBind(`object`: CheckableItem<*>, position: Int) {
        updateViews(`object`)
    }

    open fun updateViews( item: CheckableItem<*>?) {
        textView.setText(CommonsR.id.formatText(item?.text.toString()))
        textView.setChecked(item?.isChecked!!)
    }

    /**
     * Updates the bound item first and then the check mark, so the view shows the item's stored
     * state.
     */
    fun setChecked(checked: Boolean) {
        if (item != null) {
            item!!.isChecked = checked
        }
        textView.setChecked(item?.isChecked!!)
    }
}
