/*
 * Shows a paged list of hadiths in one of four modes (similar to one hadith, by tag, bookmarked,
 * read), chosen by the arguments a companion create builds and onCreate reads back. The base class
 * calls requestPage for each page, and the mode picks the repository query, the page size and
 * whether the list loads completely or lazily. In bookmark mode the list also starts a content
 * sync and shows a header progress bar. EventBus events from that sync and from tag or bookmark
 * changes reload the list or start another sync. The bus listener is registered in onCreate and
 * unregistered in onDestroy.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.valrito.hadith.domain.events.BookmarkSyncEvent
import org.valrito.hadith.domain.events.HadithBookmarkChangeEvent
import org.valrito.hadith.domain.events.HadithTagChangeEvent
import unnamed.ApiResponse
import unnamed.AppSettings
import unnamed.HadithItem
import unnamed.HadithRepository2
import unnamed.HadithSyncAdapter
import unnamed.ItemViewFactory
import unnamed.ItemViewFactory2
import org.valrito.hadith.domain.models.Tag
import unnamed.hide
import unnamed.show

class HadithListFragment : SmartFragmentRecyclerView<HadithItem>(),
        SharedPreferences.OnSharedPreferenceChangeListener {

    private var progressBar: SmoothProgressBar? = null
    private var type: Type? = null
    private var hadithId: Long = 0
    private var tag: Tag? = null
    private var totalCount = 0L

    /**
     * The two modes shown completely are the two whose pages are large (10000 and 100), so a
     * single request usually holds the whole list.
     */
    override fun getDisplayingMode() = if (type === Type.READ || type === Type.BOOKMARK)
        DisplayingMod.COMPLETE
    else
        DisplayingMod.LAZY

    override fun createItemProvider(): ItemViewFactory {
        return ItemViewFactory { s -> ItemViewFactory2.createListView(context!!, s, -1) }
    }

    override fun getHeaderView(): View? {
        return if (type === Type.BOOKMARK) {
            progressBar = View.inflate(context, R.layout.progressbar, null) as SmoothProgressBar
            hide(progressBar!!)
            progressBar
        } else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or mismatched argument leaves type or tag null rather than throwing, because
        // of as?.
        type = arguments!!.getSerializable("hadith_type") as? Type
        hadithId = arguments!!.getLong("HadithId")
        tag = arguments!!.getSerializable("tag") as? Tag

        EventBus.getDefault().register(busListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addDivider()
        // This bare read only runs the getter for its side effect: a sync when in bookmark mode
        // and online.
        itemTouchHelper
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // On every scroll, spanCount plus one is passed with the total from the first
                // page, so the displayed total does not change while scrolling.
                updateTotal(spanCount + 1L, totalCount)
            }
        })
    }


    // Starts a bookmark sync and shows the progress bar
    private val itemTouchHelper: Unit
        get() {
            // The offline check means an offline bookmark list shows only local data and never
            // enables pull-to-refresh here.
            if (type === Type.BOOKMARK && !AppSettings.instance.isOfflineMode) {
                setRefreshEnabled(true)
                HadithSyncAdapter.requestSyncContent(1)
                show(progressBar!!)
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(busListener)
    }

    override fun requestPage(page: Int): ApiResponse<List<HadithItem>> {
        var res: ApiResponse<List<HadithItem>>? = null
        when (type) {
            // Similar and tag lists request 20 items per page, so their later pages come lazily as
            // the user scrolls.
            Type.SIMILAR -> res = HadithRepository2.getInstance().getSourceHadiths(hadithId, page, 20)
            Type.TAG -> res = HadithRepository2.getInstance().getSourceHadithsPaged(tag!!.id, page, 20, AppSettings.instance.isOfflineMode)
            Type.BOOKMARK -> res = HadithRepository2.getInstance().getHadithPage(page, 10000)
            Type.READ -> res = HadithRepository2.getInstance().getLocalHadithPage(page, 100)
            else -> {}
        }
        // The total is taken only from the first page; a first page with null data sets it to 0,
        // so a failed load shows a zero count.
        if (res != null && page == 1) {
            totalCount = if (res.data != null) res.totalCount else 0
            updateTotal(1, totalCount)
        }
        return res!!
    }

    override fun onRefresh() {
        super.onRefresh()
        // A sync already in progress is not requested twice, but the refresh indicator is stopped
        // in either case.
        if (!HadithSyncAdapter.isSyncing()) {
            HadithSyncAdapter.requestSyncContent(1)
            // progressBar is only inflated by getHeaderView in bookmark mode, which is also the
            // only mode where the sync getter enables refresh.
            show(progressBar!!)
        }
        stopRefreshing()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // The whole adapter is rebound on any preference key, not on a chosen one.
        refreshAdapter()
    }

    enum class Type constructor(private val value: Int) {
        SIMILAR(R.string.similar_hadith),
        READ(R.string.reads),
        TAG(R.string.tags),
        BOOKMARK(R.string.bookmarks);

        override fun toString(): String {
            // The label is looked up on each call, so it follows the app's current string
            // resources.
            return HadithApp.getString(value)
        }
    }

    private val busListener = object : Any() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: BookmarkSyncEvent) {
            if (type === Type.BOOKMARK) {
                // The list is reloaded only when the sync inserted or deleted something, while the
                // progress bar is hidden after every sync.
                if (event.insertedCount > 0 || event.deletedCount > 0) {
                    reset()
                }
                progressBar?.let { hide(it) }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: HadithTagChangeEvent) {
            if (type === Type.TAG) reset()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: HadithBookmarkChangeEvent) {
            // A local bookmark change starts another sync so that the server gets the change.
            if (type === Type.BOOKMARK) itemTouchHelper
        }
    }

    companion object {

        fun create(type: Type): HadithListFragment {
            val bundle = Bundle()
            // Each key written here must match the key that onCreate reads.
            bundle.putSerializable("hadith_type", type)

            val fragment = HadithListFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun create(type: Type, HadithId: Long): HadithListFragment {
            val bundle = Bundle()
            bundle.putSerializable("hadith_type", type)
            // Stored as a boxed Long, which the getLong call in onCreate reads back.
            bundle.putSerializable("HadithId", HadithId)

            val fragment = HadithListFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun create(type: Type, tag: Tag): HadithListFragment {
            val bundle = Bundle()
            bundle.putSerializable("hadith_type", type)
            bundle.putSerializable("tag", tag)

            val fragment = HadithListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
