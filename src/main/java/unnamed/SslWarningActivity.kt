/*
 * Maps the primary error of an SslError to a warning message and shows it in a dialog. The
 * dialog's OK and Cancel buttons go through SslProceedListener, which proceeds with or cancels the
 * request on the given handler.
 */
package unnamed

import android.net.http.SslError
import android.webkit.SslErrorHandler

import androidx.appcompat.app.AppCompatActivity

import org.valrito.noorhadith.R

open class SslWarningActivity : AppCompatActivity() {
    fun handleSslError(handler: SslErrorHandler, error: SslError) {
        val errorMessage = when (error.primaryError) {
            SslError.SSL_UNTRUSTED -> R.string.message_ssl_error_untrusted
            SslError.SSL_EXPIRED -> R.string.message_ssl_error_date_expired
            SslError.SSL_IDMISMATCH -> R.string.message_ssl_error_date_idmismatch
            // SSL_NOTYETVALID and SSL_INVALID share one message, and codes not listed fall back to
            // the untrusted message.
            SslError.SSL_NOTYETVALID -> R.string.message_ssl_error_invalid
            SslError.SSL_INVALID -> R.string.message_ssl_error_invalid
            SslError.SSL_DATE_INVALID -> R.string.message_ssl_error_date_invalid
            else -> R.string.message_ssl_error_untrusted
        }
        DialogFactory.showDialog(this, errorMessage, R.string.action_ok, R.string.action_cancel, SslProceedListener(handler))
    }
}
