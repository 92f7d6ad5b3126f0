package org.valrito.hadith.presentation.contents.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.lapism.searchview.widget.SearchView
import unnamed.hv

class MySearchViewBehavior : CoordinatorLayout.Behavior<SearchView> {
    constructor() : super() {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun a(parent: CoordinatorLayout, child: SearchView, dependency: View): Boolean {
        // Only AppBarLayout dependencies are handled here. Any other view falls through to the
        // base behavior.
        return if (dependency is AppBarLayout) {
            hv.k(child, hv.s(dependency))
            hv.m(child, hv.F(dependency) + 1)
            true
        } else super.a(parent, child, dependency)
    }

    override fun b(parent: CoordinatorLayout, child: SearchView, dependency: View): Boolean {
        return if (dependency is AppBarLayout) {
            // The search view's vertical translation is reset to zero whenever the dependency is
            // an AppBarLayout.
            child.translationY = 0f
            true
        } else super.b(parent, child, dependency)
    }
}
