package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.valrito.commons.toFormattedText
import org.valrito.commons.toTrackedUri
import org.valrito.hadith.domain.models.NoorlibData
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.noorhadith.R

open class NoorlibDataItemView(context: Context) : BaseItemView<NoorlibData>(context) {
    private val titleView by lazy { findViewById<TextView>(R.id.txt_noorlib_title) }
    private val tocView by lazy { findViewById<TextView>(R.id.txt_noorlib_toc) }
    private val textView by lazy { findViewById<TextView>(R.id.txt_noorlib_text) }
    private val containerView by lazy { findViewById<View>(R.id.container) }
    override val layoutId: Int
        get() = R.layout.noorlib_data_item_view

    /**
     * Views start with empty text until an item is bound.
     */
    init {
        tocView.text = ""
        titleView.text = ""
        textView.text = ""
    }

    override fun onBind(item: NoorlibData, position: Int) {
        onItemLoaded(item)
    }

    open fun onItemLoaded(data: NoorlibData?) {
        // Throws on null data; onBind always passes a non-null item.
        titleView.text = data!!.title.toFormattedText()
        tocView.text = data.toc.toFormattedText()
        textView.text = data.text.toFormattedText()
        // The listener is replaced on every bind, so a recycled view opens the url of its current
        // item.
        containerView.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = data.url.toTrackedUri(
                    "hadith_app",
                    "display",
                    "",
                    "hadith_in_books"
                )
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
