/*
 * Shows a source's title in Arabic digits, its author, and a checkbox that mirrors the bound
 * item's selected flag. setChecked and toggle change the item first and then copy its flag to the
 * checkbox, so the two stay equal.
 */
package unnamed

import android.content.Context
import android.widget.CheckBox
import android.widget.TextView

import org.valrito.noorhadith.R

class SourceCheckableItemView(context: Context) : ListItemView<SelectableItem<Source>>(context) {

    private val titleView: TextView = findViewById(R.id.txt_text)
    private val authorView: TextView = findViewById(R.id.txt_author)
    val checkbox: CheckBox = findViewById(R.id.check)

    override fun getLayoutId() = R.layout.source_checkable_item_view

    init {
        // The row registers itself as its own click listener.
        setOnClickListener(this)
    }

    override fun bindItem(item: SelectableItem<Source>, position: Int) {
        titleView.text = item?.text.toString().toArabicDigits()
        authorView.text = item?.value!!.authorTitle
        checkbox.isChecked = item!!.selected
    }

    fun setChecked(checked: Boolean) {
        item?.selected = checked
        checkbox.isChecked = item!!.selected
    }

    fun toggle() {
        item?.toggleSelected()
        checkbox.isChecked = item!!.selected
    }
}
