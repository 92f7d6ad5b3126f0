/*
 * Runs a full-text hadith search limited to the selected shelf, source or table-of-contents node,
 * and shows the results in a replaceable fragment. The phrase, the selected node and its ancestor
 * path come from intent extras, from SourceActivity and FilterActivity results, and from header
 * taps. Every change goes through showResults, which builds a FullSearchFiltersInput from the
 * current state and swaps in a new results fragment. The header shows the node path; refreshHeader
 * must run before showResults. Coach marks appear once, when the first SearchResultsEvent arrives
 * on the event bus.
 */
package org.valrito.hadith.presentation.contents.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.lapism.searchview.widget.SearchAdapter
import com.lapism.searchview.widget.SearchView
import java.io.Serializable
import org.valrito.android.widget.CheckedTextViewEx
import org.valrito.coach_mark.NoorCoachMark
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.base.widgets.BadgeTextView
import org.valrito.hadith.presentation.contents.filter.FilterActivity
import org.valrito.hadith.presentation.contents.sources.SourceActivity
import org.valrito.hadith.presentation.contents.sources.SourcesTreeHeaderView
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BaseActivity2
import unnamed.CoachMarks
import unnamed.DrawerMenuItem
import unnamed.Fonts
import unnamed.FullSearchFiltersInput
import unnamed.FullSearchResultsFragment
import unnamed.Navigator
import unnamed.SearchResultsEvent
import unnamed.SearchSuggestionProvider
import unnamed.ShelfTocFragment
import unnamed.getColorCompat
import unnamed.hide
import unnamed.hideSoftKeyboard
import unnamed.show
import unnamed.toArabicDigits

class SearchActivity : BaseActivity2(), View.OnClickListener, SourcesTreeHeaderView.HeaderItemClickListener {
    private lateinit var headerView: SourcesTreeHeaderView
    private lateinit var groupByView: CheckedTextViewEx
    /**
     * Node that scopes the search. It stays null until readIntentExtras or refreshHeader assigns
     * it, and refreshHeader falls back to the all-sources node.
     */
    private var selectedToc: Toc? = null
    /**
     * Ancestor nodes shown before selectedToc in the header, parsed from the JSON extra
     * "source_tree_path".
     */
    private var tocList: List<Toc>? = null
    private var searchView: SearchView? = null
    private var searchPhrase: String? = null
    private var coachMarksShown: Boolean = false
    private var filterButton: View? = null

    /**
     * Recomputed on every showResults call; non-null only while a shelf node is selected.
     */
    private var shelfId: Long? = null

    /**
     * Extra filters returned by FilterActivity. While this is null, the four filter lists are
     * cleared and the badge is hidden.
     */
    private var fullSearchFilters: FullSearchFiltersInput? = null

    /**
     * These two codes tell onActivityResult which screen returned a result.
     */
    private val sourceRequestCode: Int = 1397
    private val filterRequestCode: Int = 1398

    /**
     * Event bus subscriber; the handler is found through its @Subscribe annotation.
     *
     * @param event input event
     */
    private val eventListener2: Any = object : Any() {
        // Handled on the main thread because showCoachMarks touches views.
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: SearchResultsEvent) {
            showCoachMarks()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        selectedDrawerId = DrawerMenuItem.hadithList.id
        // Registered before initViews starts the first search, so the event from that search can
        // reach the subscriber.
        EventBus.getDefault().register(eventListener2)
        setupDrawer()
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration in onCreate, so the bus stops calling into a destroyed
        // activity.
        EventBus.getDefault().unregister(eventListener2)
    }

    /**
     * The filter button only launches FilterActivity; its outcome arrives in onActivityResult. The
     * group-by button toggles the box, saves the new state and reruns the search at once.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.btn_filter -> {
                val intent = Intent(this, FilterActivity::class.java)
                Navigator.startForResult(this, intent, filterRequestCode, true)
            }
            R.id.btn_groupby -> {
                groupByView.setChecked(!groupByView.isChecked)
                val instance = Configuration.getInstance()
                instance.setGroupByEnabled(groupByView.isChecked)
                showResults()
                return
            }
        }
    }

    /**
     * Opens the source picker on the current node. The choice comes back under sourceRequestCode.
     */
    override fun onRootClick() {
        val intent = Intent(this, SourceActivity::class.java)
        intent.putExtra("source_tree_node", selectedToc as Serializable?)
        intent.putExtra("finish_activity", true)
        Navigator.startForResult(this, intent, sourceRequestCode, true)

    }

    /**
     * With only one header item (the root), any tap opens the source picker. Tapping the already
     * selected node does nothing. Any other tap cuts the header back to the tapped node, selects
     * it and reruns the search.
     */
    override fun onItemClick(toc: Toc, index: Int) {

        val l: List<Toc> = headerView.nodeList
        if (l.size == 1) {
            onRootClick()
            return
        }
        if (selectedToc == toc) {
            return
        }
        headerView.truncateTo(toc)
        selectedToc = toc
        tocList = l
        showResults()
    }

    /**
     * A non-OK result changes nothing. A source result replaces selectedToc and tocList and
     * rebuilds the header. A filter result replaces the filters. Both rerun the search. Any
     * exception, such as null data for a source result, is printed, and the search is not rerun.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {

            super.onActivityResult(requestCode, resultCode, data)

            if (resultCode != RESULT_OK) return


            if (requestCode == sourceRequestCode) {
                readIntentExtras(data!!)
                refreshHeader()
            } else if (requestCode == filterRequestCode) {
                fullSearchFilters = data?.getSerializableExtra("filter") as FullSearchFiltersInput
            }
            showResults()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing or wrong-typed node extra becomes null. Gson returns null for a null JSON string.
     * Either null makes refreshHeader fall back to the all-sources node.
     */
    private fun readIntentExtras(intent: Intent) {
        selectedToc = intent.getSerializableExtra("source_tree_node") as? Toc
        val s: String? = intent.getStringExtra("source_tree_path")
        tocList = Gson().fromJson(s, TocListType().type)

    }

    private fun showCoachMarks() {
        // Coach marks are shown at most once per activity instance. headerView and filterButton
        // must already be set by initViews.
        if (coachMarksShown) return
        coachMarksShown = true


        val coachMarks = NoorCoachMark(this@SearchActivity, findViewById<View>(R.id.activity_root), NoorCoachMark.Type.SHOW_ALL)
        coachMarks.addCoachMark(headerView.findViewById<View>(R.id.img_root), CoachMarks.hadithSourcesMark)
        coachMarks.addCoachMark(headerView, CoachMarks.pathMark)
        coachMarks.addCoachMark(findViewById<View>(R.id.btn_groupby), CoachMarks.groupByMark)
        coachMarks.addCoachMark(filterButton!!, CoachMarks.searchFilterMark)
        coachMarks.showNext()

    }

    /**
     * Runs once from onCreate, after setupDrawer, because the logo click handler needs the drawer.
     */
    private fun initViews() {

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        readIntentExtras(intent)
        // May be null; showResults turns null into an empty phrase.
        searchPhrase = intent.getStringExtra("search_phrase")

        // init SearchView
        searchView = findViewById<SearchView>(R.id.search_view)

        // Empty submissions are allowed: showResults accepts an empty phrase, and blank queries
        // are not saved to history.
        searchView!!.setEmptySearchEnabled(true)
        searchView!!.setBackground(ContextCompat.getDrawable(this, R.drawable.search_bg))
        searchView!!.setText(searchPhrase)
        searchView!!.setLogo(1001)
        searchView!!.setLogoColor(getColorCompat(this, R.color.colorPrimaryDark))
        searchView!!.setClearColor(getColorCompat(this, R.color.grey_800))
        searchView!!.setClearOnClose(true)
        searchView!!.setTextFont(Fonts.primaryFont.loadTypeface(this))
        searchView!!.setHint(R.string.search_hint)
        searchView!!.setHintColor(getColorCompat(this, R.color.hint_foreground_light))
        val suggestionProvider = SearchSuggestionProvider(this)
        suggestionProvider.setTypeface(Fonts.primaryFont.loadTypeface(this))
        suggestionProvider.setOnItemClickListener(object : SearchAdapter.OnSearchItemClickListener {
            override fun a(position: Int, text: CharSequence, suggestion: CharSequence) {
                searchView!!.hideSuggestions()
                searchView!!.setQuery(text, true)

            }

        })
        searchView!!.setAdapter(suggestionProvider)

        // The logo closes the search view when it is open and otherwise opens the navigation
        // drawer.
        searchView!!.setOnLogoClickListener(object : SearchView.OnLogoClickListener {
            override fun onLogoClick() {
                val s: SearchView = searchView!!
                if (s.isOpen) {
                    s.close()
                } else {
                    drawer!!.openDrawer()
                }
            }
        })

        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every submit reruns the search, even a blank one, but only non-blank queries go into
            // the saved search history. Returning true marks the submit as handled.
            override fun onQueryTextSubmit(query: CharSequence): Boolean {

                searchView!!.hideSuggestions()
                searchPhrase = query.toString()
                showResults()

                if (!query.isBlank()) {
                    val instance = Configuration.getInstance()
                    instance.addSearchQuery(query.toString())
                }

                return true

            }

            override fun onQueryTextChange(newText: CharSequence) {

            }
        })

        searchView!!.setOnClearListener(object : SearchView.OnClearClickListener {
            // Clearing resets the phrase to empty and reruns the search, so results cover the
            // selected node without any phrase.
            override fun onClearClick() {
                searchView!!.hideSuggestions()
                searchPhrase = ""
                showResults()
            }
        })

        // Kept as a field because showCoachMarks anchors a mark on it.
        filterButton = findViewById<View>(R.id.btn_filter)
        filterButton!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_groupby).setOnClickListener(this)
        groupByView = findViewById<CheckedTextViewEx>(R.id.txt_groupby)
        val instance = Configuration.getInstance()
        // Restores the saved group-by state before the first showResults reads the box.
        groupByView.setChecked(instance.getGroupByEnabled())

        headerView = findViewById<SourcesTreeHeaderView>(R.id.tree_header)
        headerView.setOnHeaderItemClickListener(this)

        // This must run before showResults, which dereferences selectedToc and relies on
        // the fallback root when nothing was passed in. groupByView and headerView must also be
        // assigned first.
        refreshHeader()
        showResults()


        //fake layout for having action bar always visible
        val fakeFrame = findViewById<FrameLayout>(R.id.fakeFrame)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        // The fade is scaled by fakeFrame's height; see AppBarFadeListener.
        appBarLayout!!.addOnOffsetChangedListener(AppBarFadeListener(fakeFrame))


    }

    private fun showResults() {

        if (searchPhrase == null) searchPhrase = ""

        val searchPhrase = searchPhrase!!

        // a phrase made only of digits is also opened directly by its number
        if (Regex("^\\d*[1-9]\\d*\$").matches(searchPhrase)) {
            searchPhrase.toLongOrNull()?.let { Navigator.openHadith(this, it, -1, "") }
        }

        // Each list holds at most one id, taken from the selected node.
        val tocs: MutableList<Long> = ArrayList(1)
        val sources: MutableList<Long> = ArrayList(1)


        // Reset first so a previously selected shelf does not stay in the scope. The shelf check
        // comes before the type checks. A node that is none of the three kinds leaves every scope
        // empty.
        shelfId = null
        if (selectedToc!!.isShelf) {
            shelfId = selectedToc!!.id
        } else if (selectedToc!!.type === Toc.Type.SOURCE) {
            sources.add(selectedToc!!.sourceId!!)
        } else if (selectedToc!!.type === Toc.Type.TOC) {
            tocs.add(selectedToc!!.id!!)
        }

        val groups: Boolean = groupByView.isChecked

        // Group-by comes from the checkbox. The source list, toc list and shelfId give the scope,
        // and the phrase is the last argument.
        val filter = FullSearchFiltersInput(2, "exact", groups, false, true, 0, 20, "", "", null, null, sources, tocs, null, null, null, shelfId, searchPhrase)

        updateFilterBadge()

        // The four lists are copied from the saved filters, or cleared when there are none, so the
        // search always matches what the badge shows.
        if (fullSearchFilters != null) {
            filter.centuryList = fullSearchFilters!!.centuryList
            filter.qaelList = fullSearchFilters!!.qaelList
            filter.sizeList = fullSearchFilters!!.sizeList
            filter.propList = fullSearchFilters!!.propList
        } else {
            filter.centuryList = null
            filter.qaelList = null
            filter.sizeList = null
            filter.propList = null
        }


        val fragment = FullSearchResultsFragment.newInstance(filter)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // replace removes the previous results fragment, so only the latest search is on screen.
        fragmentTransaction.replace(R.id.content_layout, fragment)

        fragmentTransaction.commit()
        searchView!!.hideSoftKeyboard()


    }


    /**
     * Counts the entries across the four filter lists. For example, 2 centuries plus 1 qael gives
     * a badge of 3, drawn in Arabic digits. A count of zero, including when no filters exist,
     * hides the badge.
     */
    private fun updateFilterBadge() {
        var c = 0
        if (fullSearchFilters != null) {
            if (fullSearchFilters!!.centuryList != null) c += fullSearchFilters!!.centuryList!!.size
            if (fullSearchFilters!!.qaelList != null) c += fullSearchFilters!!.qaelList!!.size
            if (fullSearchFilters!!.sizeList != null) c += fullSearchFilters!!.sizeList!!.size
            if (fullSearchFilters!!.propList != null) c += fullSearchFilters!!.propList!!.size
        }

        val badge = findViewById<ImageView>(R.id.img_badge)

        if (c == 0) {
            badge!!.hide()
            return
        }

        val text: String = toArabicDigits(c.toString())!!

        val primary: Int = getColorCompat(this, R.color.accent)
        val secondary: Int = getColorCompat(this, R.color.primary_text_color_selector_dark)

        badge.setImageDrawable(BadgeTextView.BadgeDrawable(this, text, primary, secondary))
        badge.show()
    }


    /**
     * Clears the header and rebuilds it. When either selectedToc or tocList is null, the
     * all-sources node becomes the selection and the only header item, which is the single-item
     * case onItemClick treats as a root tap. Otherwise the path nodes come first and the selected
     * node comes last.
     */
    private fun refreshHeader() {
        headerView.clearHeaders()
        if (selectedToc == null || tocList == null) {
            selectedToc = ShelfTocFragment.createAllSourcesToc()
            headerView.addHeaderItem(selectedToc!!)
        } else {
            for (toc in tocList!!) {
                headerView.addHeaderItem(toc)
            }
            headerView.addHeaderItem(selectedToc!!)
        }
    }

}
