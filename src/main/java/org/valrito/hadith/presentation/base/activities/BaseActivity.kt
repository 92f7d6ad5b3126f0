/*
 * Base activity that forces a Persian locale on the app resources and adds a two-press exit on the
 * task root. The locale is applied when the base context is attached and again on every
 * configuration change, so resources resolve to Persian after rotation or other system changes.
 * onCreate must run before any back press, because the back-press timer posts to the handler it
 * creates. A result code of 13 from a child activity finishes this one too.
 */
package org.valrito.hadith.presentation.base.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import org.valrito.android.widget.ToastBuilder
import org.valrito.noorhadith.R

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {
    /**
     * True from the first back press until the handler resets it 2000 ms later.
     */
    private var backPressPending = false
    private var exitToast: Toast? = null
    private var handler: Handler? = null

    /**
     * Sets the JVM default locale and writes the activity's configuration, now set to Persian,
     * into the application context's resources, so code reading either one gets Persian.
     */
    fun applyPersianLocale() {
        val persianLocale = Locale("fa")
        val configuration = resources.configuration
        Locale.setDefault(persianLocale)
        configuration.setLocale(persianLocale)
        applicationContext.resources.updateConfiguration(
            configuration,
            baseContext.resources.displayMetrics
        )
    }

    // On the task root a first back press only shows a hint; a second one within two seconds leaves.
    override fun onBackPressed() {
        if (!isTaskRoot) {
            super.onBackPressed()
            return
        }

        // If collapseActionView() on the support action bar returns true, this press is consumed and neither the
        // hint nor the exit happens.
        val drawer = supportActionBar
        if (drawer != null) {
            if (drawer.collapseActionView()) {
                return
            }
        }
        if (backPressPending) {
            super.onBackPressed()
            exitToast?.cancel()
        } else {
            backPressPending = true
            // The toast is built only when the slot is empty, and the delayed reset empties it
            // again. For example, a press at 0 ms shows the hint, a press at 1500 ms exits and
            // cancels the toast, and a press at 2500 ms counts as a new first press.
            if (exitToast == null) {
                exitToast = ToastBuilder.getInstance()
                    .makeToastFromResource(this, R.string.message_click_back_again)
                exitToast!!.show()
            }
            // handler is assigned in onCreate and dereferenced with !!, so onCreate must have run
            // before this point.
            handler!!.postDelayed({
                backPressPending = false
                exitToast = null
            }, 2000)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
    }

    /**
     * The locale is applied after super so that baseContext and resources already exist.
     */
    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        applyPersianLocale()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyPersianLocale()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 13 closes this activity as well.
        if (resultCode == 13) {
            finish()
        }
    }
}
