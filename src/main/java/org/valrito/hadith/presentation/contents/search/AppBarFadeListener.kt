/*
 * Fades the app bar as it scrolls away, in step with the fake frame's height.
 */
package org.valrito.hadith.presentation.contents.search

import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout

internal class AppBarFadeListener(private val fakeFrame: FrameLayout) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // For a frame height of 200, an offset of -50 gives 150/200 = 0.75, and -200 gives 0.
        val alpha = (verticalOffset + fakeFrame.height).toFloat() / fakeFrame.height
        appBarLayout.alpha = Math.min(1f, alpha)
    }
}
