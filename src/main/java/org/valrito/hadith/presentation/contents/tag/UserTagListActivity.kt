/*
 * Hosts a TagListFragment under a toolbar that shows the tags title and a back button. A submitted
 * search query is handed to the fragment as its search phrase.
 */
package org.valrito.hadith.presentation.contents.tag

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.SearchView

import org.valrito.noorhadith.R

import unnamed.TagListFragment
import unnamed.ToolbarActivity

class UserTagListActivity : ToolbarActivity(), SearchView.OnQueryTextListener {

    private lateinit var fragment: TagListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_activity)

        setupToolbar()
        showTagList()
    }

    private fun showTagList() {
        val transaction = supportFragmentManager.beginTransaction()
        // A new fragment is created and swapped in on every onCreate, and it is kept so search
        // queries can reach it.
        fragment = TagListFragment.newInstance()
        transaction.replace(R.id.frame_main, fragment)
        transaction.commit()
    }

    private fun setupToolbar() {
        setTitle(R.string.tags)
        setBackButtonEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        }
        return true
    }

    /**
     * The fragment is assigned in onCreate, before any query can arrive; returning false lets the
     * SearchView carry out its default action as well.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        fragment.searchPhrase = query
        return false
    }

    /**
     * Typing alone does not search; only a submitted query is forwarded.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        return false
    }
}
