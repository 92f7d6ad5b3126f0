/*
 * Lets the user browse a hadith source tree of shelves, all sources and table-of-contents nodes
 * inside one frame, and pick a node from it. A breadcrumb header is kept in step with the fragment
 * back stack: checking a node adds a header item and pushes a fragment, while header clicks and
 * back presses pop both together. Each fragment reports back through one of three
 * TocExpandListener objects, chosen by where it sits in the tree. Unchecking a node ends browsing,
 * either by returning the node and its path as the activity result or by opening SearchActivity,
 * as set by the "finish_activity" extra. After every navigation step updateButtons recomputes the
 * shelf buttons from the last header node; shelf renames arrive over EventBus, and deletions go
 * through a ProgressTask.
 */
package org.valrito.hadith.presentation.contents.sources

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import com.google.gson.Gson
import java.io.Serializable
import org.valrito.account.INoorAccount
import org.valrito.coach_mark.NoorCoachMark
import org.valrito.hadith.domain.events.ShelfChangedEvent
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.contents.search.SearchActivity
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AnalyticsLogger
import unnamed.AppSettings
import unnamed.BaseActivity2
import unnamed.CoachMarks
import unnamed.Fonts
import unnamed.HadithRepository2
import unnamed.ProgressTask
import unnamed.ShelfSourceListFragment
import unnamed.ShelfTocFragment
import unnamed.Shelf
import unnamed.Source
import unnamed.SourceTocFragment
import unnamed.SpanUtils
import unnamed.TocExpandListener
import unnamed.TocFragment
import unnamed.TocSearchFragment
import unnamed.ToastBuilder
import unnamed.ApiResponse
import unnamed.Navigator
import unnamed.addTint
import unnamed.hide
import unnamed.invisible
import unnamed.show

/**
 * Acts as the click listener for the shelf popup menu, the toolbar search field and the breadcrumb
 * header.
 */
class SourceActivity : BaseActivity2(), PopupMenu.OnMenuItemClickListener, SearchView.OnQueryTextListener, SourcesTreeHeaderView.HeaderItemClickListener {
    private lateinit var headerView: SourcesTreeHeaderView
    private lateinit var sourceListFragment: SourceTocFragment
    /**
     * Non-null exactly while search results are on screen; closeSearch, onBackPressed and
     * treeListener treat it as the "search is open" flag.
     */
    private var searchFragment: TocSearchFragment? = null
    private lateinit var btnCreateShelf: View
    private lateinit var btnMore: View
    private lateinit var searchView: SearchView
    /**
     * When true, finishWithPath returns the chosen node to the caller instead of opening
     * SearchActivity.
     */
    private var finishOnResult = false
    private var optionsMenuItem: MenuItem? = null
    private val searchFragmentTag = "SourcesSearchFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hadith_sources_activity)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        this.toolbar = (
            toolbar
        )
        // Registered here and unregistered in onDestroy, so shelf rename events update the header
        // for as long as the activity exists.
        EventBus.getDefault().register(shelfEventSubscriber)
        finishOnResult = intent.getBooleanExtra("finish_activity", false)
        headerView = findViewById(R.id.tree_header)
        headerView.setOnHeaderItemClickListener(this)
        // Must run before showRootFragment and updateButtons, which read the two lateinit button
        // fields.
        setupButtons()
        showRootFragment(true)
        updateButtons()
        setBackButtonEnabled(true)
        setTitle(R.string.hadith_sources)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(shelfEventSubscriber)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sources_menu, menu)
        val searchMenuItem = menu.findItem(R.id.mnu_search)
        searchMenuItem.addTint(this, R.color.white)
        // searchView is lateinit and only assigned here, so it is not usable before the options
        // menu has been created.
        searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
        searchView.setOnQueryTextListener(this)
        setupSearchView(searchView, R.string.toc_search)
        return true
    }

    private fun setupSearchView(
        searchView: SearchView,
        hintResId: Int
    ) {
        // The inner text view may be missing, hence the null check. The size comes from
        // getDimensionPixelSize, so it is applied with COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        val textView = searchView.findViewById<TextView>(R.id.search_src_text)
        if (textView != null) {
            textView.gravity = Gravity.RIGHT
            textView.setHint(hintResId)
            textView.typeface = Fonts.getPrimaryFont().loadTypeface(searchView.context)
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                searchView.context.resources.getDimensionPixelSize(R.dimen.text_size_medium)
                    .toFloat()
            )
        }
        // findViewById yields a platform type, so a missing plate view throws on
        // setBackgroundResource; the catch keeps the search field usable anyway.
        try {
            val plate = searchView.findViewById<View>(R.id.search_plate)
            plate.setBackgroundResource(R.drawable.abc_textfield_search_material)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.itemId
        return true
    }

    private fun setupButtons() {
        btnCreateShelf = findViewById(R.id.btn_create_shelf)
        btnCreateShelf.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                // Without credentials the tap starts a login instead of opening the shelf editor.
                if (INoorAccount.getInstance().hasCredentials()) {
                    Navigator.navigateToShelfEditor(
                        this@SourceActivity,
                        null
                    )
                } else {
                    INoorAccount.getInstance().login(this@SourceActivity)
                }
            }
        })
        btnMore = findViewById(R.id.btn_shelf_more)
        btnMore.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                val popup = PopupMenu(this@SourceActivity, v)
                popup.setOnMenuItemClickListener(this@SourceActivity)
                val menu = popup.menu
                popup.menuInflater.inflate(R.menu.shelf_popup_menu, menu)
                // Each popup title is replaced with a span built from the item's string form, so
                // the entries use the app's default typeface.
                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    item.title =
                        SpanUtils.defaultTypefaceSpan((menu.getItem(i)).toString(), this@SourceActivity)
                }
                popup.show()
            }
        })
    }

    /**
     * The root fragment is never added to the back stack, so a back-stack depth of zero means the
     * root list is showing; popFragmentsTo(0) relies on this.
     */
    private fun showRootFragment(animate: Boolean) {
        closeSearch()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_main, ShelfTocFragment.newInstance(rootListener, animate))
        transaction.commit()
        val coachMark: NoorCoachMark =
            NoorCoachMark(this, findViewById(android.R.id.content), NoorCoachMark.Type.SHOW_ONE)
        coachMark.addCoachMark(btnCreateShelf, CoachMarks.sourceShelfMark)
        coachMark.showDelayed(1000L)
    }

    private fun showShelfFragment(
        toc: Toc,
        animate: Boolean
    ) {
        closeSearch()
        showRootCoachMark()
        // With animate false, the current top entry is popped before the new one is pushed, so the
        // back-stack depth does not grow; from the root the pop finds nothing to remove.
        if (!animate) {
            supportFragmentManager.popBackStackImmediate()
        }
        val transaction = supportFragmentManager.beginTransaction()
        val shelf: Shelf = Shelf(toc.id!!, toc.title, null, 0, 1)
        transaction.replace(
            R.id.frame_main,
            ShelfSourceListFragment.newInstance(shelf, listListener, false)
        )
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun showSourceList() {
        closeSearch()
        showRootCoachMark()
        val transaction = supportFragmentManager.beginTransaction()
        sourceListFragment = SourceTocFragment.newInstance(listListener)
        transaction.replace(R.id.frame_main, sourceListFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun showTocFragment(toc: Toc) {
        toc.title?.let { AnalyticsLogger.logTocExpand(it) }
        closeSearch()
        showRootCoachMark()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.frame_main,
            TocFragment.newInstance(toc.sourceId, toc.id, treeListener)
        )
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * The first submit pushes a tagged search fragment; later submits reuse it and only change the
     * phrase. The header and shelf buttons are hidden while results show, and the create button is
     * made invisible rather than hidden.
     */
    private fun showSearchFragment(phrase: String) {
        AnalyticsLogger.logSourceSearch(phrase)
        if (searchFragment == null) {
            optionsMenuItem?.isVisible = false;
            val transaction = supportFragmentManager.beginTransaction()
            searchFragment = TocSearchFragment.newInstance(ShelfTocFragment.createAllSourcesToc(), phrase, treeListener)
            transaction.replace(R.id.frame_main, searchFragment!!, searchFragmentTag)
            transaction.addToBackStack(null)
            transaction.commit()
        } else {
            searchFragment!!.setSearchPhrase(phrase)
        }
        headerView.hide()
        btnMore.hide()
        btnCreateShelf.invisible()
    }

    // Closes an open search result list, if any.
    private fun closeSearch() {
        // Pops the entry pushed by showSearchFragment. The buttons are restored by callers that
        // run updateButtons afterwards.
        if (searchFragment != null) {
            supportFragmentManager.popBackStackImmediate()
            searchFragment = null
            headerView.show()
        }
    }

    // Points the user at the header's root icon once.
    private fun showRootCoachMark() {
        val coachMark: NoorCoachMark =
            NoorCoachMark(this, findViewById(android.R.id.content), NoorCoachMark.Type.SHOW_ONE)
        coachMark.addCoachMark(headerView.findViewById<View>(R.id.img_root), CoachMarks.sourceRootMark)
        coachMark.showNext()
    }

    /**
     * Used after a shelf is deleted to leave its view: one back-stack entry and one header node
     * are dropped together.
     */
    private fun resetTree() {
        supportFragmentManager.popBackStackImmediate()
        headerView.removeLastHeader()
        updateButtons()
    }

    /**
     * Only UPDATE changes anything here: a Toc carrying the shelf's id and title is handed to the
     * header so the shown shelf name is refreshed. ADD and REMOVE are ignored, including the
     * REMOVE this activity posts itself.
     */
    private val shelfEventSubscriber: Any = object : Any() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: ShelfChangedEvent) {
            when (event.changeType) {
                ShelfChangedEvent.ChangeType.UPDATE -> {
                    val toc = Toc()
                    toc.id = event.shelf.id
                    toc.title = event.shelf.title
                    headerView.updateHeaderTitle(toc)
                }
                ShelfChangedEvent.ChangeType.ADD -> {
                }
                ShelfChangedEvent.ChangeType.REMOVE -> {
                }
            }
        }
    }

    /**
     * An empty header means the root is showing: the create button is shown and the more button is
     * hidden. Otherwise the more button and options item appear only for a user shelf. For
     * example, a header ending in a SHELF_USER node shows "more", while [all sources, some source]
     * hides both buttons.
     */
    private fun updateButtons() {
        val nodes = headerView.nodeList
        if (nodes.isNullOrEmpty()) {
            btnCreateShelf.show()
            btnMore.hide()
            optionsMenuItem?.isVisible = true;
            return
        }
        val toc = nodes.last()
        btnCreateShelf.invisible()
        if (toc.type === Toc.Type.SHELF_USER) {
            btnMore.show()
        } else {
            btnMore.hide()
        }
        optionsMenuItem?.isVisible = toc.type === Toc.Type.SHELF_USER;
    }

    /**
     * The node travels as a Serializable and the path as a JSON array of Toc objects under the
     * same two extra keys in both branches.
     */
    private fun finishWithPath(
        topLevelNode: Toc,
        nodes: List<Toc>
    ) {
        // When opened for picking, hand the chosen node back instead of opening search.
        if (finishOnResult) {
            // In picker mode the extras are written onto the activity's own launching intent,
            // which is returned with RESULT_OK.
            intent.putExtra("source_tree_node", topLevelNode as Serializable)
            intent.putExtra("source_tree_path", Gson().toJson(nodes))
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            val intent = Intent(this, SearchActivity::class.java)
            intent.putExtra("source_tree_node", topLevelNode as Serializable)
            intent.putExtra("source_tree_path", Gson().toJson(nodes))
            Navigator.navigateTo(this, intent, true)
        }
    }

    /**
     * Clearing headers and popping every back-stack entry leaves only the root fragment, matching
     * the empty header.
     */
    override fun onRootClick() {
        headerView.clearHeaders()
        closeSearch()
        popFragmentsTo(0)
        updateButtons()
    }

    /**
     * The clicked header position is used as the target back-stack depth; for example, with three
     * entries and position 1, two pops leave one entry.
     */
    override fun onItemClick(item: Toc, position: Int) {
        headerView.truncateTo(item)
        popFragmentsTo(position)
        updateButtons()
    }

    private fun popFragmentsTo(position: Int) {
        val manager = supportFragmentManager
        while (manager.backStackEntryCount > position) {
            manager.popBackStackImmediate()
        }
    }

    /**
     * While search is open, back only closes the results and leaves the tree as it was. Otherwise
     * the last header node is dropped and super pops the matching fragment, or finishes when the
     * back stack is empty.
     */
    override fun onBackPressed() {
        if (searchFragment != null) {
            supportFragmentManager.popBackStackImmediate()
            searchFragment = null
            headerView.show()
        } else {
            headerView.removeLastHeader()
            super.onBackPressed()
        }
        updateButtons()
    }

    /**
     * Typing alone does nothing; only a submitted query opens search results.
     */
    override fun onQueryTextChange(newText: String): Boolean = false

    override fun onQueryTextSubmit(query: String): Boolean {
        showSearchFragment(query)
        return false
    }

    /**
     * Works on the last header node, which is the shelf whose popup was opened; with an empty
     * header the click is ignored.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val nodes = headerView.nodeList
        if (!nodes.isEmpty()) {
            val lastNode = nodes.last()
            val shelf: Shelf = Shelf(lastNode.id!!, lastNode.title, null, lastNode.hadithCount!!, 1)
            when (menuItem.itemId) {
                // Edit opens the shelf editor; delete starts the removal task directly, with no
                // dialog shown first.
                R.id.mnu_edit_shelf -> {
                    Navigator.navigateToShelfEditor(this, shelf)
                }
                R.id.mnu_del_shelf -> {
                    confirmRemoveShelf(shelf)
                }
                else -> {
                }
            }
        }
        return false
    }

    private fun confirmRemoveShelf(shelf: Shelf) {
        // removeShelf is the task's work step and its result is passed to handleRemoveResponse
        // through onComplete; title and message are set before execute.
        val task: ProgressTask<ApiResponse<Boolean>> = ProgressTask<ApiResponse<Boolean>>(this)
        task.setTaskExecutor(object : ProgressTask.Task<ApiResponse<Boolean>> {
            override fun run(): ApiResponse<Boolean> = removeShelf(shelf)

            override fun onComplete(data: ApiResponse<Boolean>) {
                handleRemoveResponse(data, shelf)
            }
        })
        task.setTitle(getString(R.string.remove_shelf))
        task.setMessage(getString(R.string.wait_for_connecting_internet))
        task.execute()
    }

    private fun removeShelf(shelf: Shelf): ApiResponse<Boolean> =
        HadithRepository2.getInstance().deleteShelf(shelf)

    /**
     * On success the shelf view is left through resetTree and a REMOVE event is posted for other
     * subscribers. On failure the response's message is shown as a toast.
     */
    private fun handleRemoveResponse(data: ApiResponse<Boolean>, shelf: Shelf) {
        if (data.isSuccess) {
            ToastBuilder.getInstance().makeText(
                this,
                getString(R.string.shelf_removed_suucessfully)
            ).show()
            resetTree()
            EventBus.getDefault()
                .post(ShelfChangedEvent(shelf, ShelfChangedEvent.ChangeType.REMOVE))
        } else {
            ToastBuilder.getInstance().makeText(this, data.message!!).show()
        }
    }

    /**
     * Serves the shelf contents and all-sources lists: checking drills into a node's table of
     * contents, and unchecking returns the node with the header path.
     */
    private val listListener = object : TocExpandListener {
        override
        fun onTocChecked(toc: Toc) {
            headerView.addHeaderItem(toc)
            showTocFragment(toc)
            updateButtons()
        }

        override
        fun onTocUnchecked(toc: Toc) {
            finishWithPath(toc, headerView.nodeList)
        }
    }

    /**
     * Serves table-of-contents fragments and search results, which drill down the same way as
     * listListener.
     */
    private val treeListener = object : TocExpandListener {
        override
        fun onTocChecked(toc: Toc) {
            headerView.addHeaderItem(toc)
            showTocFragment(toc)
            updateButtons()
        }

        override
        fun onTocUnchecked(toc: Toc) {
            val nodes: MutableList<Toc>
            // During search the header is hidden and does not describe the node's place in the
            // tree, so the path is rebuilt: the all-sources root, then the node's source, then the
            // repository's TOC list for its id. Nodes that are not of type TOC get only the root.
            if (searchFragment != null) {
                nodes = ArrayList<Toc>()
                nodes.add(ShelfTocFragment.createAllSourcesToc())
                if (toc.type === Toc.Type.TOC) {
                    val source: Source? =
                        HadithRepository2.getInstance().getSource(toc.sourceId!!).data
                    if (source != null) {
                        nodes.add(SourceTocFragment.toToc(source))
                    }
                    val tocList: List<Toc>? =
                        HadithRepository2.getInstance().getTocList(toc.id!!).data
                    tocList?.let { nodes.addAll(it) }
                }
            } else {
                // Outside search the header already holds the path from the root down to the shown
                // node.
                nodes = headerView.nodeList.toMutableList()
            }
            finishWithPath(toc, nodes)
        }
    }
    /**
     * Serves the root list. A shelf opens its contents, and the all-sources entry opens the full
     * source list.
     */
    private val rootListener = object : TocExpandListener {
        override
        fun onTocChecked(toc: Toc) {
            headerView.addHeaderItem(toc)
            if (toc.isShelf) {
                // The animate flag is the inverse of the short-animation setting, so with short
                // animations on the current entry is replaced rather than stacked.
                showShelfFragment(toc, !AppSettings.isShortAnimEnabled)
            }
            else if (toc.type == Toc.Type.ALL_SOURCES) {
                showSourceList()
            }
            updateButtons()
        }

        override
        fun onTocUnchecked(toc: Toc) {
            finishWithPath(toc, headerView.nodeList)
        }
    }
}
