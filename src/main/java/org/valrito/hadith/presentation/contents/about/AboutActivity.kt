/*
 * Shows the bundled about page in a WebView under a toolbar, with a loading overlay. onCreate
 * wraps the layout in a SmartLoadingView and then sets up the toolbar and the WebView. The WebView
 * client shows the overlay when a page starts, hides it when the page finishes, and then reveals
 * the hidden WebView. SSL errors are passed to the inherited handleSslError.
 */
package org.valrito.hadith.presentation.contents.about

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.noorhadith.R
import unnamed.SslWarningActivity
import unnamed.ToolbarStyler
import unnamed.defaultTypefaceSpan
import unnamed.getColorCompat
import unnamed.hide
import unnamed.show
import unnamed.toArabicDigits

class AboutActivity : SslWarningActivity() {

    private lateinit var loadingView: SmartLoadingView
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadingView = SmartLoadingView(this)
        // The toolbar and WebView lookups below need the layout inflated into the loading view
        // first, so setupToolbar and setupWebView must run after this block.
        setContentView(loadingView)

        loadingView.apply {
            setContentView(R.layout.about_activity)
            showLoading()
        }
        setupToolbar()
        setupWebView()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! operators throw if the action bar or the converted title is null.
        supportActionBar!!.title = toArabicDigits(getString(R.string.about_us))!!
            .defaultTypefaceSpan(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener { finish() }

        toolbar.setBackgroundColor(getColorCompat(R.color.colorPrimary))
        ToolbarStyler.applyToolbarTint(toolbar, getColorCompat(R.color.white), this)
    }

    private fun setupWebView() {
        webView = findViewById(R.id.webView)
        // The WebView stays hidden while the overlay covers it, until onPageFinished schedules
        // show().
        webView.hide()
        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        // With LOAD_NO_CACHE, every load, including returning to this page, skips the HTTP cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        webView.webViewClient = object : WebViewClient() {
            // Every link, external ones included, is loaded in this same WebView instead of being
            // handed to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, facIcon: Bitmap?) {
                loadingView.showLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                loadingView.hideLoading()
                super.onPageFinished(view, url)
                // The overlay disappears at once, but the WebView appears only 500 ms later. This
                // delay is scheduled after every finished load, including link navigations.
                webView.postDelayed({ webView.show() }, 500)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handleSslError(handler, error)
            }
        }
        webView.loadUrl("file:///android_asset/about.html")
    }
}
