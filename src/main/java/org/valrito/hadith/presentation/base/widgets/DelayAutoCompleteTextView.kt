/*
 * Debounces auto-complete filtering. Each keystroke replaces the pending filter request, so only
 * text left unchanged for autoCompleteDelay milliseconds reaches the framework's filtering. An
 * optional progress bar is shown meanwhile and hidden when filtering completes.
 */
package org.valrito.hadith.presentation.base.widgets

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import unnamed.hide
import unnamed.show

/**
 * Auto-complete text view that delays filtering until input pauses for the configured delay.
 */
class DelayAutoCompleteTextView : AppCompatAutoCompleteTextView {

    private val filterHandler: Handler
    private var loadingIndicator: ProgressBar? = null

    private var autoCompleteDelay = DEFAULT_AUTO_COMPLETE_DELAY

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The Handler binds to the looper of the thread that constructs the view. Its message
        // calls the superclass filtering directly, bypassing this class's override;
        // obtainMessage(what, obj) leaves arg1 at 0, so keyCode arrives as 0.
        filterHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super@DelayAutoCompleteTextView.performFiltering(msg.obj as CharSequence, msg.arg1)
            }
        }
    }

    fun setLoadingIndicator(progressBar: ProgressBar) {
        loadingIndicator = progressBar
    }

    fun setAutoCompleteDelay(delay: Int) {
        autoCompleteDelay = delay
    }

    override fun performFiltering(text: CharSequence, keyCode: Int) {
        loadingIndicator?.show()
        // Dropping the queued message is the debounce: typing a, ab, abc within 250 ms filters
        // only abc, 250 ms after the last key.
        filterHandler.removeMessages(MSG_FILTER)
        filterHandler.sendMessageDelayed(filterHandler.obtainMessage(MSG_FILTER, text), autoCompleteDelay.toLong())
    }

    override fun onFilterComplete(count: Int) {
        loadingIndicator?.hide()
        super.onFilterComplete(count)
    }

    companion object {
        private var MSG_FILTER = 100
        private var DEFAULT_AUTO_COMPLETE_DELAY = 250
    }
}
