/*
 * Builds, shows and returns right-to-left Material dialogs that follow the app's configured light
 * or dark theme. Both show methods build a non-cancelable MaterialDialog with start-aligned
 * content, the app's bold and regular fonts, and positive and negative buttons, with the callback
 * attached only to the positive button. showDialog takes resource ids for every text, while
 * showConfirmDialog resolves the message string itself and uses fixed OK and Cancel labels.
 */
package org.valrito.hadith.presentation.base.widgets

import android.content.Context
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import org.valrito.android.text.Fonts
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R

object NoorDialog {

    fun showDialog(context: Context, text:  Int, positive :  Int, negative:  Int, buttonCallback: MaterialDialog.SingleButtonCallback): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .theme(getTheme())
                .content(text)
                .contentGravity(GravityEnum.START)
                .typeface(Fonts.iranSansBold.getTypeface(context), Fonts.iranSans.getTypeface(context))
                .cancelable(false)
                .positiveText(positive)
                .negativeText(negative)
                .onPositive(buttonCallback)
                .build()
        // Forces right-to-left layout on the whole window, so content and buttons are mirrored
        // whatever the device locale.
        dialog.window!!.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Here the custom background is applied from API 21 (LOLLIPOP) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        }
        dialog.show()
        return dialog
    }

    fun showConfirmDialog(context: Context, messageId: Int, buttonCallback: MaterialDialog.SingleButtonCallback): MaterialDialog {
        val message = context.getString(messageId)

        //Build the confirm dialog.
        val dialog = MaterialDialog.Builder(context)
                .theme(getTheme())
                .content(message)
                .contentGravity(GravityEnum.START)
                .typeface(Fonts.iranSansBold.getTypeface(context), Fonts.iranSans.getTypeface(context))
                .cancelable(false)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .onPositive(buttonCallback)
                .build()
        dialog.window!!.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Here the background is applied only above API 22, so on API 21 and 22 the dialog keeps
        // the theme's default background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            dialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        }
        dialog.show()
        return dialog
    }

    /**
     * Any configured theme other than DARK gives the light dialog theme.
     */
    fun getTheme(): Theme =
            if (Configuration.getInstance().getTheme() == Configuration.Theme.DARK)
                Theme.DARK
            else
                Theme.LIGHT

}
