/*
 * Runs only on cancel, not on a plain dismiss; with no listener set on the dialog, cancelling
 * reports nothing.
 */
package unnamed

import android.content.DialogInterface
import org.valrito.account.AccountPickerDialog

/**
 * Back press or cancel on the account picker: tells its listener that no account was picked.
 */
class CancelListener(private val dialog: AccountPickerDialog) : DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface) {
        dialog.listener?.OnAccountSelectCanceled()
    }
}
