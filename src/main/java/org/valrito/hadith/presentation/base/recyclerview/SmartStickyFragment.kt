/*
 * Provides a base fragment that shows a list with sticky section headers inside a loading view,
 * and leaves layouts, binding, header grouping and data loading to subclasses. onCreateView wraps
 * the fragment_sticky layout in a SmartLoadingView and gives its RecyclerView a HeadersAdapter, a
 * linear layout manager and a StickyRecyclerHeadersDecoration. onActivityCreated then calls
 * loadData. loadData fetches items off the main thread through getItems, then on the UI thread
 * either fills the adapter or clears it and shows the error state. The adapter calls back into the
 * fragment's abstract bind methods, and the retry listener runs loadData again.
 */
package org.valrito.hadith.presentation.base.recyclerview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.noorhadith.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

abstract class SmartStickyFragment<T> : Fragment() {
    lateinit var recyclerView: RecyclerView
    var headersAdapter: HeadersAdapter? = null
    lateinit var loadingView: SmartLoadingView

    abstract fun getItemLayout(): Int
    abstract fun getHeaderLayout(): Int

    abstract fun bindItem(position: Int, view: View)
    abstract fun bindHeader(position: Int, view: View)

    /**
     * Gives the header id for a position, which HeadersAdapter passes to the sticky-header adapter
     * interface; neighbouring positions with the same id share one header, so ids 5, 5, 7 give two
     * headers.
     */
    abstract fun getItemId(position: Int): Long

    /**
     * Runs on a background thread from loadData; returning null makes the fragment clear its list
     * and show the error state instead of content.
     */
    abstract fun getItems(): List<T>?

    abstract inner class ListAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

        val items: ArrayList<T> = ArrayList()

        init {
            // Stable ids let RecyclerView keep views matched to items across notifyDataSetChanged;
            // the ids come from the getItemId override below.
            setHasStableIds(true)
        }

        // Items with equal hashCode get the same id, and a null element maps to 0.
        override fun getItemId(position: Int): Long = items[position]?.hashCode()?.toLong() ?: 0

        override fun getItemCount(): Int = items.size
    }


    inner class HeadersAdapter : SmartStickyFragment<T>.ListAdapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        override fun getHeaderId(position: Int): Long {
            // The fragment's id, not the adapter's stable item id
            return this@SmartStickyFragment.getItemId(position)
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(getHeaderLayout(), parent, false)
            return HeaderViewHolder(view)
        }

        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateHeaderViewHolder only creates HeaderViewHolder
            // instances.
            val headerHolder = holder as SmartStickyFragment<T>.HeaderViewHolder
            bindHeader(position, headerHolder.headerRoot)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
            val itemHolder = holder as SmartStickyFragment<T>.ItemViewHolder
            bindItem(position, itemHolder.itemRoot)
        }

        /**
         * Every row uses the same item layout; the view type argument i is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(getItemLayout(), parent, false)
            return ItemViewHolder(view)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after onCreateView, so loadingView and headersAdapter are already set when loadData
        // uses them.
        super.onActivityCreated(savedInstanceState)
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // activity!! throws if the fragment is not attached when its view is created.
        loadingView = SmartLoadingView(activity!!)
        loadingView.setContentView(R.layout.fragment_sticky)
        loadingView.setOnRetryListener { loadData() }
        recyclerView = loadingView.findViewById(R.id.recyclerview) as RecyclerView
        headersAdapter = HeadersAdapter()
        recyclerView.adapter = headersAdapter

        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        val headersDecoration = StickyRecyclerHeadersDecoration(headersAdapter)
        // Index -1 adds the decoration after any that are already there.
        recyclerView.addItemDecoration(headersDecoration, -1)

        // Drop cached header views whenever the data changes
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                headersDecoration.invalidateHeaders()
            }
        }

        // The notifyDataSetChanged calls in loadData reach onChanged, so cached headers are
        // rebuilt for the new items.
        headersAdapter!!.registerAdapterDataObserver(observer)

        return loadingView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadingView.hideLoading()
    }

    fun loadData() {
        loadingView.showLoading()
        doAsync {
            val items = getItems()
            uiThread {
                if (items != null) {
                    // New items are added to whatever the adapter already holds, and nothing is
                    // cleared first.
                    headersAdapter!!.items.addAll(items)
                    headersAdapter!!.notifyDataSetChanged()
                    loadingView.hideLoading()
                } else {
                    headersAdapter!!.items.clear()
                    headersAdapter!!.notifyDataSetChanged()
                    loadingView.showError(false)
                }
            }
        }
    }

    inner class ItemViewHolder(val itemRoot: View) : RecyclerView.ViewHolder(itemRoot)

    inner class HeaderViewHolder(val headerRoot: View) : RecyclerView.ViewHolder(headerRoot)

}
