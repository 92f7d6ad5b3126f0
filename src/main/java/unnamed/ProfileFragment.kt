/*
 * Shows the current account's username, given and family names, email, mobile number and a
 * last-update date. It also offers an underlined logout label that asks for confirmation before
 * removing the account. Views are looked up in onCreateView and filled in onActivityCreated, which
 * relies on those lateinit fields already being set. The click handler opens a message dialog, and
 * logout runs only when the positive button is chosen.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import java.util.Calendar
import org.valrito.account.INoorAccount
import org.valrito.noorhadith.R

class ProfileFragment : Fragment(), View.OnClickListener {

    private lateinit var txtUserName: TextView
    private lateinit var txtFirstName: TextView
    private lateinit var txtLastName: TextView
    private lateinit var txtEmail: TextView
    private lateinit var txtMobile: TextView
    private lateinit var txtLastLogin: TextView
    private lateinit var txtLogout: TextView
    private lateinit var lastLoginContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = View.inflate(context, R.layout.fragment_profile, null)

        txtUserName = view.findViewById(R.id.txt_username)
        txtFirstName = view.findViewById(R.id.txt_first_name)
        txtLastName = view.findViewById(R.id.txt_last_name)
        txtEmail = view.findViewById(R.id.txt_email)
        txtMobile = view.findViewById(R.id.txt_mobile)
        txtLastLogin = view.findViewById(R.id.txt_last_login)
        txtLogout = view.findViewById(R.id.txt_logout)
        lastLoginContainer = view.findViewById(R.id.txt_last_login_row)
        // The label text comes from the logout string resource with underline styling applied.
        // context!! throws if the fragment is not attached at this point.
        txtLogout.text = SpanBuilder(context!!)
            .setTextResource(R.string.logout)
            .withUnderline(true)
            .build()
        txtLogout.setOnClickListener(this)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        val userData = INoorAccount.getInstance().currentUserInfo
        val accountName = INoorAccount.getInstance().currentAccountName
        txtUserName.text = accountName
        txtFirstName.text = userData.givenName
        txtLastName.text = userData.familyName
        txtEmail.text = userData.email
        // With no stored phone number, the mobile field keeps whatever text the layout gave it.
        // Otherwise, the number is passed through toArabicDigits before it is shown.
        if (userData.phoneNumber != null) {
            val mobile = StringUtils2.toArabicDigits(userData.phoneNumber)
            txtMobile.text = mobile
        }
        val calendar = Calendar.getInstance()
        if (userData.updatedAt != null) {
            calendar.time = userData.updatedAt
            // Calendar.MONTH counts from zero, so one is added before formatting. A March date
            // gives 2 from the calendar and 3 to the formatter.
            val s = DateUtils.DateFormatter.format(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH))
            txtLastLogin.text = StringUtils2.toArabicDigits(s)
        } else {
            // When updatedAt is null, hide() is called on the whole row container rather than only
            // on the value text.
            lastLoginContainer.hide()
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.txt_logout) {
            DialogFactory.showMessage(
                context!!, R.string.logout_warning
            ) { materialDialog, which ->
                if (which == DialogAction.POSITIVE) {
                    logout()
                }
            }
        }
    }

    private fun logout() {
        AnalyticsLogger.logLogOut()
        // The current account is removed before the host activity finishes. The safe call skips
        // finishing if the fragment no longer has an activity.
        INoorAccount.getInstance().removeAccount(INoorAccount.getInstance().currentAccount)
        activity?.finish()
    }

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }
}
