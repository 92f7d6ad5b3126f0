/*
 * Keeps a SearchView stacked above an AppBarLayout inside a CoordinatorLayout. When the dependency
 * check sees the app bar, it copies the bar's elevation and sets Z one above it. When the bar
 * moves, it pins the search view in place.
 */
package org.valrito.hadith.presentation.contents.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.lapism.searchview.widget.SearchView
import androidx.core.view.ViewCompat

class MySearchViewBehavior : CoordinatorLayout.Behavior<SearchView> {
    constructor() : super() {}
    /**
     * CoordinatorLayout calls this (Context, AttributeSet) constructor when the behavior is named
     * in layout XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun layoutDependsOn(parent: CoordinatorLayout, child: SearchView, dependency: View): Boolean {
        return if (dependency is AppBarLayout) {
            // The copy runs whenever CoordinatorLayout asks about dependencies, so the search view
            // follows the bar's current elevation and always sits one Z unit above it.
            ViewCompat.setElevation(child, ViewCompat.getElevation(dependency))
            ViewCompat.setZ(child, ViewCompat.getZ(dependency) + 1)
            true
        } else super.layoutDependsOn(parent, child, dependency)
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: SearchView, dependency: View): Boolean {
        return if (dependency is AppBarLayout) {
            // Resetting translationY keeps the search view from sliding with the app bar.
            // Returning true reports that the child changed.
            child.translationY = 0f
            true
        } else super.onDependentViewChanged(parent, child, dependency)
    }
}
