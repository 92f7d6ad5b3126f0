/*
 * Dismisses the picker before starting the add; the dialog's owner activity, still set after the
 * dismiss, is the activity the new sign-in starts from.
 */
package unnamed

import android.view.View
import org.valrito.account.AccountPickerDialog
import org.valrito.account.INoorAccount

/**
 * The account picker's sign-up button: closes the picker and starts adding a new account.
 */
class SignUpListener(private val dialog: AccountPickerDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        INoorAccount.getInstance().addAccount(dialog.ownerActivity, null)
    }
}
