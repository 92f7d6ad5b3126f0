/*
 * Lets a ViewPager wrap its content height, which ViewPager does not do by default. onMeasure
 * first measures normally, then measures each child with an unspecified height to get its natural
 * size. It then takes the tallest result, clamped by the parent's height spec, and sets that as
 * the pager's height plus vertical padding.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class HadithItemViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    init {

        // All three callbacks are empty.
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    // Sizes the pager's height to its tallest child.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var maxChildHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if (child != null) {

                // An unspecified height lets each child report its full natural height instead of
                // the pager's.
                child.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

                val h = measureChild(heightMeasureSpec, child)
                maxChildHeight = Math.max(maxChildHeight, h)
            }

            // Width stays as the first measurement; only the height is replaced.
            setMeasuredDimension(measuredWidth, paddingTop + maxChildHeight + paddingBottom)
        }
    }

    /**
     * Resolves a height the way a spec demands: EXACTLY returns the spec size; AT_MOST caps the
     * child's height, so a 620 px child under AT_MOST 500 gives 500; UNSPECIFIED returns the child
     * height, or 0 for a null view.
     */
    private fun measureChild(measureSpec: Int, view: View?): Int {
        var result = 0
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            result = view?.measuredHeight ?: 0
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize)
            }
        }
        return result
    }

}
