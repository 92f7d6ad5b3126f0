/*
 * A ViewPager whose paging by touch can be switched off and which can size its height to its
 * tallest child. Both options are read once from XML attributes in the constructor. swipeEnabled
 * can be changed afterwards, but fitToChildHeight is fixed. When swiping is off, both touch hooks
 * return false, so the pager neither takes gestures from its pages nor consumes them itself.
 */
package org.valrito.hadith.presentation.base.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import org.valrito.noorhadith.R


/**
 * ViewPager with layout features.
 *
 */
class ViewPagerEx(context: Context, attrs: AttributeSet?) : androidx.viewpager.widget.ViewPager(context, attrs) {
    /**
     * The false initializer is replaced in init by the XML value, which defaults to true, so a
     * pager without the attribute can be swiped.
     */
    var swipeEnabled: Boolean = false
        /**
         * Sets paging enabled/disabled
         *
         * @param value `true` for enabled, `false` for disabled
         */
        set
    /**
     * Only onMeasure reads this, and since it has no setter it cannot change after construction.
     */
    private val fitToChildHeight: Boolean

    init {

        val styleable = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerEx)
        // index 0: swipe enabled, index 1: fit to child height
        swipeEnabled = styleable.getBoolean(0, true)
        fitToChildHeight = styleable.getBoolean(1, false)
        // The TypedArray must be recycled once its values are read, so the shared attribute
        // storage can be reused.
        styleable.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var finalHeightMeasureSpec: Int

        if (fitToChildHeight) {

            val childCount = childCount

            var heightMax = 0

            // Only the children currently attached are measured. For example, pages measuring 120,
            // 300 and 80 px give heightMax 300, so the pager is measured at exactly 300 px plus
            // padding.
            for (i in 0 until childCount) {
                val child = getChildAt(i)

                // measure this child with an unbounded height
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

                // keep the maximum height
                val h = child.measuredHeight

                if (h > heightMax)
                    heightMax = h
            }

            // When heightMax is 0, as with no children, the parent's spec is kept rather than
            // forcing a zero height.
            finalHeightMeasureSpec = if (heightMax != 0)
                View.MeasureSpec.makeMeasureSpec(heightMax, View.MeasureSpec.EXACTLY)
            else
            // use the default measure height
                heightMeasureSpec

            // add padding
            finalHeightMeasureSpec += paddingTop + paddingBottom
        } else {

            finalHeightMeasureSpec = heightMeasureSpec
        }

        super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        return if (swipeEnabled) {
            super.onTouchEvent(event)
        } else false

    }

    /**
     * Returning false while disabled lets child views receive the whole gesture. Page changes made
     * through setCurrentItem do not pass through here and are unaffected.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {

        return if (swipeEnabled) {
            super.onInterceptTouchEvent(event)
        } else false

    }
}
