/*
 * Makes a run of text a tappable verse reference. Tapping it logs an analytics event with the
 * surah and verse, then opens the verse page in whatever viewer the system picks for a VIEW
 * intent. When drawn, the text shows in the ayah tag colour without an underline.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import org.valrito.commons.addTrackingParams
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.noorhadith.R
import unnamed.StringUtils2
import unnamed.getColorCompat

internal class AyahSpan(
    private val context: Context,
    private val soreh: String,
    private val ayah: String
) : ClickableSpan() {
    override fun onClick(view: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        val url1: String
        val bundle = Bundle()
        bundle.putString("Surah", soreh)
        bundle.putString("Ayah", ayah)
        AnalyticsUtils.analytics.logEvent("Ayah", bundle)
        // Any failure here, such as no app able to handle the VIEW intent, is swallowed, so the
        // tap then only logs the event.
        try {
            // Both numbers pass through fromArabicDigits before they go into the path.
            url1 = BuildConfig.url("https://verses.example/fa/ayah/" + StringUtils2.fromArabicDigits(soreh) + "/" + StringUtils2.fromArabicDigits(ayah))
            intent.data = Uri.parse(url1.addTrackingParams("hadith_app", "display", "", "hadith"))
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = getColorCompat(context, R.color.hadith_ayah_tag)
    }
}
