/*
 * Shows a list with sticky headers, loaded in the background, behind a SmartLoadingView that shows
 * loading, content or error. onCreate builds the loading view and starts the first load.
 * onCreateView then finds the RecyclerView inside that view and attaches the adapter, the header
 * decoration and the observer. Subclasses provide the rows through items, the two layout ids and
 * the two bind callbacks. Results come back on the main thread and fill the shared adapter. A
 * generation counter makes sure that only the newest load may change the list.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.noorhadith.R

abstract class BaseListFragment<T> : Fragment() {

    /**
     * Read on a background thread by loadData; a null result is treated as a failed load and shows
     * the error view with retry.
     */
    abstract val items: List<T>?

    protected var adapter: ItemAdapter? = null
        private set
    /**
     * Captured when a load starts and compared when its result arrives; reload increments it, so a
     * result from an earlier load is thrown away.
     */
    private var loadGeneration = 0
    protected lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: SmartLoadingView

    abstract val itemLayoutId: Int

    abstract val secondaryLayoutId: Int

    /**
     * Used as the sticky header id, so positions that return the same id are grouped under one
     * header.
     */
    abstract fun getSecondaryItemId(position: Int): Long

    abstract fun onBindItem(position: Int, rowView: View)

    abstract fun onBindSecondaryItem(position: Int, rowView: View)


    /**
     * Relies on onCreate having run first, because loadingView is created there; the list comes
     * from that view rather than from the inflater.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = loadingView.findViewById<View>(R.id.recyclerview) as RecyclerView
        setupRecyclerView()
        return loadingView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading view exists from here on, so loadData can show it before the first view.
        loadingView = SmartLoadingView(activity!!)
        loadingView.setContentView(R.layout.fragment_sticky)
        loadingView.setOnRetryListener { loadData(); }
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadingView.hideLoading()
    }

    /**
     * Example: a load captures generation 0, then reload raises it to 1 before the result arrives,
     * so the result is ignored and only the new load fills the list.
     */
    private fun loadData() {
        loadingView.showLoading()
        val generation = loadGeneration
        AsyncTasks.runAsync(this) {
            val items = this@BaseListFragment.items
            AsyncTasks.runOnMainIfAlive(it) {
                if (generation != loadGeneration) return@runOnMainIfAlive
                if (items != null) {
                    // addItems appends to what the adapter already holds; its notifyDataSetChanged
                    // also makes AdapterObserver invalidate the headers.
                    adapter!!.addItems(items)
                    loadingView.hideLoading()
                } else {
                    adapter!!.clearItems()
                    loadingView.showError(false)
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // Only the first call builds the adapter, decoration and observer; later calls leave
        // everything as it is.
        if (adapter != null) return
        adapter = ItemAdapter()
        recyclerView.adapter = adapter

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        // The adapter is passed as a StickyRecyclerHeadersAdapter, which gives the decoration its
        // header ids and header views.
        val decoration = StickyRecyclerHeadersDecoration(adapter)
        recyclerView.addItemDecoration(decoration)

        // Registered so that each notifyDataSetChanged from addItems or clearItems drops the
        // cached header views.
        val observer = AdapterObserver(decoration)
        adapter!!.registerAdapterDataObserver(observer)
    }

    /**
     * recyclerView must already be initialised, so call this from or after onCreateView.
     */
    protected fun addDivider() {
        val itemDecoration = DividerItemDecoration(context!!, LinearLayoutManager.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.list_divider)!!)

        recyclerView.addItemDecoration(itemDecoration)
    }

    protected fun getItem(position: Int) = adapter!!.getItem(position)

    /**
     * The order is clear, then bump the generation, then load, so the list empties at once and any
     * load still running cannot refill it.
     */
    protected fun reload() {
        adapter!!.clearItems()
        loadGeneration++
        loadData()
    }

    private inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var rowView: View
        init {
            rowView = view
        }
        fun bind(position: Int) {
            this@BaseListFragment.onBindItem(position, rowView)
        }
    }

    private inner class SecondaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var rowView: View
        init {
            rowView = view
        }
        fun bind(position: Int) {
            this@BaseListFragment.onBindSecondaryItem(position, rowView)
        }
    }

    /**
     * Uses one row view type; headers are not rows, because the decoration creates and draws them.
     */
    inner class ItemAdapter : BaseListAdapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
            return ItemViewHolder(view)

        }

        /**
         * The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as BaseListFragment<T>.ItemViewHolder).bind(position)
        }

        override fun getHeaderId(position: Int): Long {
            return this@BaseListFragment.getSecondaryItemId(position)
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {

            val view = LayoutInflater.from(parent.context).inflate(secondaryLayoutId, parent, false)
            return SecondaryViewHolder(view)
        }

        /**
         * The cast holds because onCreateHeaderViewHolder only ever creates SecondaryViewHolder.
         */
        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as BaseListFragment<T>.SecondaryViewHolder).bind(position)
        }
    }

    abstract inner class BaseListAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

        private val items: ArrayList<T>

        fun addItems(items: Collection<T>?) {
            if (items != null) {
                this.items.addAll(items)
                notifyDataSetChanged()
            }
        }

        fun clearItems() {
            items.clear()
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun getItem(i: Int): T {
            return items[i]
        }

        /**
         * The id is the item's hashCode, or 0 for a null item, so equal items get the same id.
         */
        override fun getItemId(position: Int): Long {
            val data = getItem(position)
            return (if (data != null) data.hashCode() else 0).toLong()
        }

        init {
            items = ArrayList()
            // Stable ids are set in init, before any observer is registered on this adapter.
            setHasStableIds(true)
        }
    }


}
