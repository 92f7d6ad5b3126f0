/*
 * A list row that shows a NoorlibData item's title, table of contents and text, each normalized,
 * and opens the item's url when the row is tapped. Views are found lazily by id in the layout
 * named by getLayoutId. bindItem forwards to onItemLoaded, which subclasses may override.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.valrito.hadith.domain.models.NoorlibData
import org.valrito.commons.addTrackingParams
import org.valrito.commons.normalizeText
import org.valrito.noorhadith.R
import unnamed.ListItemView

open class NoorlibDataItemView(context: Context) : ListItemView<NoorlibData>(context) {
    private val titleView by lazy { findViewById<TextView>(R.id.txt_noorlib_title) }
    private val tocView by lazy { findViewById<TextView>(R.id.txt_noorlib_toc) }
    private val textView by lazy { findViewById<TextView>(R.id.txt_noorlib_text) }
    private val containerView by lazy { findViewById<View>(R.id.container) }
    override fun getLayoutId(): Int = R.layout.noorlib_data_item_view

    /**
     * Blanks the three text views so that a row shows nothing until an item is bound.
     */
    init {
        tocView.text = ""
        titleView.text = ""
        textView.text = ""
    }

    override fun bindItem(item: NoorlibData, position: Int) {
        onItemLoaded(item)
    }

    open fun onItemLoaded(data: NoorlibData?) {
        titleView.text = data!!.title.normalizeText()
        tocView.text = data.toc.normalizeText()
        textView.text = data.text.normalizeText()
        // The listener captures this item, so each rebind replaces it with one for the new data.
        containerView.setOnClickListener {
            // A null url or a missing activity to handle the view intent lands in the catch, which
            // only prints the stack trace.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                // Tracking parameters are appended before the url is parsed, with the third one
                // left empty.
                intent.data = Uri.parse(data.url!!.addTrackingParams(
                    "hadith_app",
                    "display",
                    "",
                    "hadith_in_books"
                ))
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
