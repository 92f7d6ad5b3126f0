package org.valrito.hadith.presentation.base.widgets

/**
 * The lists' loading/failure frame is the shared LoadingMaster.
 */
typealias SmartLoadingView = org.valrito.android.widget.LoadingMaster
