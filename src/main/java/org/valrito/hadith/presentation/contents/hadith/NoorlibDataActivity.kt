/*
 * Shows the books or translations that contain a hadith passed in the intent, by hosting a
 * NoorlibDataListFragment. It finishes at once when the hadith extra is missing. Otherwise it sets
 * up the promotional banner, logs an analytics event chosen by the translation flag, picks the
 * title by that same flag and adds the fragment with the hadith and flag as arguments.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import org.valrito.applicationupdate.Market
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.noorhadith.R
import unnamed.ToolbarActivity
import unnamed.defaultTypefaceSpan

class NoorlibDataActivity : ToolbarActivity() {
    private var translation: Boolean = false
    private var hadith: Hadith? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.noorlib_data_activity)
        // Without this extra hadith stays null, and the check below closes the activity.
        if (intent.hasExtra("hadith")) {
            hadith = intent.getSerializableExtra("hadith") as Hadith
        }
        translation = intent.getBooleanExtra("translation", false)
        if (hadith == null) {
            finish()
            // Returning right after finish() keeps the rest of onCreate, which dereferences hadith
            // with !!, from running.
            return
        } else {
            val ads = findViewById<View>(R.id.noorlib_ads)
            // Tapping the banner logs an event and opens the app's store page through
            // BuildConfig.url.
            ads.setOnClickListener {
                val params = Bundle()
                AnalyticsUtils.analytics.logEvent("Noorlib_App", params)
                Market.openWebPage(
                    this,
                    BuildConfig.url("https://play.google.com/store/apps/details?id=org.valrito.noorlib")
                )
            }
            // On Myket the ad stays visible only while Noorlib is not installed
            if ((BuildConfig.market?.name ?: "direct")
                == Market.MYKET.name
            ) {
                // getPackageInfo throws NameNotFoundException when the package is absent, so the
                // try expression yields whether the app is installed.
                val installed = try {
                    packageManager.getPackageInfo("org.valrito.noorlib", PackageManager.GET_ACTIVITIES)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                if (installed) {
                    ads.visibility = View.GONE
                }
            } else {
                // On any other market, including a null market that is treated as direct, the
                // banner is always hidden.
                ads.visibility = View.GONE
            }
        }
        val params = Bundle()
        AnalyticsUtils.analytics.logEvent(
            if (translation) "Hadith_In_Translate" else "Hadith_In_Books",
            params
        )
        title = if (translation) {
            getString(R.string.hadith_in_translates).defaultTypefaceSpan(this)
        } else {
            getString(R.string.hadith_in_books).defaultTypefaceSpan(this)
        }
        setBackButtonEnabled(true)
        val transaction = supportFragmentManager.beginTransaction()
        val arguments = Bundle()
        arguments.putSerializable("hadith", hadith!!)
        arguments.putSerializable("translation", translation)
        val fragment = NoorlibDataListFragment()
        fragment.arguments = arguments
        transaction.add(R.id.frame_main, fragment)
        transaction.commit()
    }
}
