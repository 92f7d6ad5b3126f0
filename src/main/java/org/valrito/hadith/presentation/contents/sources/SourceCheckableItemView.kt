/*
 * A row view for a checkable source. It binds a CheckableItem whose value is a Source and shows
 * the item's formatted text, the source's author and the item's checked flag. The checkbox is kept
 * in step with that flag.
 */
package org.valrito.hadith.presentation.contents.sources

import android.content.Context
import android.widget.CheckBox
import android.widget.TextView
import org.valrito.commons.CommonsText
import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.base.recyclerview.CheckableItem
import org.valrito.noorhadith.R

class SourceCheckableItemView(context: Context) : BaseItemView<Any?>(context) {
    val titleView: TextView = findViewById<TextView>(R.id.txt_text)
    val authorView: TextView = findViewById<TextView>(R.id.txt_author)
    val checkbox: CheckBox = findViewById<CheckBox>(R.id.check)

    init {
        // Registers the view itself as its own click listener.
        setOnClickListener(this)
    }

    override fun onBind(t: Any?, position: Int) {
        val item = t as CheckableItem<*>?
        titleView.text = CommonsText.formatText(item?.text.toString())
        // Requires a bound item whose value is a Source; a null value throws.
        authorView.text = (item?.value as Source?)!!.authorTitle
        checkbox.isChecked = item!!.checked
    }

    fun toggleChecked() {
        val checkableItem = item as CheckableItem<*>?
        if (checkableItem != null) {
            checkableItem.checked = !checkableItem.checked
        }
        // The checkbox is set from the item rather than toggled itself, so it always ends up
        // matching the model; an unbound view throws here.
        checkbox.isChecked = (item as CheckableItem<*>?)?.checked!!
    }

    fun setChecked(checked: Boolean) {
        val checkableItem = item as CheckableItem<*>?
        if (checkableItem != null) {
            checkableItem.checked = checked
        }
        checkbox.isChecked = (item as CheckableItem<*>?)?.checked!!
    }

    override val layoutId: Int
        get() = R.layout.source_checkable_item_view
}
