/*
 * Shows the about page in a WebView inside a loading overlay. onCreate builds the view and
 * configures the WebView. It installs a client that toggles the loading indicator around each page
 * load and answers SSL errors with a dialog. Finally it loads a bundled HTML page chosen by the
 * current theme.
 */
package org.valrito.hadith.presentation.contents.noorsoft

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import org.valrito.commons.afterPageLoaded
import org.valrito.commons.configure
import org.valrito.hadith.presentation.base.activities.ActivityWebViewSSLAware
import org.valrito.hadith.presentation.base.activities.SslDialogCallback
import org.valrito.hadith.presentation.base.widgets.NoorDialog
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R
import unnamed.defaultTypefaceSpan

class AboutActivity : ActivityWebViewSSLAware() {
    companion object {
        @JvmField
        val defaultCode = 0
    }


    private lateinit var webView: WebView
    private lateinit var loadingView: SmartLoadingView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading view is the activity's root and hosts the inflated layout, which is why
        // findViewById below finds the WebView.
        loadingView = SmartLoadingView(this)
        setContentView(loadingView)
        loadingView.setContentView(R.layout.about_activity)
        loadingView.showLoading()
        title = getString(R.string.about_us).defaultTypefaceSpan(this)
        setBackButtonEnabled(true)
        webView = findViewById<WebView>(R.id.webView)
        webView.configure()
        val settings = webView.getSettings()
        settings.setDefaultTextEncodingName("utf-8")
        settings.setLoadWithOverviewMode(true)
        settings.setJavaScriptEnabled(true)
        // With no cache, the bundled page is read afresh on each load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Runs for every navigation, so the indicator comes back whenever a link is
                // followed.
                loadingView.showLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                loadingView.hideLoading()
                super.onPageFinished(view, url)
                // Post-load work runs 500 ms after the page reports finished, posted on the
                // WebView's own queue.
                webView.postDelayed(Runnable { webView.afterPageLoaded() }, 500)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every link opens inside this WebView. Returning true stops the default handling
                // from loading it a second time.
                view.loadUrl(url)
                return true
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // SSL_INVALID and SSL_NOTYETVALID share one message, and any unlisted error code
                // falls back to the untrusted message.
                var message: Int
                when (error.getPrimaryError()) {
                    SslError.SSL_UNTRUSTED -> message =
                        R.string.message_ssl_error_untrusted

                    SslError.SSL_EXPIRED -> message =
                        R.string.message_ssl_error_date_expired

                    SslError.SSL_IDMISMATCH -> message =
                        R.string.message_ssl_error_date_idmismatch

                    SslError.SSL_NOTYETVALID -> message =
                        R.string.message_ssl_error_invalid

                    SslError.SSL_DATE_INVALID -> message =
                        R.string.message_ssl_error_date_invalid

                    SslError.SSL_INVALID -> message = R.string.message_ssl_error_invalid
                    else -> message = R.string.message_ssl_error_untrusted
                }
                // The handler is passed to SslDialogCallback rather than being proceeded or
                // cancelled here.
                NoorDialog.showDialog(
                    this@AboutActivity, message, R.string.action_ok,
                    R.string.action_cancel, SslDialogCallback(handler)
                )
            }
        })
        // Any theme other than LIGHT gets the dark page.
        if (Configuration.getInstance().getTheme() == Configuration.Theme.LIGHT)
            webView.loadUrl("file:///android_asset/about.html")
        else
            webView.loadUrl("file:///android_asset/about_dark.html")
    }
}
