/*
 * Builds the app's MaterialDialog variants in one shared style: content gravity chosen by SDK
 * level, bold and light typefaces from Fonts, and no cancelling by back press or outside touch.
 * Every method except createProgressDialog also forces right-to-left layout on the window, sets
 * the dialog_background drawable and shows the dialog before returning it. Callers therefore get a
 * visible dialog, which they keep to dismiss or update.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import org.valrito.noorhadith.R

object DialogFactory {

    // Content is aligned to START on API 17+, to END below
    private val useStartGravity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

    /**
     * Two-button confirm dialog. Both positive and negative presses reach buttonCallback through
     * onAny, and the callback tells them apart by the DialogAction it receives.
     */
    fun showDialog(
            context: Context,
            @StringRes content: Int,
            @StringRes onPositive: Int,
            @StringRes onNegative: Int,
            buttonCallback: MaterialDialog.SingleButtonCallback,
    ): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .content(content)
                .contentGravity(if (useStartGravity) GravityEnum.START else GravityEnum.END)
                .typeface(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .cancelable(false)
                .positiveText(onPositive)
                .negativeText(onNegative)
                .onAny(buttonCallback).build()

        // build() has already created the window, so the non-null assertion holds here. Styling it
        // before show() means the dialog first appears right-to-left with the custom background.
        val window = dialog.window!!
        val rootView = window.decorView
        rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        dialog.show()
        return dialog
    }

    /**
     * Spinner-plus-text dialog with no buttons and no way to cancel it, so the caller must keep
     * the returned dialog and dismiss it.
     */
    fun showMessage(context: Context, text: String): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .progress(true, 0)
                .content(text)
                .contentGravity(if (useStartGravity) GravityEnum.START else GravityEnum.END)
                .typeface(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .cancelable(false).build()

        val window = dialog.window!!
        val rootView = window.decorView
        rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        dialog.show()
        return dialog
    }

    /**
     * Resolves the string resource and hands off to the String overload below.
     */
    fun showMessage(context: Context, @StringRes text: Int, buttonCallback: MaterialDialog.SingleButtonCallback): MaterialDialog {
        return showMessage(context, context.getString(text), buttonCallback)
    }

    /**
     * OK and Cancel buttons with fixed app strings; both presses go to buttonCallback.
     */
    fun showMessage(context: Context, text: String, buttonCallback: MaterialDialog.SingleButtonCallback): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .content(text)
                .contentGravity(if (useStartGravity) GravityEnum.START else GravityEnum.END)
                .typeface(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .cancelable(false)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .onAny(buttonCallback).build()

        val window = dialog.window!!
        val rootView = window.decorView
        rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        dialog.show()
        return dialog
    }

    /**
     * Same as showDialog plus a third, neutral button, also routed through buttonCallback.
     */
    fun showDialogWithNeutral(
            context: Context,
            @StringRes title: Int,
            @StringRes content: Int,
            @StringRes buttonPositive: Int,
            @StringRes buttonNegative: Int,
            @StringRes buttonNeutral: Int,
            buttonCallback: MaterialDialog.SingleButtonCallback,
    ): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .content(content)
                .contentGravity(if (useStartGravity) GravityEnum.START else GravityEnum.END)
                .typeface(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .cancelable(false)
                .positiveText(buttonPositive)
                .negativeText(buttonNegative)
                .neutralText(buttonNeutral)
                .onAny(buttonCallback)
                .build()

        val window = dialog.window!!
        val rootView = window.decorView
        rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        dialog.show()
        return dialog
    }

    /**
     * Indeterminate progress dialog with the given message; built but not shown, and not
     * cancelable, so the caller dismisses it.
     */
    fun createProgressDialog(context: Context, content: String): MaterialDialog {
        return MaterialDialog.Builder(context)
                .content(content)
                .progress(true, 0)
                .typeface(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .cancelable(false)
                .build()
    }
}
