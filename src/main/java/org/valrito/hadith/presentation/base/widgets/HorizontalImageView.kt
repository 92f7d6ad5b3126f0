/*
 * Image view whose measured height follows the drawable's aspect ratio at whatever width the
 * parent gives.
 */
package org.valrito.hadith.presentation.base.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class HorizontalImageView : AppCompatImageView {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Fills the available width and scales the height to keep the drawable's aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable: Drawable? = drawable
        if (drawable != null) {
            try {
                val width = View.MeasureSpec.getSize(widthMeasureSpec)
                // Integer arithmetic that ignores the height spec: width 1080 with a 400x200
                // drawable gives height 540.
                val height = width * drawable.intrinsicHeight / drawable.intrinsicWidth
                setMeasuredDimension(width, height)
                return
            } catch (ignored: Exception) {
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
