/*
 * Shows a paged list of T in an UltimateRecyclerView inside a SmartLoadingView, fetching each page
 * through the subclass's requestPage. onCreate builds the RecyclerAdapter over the fragment's own
 * items list, and onCreateView builds the views, spacing decorations and grid layout, then loads
 * the first page unless rows are already held. loadPage runs requestPage off the UI thread, and
 * onPageLoaded appends the rows, advances pageNumber and sets the load-more and empty states.
 * reset clears everything and starts again from page 1, bumping loadGeneration so that late
 * responses from before the reset are dropped. Checked positions live in a SparseBooleanArray, and
 * a click on a row starts dragging it.
 */
package org.valrito.hadith.presentation.base.recyclerview

import android.graphics.Point
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.noorhadith.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.ApiResponse
import unnamed.ItemViewFactory
import unnamed.RecyclerAdapter
import unnamed.SpacingItemDecoration
import unnamed.hide
import unnamed.show
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max

/**
 * Subclasses supply createItemProvider, requestPage and getDisplayingMode. onCreate must run
 * before onCreateView, because the views are bound to the adapter built there.
 */
abstract class SmartFragmentRecyclerView<T> : Fragment(),
    RecyclerAdapter.OnItemClickListener {
    /**
     * While this is null, computeColumnCount matches neither branch and returns 1.
     */
    private var columnMode: ColumnMode? = null
    /**
     * Holds the raw value given to setColumnCount, even when it is below 1; the layout manager
     * itself is given at least 1.
     */
    private var columnCount = 0
    private var headerView: View? = null

    private lateinit var headerContainer: FrameLayout
    private lateinit var defaultItemDecoration: SpacingItemDecoration
    private lateinit var gridItemDecoration: SpacingItemDecoration
    protected lateinit var recyclerView: UltimateRecyclerView
    lateinit var checkedItems: SparseBooleanArray
    private lateinit var loadingView: SmartLoadingView
    /**
     * Null until onCreate, and the methods below dereference it with !!, so they must not run
     * before onCreate.
     */
    private var adapter: RecyclerAdapter<T>? = null

    /**
     * A phrase that differs from the adapter's clears the list and reloads from page 1. Before
     * onCreate the adapter is null, so only the field is stored, and onCreate then copies it into
     * the new adapter.
     */
    var searchPhrase: String? = null
        set(value) {
            field = value
            if (adapter != null) {
                if (adapter!!.searchPhrase != this.searchPhrase) {
                    adapter!!.searchPhrase = this.searchPhrase
                    reset()
                }
            }
        }
    /**
     * Drag is allowed in all four directions, and swipe flags are 0, so rows are reordered but not
     * swiped away.
     */
    private val itemTouchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Positions are read before the swap, and the same from/to pair goes to the list,
                // to the adapter's move hook and to the subclass hook. Returning true tells
                // ItemTouchHelper that the move was accepted.
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                adapter?.swapItems(from, to)
                adapter?.onItemMove(from, to)
                onItemMoved(from, to)
                return true
            }

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
                super.onSelectedChanged(viewHolder, actionState)
                // The dragged row is dimmed and enlarged, and clearView puts alpha and scale back
                // to 1 when the drag ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder?.itemView?.alpha = .5f
                    viewHolder?.itemView?.scaleX = 1.2f
                    viewHolder?.itemView?.scaleY = 1.3f
                }
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.alpha = 1.0f
                viewHolder.itemView.scaleX = 1.0f
                viewHolder.itemView.scaleY = 1.0f
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
    }
    /**
     * The adapter is built over this same list instance, so each change made here below is
     * followed by a matching adapter notify call.
     */
    private var items: MutableList<T> = ArrayList(0)
    /**
     * Next page to request: it starts at 1 and goes up only after a successful, non-empty page.
     */
    private var pageNumber = 1
    /**
     * Each loadPage captures this value, and reset increments it, so a response that began before
     * the reset fails the check in loadPage and is ignored.
     */
    private var loadGeneration = 0

    private var viewMode = ViewMode.FULL

    fun getItems(): List<T> {
        return items
    }

    fun getPageNumber(): Int {
        return pageNumber
    }

    /**
     * Set number of columns
     *
     * @param columnCount columns
     */
    fun setColumnCount(columnCount: Int) {
        this.columnCount = columnCount
        var count = columnCount
        // For example, setColumnCount(0) stores 0 but builds a one-column grid.
        if (count < 1) {
            count = 1
        }
        val manager = GridLayoutManager(activity, count)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // header and load-more rows span the whole width
            override fun getSpanSize(pos: Int): Int {
                // With a header, rows sit at 1..items.size and the load-more row at items.size +
                // 1; without one, the load-more row is at items.size. For example, with a header
                // and 10 items, positions 0 and 11 span the full width and 1..10 take one span
                // each.
                if (pos == 0 && adapter!!.hasHeaderView()) return computeColumnCount(viewMode)
                if (pos == items.size && !adapter!!.hasHeaderView() && recyclerView
                        .isLoadMoreEnabled
                ) return computeColumnCount(viewMode)
                if (pos == items.size + 1 && adapter!!.hasHeaderView() && recyclerView
                        .isLoadMoreEnabled
                ) return computeColumnCount(viewMode)
                else return 1
            }
        }
        recyclerView.layoutManager = manager
        adapter!!.notifyDataSetChanged()
        updateSpanCount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkedItems = SparseBooleanArray()
        // The adapter is still null here, so the setter stores the phrase without resetting.
        if (arguments != null) {
            searchPhrase = arguments!!.getString("search_phrase")
        }
        adapter = RecyclerAdapter<T>(
            context!!,
            items,
            createItemProvider(),
            this
        )
        adapter!!.searchPhrase = searchPhrase
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The loading view is the fragment's root, and recyclerView and headerContainer are looked
        // up inside its content layout.
        loadingView = SmartLoadingView(activity!!)
        loadingView.setContentView(R.layout.ultimate_recycler_view)
        loadingView.setOnRetryListener { loadPage() }
        recyclerView = loadingView.findViewById(R.id.ultimate_recyclerview)
        recyclerView.setHasFixedSize(false)
        headerContainer = loadingView.findViewById(R.id.header_container)
        val hv: View? = getHeaderView()
        // The container's old views are replaced only when the subclass returns a header.
        if (hv != null) {
            headerContainer.removeAllViews()
            headerContainer.addView(hv)
        }
        recyclerView.setLoadMoreView(R.layout.layout_loading_more)
        recyclerView.setDefaultSwipeToRefreshColorScheme(R.array.progress_colors)
        defaultItemDecoration = SpacingItemDecoration(
            context!!,
            R.dimen.border_width_medium,
            R.dimen.border_width_medium,
            R.dimen.border_width_medium,
            R.dimen.border_width_medium
        )
        gridItemDecoration = SpacingItemDecoration(
            context!!,
            R.dimen.grid_item_horizontal_spacing,
            R.dimen.grid_item_vertical_spacing,
            R.dimen.grid_item_horizontal_spacing,
            R.dimen.grid_item_vertical_spacing
        )
        recyclerView.setAdapter(adapter)
        configureRecyclerView()
        setLoadMoreVisible(false)
        // Only in LAZY mode does reaching the end fetch the next page and scroll back to the last
        // visible position. In COMPLETE mode, or when the mode is null, no load-more listener is
        // set.
        if (getDisplayingMode() == SmartFragmentRecyclerView.DisplayingMod.LAZY) recyclerView.setOnLoadMoreListener { itemsCount: Int, maxLastVisiblePosition: Int ->
            loadPage()
            recyclerView.layoutManager.scrollToPosition(maxLastVisiblePosition)
        }
        // items lives in the fragment, so a recreated view with rows already present does not
        // reload; it shows them.
        if (items.size == 0) {
            loadPage()
        } else {
            loadingView.showContent()
        }
        return loadingView
    }

    /**
     * Leaves load-more hidden and the loading view in its content state. Because items is kept by
     * the fragment, the next onCreateView shows the same rows.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        setLoadMoreVisible(false)
        loadingView.showContent()
    }

    /**
     * The widget's load-more trigger and the adapter's footer view are switched together so they
     * stay in step.
     */
    private fun setLoadMoreVisible(visible: Boolean) {
        if (visible) {
            recyclerView.reenableLoadmore()
            adapter!!.customLoadMoreView.show()
        } else {
            recyclerView.disableLoadmore()
            adapter!!.customLoadMoreView.hide()
        }
    }

    private fun configureRecyclerView() {
        if (recyclerView != null) {
            updateSpanCount()
            setColumnCount(computeColumnCount(viewMode))
            // Both decorations are removed first so that at most one spacing decoration is
            // attached: FULL uses medium borders, GRID uses grid spacing and SIMPLE uses none.
            recyclerView.removeItemDecoration(defaultItemDecoration)
            recyclerView.removeItemDecoration(gridItemDecoration)
            when (viewMode) {
                ViewMode.FULL -> recyclerView.addItemDecoration(defaultItemDecoration)
                ViewMode.GRID -> recyclerView.addItemDecoration(gridItemDecoration)
                else -> {}
            }
        }
    }

    private fun updateSpanCount() {
        val oldSpanCount = spanCount
        if (recyclerView.layoutManager != null) {
            val count: Int = (recyclerView.layoutManager as GridLayoutManager).spanCount
            if (count != -1) {
                recyclerView.layoutManager.scrollToPosition(count)
            }
        }
    }

    /**
     * In AUTO_BY_IMAGE, FULL mode divides the screen width by 2.3 times the cover width (rounded
     * up) plus two borders, and the integer division rounds down. For example, a 1080 px screen
     * with a 200 px cover and 4 px borders gives 1080 / (460 + 8) = 2 columns. GRID uses the plain
     * cover width, SIMPLE gives 1, and the result is at least 1. FROM_ABSTRACT_METHOD returns the
     * stored columnCount unclamped.
     */
    private fun computeColumnCount(viewMode: ViewMode): Int {
        var count = 1
        if (columnMode == ColumnMode.AUTO_BY_IMAGE) {
            val display: Display = activity!!.windowManager.defaultDisplay
            val point = Point()
            display.getSize(point)
            when (viewMode) {
                ViewMode.FULL -> {
                    val imgWidth: Int = ceil(
                        (resources
                            .getDimensionPixelSize(R.dimen.cover_image_width) * 2.3f).toDouble()
                    ).toInt()
                    val horizontalSpacing: Int =
                        resources.getDimensionPixelSize(R.dimen.border_width_medium) * 2
                    count = point.x / (imgWidth + horizontalSpacing)
                }

                ViewMode.SIMPLE -> count = 1

                ViewMode.GRID -> {
                    val imgWidth: Int = resources
                        .getDimensionPixelSize(R.dimen.cover_image_width)
                    val horizontalSpacing: Int = resources
                        .getDimensionPixelSize(R.dimen.grid_item_horizontal_spacing) * 2
                    count = point.x / (imgWidth + horizontalSpacing)
                }
            }
            return max(count, 1)
        } else if (columnMode == ColumnMode.FROM_ABSTRACT_METHOD) {
            count = columnCount
        }
        return count
    }

    val spanCount: Int
        get() {
            if (recyclerView.layoutManager != null) {
                return (recyclerView.layoutManager as GridLayoutManager).spanCount
            } else {
                return 0
            }
        }

    protected abstract fun createItemProvider(): ItemViewFactory

    /**
     * Sets refresh enabled or disabled
     *
     * @param refreshEnabled true if you would like to enable swipe to refresh
     */
    fun setRefreshEnabled(refreshEnabled: Boolean) {
        // Looks recyclerView up again from loadingView, so this needs onCreateView to have run.
        recyclerView = loadingView.findViewById(R.id.ultimate_recyclerview)
        if (refreshEnabled) {
            recyclerView.setDefaultOnRefreshListener {
                onRefresh()
            }
        } else {
            recyclerView.setDefaultOnRefreshListener(null)
        }
    }

    protected open fun onRefresh() {
    }

    /**
     * Stops swipe to refresh
     */
    fun stopRefreshing() {
        recyclerView.setRefreshing(false)
    }

    fun getItem(position: Int): T? {
        // Returns null for a position at or past the end; otherwise it returns the stored row.
        return if (position >= items.size) null else items[position]
    }

    fun addItem(position: Int, item: T) {
        items.add(position, item)
        adapter!!.notifyItemInserted(position)
    }

    fun removeItem(position: Int): T {
        val item: T = items.removeAt(position)
        adapter!!.notifyItemRemoved(position)
        return item
    }

    fun replaceItem(position: Int, item: T) {
        items[position] = item
        adapter!!.notifyItemChanged(position)
    }

    protected fun clearItems() {
        // Checks are keyed by position, so they are cleared together with the rows they referred
        // to.
        checkedItems.clear()
        items.clear()
        adapter!!.notifyDataSetChanged()
    }

    protected fun notifyDataChanged() {
        adapter!!.notifyDataSetChanged()
    }

    fun toggleChecked(position: Int) {
        // SparseBooleanArray returns false for a missing key, so the first toggle of a position
        // marks it checked.
        val checked: Boolean = checkedItems[position]
        checkedItems.put(position, !checked)
    }

    fun setChecked2(position: Int, checked: Boolean) {
        checkedItems.put(position, checked)
    }

    val checkedPositions: List<Int>
        get() {
            // Only keys mapped to true are returned, in the ascending key order in which
            // SparseBooleanArray stores them.
            if (checkedItems.size() == 0) return ArrayList<Int>()
            val positions: MutableList<Int> = ArrayList<Int>(checkedItems.size())
            for (i in 0 until checkedItems.size()) {
                val key = checkedItems.keyAt(i)
                if (checkedItems[key]) positions.add(key)
            }
            return positions
        }

    protected fun addDivider() {
        val ri: DividerItemDecoration = DividerItemDecoration(
            activity!!,
            1
        )
        ri.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.list_divider)!!)
        recyclerView.addItemDecoration(ri)
    }

    // fetches the next page in the background and hands the result over on the UI thread
    private fun loadPage() {
        if (getDisplayingMode() == SmartFragmentRecyclerView.DisplayingMod.LAZY) setLoadMoreVisible(
            true
        )
        // The full-screen loading state appears only while no rows are loaded; later pages rely on
        // the load-more footer.
        if (items.size == 0) loadingView.showLoading()
        val generation = loadGeneration
        doAsync {
            val response: ApiResponse<List<T>> = requestPage(pageNumber)
            uiThread {
                // A response begun before a reset carries an old generation and is dropped. A
                // failure message is shown only while the fragment still has a view.
                if (generation != loadGeneration) return@uiThread
                if (response.isSuccess) {
                    onPageLoaded(response)
                } else if (view != null) {
                    showFailedMessage(response.message)
                }
            }
        }
    }

    private fun onPageLoaded(response: ApiResponse<List<T>>) {
        // A null or empty page is taken as the end of the data: loading stops, load-more is turned
        // off, and the empty view appears if nothing was ever loaded.
        if (response.data.isNullOrEmpty()) {
            if (loadingView.isLoading) loadingView.showContent()
            setLoadMoreVisible(false)
            if (items.size == 0) recyclerView.showEmptyView()
            return
        }
        recyclerView.hideEmptyView()
        pageNumber++
        val itemCount = items.size
        items.addAll(response.data!!)
        // The first page refreshes the whole adapter, and later pages insert a range. For example,
        // with 20 rows, a page of 10 calls notifyItemRangeInserted(20, 10).
        if (itemCount == 0) notifyDataChanged()
        else adapter!!.notifyItemRangeInserted(itemCount, response.data!!.size)
        onContentUpdated()
        loadingView.showContent()
    }

    /**
     * Called after loaded data set into adapter
     */
    protected open fun onContentUpdated() {
    }

    private fun showFailedMessage(message: String?) {
        // The failure screen shows only while the list is empty; if rows are already loaded, they
        // stay and nothing is reported.
        if (items.size == 0) {
            loadingView.setLoading(false)
            loadingView.setFailedMessage(message)
        }
    }

    /**
     * The generation is bumped before loadPage so that the new request captures the new value
     * while older ones are dropped.
     */
    fun reset() {
        clearItems()
        pageNumber = 1
        loadGeneration++
        loadPage()
    }

    enum class DisplayingMod {
        COMPLETE,
        LAZY
    }

    /**
     * Collection view mode
     */
    enum class ViewMode {
        SIMPLE,  // Simple view mode
        FULL,  // Full view mode
        GRID;

        override fun toString(): String {
            // For example, GRID becomes "grid", lowercased with the default locale.
            return name.lowercase(Locale.getDefault())
        }
    }

    enum class ColumnMode {
        AUTO_BY_IMAGE,  //auto by image width
        FROM_ABSTRACT_METHOD
    }

    protected abstract fun requestPage(pageNumber: Int): ApiResponse<List<T>>

    open fun getHeaderView(): View? {
        return headerView
    }

    override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
        // Any click on a row starts a drag of that row through itemTouchHelper.
        itemTouchHelper.startDrag(viewHolder!!)
    }

    protected open fun onItemMoved(from: Int, to: Int) {
    }

    fun updateTotal(count: Long, total: Long) {
        // The update is posted to the TextView so that TotalCountUpdater runs on the UI thread.
        // For example, updateTotal(20, 135) shows "20 / 135" passed through toArabicDigits.
        val txtTotal: TextView = loadingView.findViewById(R.id.txt_total)
        val updater = TotalCountUpdater(total, count, txtTotal)
        txtTotal.post(updater)
    }

    fun refreshAdapter() {
        adapter!!.notifyDataSetChanged()
    }

    fun refreshItem(position: Int) {
        adapter!!.notifyItemChanged(position)
    }

    protected abstract fun getDisplayingMode(): DisplayingMod?

    companion object
}
