package unnamed

import android.content.Context
import android.os.Build
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import org.valrito.noorhadith.R

/**
 * Each builder returns a dialog that is already shown, with its window forced to right-to-left
 * layout and given the shared dialog background.
 */
object DialogFactory {

    // Content is aligned to START on API 17+, to END below
    private val useStartGravity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

    fun showDialog(
            context: Context,
            @StringRes content: Int,
            @StringRes onPositive: Int,
            @StringRes onNegative: Int,
            buttonCallback: MaterialDialog.i,
    ): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .a(content)
                .a(if (useStartGravity) GravityEnum.START else GravityEnum.END)
                .a(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .a(false)
                .b(onPositive)
                .d(onNegative)
                .b(buttonCallback).b()

        // The !! throws NullPointerException if the built dialog has no window, before anything is
        // shown.
        val window = dialog.window!!
        val rootView = window.decorView
        // Set unconditionally, so the dialog is laid out right-to-left even on left-to-right
        // locales.
        rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Applied after building and before show(), so the dialog first appears with this
        // background.
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        dialog.show()
        return dialog
    }

    /**
     * Message-only variant: no button labels or callback are set, unlike the other builders here.
     */
    fun showMessage(context: Context, text: String): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .a(true, 0)
                .a(text)
                .a(if (useStartGravity) GravityEnum.START else GravityEnum.END)
                .a(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .a(false).b()

        val window = dialog.window!!
        val rootView = window.decorView
        rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        dialog.show()
        return dialog
    }

    /**
     * Resolves the resource with the caller's context, then behaves exactly like the String
     * overload.
     */
    fun showMessage(context: Context, @StringRes text: Int, buttonCallback: MaterialDialog.i): MaterialDialog {
        return showMessage(context, context.getString(text), buttonCallback)
    }

    /**
     * Buttons always use the shared OK and Cancel labels; only the content and callback vary.
     */
    fun showMessage(context: Context, text: String, buttonCallback: MaterialDialog.i): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .a(text)
                .a(if (useStartGravity) GravityEnum.START else GravityEnum.END)
                .a(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .a(false)
                .b(R.string.action_ok)
                .d(R.string.action_cancel)
                .b(buttonCallback).b()

        val window = dialog.window!!
        val rootView = window.decorView
        rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        dialog.show()
        return dialog
    }

    fun showDialogWithNeutral(
            context: Context,
            @StringRes title: Int,
            @StringRes content: Int,
            @StringRes buttonPositive: Int,
            @StringRes buttonNegative: Int,
            @StringRes buttonNeutral: Int,
            buttonCallback: MaterialDialog.i,
    ): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .a(content)
                .a(if (useStartGravity) GravityEnum.START else GravityEnum.END)
                .a(Fonts.BOLD.loadTypeface(context), Fonts.LIGHT.loadTypeface(context))
                .a(false)
                .b(buttonPositive)
                .d(buttonNegative)
                .c(buttonNeutral)
                .b(buttonCallback)
                .b()

        val window = dialog.window!!
        val rootView = window.decorView
        rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
        dialog.show()
        return dialog
    }

}
