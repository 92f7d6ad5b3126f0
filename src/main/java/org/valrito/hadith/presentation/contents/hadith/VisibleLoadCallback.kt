/*
 * Polling step for HadithDynamicItemView. While the view is detached or not on screen, it reposts
 * itself after 500 ms. Once visible, it marks the view Loading, shows the first switcher child and
 * starts HadithLoadAction in the background.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.graphics.Rect
import androidx.core.view.ViewCompat
import org.jetbrains.anko.doAsync

class VisibleLoadCallback(private val view: HadithDynamicItemView): kotlin.Function0<Unit> {

    override fun invoke() {
        if (view.state == HadithDynamicItemView.State.Loaded || view.state == HadithDynamicItemView.State.Loading) return
        if (!ViewCompat.isAttachedToWindow(view) || !view.getLocalVisibleRect(Rect(0, 0, view.width, view.height))) {
            view.postDelayed(view.runnable, 500)
        } else {
            view.state = HadithDynamicItemView.State.Loading
            view.switcher.displayedChild = 0
            view.doAsync(task = HadithLoadAction(view))
        }
    }
}
