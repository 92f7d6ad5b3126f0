/*
 * Wraps another drawable so it fills its bounds like center crop. setBounds scales the inner
 * drawable uniformly until it covers the bounds, centered, and draw clips it to those bounds.
 */
package org.valrito.hadith.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Center crop for image view
 */
internal class CenterCropDrawable(val drawable: Drawable?) : Drawable() {

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.clipRect(bounds)
        drawable?.draw(canvas)
        canvas.restore()
    }

    override fun getOpacity(): Int {
        return drawable!!.getOpacity()
    }

    override fun setAlpha(alpha: Int) {
        drawable!!.setAlpha(alpha)
    }

    /**
     * Forwards to the four-int overload so both entry points recompute the inner bounds.
     */
    override fun setBounds(bounds: Rect) {
        super.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    override fun setColorFilter(cf: ColorFilter?) {
        drawable!!.setColorFilter(cf)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        val original_width = drawable!!.getIntrinsicWidth().toFloat()
        val original_height = drawable.getIntrinsicHeight().toFloat()

        val source_rect = RectF(0f, 0f, original_width, original_height)
        val dest_rect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

        val drawable_to_dest_matrix = Matrix()
        // The matrix maps the destination into the intrinsic rect, fitted inside and centered. Its
        // inverse, applied to the intrinsic rect, gives a rect that covers the destination. For
        // example, intrinsic 200x100 into 0,0,100,100 gives scale 1 and offset 50, so the inner
        // bounds are -50,0,150,100, and 50 px on each side are clipped.
        drawable_to_dest_matrix.setRectToRect(dest_rect, source_rect, Matrix.ScaleToFit.CENTER)

        val dest_to_drawable_matrix = Matrix()
        drawable_to_dest_matrix.invert(dest_to_drawable_matrix)

        dest_to_drawable_matrix.mapRect(source_rect)
        drawable.setBounds(
                Math.round(source_rect.left), Math.round(source_rect.top),
                Math.round(source_rect.right), Math.round(source_rect.bottom))
        super.setBounds(left, top, right, bottom)
    }
}
