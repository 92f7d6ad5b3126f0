/*
 * Tints a Toolbar with one color. Image buttons directly in it get a MULTIPLY filter at once, and
 * compound drawables of action menu items get it through posted CompoundDrawableTinter runs. Title
 * and subtitle take the color, and the overflow button is tinted later by an OverflowIconTinter
 * once layout has run.
 */
package unnamed

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import org.valrito.noorhadith.R

object ToolbarStyler {
    fun applyToolbarTint(toolbarView: Toolbar, color: Int, activity: Activity) {
        // MULTIPLY scales each drawable channel by the color, so a white icon takes the exact
        // color and darker pixels stay darker.
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val childCount = toolbarView.childCount
        for (i in 0 until childCount) {
            val child = toolbarView.getChildAt(i)

            // Only direct children are checked, plus one level into an ActionMenuView; buttons
            // nested deeper are not reached.
            if (child is ImageButton) {
                val drawable = child.drawable
                drawable.colorFilter = colorFilter
            }

            if (child is ActionMenuView) {
                val actionMenuViewChildCount = child.childCount
                for (j in 0 until actionMenuViewChildCount) {
                    val innerChild = child.getChildAt(j)

                    if (innerChild is ActionMenuItemView) {
                        val drawablesCount = innerChild.compoundDrawables.size
                        for (k in 0 until drawablesCount) {
                            if (innerChild.compoundDrawables[k] != null) {
                                // Set the color filter later by adding it to the view's message queue
                                innerChild.post(CompoundDrawableTinter(innerChild, k, colorFilter))
                            }
                        }
                    }
                }
            }
        }

        // Toolbar title and subtitle colors
        toolbarView.setTitleTextColor(color)
        toolbarView.setSubtitleTextColor(color)

        // Action bar overflow button
        tintOverflowIcon(activity, colorFilter)
    }

    private fun tintOverflowIcon(activity: Activity, colorFilter: PorterDuffColorFilter) {
        val overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description)
        val rootView = activity.window.decorView
        val viewTreeObserver: ViewTreeObserver = (rootView as ViewGroup).viewTreeObserver
        // The listener is added to the decor view's observer, so the search runs after the next
        // layout pass rather than now.
        viewTreeObserver.addOnGlobalLayoutListener(OverflowIconTinter(rootView, overflowDescription, colorFilter))
    }


}
