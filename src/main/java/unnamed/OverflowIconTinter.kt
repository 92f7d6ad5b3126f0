/*
 * Global-layout listener that ToolbarStyler registers on the window's root view; it finds the
 * overflow button by its content description and tints it.
 */
package unnamed

import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView

class OverflowIconTinter(private val group: ViewGroup, private val text: String, private val filter: PorterDuffColorFilter) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        try {
            // Retrieve the icon using its content description
            val list = ArrayList<View>()
            group.findViewsWithText(list, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            // Returning here skips the removal below, so the search repeats on each layout pass
            // until the button appears. Once it is found, or an exception is caught, the listener
            // removes itself.
            if (list.isEmpty()) {
                return
            }
            val view = list[0]
            (view as AppCompatImageView).setColorFilter(filter)
        } catch (th: Exception) {
        }
        if (Build.VERSION.SDK_INT < 16) {
            group.viewTreeObserver.removeGlobalOnLayoutListener(this)
        } else {
            group.getViewTreeObserver().removeOnGlobalLayoutListener(this)
        }
    }
}
