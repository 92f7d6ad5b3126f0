/*
 * Shows the profile screen: onCreate inflates the layout, places a fresh ProfileFragment in the
 * frame_main container, and then sets up the toolbar as the action bar, with an up arrow that
 * closes the activity and a colored, tinted bar.
 */
package org.valrito.hadith.presentation.user

import android.os.Bundle
import android.text.SpannableString
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import org.valrito.noorhadith.R
import unnamed.ProfileFragment
import unnamed.StringUtils2
import unnamed.ToolbarStyler
import unnamed.getColorCompat

class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        showProfileFragment()
        setupToolbar()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        val title = SpannableString(StringUtils2.toArabicDigits(getString(R.string.profile)))
        supportActionBar!!.title = title
        toolbar.setBackgroundColor(getColorCompat(R.color.colorPrimary))
        ToolbarStyler.applyToolbarTint(toolbar, getColorCompat(R.color.white), this)
    }

    private fun showProfileFragment() {
        val fragment: Fragment = ProfileFragment.newInstance()
        // replace, not add, so after recreation the restored fragment is swapped for the new
        // instance rather than stacked under it. No back stack entry is added, so Back leaves the
        // activity.
        supportFragmentManager.beginTransaction()
                .replace(R.id.frame_main, fragment)
                .commit()
    }
}
