/*
 * Lists the sources on one shelf as Toc entries of type SOURCE, fetched 100 per page. onCreate
 * reads the shelf and an offline flag from the arguments. requestPage tries the offline copy first
 * when the flag is set and falls back to the online list. A pull-to-refresh clears the flag, so
 * later loads go online. An UPDATE ShelfChangedEvent received on the main thread between onCreate
 * and onDestroy reloads the list.
 */
package unnamed

import android.os.Bundle

import java.util.ArrayList

import org.valrito.hadith.domain.events.ShelfChangedEvent
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.service.StatusCode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShelfSourceListFragment : TocFragment() {

    private var shelf: Shelf? = null
    private var offline = false

    private val eventListener = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: ShelfChangedEvent) {
            // Only UPDATE reloads this list; every other change type is ignored.
            when (event.changeType) {
                ShelfChangedEvent.ChangeType.UPDATE -> reset()
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shelf = arguments!!.getSerializable("shelf") as Shelf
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
        // After a refresh, every later page is read online until the fragment is recreated.
        offline = false
        reset()
    }

    override fun requestPage(page: Int): ApiResponse<List<Toc>> {
        var shelfResponse = if (offline) HadithRepository2.getInstance().getShelfSources(shelf!!, page, 100, true) else null
        // Fall back to the online list when there is no offline data
        if (shelfResponse == null || shelfResponse.data.isNullOrEmpty()) {
            shelfResponse = HadithRepository2.getInstance().getShelfSources(shelf!!, page, 100, false)
        }
        @Suppress("UNCHECKED_CAST")
        if (shelfResponse.data == null) return shelfResponse as ApiResponse<List<Toc>>
        val shelves = shelfResponse.data
        val tocs = ArrayList<Toc>()
        shelves?.let {
            for (source in it) {
                // The source's short title fills both title arguments and its hadith count fills
                // both count arguments. The first and third arguments are fixed.
                val toc = Toc(-1, null, 0, source.id, source.shortTitle, source.shortTitle, source.hadithCount, source.hadithCount)
                toc.type = Toc.Type.SOURCE
                tocs.add(toc)
            }
        }
        // Reports OK and success with an empty message once the fetch has returned data; a fetch
        // without data returns its own status above.
        return ApiResponse(tocs, StatusCode.OK, "", true)
    }

    companion object Factory {

        fun newInstance(shelf: Shelf, expandListener: TocExpandListener, offline: Boolean): ShelfSourceListFragment {
            val args = Bundle()
            args.putSerializable("shelf", shelf)
            args.putBoolean("offline", offline)
            val fragment = ShelfSourceListFragment()
            // The expand listener is set directly on the fragment and is not stored in the Bundle.
            fragment.setExpandListener(expandListener)
            fragment.arguments = args
            return fragment
        }
    }

}
