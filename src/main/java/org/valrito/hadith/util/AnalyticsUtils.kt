/*
 * Logs two analytics events through one FirebaseAnalytics instance, created on first use. At that
 * point HadithApp.getContext() must be non-null, or initialization fails.
 */
package org.valrito.hadith.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.valrito.hadith.presentation.management.HadithApp

object AnalyticsUtils {

    val analytics: FirebaseAnalytics

    init {
        analytics = FirebaseAnalytics.getInstance(HadithApp.getContext()!!)
    }

    fun logNoorlibLinkClicked() {
        val bundle = Bundle()
        analytics.logEvent("Noorlib_Link_Clicked", bundle)
    }

    fun logOperationFailed(url: String, message: String) {
        val bundle = Bundle()
        bundle.putString("Url", url)
        bundle.putString("Message", message)
        analytics.logEvent("Operation_Failed", bundle)
    }
}
