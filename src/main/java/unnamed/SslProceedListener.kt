/*
 * Resolves a pending WebView SSL error from the dialog choice: the positive button proceeds with
 * the load, the negative cancels it, and any other button leaves the handler untouched.
 */
package unnamed

import android.webkit.SslErrorHandler

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal class SslProceedListener(private val handler: SslErrorHandler) : MaterialDialog.SingleButtonCallback {
    override fun onClick(materialDialog: MaterialDialog, which: DialogAction) {
        when (which) {
            DialogAction.POSITIVE -> handler.proceed()
            DialogAction.NEGATIVE -> handler.cancel()
            else -> {
            }
        }
    }
}
