/*
 * RecyclerView decoration that reserves space after each child and paints the theme's list divider
 * there: below rows in vertical mode, right of columns in horizontal mode. The drawable is read
 * once from android.R.attr.listDivider at construction. If the theme lacks it, offsets are zero
 * and nothing is drawn. getItemOffsets and onDraw share the orientation and the drawable, so the
 * painted divider fills exactly the space that was reserved.
 */
package org.valrito.hadith.presentation.base.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemDivider(context: Context, orientation: Int) : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = null

    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }

    /**
     * Reused for every child on every draw, so no Rect is allocated during drawing.
     */
    private val tempRect = Rect()

    private val orientation: Int

    init {
        val a = context.obtainStyledAttributes(ATTRS)
        divider = a.getDrawable(0)
        if (divider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()")
        }
        // The TypedArray must be recycled once the drawable has been read from it.
        a.recycle()
        // Only HORIZONTAL and VERTICAL are accepted; any other value throws
        // IllegalArgumentException.
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL")
        }
        this.orientation = orientation
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (orientation == RecyclerView.VERTICAL) {
            // With a divider 2 px high, each row gets 2 px of extra space at its bottom, and
            // onDraw fills that space.
            outRect.set(0, 0, 0, divider!!.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider!!.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
        if (parent.layoutManager == null || divider == null) {
            return
        }
        if (orientation == RecyclerView.VERTICAL) {
            // save and restore bracket the clip, so it does not affect other drawing on the
            // canvas.
            c.save()
            val left: Int
            val right: Int

            // When clipping to padding, dividers span only the area inside the padding and the
            // canvas is clipped so they cannot bleed into it; otherwise they span the full width.
            if (parent.clipToPadding) {
                left = parent.paddingLeft
                right = parent.width - parent.paddingRight
                c.clipRect(left, parent.paddingTop, right,
                        parent.height - parent.paddingBottom)
            } else {
                left = 0
                right = parent.width
            }
            // No divider is drawn below the last child.
            val childCount = parent.childCount - 1
            // With 5 children, i runs from 0 to 3.
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                parent.getDecoratedBoundsWithMargins(child, tempRect)
                // Adding translationY makes a divider follow its row while the row is animating.
                val bottom = tempRect.bottom + Math.round(child.translationY)
                // The divider takes the last intrinsicHeight pixels of the decorated bounds, which
                // is the space getItemOffsets reserved.
                val top = bottom - divider!!.intrinsicHeight
                divider!!.setBounds(left, top, right, bottom)
                divider!!.draw(c)
            }
            c.restore()
        } else {
            c.save()
            val top: Int
            val bottom: Int
            // The same padding rule as the vertical branch, applied to the top and bottom edges.
            if (parent.clipToPadding) {
                top = parent.paddingTop
                bottom = parent.height - parent.paddingBottom
                c.clipRect(parent.paddingLeft, top,
                        parent.width - parent.paddingRight, bottom)
            } else {
                top = 0
                bottom = parent.height
            }
            // Unlike the vertical branch, every child is counted, so with 5 children 5 dividers
            // are drawn, including one after the last column.
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                parent.layoutManager!!.getDecoratedBoundsWithMargins(child, tempRect)
                // translationX keeps the divider aligned with a column that is moving.
                val right = tempRect.right + Math.round(child.translationX)
                val left = right - divider!!.intrinsicWidth
                divider!!.setBounds(left, top, right, bottom)
                divider!!.draw(c)
            }
            c.restore()
        }
    }
}
