/*
 * Shows a dialog that asks for a volume and an optional page, and passes them to a listener.
 * onCreateDialog inflates the layout into rootView, and onClick later reads both text fields from
 * that view. onResume places the window at the top left, just below the action bar, and applies
 * the default font. A click with a volume filled in logs an analytics event, calls gotoListener,
 * hides the keyboard and dismisses the dialog.
 */
package org.valrito.hadith.presentation.contents.search

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.mikepenz.materialize.util.UIUtils
import org.valrito.android.text.Fonts
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.noorhadith.R
import unnamed.TypefaceUtils
import unnamed.hideSoftKeyboard

class GotoPageDialog : DialogFragment(), View.OnClickListener {

    /**
     * This is assigned in onCreateDialog, so onClick works only after the dialog has been created.
     */
    lateinit var rootView: View

    /**
     * If this is null, a click still logs the event and closes the dialog, but nothing navigates.
     */
    var gotoListener: GotoListener? = null

    override fun onResume() {
        super.onResume()
        try {
            // Any failure in this block is swallowed, which leaves the default placement and font.
            val params = dialog!!.window!!.attributes
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.TOP or Gravity.LEFT
            params.x = 0
            // The y offset equals the action bar height, so the dialog's top edge sits just under
            // the bar.
            params.y = UIUtils.getActionBarHeight(context)
            dialog!!.window!!.attributes = params
            TypefaceUtils.applyToViewTree(
                dialog!!.window!!.decorView,
                Fonts.defaultFont.getTypeface(context)
            )
        } catch (ignored: Exception) {
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!, R.style.SettingDialog)
        val inflater = activity!!.layoutInflater
        rootView = inflater.inflate(R.layout.goto_page_dialog, null)
        val btnGotoPage = rootView.findViewById<View>(R.id.btn_goto) as Button
        btnGotoPage.setOnClickListener(this)
        builder.setView(rootView)
        val dialog = builder.create()
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }

    override fun onClick(view: View) {
        val txtEditVol = rootView.findViewById<EditText>(R.id.txt_edit_vol)
        val txtEditPage = rootView.findViewById<EditText>(R.id.txt_edit_page)
        var pageNumber: Int
        // If the volume field is empty, the click does nothing and the dialog stays open. For
        // example, volume "3" with an empty page field calls onGotoPage(3, null).
        if (txtEditVol.text.isNotEmpty()) {
            pageNumber = txtEditVol.text.toString().trim().toInt()
            var pageCount: Int? = null
            if (txtEditPage.text.isNotEmpty()) {
                pageCount = txtEditPage.text.toString().trim().toInt()
            }
            run {
                val bundle = Bundle()
                bundle.putInt("Vol", pageNumber)
                // The "Page" key is added only when a page was entered.
                pageCount?.let { bundle.putInt("Page", it) }
                AnalyticsUtils.analytics.logEvent("Goto_Page", bundle)
            }
            gotoListener?.onGotoPage(pageNumber, pageCount)
            txtEditVol.hideSoftKeyboard()
            dismiss()
        }
    }

    interface GotoListener {
        fun onGotoPage(pageNumber: Int, pageCount: Int?)
    }
}
