/*
 * An item view that loads its content lazily. It polls every 500 ms through VisibleLoadCallback
 * until it is visible. It tracks progress in State and binds the fetched hadith through
 * bindHadith.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ViewSwitcher
import org.valrito.noorhadith.R
import unnamed.BaseHadithItemView
import unnamed.HadithItem

@SuppressLint("ViewConstructor")
class HadithDynamicItemView(context: Context, isDynamic: Boolean) : BaseHadithItemView(context) {

    var hadith: HadithItem? = null
    lateinit var switcher: ViewSwitcher
    /**
     * The load actions set this to Loading, then Loaded or Failed. VisibleLoadCallback does
     * nothing while it is Loading or Loaded.
     */
    var state = State.Idle
    var runnable: Runnable? = null

    init {
        switcher = findViewById(R.id.tag_switcher)
        // Polls until the view is visible on screen, then loads its content
        runnable = RunnableAdapter(VisibleLoadCallback(this))
        postDelayed(runnable, 500)
    }

    // Only stores the item; binding happens once the content has been loaded
    fun bindHadithAt(hadith: HadithItem, position: Int) {
        this.hadith = hadith
        this.position = position
    }

    override fun getLayoutId(): Int {
        return R.layout.hadith_dynamic_item_view
    }

    enum class State {
        Idle,
        Loading,
        Loaded,
        Failed
    }

    companion object {

        /**
         * Called by HadithLoadResultAction once the fetched hadith arrives; item and position are
         * set before bind runs.
         */
        fun bindHadith(view: HadithDynamicItemView, hadith: HadithItem, position: Int) {
            view.item = hadith
            view.position = position
            view.bind(hadith, position)
        }
    }
}
