/*
 * Lists shelves as Toc rows, headed on the first page by an All Sources row. loadPage tries the
 * flag-true shelf fetch when the "offline" argument is set, and falls back to the flag-false fetch
 * when the data is null or empty. Shelves are saved only when they came from the flag-false fetch.
 * Shelf events patch the list in place: deleted and edited shelves are found by id, and created
 * ones are inserted near the top. An account change clears offline and reloads.
 */
package org.valrito.hadith.presentation.contents.sources

import android.os.Bundle
import org.valrito.account.INoorAccount
import org.valrito.hadith.domain.events.ShelfChangedEvent
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShelfListFragment : TocFragment() {
    private var offline = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadFirstPage(true)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        offline = arguments!!.getBoolean("offline")
        // eventHandler is passed to EventBus.b().j here and to EventBus.b().l in onDestroy, so the
        // two calls stay paired over the fragment's life.
        EventBus.b().j(eventHandler)
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBus.b().l(eventHandler)
    }

    protected override fun loadPage(pageNumber: Int): DataResult<MutableList<Toc>> {
        val serviceCompact = ServiceCompact.getInstance()
        // This is a local copy, so a fallback within one load leaves the field unchanged; only
        // onRetry or an account change clears the field.
        var offline = this.offline
        var result1: DataResult<MutableList<Shelf>>? = null
        if (offline) {
            result1 = serviceCompact.getShelves(pageNumber, 100, true)
        }
        if (result1 == null || result1.data == null || result1.data!!.isEmpty()) {
            result1 = serviceCompact.getShelves(pageNumber, 100, false)
            offline = false
        }
        val shelves: MutableList<Shelf> = result1.data ?: ArrayList<Shelf>()
        val allShelf = ArrayList<Toc>()
        // Only page 1 gets the All Sources row, so later pages append shelves without repeating
        // it.
        if (pageNumber == 1) {
            allShelf.addAll(java.util.ArrayList(listOf(createAllSourcesToc())))
        }
        for (shelf in shelves) {
            // Example: with offline set and three shelves returned by the first call, none of them
            // are saved. If that call had returned none, each shelf from the fallback would be
            // saved.
            if (!offline) {
                serviceCompact.saveShelf(shelf)
            }
            allShelf.add(shelfToToc(shelf))
        }
        return DataResult<MutableList<Toc>>().apply {
            data = allShelf
            success = true
            message = result1.message
            statusCode = result1.statusCode
        }
    }

    fun shelfToToc(shelf: Shelf): Toc {
        val toc = Toc()
        // Shelf id 0 maps to SHELF_ARBAE and any other id to SHELF_USER; sourceCount fills both
        // count fields.
        toc.type = if ((shelf.id == 0L)) Toc.Type.SHELF_ARBAE else Toc.Type.SHELF_USER
        toc.id = shelf.id
        toc.title = shelf.title
        toc.childCount = shelf.sourceCount
        toc.hadithCount = shelf.sourceCount
        return toc
    }

    override val displayingMod: SmartFragmentRecyclerView.DisplayingMod
        get() = SmartFragmentRecyclerView.DisplayingMod.COMPLETE

    override fun onRetry() {
        // Clearing offline makes the reload skip the flag-true fetch.
        offline = false
        reloadItems()
    }


    private val eventHandler: Any = object{
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: ShelfChangedEvent) {
            when (event.changeType) {
                ShelfChangedEvent.ShelfChangeType.DELETED -> {
                    val position = findShelfPosition(event.shelf.id)
                    // A position of -1 means no row has the shelf's id, so the event changes
                    // nothing.
                    if (position > -1) {
                        items.removeAt(position)
                        adapter!!.notifyItemRemoved(position)
                    }
                }

                ShelfChangedEvent.ShelfChangeType.CREATED -> {
                    // DEFAULT_POSITION is 2, so a new shelf goes after the first two rows. If the
                    // list holds fewer than two items, it goes at the end.
                    val insertAt = minOf(DEFAULT_POSITION, items.size)
                    items.add(insertAt, shelfToToc(event.shelf))
                    adapter!!.notifyItemInserted(insertAt)
                }

                ShelfChangedEvent.ShelfChangeType.EDITED -> {
                    val p: Int = findShelfPosition(event.shelf.id)
                    if (p > -1) {
                        // The row is replaced in place and keeps its position.
                        items[p] = shelfToToc(event.shelf)
                        adapter!!.notifyItemChanged(p)
                    }
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public fun onEvent(event: INoorAccount.CurrentAccountChangeEvent) {
            offline = false
            reloadItems()
        }
    }

    private fun findShelfPosition(id: Long): Int {
        // A linear scan that returns the first row whose id matches, or -1; the All Sources row
        // has id -1.
        for (i in items.indices) {
            if ((items[i].id == id)) return i
        }
        return -1
    }

    companion object {
        fun createAllSourcesToc(): Toc {
            val toc = Toc()
            toc.childCount = 1
            toc.hadithCount = 1
            toc.title = HadithApp.getString(R.string.all_sources)
            toc.id = -1
            toc.type = Toc.Type.ALL_SOURCES
            return toc
        }

        private const val DEFAULT_POSITION = 2
    }
}
