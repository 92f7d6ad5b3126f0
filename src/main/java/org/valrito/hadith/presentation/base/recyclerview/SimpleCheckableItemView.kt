/*
 * Row view for a CheckableItem. It shows the item's text, with digits passed through
 * toArabicDigits, in a checked text view and keeps that view's check mark in step with the item's
 * flag.
 */
package org.valrito.hadith.presentation.base.recyclerview

import android.content.Context
import org.valrito.android.widget.CheckedTextViewEx
import org.valrito.noorhadith.R
import unnamed.ListItemView
import unnamed.toArabicDigits

open class SimpleCheckableItemView(context: Context) : ListItemView<CheckableItem<*>>(context) {

    var textView: CheckedTextViewEx

    init {
        textView = findViewById(R.id.txt_text)
        // Only the text view takes clicks; they go to ListItemView.onClick and on to the item
        // listener.
        textView.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.simple_checkable_item_view
    }

    /**
     * Delegates to updateViews so that subclasses can change the display by overriding that one
     * method.
     */
    override fun bindItem(`object`: CheckableItem<*>, position: Int) {
        updateViews(`object`)
    }

    open fun updateViews( item: CheckableItem<*>?) {
        textView.setText(toArabicDigits(item?.text.toString()))
        textView.setChecked(item?.isChecked!!)
    }

    /**
     * Updates the model first and then the view, so the check mark always shows the stored flag. A
     * bound item is required, because the flag is read back with !!.
     */
    fun setChecked(checked: Boolean) {
        if (item != null) {
            item!!.isChecked = checked
        }
        textView.setChecked(item?.isChecked!!)
    }
}
