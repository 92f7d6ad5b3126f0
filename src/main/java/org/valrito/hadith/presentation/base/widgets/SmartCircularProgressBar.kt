/*
 * Circular progress bar that keeps its styling attributes so it can rebuild its indeterminate
 * drawable with new colours. The init block resolves colour, stroke width, speeds and sweep angles
 * from the layout, the theme style or library defaults. setColors later passes them to a
 * CircularProgressDrawable builder and installs the result.
 */
package org.valrito.hadith.presentation.base.widgets

import android.content.Context
import android.util.AttributeSet
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import org.valrito.noorhadith.R
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable


class SmartCircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet,
                                                         defStyleAttr: Int = R.attr.cpbStyle) : CircularProgressBar(context, attrs, defStyleAttr) {

    /**
     * These fields are read only by setColors, so changing them takes effect only on the next
     * setColors call.
     */
    internal var color: Int = 0
    internal var strokeWidth: Float = 0.toFloat()
    internal var sweepSpeed: Float = 0.toFloat()
    internal var rotationSpeed: Float = 0.toFloat()
    internal var minSweepAngle: Int = 0
    internal var maxSweepAngle: Int = 0

    init {
        val res = context.resources
        // Falls back to the theme's cpbStyle when the layout sets no style. Indices are read by
        // attribute name, as the library's styleable order differs from the written one.
        val tArray = context.obtainStyledAttributes(attrs,
                R.styleable.CircularProgressBar, defStyleAttr, 0)
        color = tArray.getColor(R.styleable.CircularProgressBar_cpb_color, res.getColor(R.color.cpb_default_color))
        strokeWidth = tArray.getDimension(R.styleable.CircularProgressBar_cpb_stroke_width,
                res.getDimension(R.dimen.cpb_default_stroke_width))
        sweepSpeed = tArray.getFloat(R.styleable.CircularProgressBar_cpb_sweep_speed,
                res.getString(R.string.cpb_default_sweep_speed).toFloat())
        rotationSpeed = tArray.getFloat(R.styleable.CircularProgressBar_cpb_rotation_speed,
                res.getString(R.string.cpb_default_rotation_speed).toFloat())
        minSweepAngle = tArray.getInteger(R.styleable.CircularProgressBar_cpb_min_sweep_angle,
                res.getInteger(R.integer.cpb_default_min_sweep_angle))
        maxSweepAngle = tArray.getInteger(R.styleable.CircularProgressBar_cpb_max_sweep_angle,
                res.getInteger(R.integer.cpb_default_max_sweep_angle))
    }

    fun setColors(colors: IntArray?) {
        val drawable = CircularProgressDrawable.Builder(context)
                .sweepSpeed(sweepSpeed)
                .rotationSpeed(rotationSpeed)
                .strokeWidth(strokeWidth)
                .minSweepAngle(minSweepAngle)
                .maxSweepAngle(maxSweepAngle)
        // A non-empty array is handed to the builder as is; null or empty falls back to the single
        // colour read at construction.
        if (colors != null && colors.isNotEmpty())
            drawable.colors(colors)
        else
            drawable.color(color)
        indeterminateDrawable = drawable.build()
    }
}
