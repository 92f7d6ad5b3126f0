/*
 * Shows all tags in a refreshable list and opens a tag when its row is tapped. Opening the screen
 * or pulling to refresh asks HadithSyncAdapter for a sync and shows a header progress bar. A
 * TagSyncEvent from EventBus hides that bar and reloads the list when the sync changed anything.
 * The bus listener is registered in onCreate and unregistered in onDetach, and the progress bar
 * exists only after getHeaderView has run.
 */
package unnamed

import org.valrito.hadith.domain.models.Tag
import android.os.Bundle
import android.view.View
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.valrito.hadith.domain.events.HadithTagChangeEvent
import org.valrito.hadith.domain.events.TagSyncEvent
import org.valrito.noorhadith.R

class TagListFragment : SmartFragmentRecyclerView<Tag>() {

    companion object {
        fun newInstance(): TagListFragment {
            val args = Bundle()

            val fragment = TagListFragment()

            fragment.arguments = args
            return fragment
        }
    }

    private var progressBar: SmoothProgressBar? = null

    /**
     * A separate object is registered with EventBus; MAIN thread mode delivers its events on the
     * UI thread, so its handlers may touch views.
     */
    private val busListener = object {

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(bookmarksSyncedEvent: TagSyncEvent) {
            // Reloads only when the sync inserted or deleted tags, so 0 inserted and 3 deleted
            // still resets; the bar is hidden in either case.
            if (bookmarksSyncedEvent.insertedCount > 0 || bookmarksSyncedEvent.deletedCount > 0) {
                reset()
            }

            if (progressBar != null) {
                hide(progressBar!!)
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(refreshEvent: HadithTagChangeEvent) {
            // Any tag change on a hadith reloads the whole list, with no count check.
            reset()
        }
    }

    override fun createItemProvider(): ItemViewFactory {
        return object : ItemViewFactory {
            override fun createItemView(tocType: String?): ListItemView<*> {
                val itemView = TagItemView(context!!)
                itemView.setOnItemClickListener(object : ListItemView.OnItemClickListener<Tag> {
                    override fun onItemClick(tag: Tag, view: View, position: Int) {
                        Navigator.openTag(context!!, tag)
                    }
                })
                // The value the base class passes as tocType becomes the row's search phrase.
                itemView.searchPhrase = tocType
                return itemView
            }
        }
    }

    override fun getHeaderView(): View? {
        progressBar = View.inflate(context, R.layout.progressbar, null) as SmoothProgressBar
        // Starts hidden; sync requests make it visible.
        hide(progressBar!!)

        return progressBar
    }

    override fun requestPage(page: Int): ApiResponse<List<Tag>> {
        return HadithRepository2.getInstance().getTagPage(page, 10000)
    }

    override fun getDisplayingMode(): DisplayingMod {
        return DisplayingMod.COMPLETE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(busListener)
    }

    override fun onRefresh() {
        super.onRefresh()

        // Skips a second request while a sync runs, and always ends the swipe animation, leaving
        // the header bar as the only progress sign.
        if (!HadithSyncAdapter.isSyncing()) {
            HadithSyncAdapter.requestSyncContent(8)


            show(progressBar!!)
        }

        stopRefreshing()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        addDivider()

        setRefreshEnabled(true)

        // Requests a sync on every activity creation and relies on getHeaderView having set
        // progressBar already, or the !! throws.
        HadithSyncAdapter.requestSyncContent(8)

        show(progressBar!!)
    }

    override fun onDetach() {
        super.onDetach()

        EventBus.getDefault().unregister(busListener)
    }
}
