/*
 * Keeps a view group placed directly below the AppBarLayout in a CoordinatorLayout, moving it
 * whenever the app bar moves or changes size.
 */
package org.valrito.hadith.presentation.contents.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import org.valrito.noorhadith.R

class SearchResultTabBehavior : CoordinatorLayout.Behavior<ViewGroup> {
    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun layoutDependsOn(parent: CoordinatorLayout,
                                 child: ViewGroup,
                                 dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout,
                                        child: ViewGroup,
                                        dependency: View): Boolean {
        var result = false
        if (dependency is AppBarLayout) {
            // The child's translationY follows the app bar's bottom edge, plus 16 pixels on
            // tablets. For example, a bottom of 168 gives 168, or 184 on a tablet. Returning true
            // tells the CoordinatorLayout that the child moved.
            val pos = dependency.bottom * 1.0f
            child.translationY = if (dependency.context.resources
                            .getBoolean(R.bool.isTablet)) pos + 16 else pos
            result = true
        }

        return result
    }
}
