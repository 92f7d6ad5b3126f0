/*
 * Maps a dialog button to the pending WebView SSL error: positive lets the load proceed, neutral
 * leaves the handler untouched, and any other button cancels it.
 */
package org.valrito.hadith.presentation.base.activities

import android.webkit.SslErrorHandler
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class SslDialogCallback(private val handler: SslErrorHandler) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        when (which) {
            DialogAction.POSITIVE -> handler.proceed()
            DialogAction.NEUTRAL -> {}
            else -> handler.cancel()
        }
    }
}
