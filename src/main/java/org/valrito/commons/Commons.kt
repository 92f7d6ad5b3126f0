/*
 * Stateless extension helpers: Persian-text normalising, URL checking and utm tagging for strings,
 * plus WebView setup and a step to run once a page has loaded.
 */
package org.valrito.commons

import android.net.Uri
import android.util.Patterns
import android.view.View
import android.webkit.WebView
import unnamed.toArabicDigits

/**
 * Arabic letters that have a Persian form (yeh, kaf) take the Persian one, and ASCII digits become
 * Persian digits, e.g. "كتاب 12" becomes "کتاب ۱۲".
 */
fun String?.normalizeText(): String? =
    this?.replace('\u064A', '\u06CC')?.replace('\u0649', '\u06CC')?.replace('\u0643', '\u06A9').toArabicDigits()

/**
 * True for a web address such as "https://library.example/book/1"; null or blank is not one.
 */
fun String?.isValidUrl(): Boolean =
    !isNullOrBlank() && Patterns.WEB_URL.matcher(this).matches()

/**
 * The link with the campaign tracking parameters (utm_source, utm_medium, utm_term, utm_campaign,
 * utm_content) added to its query; empty values are left out.
 */
fun String.addTrackingParams(source: String, medium: String, term: String, campaign: String, content: String = ""): String {
    // Existing query parameters are kept, and the utm pairs are appended after them in the listed
    // order, without replacing any parameter of the same name.
    val builder = Uri.parse(this).buildUpon()
    // Only non-empty values are added: with term "" and the default content, just utm_source,
    // utm_medium and utm_campaign are appended.
    listOf("utm_source" to source, "utm_medium" to medium, "utm_term" to term, "utm_campaign" to campaign, "utm_content" to content)
        .filter { it.second.isNotEmpty() }
        .forEach { builder.appendQueryParameter(it.first, it.second) }
    return builder.build().toString()
}

/**
 * Settings for showing the app's own HTML pages: scripts and DOM storage on, UTF-8 text, no zoom.
 */
fun WebView.configure() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.defaultTextEncodingName = "utf-8"
    settings.builtInZoomControls = false
    settings.displayZoomControls = false
}

/**
 * Once the page has loaded: the view is shown and the back history starts at this page.
 */
fun WebView.afterPageLoaded() {
    // Clearing history here means Back in this view cannot return to pages shown before the loaded
    // one.
    clearHistory()
    visibility = View.VISIBLE
}
