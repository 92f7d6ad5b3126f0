/*
 * Example: input 0.5 gives t = -0.5, t^5 = -0.03125 and output 0.96875; 0 maps to 0 and 1 maps to
 * 1.
 */
package unnamed

import android.view.animation.Interpolator

/**
 * Fast start, long smooth stop: 1 + (t - 1)^5.
 */
class SmoothInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val t = input - 1f
        return t * t * t * t * t + 1f
    }
}
