/*
 * Gives every RecyclerView item the same four-sided spacing, read once from dimension resources at
 * construction. A resource id of 0 means no spacing on that side, so callers can pad only some of
 * the sides.
 */
package org.valrito.hadith.presentation.base.recyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class ItemOffsetDecoration(context: Context,
                           @DimenRes leftItemOffsetId: Int,
                           @DimenRes topItemOffsetId: Int,
                           @DimenRes rightItemOffsetId: Int,
                           @DimenRes bottomItemOffsetId: Int) : RecyclerView.ItemDecoration() {

    /**
     * getDimensionPixelSize converts the dimension to whole pixels and gives at least 1 px for a
     * non-zero size.
     */
    private val offsetLeft: Int =
            if (leftItemOffsetId != 0)
                context.resources.getDimensionPixelSize(leftItemOffsetId)
            else
                0

    private val offsetTop: Int =
            if (topItemOffsetId != 0)
                context.resources.getDimensionPixelSize(topItemOffsetId)
            else
                0

    private val offsetRight: Int =
            if (rightItemOffsetId != 0)
                context.resources.getDimensionPixelSize(rightItemOffsetId)
            else
                0

    private val offsetBottom: Int =
            if (bottomItemOffsetId != 0)
                context.resources.getDimensionPixelSize(bottomItemOffsetId)
            else
                0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as RecyclerView.LayoutParams
        params.viewLayoutPosition
        outRect.set(0, 0, 0, 0)
        // Offsets do not depend on position, so the gap between neighbouring items is the bottom
        // of one plus the top of the next. For example, a top and bottom of 4 px each give an 8 px
        // gap.
        outRect.set(offsetLeft, offsetTop, offsetRight, offsetBottom)
    }
}
