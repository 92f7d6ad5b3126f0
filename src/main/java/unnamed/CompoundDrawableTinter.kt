/*
 * Runnable that ToolbarStyler posts to a menu item view; when run it applies the filter to the
 * compound drawable at the given index.
 */
package unnamed

import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.appcompat.view.menu.ActionMenuItemView

internal class CompoundDrawableTinter(private val view: View, private val index: Int, private val filter: PorterDuffColorFilter) : Runnable {
    override fun run() {
        val drawable = (view as ActionMenuItemView).compoundDrawables[index]
        drawable.colorFilter = filter
    }

}
