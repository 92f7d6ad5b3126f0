/*
 * Shows a count as a round badge beside the text of a TextViewEx. Each change to the count,
 * colours or position rebuilds a BadgeDrawable through updateBadge and sets it as the left or
 * right compound drawable. The drawable sizes itself from its text once and paints an oval with
 * the text centred.
 */
package org.valrito.hadith.presentation.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import org.valrito.android.widget.TextViewEx
import org.valrito.noorhadith.R
import unnamed.Fonts

import unnamed.getColorCompat
import unnamed.toArabicDigits

class BadgeTextView : TextViewEx {

    /**
     * Bounds are a square whose side is the width of the text padded with a digit on each side,
     * plus item_padding_large_small; with the OVAL shape the badge is a circle.
     */
    class BadgeDrawable(private val context: Context, text: String, bgColor: Int, textColor: Int)
        : GradientDrawable() {

        private val paint: Paint
        private val text: String

        init {
            // Characters at or below the space code point are stripped from both ends before
            // measuring and drawing.
            this.text = text.trim { it <= ' ' }
            paint = Paint()
            paint.color = textColor
            paint.textSize = 34f
            paint.isFakeBoldText = true
            shape = DEFAULT_SHAPE
            setColor(bgColor)

            val measureText = buildMeasureText()
            val bounds = Rect();
            paint.getTextBounds(measureText, 0, measureText.length, bounds)
            val size = bounds.width() + context.resources
                    .getDimensionPixelSize(R.dimen.item_padding_large_small)
            setBounds(0, 0, size, size)
        }

        // Text used to measure the badge size: the badge text with a digit on each side
        private fun buildMeasureText(): String = "0" + text + "0"

        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            val bounds = bounds;
            val saveCount = canvas.save()
            val width = bounds.width()
            val height = bounds.height()

            val textRect = Rect()
            paint.getTextBounds(text, 0, text.length, textRect)
            paint.typeface = Fonts.getPrimaryFont().loadTypeface(context)
            val textCenterX = textRect.width() / 2f
            // ascent is negative, so this is the distance from the baseline to the glyphs' middle;
            // e.g. ascent -30 and descent 8 give -11, which puts the baseline 11px below the
            // centre.
            val textCenterY = (paint.descent() + paint.ascent()) / 2f
            val offset = 3f
            canvas.drawText(text, width / 2f - textCenterX - offset, height / 2f - textCenterY, paint)
            canvas.restoreToCount(saveCount)
        }
    }

    private var badgePosition: Int = 0
    var badgeCount: Int = 0
        set(value) {
            field = value
            updateBadge()
        }

    private var badgeBgColor: Int = 0
    private var badgeTextColor: Int = 0

    private var defaultBgColor: Int = 0
    private var defaultTextColor: Int = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        defaultBgColor = getColorCompat(R.color.grey_400)
        defaultTextColor = getColorCompat(R.color.grey_600)

        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.BadgeTextView).run {
                // Reads the BadgeTextView styleable by index: 1 count, 2 position, 0 background
                // colour, 3 text colour, with grey defaults for the colours.
                badgeCount = getInteger(1, 0)
                badgePosition = getInteger(2, 0)
                badgeBgColor = getColor(0, defaultBgColor)
                badgeTextColor = getColor(3, defaultTextColor)
                recycle()
            }
        }
        // Assigning badgeCount above already runs updateBadge before the colours and position are
        // read, so this call rebuilds the badge with every attribute applied; it also runs when
        // attrs is null.
        updateBadge()
    }

    private fun updateBadge() {

        val text: String = badgeCount.toString().toArabicDigits()!!
        val badgeDrawable = BadgeDrawable(context, text, badgeBgColor, badgeTextColor)

        // A count of zero or less clears all four compound drawables, including any set elsewhere.
        // Only POSITION_LEFT (0) places the badge left; any other value places it right.
        if (badgeCount > 0) {
            if (badgePosition == POSITION_LEFT) {
                setCompoundDrawables(badgeDrawable, null, null, null)
            } else {
                setCompoundDrawables(null, null, badgeDrawable, null)
            }
        } else {
            setCompoundDrawables(null, null, null, null)
        }
        // Raw pixels, not scaled by density.
        compoundDrawablePadding = 16
    }

    fun setBadgeBgColor(color: Int) {
        badgeBgColor = color
        updateBadge()
    }

    fun setBadgeTextColor(color: Int) {
        badgeTextColor = color
        updateBadge()
    }

    fun setBadgePosition(position: Int) {
        badgePosition = position
        updateBadge()
    }

    companion object {
        private val POSITION_LEFT = 0
        private const val DEFAULT_SHAPE = GradientDrawable.OVAL
    }
}
