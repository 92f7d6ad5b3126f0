/*
 * Activities extending this class run with English as the default locale, set in onCreate and
 * again after each configuration change the activity handles. When the activity is its task's
 * root, leaving takes two back presses within 2000 ms. The first press shows a toast and sets a
 * flag, and a callback posted to the Handler clears the flag later.
 */
package unnamed

import android.content.res.Configuration
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

import org.valrito.noorhadith.R

abstract class BaseActivity : AppCompatActivity() {
    private var exitToast: Toast? = null
    private var exitPending: Boolean = false
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyEnglishLocale()
        // Handler() binds to the calling thread's looper, here the main thread, so the reset
        // callback posted below runs on it.
        handler = Handler()
    }

    override fun onBackPressed() {
        if (!this.isTaskRoot) {
            super.onBackPressed()
            return
        }
        supportActionBar?.apply {
            // A true result from collapseActionView() consumes the press.
            if (collapseActionView())
                return
        }

        // Example: presses at 0 ms and 1500 ms leave the activity, but a press at 2500 ms finds
        // the flag cleared and starts over.
        if (exitPending) {
            super.onBackPressed()
            this.exitToast?.cancel()
            return
        } else {
            exitPending = true
            if (exitToast == null) {
                exitToast = ToastBuilder.getInstance().makeText(this, R.string.message_click_back_again)
                exitToast?.show()
            }
            handler?.postDelayed({
                exitPending = false
                exitToast = null
            }, 2000)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyEnglishLocale()
    }

    private fun applyEnglishLocale() {
        val locale = Locale("en")
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        applicationContext.resources
                .updateConfiguration(config, baseContext.resources
                        .displayMetrics)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 13 from a started activity closes this one as well
        if (resultCode == 13)
            finish()
    }
}
