/*
 * Shows the articles related to a hadith passed in the intent, by hosting a
 * NoormagsDataListFragment in the same layout as the Noorlib screen. It finishes when the hadith
 * extra is missing. Otherwise it hides that layout's banner, logs an analytics event, sets the
 * title and adds the fragment with the hadith as its argument.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.os.Bundle
import android.view.View
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.noorhadith.R
import unnamed.ToolbarActivity
import unnamed.defaultTypefaceSpan

class NoormagsDataActivity : ToolbarActivity() {
    private var hadith: Hadith? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.noorlib_data_activity)
        if (intent.hasExtra("hadith")) {
            hadith = intent.getSerializableExtra("hadith") as Hadith
        }
        if (hadith == null) {
            finish()
            // Returning after finish() keeps the hadith!! below from running on a null value.
            return
        } else {
            val ads = findViewById<View>(R.id.noorlib_ads)
            ads.visibility = View.GONE
        }
        val params = Bundle()
        AnalyticsUtils.analytics.logEvent("Hadith_In_Articles", params)
        title = getString(R.string.hadith_in_articles).defaultTypefaceSpan(this)
        setBackButtonEnabled(true)
        val transaction = supportFragmentManager.beginTransaction()
        val arguments = Bundle()
        arguments.putSerializable("hadith", hadith!!)
        val fragment = NoormagsDataListFragment()
        fragment.arguments = arguments
        transaction.add(R.id.frame_main, fragment)
        transaction.commit()
    }
}
