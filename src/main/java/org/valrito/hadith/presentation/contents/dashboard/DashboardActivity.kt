/*
 * Runs the dashboard screen, with four buttons that open sources, the hadith list, last-read and
 * bookmarks, plus a search view that animates the root ConstraintLayout between a collapsed and an
 * expanded constraint set. onCreate sets up the drawer and views, then sends an incoming link
 * containing "/hadith/<id>" straight to that hadith. collapseLayout and expandLayout update the
 * shared expanded flag before calling transitionToLayout, and the transition listener reads that
 * flag to style the search logo and to move focus and the keyboard. Submitting a query opens
 * SearchActivity and saves the query if it is not blank, while back first closes the drawer, then
 * expands the layout, then leaves.
 */
package org.valrito.hadith.presentation.contents.dashboard

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.lapism.searchview.widget.SearchAdapter
import com.lapism.searchview.widget.SearchView
import com.transitionseverywhere.ArcMotion
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Slide
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet

import org.valrito.applicationupdate.ApplicationUpdate
import org.valrito.hadith.presentation.base.utils.TextSizeTransition
import org.valrito.hadith.presentation.contents.search.SearchActivity
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R

import unnamed.AppSettings
import unnamed.BaseActivity2
import unnamed.ContextHelper
import unnamed.DrawerMenuItem
import unnamed.Fonts
import unnamed.MarketHolder
import unnamed.Navigator
import unnamed.SearchSuggestionProvider
import unnamed.SmoothInterpolator
import unnamed.getColorCompat
import unnamed.hideSoftKeyboard
import unnamed.showSoftKeyboard

class DashboardActivity : BaseActivity2(), View.OnClickListener {

    private lateinit var searchView: SearchView
    private lateinit var rootLayout: ConstraintLayout
    /**
     * Length in milliseconds of the ChangeBounds animation in transitionToLayout.
     */
    private val animationDuration = 500
    /**
     * Starts true. expandLayout sets it back to true and collapseLayout sets it to false, so
     * it follows whichever dashboard layout was last applied.
     */
    private var expanded = true
    /**
     * Attached only to the ChangeBounds. expanded is already set to the target state before the
     * transition begins, so the listener styles the logo for where the layout is going: grey and
     * visible when collapsing, white and hidden when expanding.
     */
    private val transitionListener = object : Transition.TransitionListenerAdapter() {
        override fun onTransitionStart(transition: Transition) {
            super.onTransitionStart(transition)
            if (!expanded) {
                searchView.setLogoVisibility(View.VISIBLE)
                searchView.setLogoColor(getColorCompat(this@DashboardActivity, R.color.grey_800))
            } else {
                searchView.setLogoVisibility(View.INVISIBLE)
                searchView.setLogoColor(Color.WHITE)
            }
        }

        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            // After collapsing, the keyboard is shown on a delayed post rather than at once. After
            // expanding, focus is taken off the search field.
            if (!expanded) {
                searchView.findFocus()
                Handler().postDelayed({ this@DashboardActivity.showSoftKeyboard() }, 400)
            } else
                searchView.clearFocus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        toolbar = findViewById(R.id.toolbar) as Toolbar
        selectedDrawerId = DrawerMenuItem.home.id
        title = ""
        // Keeps the keyboard closed on entry even though the search field is on screen.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setupDrawer()
        initViews()

        // A link that opens the activity goes through handleUri after the views and drawer exist,
        // so the dashboard stays underneath the opened hadith.
        val uri = intent.data
        if (uri != null) {
            handleUri(uri)
        }

        if (AppSettings.isDarkModeEnabled) ContextHelper.setup(this)
        ApplicationUpdate.getInstance().checkForUpdate(this, false, MarketHolder.market)
    }

    private fun handleUri(uri: Uri) {
        val uriString = uri.toString()
        if (uriString.contains("/hadith/")) {
            val hadithId = parseHadithId(uriString)
            // A link without a number (-1) stays on the dashboard.
            if (hadithId != -1L) Navigator.openHadithById(this, hadithId, -1, "")
        }
    }

    // Reads the id that follows "/hadith/" up to the next '/'; -1 if it is not a number.
    private fun parseHadithId(uriString: String): Long {
        val hadithSlag = "/hadith/"
        // handleUri only calls this after its contains check, so indexOf never returns -1 here.
        // For "…/hadith/123/share", i starts at the '1' and the loop stops at the next '/', giving
        // "123", which parses to 123.
        var i = uriString.indexOf(hadithSlag) + hadithSlag.length
        val builder = StringBuilder()
        while (i < uriString.length && uriString[i] != '/') {
            builder.append(uriString[i])
            i++
        }
        // An empty id (the URI ends at "/hadith/"), a non-digit id such as "abc", or a number too
        // large for a Long all throw here and give -1.
        try {
            return builder.toString().toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }

    }

    private fun initViews() {
        rootLayout = findViewById(R.id.layout_root) as ConstraintLayout

        findViewById<View>(R.id.btn_hadith_sources).setOnClickListener(this)
        val imgHadithSources = findViewById(R.id.img_hadith_sources) as ImageView
        imgHadithSources.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_menu_shelf))

        findViewById<View>(R.id.btn_hadith_list).setOnClickListener(this)
        val imgHadithList = findViewById(R.id.img_hadith_list) as ImageView
        imgHadithList.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_menu_list))

        findViewById<View>(R.id.btn_last_read).setOnClickListener(this)
        val imgLastRead = findViewById(R.id.img_last_read) as ImageView
        imgLastRead.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_menu_last_read))

        findViewById<View>(R.id.btn_bookmark).setOnClickListener(this)
        val imgBookmark = findViewById(R.id.img_bookmark) as ImageView
        imgBookmark.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_menu_bookmark))

        searchView = findViewById(R.id.search_view) as SearchView
        searchView.background = AppCompatResources.getDrawable(this, R.drawable.search_bg)
        searchView.setLogo(1001)
        searchView.setLogoIcon(AppCompatResources.getDrawable(this, R.drawable.ic_menu))
        // The logo starts hidden and white to match the initial expanded state. The transition
        // listener and onDrawerOpened switch it later.
        searchView.setLogoVisibility(View.INVISIBLE)
        searchView.setLogoColor(Color.WHITE)
        // The logo acts as the drawer button. drawer is forced non-null, so setupDrawer must have
        // run before the logo is clicked.
        searchView.setOnLogoClickListener(object : SearchView.OnLogoClickListener {
            override fun onLogoClick() {
                searchView.clearFocus()
                drawer!!.openDrawer()
            }
        })
        searchView.setClearOnClose(true)
        searchView.setTextFont(Fonts.getPrimaryFont().loadTypeface(this))
        searchView.setHint(R.string.search_hint)
        searchView.setHintColor(getColorCompat(this, R.color.hint_foreground_light))
        val suggestionProvider = SearchSuggestionProvider(this)
        suggestionProvider.setTypeface(Fonts.getPrimaryFont().loadTypeface(this))
        suggestionProvider.setOnItemClickListener(object : SearchAdapter.OnSearchItemClickListener {
            // Hides the list and sets the chosen query with the submit flag, so the query is
            // expected to go through onQueryTextSubmit just as a typed one would.
            override fun a(position: Int, query: CharSequence, suggestion: CharSequence) {
                searchView.hideSuggestions()
                searchView.setQuery(query, true)
            }
        })
        searchView.setAdapter(suggestionProvider)
        // Opening the search collapses the dashboard, and closing it restores the hint and expands
        // it again.
        searchView.setOnOpenCloseListener(object : SearchView.OnOpenCloseListener {
            override fun onOpen() {
                collapseLayout()
            }

            override fun onClose() {
                searchView.setHint(R.string.search_hint)
                expandLayout()
            }
        })
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextChange(newText: CharSequence) {
            }

            // Search always launches, even for a blank query, but only non-blank queries are added
            // to the saved history.
            override fun onQueryTextSubmit(query: CharSequence): Boolean {
                val intent = Intent(this@DashboardActivity, SearchActivity::class.java)
                intent.putExtra("search_phrase", query)
                Navigator.launch(this@DashboardActivity, intent, true)
                if (!query.isBlank()) Configuration.getInstance().addSearchQuery(query.toString())
                return true
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Stops the keyboard from staying up over the next screen.
        searchView.hideSoftKeyboard()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Every resume expands the layout after a delay, which also closes the search, so
            // coming back from another screen always lands on the expanded dashboard.
            Handler().postDelayed({ expandLayout() }, 500)
        } catch (e: Exception) {
        }

    }

    /**
     * Back is used up in order: an open drawer closes first, then a collapsed layout expands, and
     * only the expanded dashboard finishes the activity.
     */
    override fun onBackPressed() {
        if (!closeDrawerIfOpen()) {
            if (!expanded)
                expandLayout()
            else
                super.onBackPressed()
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_hadith_sources) Navigator.openSources(this)
        else if (view.id == R.id.btn_hadith_list) {
            val intent = Intent(this@DashboardActivity, SearchActivity::class.java)
            Navigator.launch(this@DashboardActivity, intent, true)
        } else if (view.id == R.id.btn_last_read) Navigator.openLastRead(this)
        else if (view.id == R.id.btn_bookmark) Navigator.openBookmarks(this)

    }

    /**
     * The flag is set before the transition so that the Fade direction and the listener both see
     * the new state.
     */
    private fun collapseLayout() {
        expanded = false
        transitionToLayout(R.layout.dashboard_collapsed_layout)
    }

    private fun expandLayout() {
        // Closes the search view first. expanded is then set to true whether or not the search was
        // open.
        searchView.close()
        expanded = true
        transitionToLayout(R.layout.dashboard_expanded_layout)
    }

    private fun transitionToLayout(layout: Int) {
        val changeBounds = ChangeBounds()
        changeBounds.setInterpolator(SmoothInterpolator())
        changeBounds.setDuration(animationDuration.toLong())
        changeBounds.addListener(transitionListener)

        // All four transitions run together. Fade goes OUT while expanding and IN while
        // collapsing, and ArcMotion makes moved views follow curved paths.
        val transition = TransitionSet()
                .addTransition(changeBounds)
                .addTransition(Fade(if (expanded) Fade.OUT else Fade.IN))
                .addTransition(Slide(Gravity.BOTTOM))
                .addTransition(TextSizeTransition())
        transition.setPathMotion(ArcMotion())
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)

        // This call must come before applyTo. It records the current bounds so that the constraint
        // changes below are animated rather than jumping into place.
        TransitionManager.beginDelayedTransition(rootLayout as ViewGroup, transition)
        val constraintSet = ConstraintSet()
        // Reads the target constraints from the layout resource and applies them to the existing
        // views of rootLayout.
        constraintSet.clone(this, layout)
        constraintSet.applyTo(rootLayout)
    }

    /**
     * Resets the menu icon and picks its colour from the current state: grey on the collapsed
     * layout, white on the expanded one.
     */
    override fun onDrawerOpened() {
        super.onDrawerOpened()
        searchView.setLogoIcon(AppCompatResources.getDrawable(this, R.drawable.ic_menu))

        if (!expanded)
            searchView.setLogoColor(getColorCompat(this, R.color.grey_800))
        else
            searchView.setLogoColor(Color.WHITE)
    }
}
