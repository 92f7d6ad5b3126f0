/*
 * Lists the sources on one shelf, given in the "shelf" argument, as Toc rows of type SOURCE.
 * loadPage tries the flag-true source fetch when "offline" is set, and falls back to the
 * flag-false fetch when the data is null or empty. Only an edited shelf triggers a reload; created
 * and deleted events are ignored.
 */
package org.valrito.hadith.presentation.contents.sources

import android.os.Bundle
import org.valrito.hadith.domain.events.ShelfChangedEvent
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.service.StatusCode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShelfSourceListFragment : TocFragment() {
    private var shelf: Shelf? = null
    private val eventHandler: Any = object{
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: ShelfChangedEvent) {
            when (event.changeType) {
                ShelfChangedEvent.ShelfChangeType.DELETED, ShelfChangedEvent.ShelfChangeType.CREATED -> {}
                ShelfChangedEvent.ShelfChangeType.EDITED -> {
                    reloadItems()
                }
            }
        }
    }

    private var offline = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadFirstPage(true)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        // The hard cast requires the "shelf" argument to hold a Shelf, so loadPage can assert that
        // shelf is non-null.
        shelf = args.getSerializable("shelf") as Shelf
        offline = args.getBoolean("offline")
        // Paired with EventBus.b().l in onDestroy.
        EventBus.b().j(eventHandler)
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBus.b().l(eventHandler)
    }

    protected override fun loadPage(pageNumber: Int): DataResult<MutableList<Toc>> {
        var result1: DataResult<MutableList<Source>>? = null
        // Unlike ShelfListFragment, a fallback here does not clear offline, so each later page
        // tries the flag-true fetch first.
        if (offline) {
            result1 =
                ServiceCompact.getInstance().getSources(shelf!!, pageNumber, 100, true)
        }
        if (result1 == null || result1.data == null || result1.data!!.isEmpty()) {
            result1 =
                ServiceCompact.getInstance().getSources(shelf!!, pageNumber, 100, false)
        }
        // When the fallback also returns no data, its status and message go back unchanged; the
        // cast only relabels the type parameter.
        if (result1 != null && result1.data == null) {
            @Suppress("UNCHECKED_CAST")
            return result1 as DataResult<MutableList<Toc>>
        }
        val items = result1?.data
        val tocItems = ArrayList<Toc>()
        if (items != null) {
            for (s in items) {
                // Each source becomes a row built from its id, its shortTitle passed twice and its
                // hadithCount passed twice.
                val toc: Toc = Toc(
                    -1,
                    null,
                    0,
                    s.id,
                    s.shortTitle,
                    s.shortTitle,
                    s.hadithCount,
                    s.hadithCount
                )
                toc.type = Toc.Type.SOURCE
                tocItems.add(toc)
            }
        }
        // Reports success with OK and an empty message once the fetch has returned data; a fetch
        // without data returns its own status above.
        return DataResult(tocItems, StatusCode.OK, "", true)
    }

    override fun onRetry() {
        // Clearing offline makes the reload and later pages skip the flag-true fetch.
        offline = false
        reloadItems()
    }
}
