/*
 * Gives every item in a RecyclerView the same fixed padding on each side, taken from raw pixels or
 * from dimension resources.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration : RecyclerView.ItemDecoration {

    private val left: Int
    private val top: Int
    private val right: Int
    private val bottom: Int

    /**
     * Values are in pixels and are applied exactly as given.
     */
    constructor(left: Int, top: Int, right: Int, bottom: Int) : super() {
        this.left   = left
        this.top    = top
        this.right  = right
        this.bottom = bottom
    }

    // Takes dimension resource ids; an id of 0 means no spacing on that side.
    constructor(context: Context, left: Int, top: Int, right: Int, bottom: Int) : this(
        if (left   != 0) context.resources.getDimensionPixelSize(left)   else 0,
        if (top    != 0) context.resources.getDimensionPixelSize(top)    else 0,
        if (right  != 0) context.resources.getDimensionPixelSize(right)  else 0,
        if (bottom != 0) context.resources.getDimensionPixelSize(bottom) else 0
    )

    /**
     * The offsets are the same for every position. Example: top 8 and bottom 8 leave a 16 px gap
     * between neighbouring items, but only 8 px above the first item and below the last.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.set(left, top, right, bottom)
    }
}
