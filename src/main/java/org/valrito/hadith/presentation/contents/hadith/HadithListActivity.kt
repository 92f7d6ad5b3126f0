/*
 * Hosts a HadithListFragment whose mode comes from the "hadith_type" intent extra. readExtras has
 * to run before setupToolbar and showListFragment, because both read the type and tag it fills in.
 * A SIMILAR list needs a "HadithId" extra, and a TAG list needs a Tag in the "tag" extra; without
 * them the activity is finished. Submitted search text is passed to the fragment's searchPhrase.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentTransaction
import org.valrito.hadith.presentation.contents.hadith.HadithListFragment.Type.SIMILAR
import org.valrito.hadith.presentation.contents.hadith.HadithListFragment.Type.TAG
import org.valrito.noorhadith.R
import org.valrito.hadith.domain.models.Tag
import unnamed.ToolbarActivity

class HadithListActivity : ToolbarActivity(), SearchView.OnQueryTextListener {
    private var type: HadithListFragment.Type? = null
    /**
     * -1 marks a missing "HadithId" extra.
     */
    private var hadithId: Long = 0
    private var tag: Tag? = null
    private var fragment: HadithListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readExtras()
        setContentView(R.layout.fragment_activity)
        setupToolbar()
        showListFragment()
    }

    private fun readExtras() {
        type = intent.getSerializableExtra("hadith_type")
            as HadithListFragment.Type
        // SIMILAR lists are shown with the dialog theme.
        if (type == SIMILAR) {
            setTheme(R.style.DialogTheme)
        }
        hadithId = getIntent().getLongExtra("HadithId", -1)
        if (type == SIMILAR && hadithId == -1L) {
            finish()
        }
        if (type == TAG) {
            // The safe cast turns an extra of the wrong type into null, which leads to finish like
            // a missing extra.
            tag = intent.getSerializableExtra("tag") as? Tag
            if (type == TAG && tag == null) {
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        when (id) {
        }
        return true
    }

    private fun showListFragment() {
        // Picks the fragment factory by type: SIMILAR passes the source hadith id, TAG passes the
        // tag, and any other type passes only the type.
        fragment = when (type) {
            SIMILAR -> HadithListFragment.create(type!!, hadithId)
            TAG -> HadithListFragment.create(type!!, tag!!)
            else -> HadithListFragment.create(type!!)
        }
        val transaction: FragmentTransaction = getSupportFragmentManager().beginTransaction()
        // replace rather than add, so the fragment occupies frame_main alone.
        transaction.replace(R.id.frame_main, fragment!!)
        transaction.commit()
    }

    private fun setupToolbar() {
        // The title is the enum's string form; only TAG lists get the tag title as a subtitle.
        setTitle(type.toString())
        if (type == TAG) {
            setSubtitle(tag?.title!!)
        }
        setBackButtonEnabled(true)
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        if (fragment != null) {
            // The submitted query goes to the fragment; returning false leaves the SearchView's
            // default submit handling in place.
            fragment!!.searchPhrase = query
        }
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        return false
    }
}
