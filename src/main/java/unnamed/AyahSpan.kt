/*
 * Makes a verse reference in text clickable: it is drawn in the hadith_ayah_tag color without an
 * underline, and a tap logs the soreh and ayah pair, builds a verse URL from them and hands it to
 * whatever activity handles ACTION_VIEW.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import org.valrito.hadith.BuildConfig
import org.valrito.noorhadith.R

class AyahSpan(private val context: Context, private val soreh: String, private val ayah: String) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = getColorCompat(context, R.color.hadith_ayah_tag)
    }

    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        AnalyticsLogger.logAyah(soreh, ayah)
        val url = BuildConfig.url("https://verses.example/fa/ayah/" + StringUtils2.fromArabicDigits(soreh) + "/" + StringUtils2.fromArabicDigits(ayah))
        // Any exception from parsing or starting the activity, such as no app handling the URL, is
        // caught, so the tap then does nothing.
        try {
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } catch (ex: Exception) {

        }
    }
}
