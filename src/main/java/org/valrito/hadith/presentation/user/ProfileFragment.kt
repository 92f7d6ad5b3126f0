/*
 * Shows the signed-in account's profile and handles logout. onCreateView inflates the layout,
 * binds the lateinit views and wires the underlined logout label to this fragment's click handler.
 * onActivityCreated then fills those views from INoorAccount's current account and user data, so
 * it relies on onCreateView having run first. Confirming logout removes the current account from
 * the stored account list, clears the current-account key, resets the manager and finishes the
 * hosting activity.
 */
package org.valrito.hadith.presentation.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Calendar
import org.valrito.account.INoorAccount
import org.valrito.account.INoorService
import org.valrito.commons.hide
import org.valrito.commons.toDisplayText
import org.valrito.hadith.presentation.base.widgets.NoorDialog
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.hadith.util.CalendarTool
import org.valrito.hadith.util.text.CustomSpannableString
import org.valrito.hadith.util.text.CustomSpannableStringConstructor
import org.valrito.noorhadith.R

class ProfileFragment : Fragment(), View.OnClickListener {

    /**
     * Bound in onCreateView; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var txtUserName: TextView
    lateinit var txtFirstName: TextView
    lateinit var txtLastName: TextView
    lateinit var txtEmail: TextView
    lateinit var txtMobile: TextView
    lateinit var txtLastLogin: TextView
    lateinit var txtLogout: TextView
    lateinit var lastLoginContainer: LinearLayout

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val accountManager = INoorAccount.get()
        val account = accountManager.currentAccount
        val userData = accountManager.getUserData(account)

        // With no current account the user name is shown as an empty string, while the other
        // fields still come from getUserData(null).
        txtUserName.text = account?.name ?: ""
        txtFirstName.text = userData.givenName
        txtLastName.text = userData.familyName
        txtEmail.text = userData.email
        // A null phone number leaves txtMobile with whatever text the layout gives it.
        userData.phoneNumber?.let { txtMobile.text = it.toDisplayText() }

        val today = Calendar.getInstance()
        // Without updatedAt the whole last-login row is hidden, so the current time held by today
        // is never shown.
        if (userData.updatedAt != null) {
            today.time = userData.updatedAt

            val year = today[Calendar.YEAR]
            // Calendar.MONTH is zero-based, so March gives 2 and becomes 3 before the year, month
            // and day go to CalendarTool.
            val month = today[Calendar.MONTH] + 1
            val day = today[Calendar.DAY_OF_MONTH]

            val calendar = CalendarTool()
            calendar.setDate(year, month, day)
            val jalaliDate = calendar.formatted()

            txtLastLogin.text = jalaliDate.toDisplayText()
        } else
            lastLoginContainer.hide()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent; the fragment manager attaches the returned root to the
        // container.
        val root = View.inflate(context, R.layout.fragment_profile, null)

        txtUserName = root.findViewById(R.id.txt_username)
        txtFirstName = root.findViewById(R.id.txt_first_name)
        txtLastName = root.findViewById(R.id.txt_last_name)
        txtEmail = root.findViewById(R.id.txt_email)
        txtMobile = root.findViewById(R.id.txt_mobile)
        txtLastLogin = root.findViewById(R.id.txt_last_login)
        txtLogout = root.findViewById(R.id.txt_logout)
        // The row container is kept so onActivityCreated can hide label and value together.
        lastLoginContainer = root.findViewById(R.id.txt_last_login_row)

        // text and underlined must be set before CustomSpannableString(this) reads the
        // constructor; context!! throws if the fragment is detached.
        with(CustomSpannableStringConstructor(context!!)) {
            text = context.resources.getString(R.string.logout)
            underlined = true
            txtLogout.text = CustomSpannableString(this)
        }

        // This fragment is the listener; onClick tells views apart by id.
        txtLogout.setOnClickListener(this)

        return root
    }

    override fun onClick(view: View) {
        if (view.id == R.id.txt_logout) {
            // Only the positive button proceeds; any other action just closes the dialog.
            NoorDialog.showConfirmDialog(context!!, R.string.logout_warning, object : MaterialDialog.SingleButtonCallback {
                override fun onClick(materialDialog: MaterialDialog, which: DialogAction) {
                    if (which == DialogAction.POSITIVE) {
                        // The event is logged before the account check, so it is recorded even
                        // when no account is removed.
                        AnalyticsUtils.analytics.logEvent("logout", Bundle())
                        val accountManager = INoorAccount.get()
                        val account = INoorAccount.get().currentAccount
                        // The account leaves the in-memory list first, so the JSON written under
                        // "accounts" is the remaining list. Both edits use commit(), which writes
                        // synchronously before reset() runs.
                        if (account != null && accountManager.accounts.contains(account)) {
                            accountManager.accounts.remove(account)
                            accountManager.preferences.edit()
                                .putString("accounts", INoorService.gson.toJson(accountManager.accounts))
                                .commit()
                            accountManager.preferences.edit()
                                .remove("currentAccount")
                                .commit()
                            accountManager.reset()
                        }
                        // The activity finishes whether or not an account was removed.
                        activity?.finish()
                    }
                }
            })
        }
    }
}
