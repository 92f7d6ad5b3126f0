/*
 * Lists the shelves as Toc entries after a fixed "all sources" entry and keeps the shown list in
 * step with shelf events. requestPage reads shelves 100 per page, trying the offline copy first
 * when the offline flag is set and falling back to the online list. It saves each shelf fetched
 * online through the repository. ADD, REMOVE and UPDATE shelf events edit the shown list in place,
 * while an account change reloads it. Both kinds of event are received on the main thread between
 * onCreate and onDestroy.
 */
package unnamed

import android.os.Bundle

import java.util.ArrayList

import org.valrito.account.INoorAccount
import org.valrito.hadith.domain.events.ShelfChangedEvent
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShelfTocFragment : TocFragment() {

    private var offline = false

    private val eventListener = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: ShelfChangedEvent) {
            when (event.changeType) {
                // New shelves are inserted at position 2, or at the end of a shorter list.
                ShelfChangedEvent.ChangeType.ADD -> addItem(minOf(2, getItems().size), event.shelf.toToc())
                // A shelf id that is not in the list leaves the list untouched, for both removal
                // and update.
                ShelfChangedEvent.ChangeType.REMOVE -> indexOf(event.shelf.id)
                        .takeIf { idx -> idx > -1 }
                        ?.let { idx -> removeItem(idx) }
                ShelfChangedEvent.ChangeType.UPDATE -> indexOf(event.shelf.id)
                        .takeIf { idx -> idx > -1 }
                        ?.let { idx -> replaceItem(idx, event.shelf.toToc()) }
                else -> {
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: INoorAccount.AccountChanged) {
            reset()
        }
    }

    override fun getDisplayingMode() = SmartFragmentRecyclerView.DisplayingMod.COMPLETE

    /**
     * Scans the shown items by id and returns the first matching index, or -1 when none matches.
     */
    private fun indexOf(id: Long) = run {
        repeat(getItems().size) {
            if (getItems()[it].id == id)
                return@run it
        }
        -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        offline = arguments!!.getBoolean("offline")
        EventBus.getDefault().register(eventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(eventListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setRefreshEnabled(true)
    }

    override fun onRefresh() {
        super.onRefresh()
        offline = false
        reset()
    }

    override fun requestPage(page: Int): ApiResponse<List<Toc>> {
        val repository = HadithRepository2.getInstance()
        // This local copy lets a fallback mark this page's shelves as online, so they get saved,
        // without changing the field.
        var offline = this.offline
        var shelfResponse = if (offline) repository.getShelves(page, 100, true) else null
        // Fall back to the online list when there is no offline data
        if (shelfResponse == null || shelfResponse.data == null || shelfResponse.data!!.isEmpty()) {
            shelfResponse = repository.getShelves(page, 100, false)
            offline = false
        }
        val shelves = shelfResponse.data ?: ArrayList()
        val tocs = ArrayList<Toc>()
        if (page == 1)
            // Only page 1 gets the all-sources entry, so it appears once, at the top.
            tocs.addAll(rootTocs)
        for (shelf in shelves) {
            // Shelves read from offline storage are not saved again.
            if (!offline)
                repository.saveShelf(shelf)
            tocs.add(shelf.toToc())
        }
        val result = ApiResponse<List<Toc>>()
        result.data = tocs
        // Success is set whatever the fetch returned. The message and status code still come from
        // the shelf response.
        result.isSuccess = true
        result.message = shelfResponse.message
        result.statusCode = shelfResponse.statusCode
        return result
    }

    /**
     * A shelf with id 0 becomes SHELF_ARBAE and any other id becomes SHELF_USER. sourceCount fills
     * both count fields.
     */
    private fun Shelf.toToc() = Toc().apply {
        type = if (this@toToc.id == 0L) Toc.Type.SHELF_ARBAE else Toc.Type.SHELF_USER
        id = this@toToc.id
        title = this@toToc.title
        childCount = sourceCount
        hadithCount = sourceCount
    }

    private val rootTocs: MutableList<Toc>
        get() = mutableListOf(createAllSourcesToc())

    companion object Factory {

        fun newInstance(expandListener: TocExpandListener, offline: Boolean): ShelfTocFragment {
            val args = Bundle()
            args.putBoolean("offline", offline)
            val fragment = ShelfTocFragment()
            fragment.setExpandListener(expandListener)
            fragment.arguments = args
            return fragment
        }

        // Fixed entry with id -1, a count of 1 in both count fields and a localized title.
        fun createAllSourcesToc() = Toc().apply {
            childCount = 1
            hadithCount = 1
            title = HadithApp.getString(R.string.all_sources)
            id = -1L
            type = Toc.Type.ALL_SOURCES
        }
    }
}
