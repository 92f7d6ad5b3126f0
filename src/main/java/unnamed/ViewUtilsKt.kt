/*
 * Extension helpers for colors, the soft keyboard, view visibility, fonts, dialog windows and menu
 * icon tint. Several are paired with plain top-level functions that Java callers can use.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Context.getColorCompat(color: Int) = ContextCompat.getColor(this, color)

/**
 * The JvmName keeps this from clashing with the Context extension, since both compile to a static
 * method taking a Context and an Int.
 */
@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, color: Int) = context.getColorCompat(color)

fun View.getColorCompat(color: Int) = context.getColorCompat(color)

/**
 * Throws from the !! when the fragment is not attached to a context.
 */
fun Fragment.getColorCompat(color: Int) = context!!.getColorCompat(color)

fun Context.showSoftKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
}

fun View.hideSoftKeyboard() {
    if (!isInEditMode) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}

fun View.isVisible() = visibility == View.VISIBLE

fun View.invisible() {
    visibility = View.GONE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()

/**
 * Walks the hierarchy depth first: each TextView gets the primary font, and each nested ViewGroup
 * is searched the same way.
 */
fun ViewGroup.setDefaultTypeface() {
    (0 until childCount)
            .map { getChildAt(it) }
            .forEach {
                if (it is TextView)
                    TypefaceUtils.applyToTextView(it, Fonts.primaryFont.loadTypeface(it.context))
                else if (it is ViewGroup)
                    it.setDefaultTypeface()
            }
}

fun Dialog.setStyle(windowAnimations: Int) {
    window!!.attributes.windowAnimations = windowAnimations
}

fun Dialog.setLayout(width: Int, height: Int) {
    window!!.setLayout(width, height)
}

fun Dialog.hideWindowTitle() {
    // requestWindowFeature must run before the dialog's content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
}

fun MenuItem.addTint(context: Context, @ColorRes color: Int) {
    val icon = icon
    // mutate() gives this icon its own drawable state, so the color filter does not tint other
    // users of the same drawable.
    icon.mutate()
            .setColorFilter(context.getColorCompat(color), PorterDuff.Mode.SRC_IN);
    setIcon(icon);
}
