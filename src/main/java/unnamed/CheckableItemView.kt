/*
 * A checkable row that shows a SelectableItem's text and checked state and forwards text clicks to
 * the ListItemView click handling. setChecked and toggleSelection change the bound model first and
 * then copy its state to the view.
 */
package unnamed

import android.content.Context
import android.view.View
import org.valrito.android.widget.CheckedTextViewEx
import org.valrito.noorhadith.R

open class CheckableItemView(context: Context) : ListItemView<SelectableItem<*>>(context) {
    private val checkedTextView: CheckedTextViewEx

    init {
        checkedTextView = findViewById<View>(R.id.txt_text) as CheckedTextViewEx
        checkedTextView.setOnClickListener(this)
    }

    override fun bindItem(item: SelectableItem<*>, position: Int) {
        checkedTextView.text = StringUtils2.toArabicDigits(item.text.toString())
        checkedTextView.isChecked = item.selected
    }

    override fun getLayoutId(): Int = R.layout.simple_checkable_item_view

    /**
     * Needs a bound item; with none, the !! on the next line throws.
     */
    fun setChecked(checked: Boolean) {
        item?.selected = checked
        checkedTextView.isChecked = (item?.selected)!!
    }

    fun toggleSelection() {
        item?.toggleSelected()
        checkedTextView.isChecked = (item?.selected)!!
    }
}
