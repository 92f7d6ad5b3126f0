/*
 * Animates a TextView's font size across a scene change. Both capture callbacks store the view's
 * current text size in pixels under one key. createAnimator reads that pair back, puts the view at
 * the start size and returns an ObjectAnimator that drives the size to the end value through the
 * private TextSizeProperty.
 */
package org.valrito.hadith.presentation.base.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Property
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionValues

/**
 * Animates the text size of a [TextView] between the captured start and end values.
 */
class TextSizeTransition : Transition {

    /**
     * Used when the transition is inflated from XML; the no-argument constructor is for code.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    constructor() : super()

    private val propertyName = "propname_text_size"
    private val transitionPropertyNames = arrayOf(propertyName)
    private val textSizeProperty = TextSizeProperty(Float::class.java, "textSize")

    /**
     * Lists the single key this transition captures, so the framework compares start and end
     * values by it.
     */
    override fun getTransitionProperties(): Array<String>? {
        return transitionPropertyNames
    }
    override fun captureStartValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    private fun captureValues(transitionValues: TransitionValues) {
        val view = transitionValues.view ?: return
        if (view is TextView) {
            // TextView.textSize is in pixels, which is why every setter here passes
            // COMPLEX_UNIT_PX; views that are not TextViews get no entry.
            transitionValues.values[propertyName] = view.textSize
        }
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?,
                                endValues: TransitionValues?): Animator? {
        if (startValues == null || endValues == null) {
            return null
        }
        // Both captures must come from a TextView, or the key is missing and this cast fails.
        val start = startValues.values[propertyName] as Float
        val end = endValues.values[propertyName] as Float
        if (start == end) {
            return null
        }
        val textView = endValues.view as TextView
        // After the scene change the view already shows the end size, so it is reset to the start
        // size first; e.g. going from 42px to 56px, the animation begins visibly at 42px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, start)
        return ObjectAnimator.ofFloat(textView, textSizeProperty, start, end)
    }

    private class TextSizeProperty(type: Class<Float>, name: String) : Property<TextView, Float>(type, name) {
        override fun get(textView: TextView): Float? {
            return getTextSize(textView)
        }

        override fun set(textView: TextView, value: Float?) {
            setTextSize(textView, value)
        }

        fun getTextSize(textView: TextView): Float? {
            return textView.textSize
        }

        fun setTextSize(textView: TextView, textSize: Float?) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize!!)
        }
    }
}
