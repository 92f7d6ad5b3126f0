/*
 * Shows one hadith, chosen by id, inside a loading wrapper, with a bookmark toggle and editable
 * tag chips. newInstance stores the arguments, onCreate reads them, and onCreateView builds the
 * views. onActivityCreated creates three view models and their LiveData observers, which must
 * exist before loadHadithIfNeeded runs. A successful hadith result shows the text and then
 * refreshes the bookmark and tag state, whose results come back through the other two observers.
 * Repository writes run in doAsync blocks and return to the main thread through uiThread or
 * LiveData, while EventBus events and preference changes trigger refreshes.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ViewSwitcher
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.flexbox.FlexboxLayout
import org.valrito.account.INoorAccount
import org.valrito.coach_mark.NoorCoachMark
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.enums.CacheType
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.hadith.presentation.contents.tag.TagChipView
import org.valrito.hadith.presentation.contents.tag.TagEditView
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.AnalyticsLogger
import unnamed.ApiResponse
import unnamed.AppSettings
import org.valrito.hadith.domain.events.BookmarkSyncEvent
import org.valrito.hadith.domain.events.HadithBookmarkChangeEvent
import org.valrito.hadith.domain.events.HadithLoadEvent
import org.valrito.hadith.domain.events.HadithTagChangeEvent
import org.valrito.hadith.domain.events.TagSyncEvent
import org.valrito.hadith.domain.inputs.BookmarkInput
import unnamed.CoachMarks
import unnamed.Hadith as HadithDetail
import unnamed.HadithGroupViewModel
import unnamed.HadithRepository2
import unnamed.HadithViewModel
import unnamed.Navigator
import unnamed.LookupViewModel
import org.valrito.hadith.domain.models.Tag
import unnamed.TagInput
import unnamed.ToastBuilder
import unnamed.getColorCompat
import unnamed.hideSoftKeyboard
import unnamed.toArabicDigits

/**
 * Serves as its own preference-change and click listener; both registrations are tied to onCreate
 * and onDestroy.
 */
class FullHadithFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    companion object {
        /**
         * The argument keys must match the ones onCreate reads. startLoading set to true loads as
         * soon as the view models exist, without waiting for onResume.
         */
        fun newInstance(hadithId: Long, searchPhrase: String?, startLoading: Boolean): FullHadithFragment {
            val args = Bundle()
            args.putLong("HadithId", hadithId)
            args.putString("search_phrase", searchPhrase)
            args.putBoolean("start_loading", startLoading)
            val fragment = FullHadithFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var hadithViewModel: HadithViewModel
    private lateinit var hadithBookmarkViewModel: LookupViewModel
    private lateinit var hadithTagViewModel: HadithGroupViewModel
    private var hadithId: Long = 0
    /**
     * Set only by showHadith, so it stays null until the first successful load. Tag add and remove
     * dereference it with !!, so they depend on that load having happened.
     */
    private var hadithDetail: HadithDetail? = null
    private var searchPhrase: String? = null
    private var startLoading: Boolean = false
    private lateinit var btnBookmark: ImageView
    private lateinit var fullHadithView: FullHadithView
    private lateinit var loadingView: SmartLoadingView
    private lateinit var scrollview: NestedScrollView
    /**
     * Mutable copy of the tags on screen; the duplicate check in addTagFromInput reads it, and
     * adding or removing a tag updates it.
     */
    private var tags: MutableList<Tag>? = null
    private lateinit var tagSwitcher: ViewSwitcher
    private lateinit var bookmarkSwitcher: ViewSwitcher
    /**
     * Read by loadHadithIfNeeded: Idle and Failed allow a new load, while Loading and Loaded block
     * one.
     */
    private var state = State.Idle

    /**
     * A separate object, so EventBus registers only these subscriber methods; MAIN thread mode
     * lets them touch views directly.
     */
    private val eventListener = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: INoorAccount.AccountChanged) {
            refreshTags()
            refreshBookmarkState()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: TagSyncEvent) {
            refreshTags()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: BookmarkSyncEvent) {
            refreshBookmarkState()
        }
    }

    enum class State {
        Idle, Loading, Loaded, Failed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! means the fragment must be created through newInstance; without arguments these
        // lines throw.
        hadithId = arguments!!.getLong("HadithId")
        searchPhrase = arguments!!.getString("search_phrase")
        startLoading = arguments!!.getBoolean("start_loading")
        val settings = Configuration.getInstance().preferences
        // Paired with the unregister in onDestroy, so the listener lives as long as the fragment,
        // not its view.
        settings.registerOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().register(eventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(eventListener)
        val settings = Configuration.getInstance().preferences
        settings.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The content layout is inflated into the loading view, and every later findViewById goes
        // through loadingView.
        loadingView = SmartLoadingView(context!!)
        loadingView.setContentView(R.layout.full_hadith_fragment)
        // Retry calls the view model directly and skips the state guard; the cacheResult observer
        // then sets the state from the outcome.
        loadingView.setOnRetryListener { hadithViewModel.loadHadith(searchPhrase) }
        btnBookmark = loadingView.findViewById(R.id.btn_bookmark)
        btnBookmark.setOnClickListener(this)
        // Created once per view hierarchy and reattached to hadith_frame on each showHadith.
        fullHadithView = FullHadithView(context!!)
        tagSwitcher = loadingView.findViewById(R.id.tag_switcher)
        bookmarkSwitcher = loadingView.findViewById(R.id.bookmark_switcher)
        scrollview = loadingView.findViewById(R.id.scrollview)
        // scrollY is in pixels: at 149 the bookmark button is visible, and at 150 or more it
        // becomes invisible (still taking up its space).
        scrollview.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            val showBookmark = scrollY < 150
            btnBookmark.visibility = if (showBookmark) View.VISIBLE else View.INVISIBLE
        })
        return loadingView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModels()
        // Without startLoading, the first load waits for onResume.
        if (startLoading) {
            loadHadithIfNeeded()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also retries after a failure whenever the fragment resumes, because Failed passes the
        // guard.
        loadHadithIfNeeded()
    }

    fun loadHadithIfNeeded() {
        // Setting Loading before the call stops onResume or the event handlers from starting a
        // second request while one is pending.
        if (state != State.Loaded && state != State.Loading) {
            state = State.Loading
            loadingView.showLoading()
            hadithViewModel.loadHadith(searchPhrase)
        }
    }

    private fun initViewModels() {
        // The button stays hidden until the first hadith response arrives; the observer shows it
        // on both success and failure.
        btnBookmark.visibility = View.INVISIBLE

        // The factory passes hadithId to the constructor. Scoped to this fragment, the provider
        // runs the factory only when no instance exists yet.
        hadithViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return HadithViewModel(activity!!.application, hadithId) as T
            }
        }).get(HadithViewModel::class.java)

        // Only the first element of the returned list is used.
        hadithViewModel.cacheResult.observe(this, Observer<ApiResponse<out List<HadithDetail>?>>({ hadithDetailApiResponse ->
            val hadithDetails = hadithDetailApiResponse.data
            btnBookmark.visibility = View.VISIBLE
            // An empty or null list counts as a failure, just like an unsuccessful response.
            if (hadithDetailApiResponse.isSuccess && hadithDetails != null && hadithDetails.isNotEmpty()) {
                state = State.Loaded
                loadingView.showContent()
                val hadithDetail = hadithDetails[0]
                // updateDb is false, so this only sets the icon from the loaded value and writes
                // nothing back.
                updateBookmarkIcon(hadithDetail.cacheType == CacheType.BOOKMARK.value, false)
                showHadith(hadithDetail)

                if (AppSettings.isOfflineCacheEnabled) {
                    saveTranslationsAndExplanations()
                }

                // Runs after showHadith, so hadithDetail is set before any tag or bookmark action
                // can use it.
                refreshBookmarkState()
                refreshTags()
            } else {
                state = State.Failed
                // Moves the wrapper from its loading state to the failure message; its retry
                // listener can start a new request.
                loadingView.setLoading(false)
                loadingView.setFailedMessage(hadithDetailApiResponse.message)
            }
        }))

        hadithTagViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return HadithGroupViewModel(activity!!.application, hadithId) as T
            }
        }).get(HadithGroupViewModel::class.java)
        // Each emission rebuilds every chip from scratch and shows the coach marks again.
        hadithTagViewModel.getGroups().observe(this, Observer<List<Tag>>({ tags ->
            tagSwitcher.displayedChild = 0
            showTags(tags)

            showCoachMarks()
        }))

        hadithBookmarkViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return LookupViewModel(activity!!.application, hadithId) as T
            }
        }).get(LookupViewModel::class.java)
        // A data value of 1 means bookmarked, and any other integer means not. updateDb is true,
        // so the stored cacheType follows the server's answer.
        hadithBookmarkViewModel.resultData.observe(this, Observer<ApiResponse<Int>>({ response ->
            val bookmark = response.data
            if (response.isSuccess && bookmark != null) {
                updateBookmarkIcon(bookmark == 1, true)
            } else {
                // Switches back from the progress child that toggleBookmark selected. The
                // message!! assumes every failed response carries a message.
                bookmarkSwitcher.displayedChild = 0
                ToastBuilder.getInstance().makeText(context!!, response.message!!).show()
            }
        }))
    }

    /**
     * The key is not checked: any preference change redraws the hadith.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        fullHadithView.refresh()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Without credentials the tap starts a login through the host activity instead of
            // toggling.
            R.id.btn_bookmark -> if (INoorAccount.getInstance().hasCredentials()) {
                toggleBookmark()
            } else {
                INoorAccount.getInstance().login((this.context as Activity?))
            }
        }
    }

    private fun showHadith(hadithDetail: HadithDetail) {
        // hadithDetail is stored before the event is posted, so getHadith() already returns the
        // new hadith while HadithLoadEvent is delivered.
        AnalyticsLogger.logReadHadith(hadithDetail)
        this.hadithDetail = hadithDetail
        EventBus.getDefault().post(HadithLoadEvent(hadithDetail))
        fullHadithView.setHadith(hadithDetail)
        // removeAllViews detaches fullHadithView from any earlier add; adding a view that still
        // has a parent would throw.
        loadingView.findViewById<FrameLayout>(R.id.hadith_frame).apply {
            removeAllViews()
            addView(fullHadithView)
        }
    }

    private fun refreshTags() {
        // Without credentials no request is made; the switcher just shows its first child.
        if (INoorAccount.getInstance().hasCredentials()) {
            hadithTagViewModel.loadGroups()
        } else {
            tagSwitcher.displayedChild = 0
        }
    }

    /**
     * First reads the local copy and can only turn the star on from it. Then it asks
     * hadithBookmarkViewModel for the current state, which arrives through the resultData
     * observer.
     */
    private fun refreshBookmarkState() {
        if (INoorAccount.getInstance().hasCredentials()) {

            val hadithDetailApiResponse = HadithRepository2.getInstance().getHadith(hadithId)
            val hadithDetail = hadithDetailApiResponse.data
            if (hadithDetailApiResponse.isSuccess && hadithDetail != null) {
                if (hadithDetail.cacheType != null &&
                        (hadithDetail.cacheType!! and CacheType.BOOKMARK.value) > 0) {
                    updateBookmarkIcon(true, false)
                }
            }

            hadithBookmarkViewModel.loadResult()
        } else {
            bookmarkSwitcher.displayedChild = 0
        }
    }

    private fun toggleBookmark() {
        // Shows the progress child until updateBookmarkIcon or the failure branch of the
        // resultData observer switches back to child 0.
        bookmarkSwitcher.displayedChild = 1

        doAsync {
            // The same call is made whether or not the hadith is already bookmarked; the returned
            // data says which state it ended in.
            val response = HadithRepository2.getInstance().addBookmark(BookmarkInput(hadithId))
            val isBookmarked = response.data
            if (isBookmarked == 1) {
                hadithDetail?.hadithId?.let { AnalyticsLogger.logBookmarkHadith(it) }
            }
            if (response.isSuccess) {
                hadithDetail?.let { EventBus.getDefault().post(HadithBookmarkChangeEvent(it)) }
            }

            // Hands the response to the view model, whose resultData observer updates the icon or
            // shows the error on the main thread.
            hadithBookmarkViewModel.setResult(response)
        }
    }

    /**
     * Stores the translations and explanations as Gson JSON strings in the local hadith record. If
     * the record is missing locally, nothing is saved.
     */
    private fun saveTranslationsAndExplanations() {
        doAsync {
            val translates = HadithRepository2.getInstance().getTranslations(hadithId, false)
            val explanations = HadithRepository2.getInstance().getExplanations(hadithId, false)

            val hadithDetail = HadithRepository2.getInstance().getHadith(hadithId).data
            if (hadithDetail != null) {
                // When a fetch returns no data, the matching stored string is left as it was.
                if (translates.data != null) {
                    hadithDetail.translatesString = GsonSettings.gson.toJson(translates.data)
                }
                if (explanations.data != null) {
                    hadithDetail.explanationsString = GsonSettings.gson.toJson(explanations.data)
                }
                HadithRepository2.getInstance().saveHadith(hadithDetail)
            }

        }
    }

    private fun showTags(tags: List<Tag>?) {
        // A mutable copy, so later adds and removes do not change the list the view model emitted.
        this.tags = tags?.toMutableList()

        val flexbox = loadingView.findViewById<FlexboxLayout>(R.id.flex_box)
        // The edit view is added first; addTagChip then inserts each chip before the last child,
        // which keeps the edit view at the end.
        flexbox.removeAllViews()

        val tagEditView = TagEditView(context!!)
        tagEditView.setOnAddListener(object : TagEditView.AddListener {
            override fun onAdd(tagTitle: String) {
                tagEditView.showProgress()

                addTagFromInput(tagEditView)
            }
        })
        flexbox.addView(tagEditView)

        if (this.tags != null && this.tags!!.isNotEmpty()) {
            for (tag in this.tags!!) {
                addTagChip(tag)
            }
        }
    }

    /**
     * Three checks run before any request: at least 3 characters after trimming, at most 100 raw
     * characters, and no equal existing title. Example: "  ab  " trims to 2 characters and is
     * dropped without a message.
     */
    private fun addTagFromInput(tagEditView: TagEditView) {
        val title = tagEditView.text
        val len = title.trim { it <= ' ' }.length
        if (len < 3) {
            tagEditView.hideProgress()
            return
        }
        // The limit applies to the untrimmed text, so surrounding spaces count toward the 100.
        if (title.length > 100) {
            tagEditView.hideProgress()
            ToastBuilder.getInstance().makeText(context!!,
                    toArabicDigits(getString(R.string.tag_too_long))!!).show()
            return
        }
        if (tags != null && tags!!.isNotEmpty()) {
            for (tag in tags!!) {
                // Compares exactly, so titles that differ only in case are both accepted.
                if (title.trim() == tag.title) {
                    tagEditView.hideProgress()
                    ToastBuilder.getInstance().makeText(context!!,
                            toArabicDigits(getString(R.string.tag_duplicate))!!).show()
                    return
                }
            }
        }
        tagEditView.hideSoftKeyboard()

        doAsync {
            val response = HadithRepository2.getInstance()
                    .addTag(TagInput(-1, hadithDetail!!.hadithId!!, title))
            val tag = response.data
            if (response.isSuccess && tag != null) {
                AnalyticsLogger.logAddHadithTag(hadithId, tag.title!!)
                HadithRepository2.getInstance().tagHadith(hadithDetail!!, tag)
                EventBus.getDefault().post(HadithTagChangeEvent())

                // Updates the list and the chips together on the main thread, so the duplicate
                // check matches what is on screen.
                uiThread {
                    tagEditView.hideProgress()
                    tags?.add(tag)
                    addTagChip(tag)
                    // Clears the input, ready for the next tag.
                    tagEditView.setText(String())
                }
            } else {
                uiThread {
                    tagEditView.hideProgress()
                    ToastBuilder.getInstance().makeText(context!!, response.message!!).show()
                }
            }
        }
    }

    private fun addTagChip(tag: Tag) {
        val flexbox = loadingView.findViewById<FlexboxLayout>(R.id.flex_box)

        val chipView = TagChipView(context!!)
        chipView.setCloseVisible(true)
        // Digits are converted only for display; the Tag keeps its original title, which the
        // duplicate check compares against.
        val title = toArabicDigits(tag.title!!)!!
        chipView.setTitle(title)


        // Inserts before the last child. For example, with only the edit view present, childCount
        // is 1 and the chip goes to index 0; the next chip goes to index 1, and the edit view
        // stays last.
        flexbox.addView(chipView, flexbox.childCount - 1)
        // Stores the Tag object on the chip view.
        chipView.tag = tag
        chipView.setOnClickListener(object : TagChipView.ChipClickListener {
            override fun onChipClick() {
                Navigator.openTag(context!!, tag)
            }

            override fun onCloseClick() {
                removeTag(tag, chipView)
            }
        })
    }

    private fun removeTag(tag: Tag, chip: TagChipView) {
        // The chip shows its alternate view while the request runs; showDefault restores it on
        // both success and failure.
        chip.showAlternate()

        doAsync {
            val response = HadithRepository2.getInstance().removeTag(TagInput(tag.id, hadithDetail!!.hadithId!!, String()))
            if (response.isSuccess) {
                HadithRepository2.getInstance().setHadithFlag(hadithDetail!!.hadithId!!, tag.id)
                EventBus.getDefault().post(HadithTagChangeEvent())

                // The list is updated on the background thread, before the chip is removed on the
                // main thread.
                tags?.remove(tag)

                uiThread {
                    val flexbox = loadingView.findViewById<FlexboxLayout>(R.id.flex_box)
                    chip.showDefault()
                    flexbox.removeView(chip)
                }
            } else {
                uiThread {
                    ToastBuilder.getInstance().makeText(context!!, response.message!!).show()
                    chip.showDefault()
                }
            }
        }
    }

    /**
     * Sets the star image and tint. When updateDb is true, it also writes the bookmark flag into
     * the stored record. The switcher returns to its first child only when a local record exists.
     */
    private fun updateBookmarkIcon(isBookmarked: Boolean, updateDb: Boolean) {
        btnBookmark.setImageResource(
                if (isBookmarked)
                    R.drawable.ic_text_star_fill
                else
                    R.drawable.ic_text_star_outline)

        btnBookmark.setColorFilter(getColorCompat(if (isBookmarked)
            R.color.colorAccent else
            R.color.icon_color_light))

        val hadithDetail = HadithRepository2.getInstance().getHadith(hadithId).data
        if (hadithDetail != null) {
            if (updateDb) {
                // If the stored record has no cacheType, it is saved as VISITED alone, without the
                // bookmark flag even when isBookmarked is true.
                var cacheType = CacheType.VISITED.value
                val oldValue = HadithRepository2.getInstance().getHadith(hadithId).data
                if (oldValue?.cacheType != null) {
                    // cacheType is a bit set: only the bookmark flag of the stored value changes
                    cacheType = if (isBookmarked) {
                        oldValue!!.cacheType!! or CacheType.BOOKMARK.value
                    } else {
                        oldValue!!.cacheType!! and CacheType.BOOKMARK.value.inv()
                    }
                }
                hadithDetail.cacheType = cacheType
                HadithRepository2.getInstance().saveHadith(hadithDetail)
            }

            bookmarkSwitcher.displayedChild = 0
        }
    }

    /**
     * fullHadithView exists only after onCreateView, so callers must wait until the view is
     * created.
     */
    fun getShareText() : String {
        return fullHadithView.getShareText()
    }

    /**
     * Returns null until the first successful load.
     */
    fun getHadith(): HadithDetail? {
        return hadithDetail
    }

    private fun showCoachMarks(){
        // Returns without action when the fragment is not attached to an activity.
        val activity = activity?:return
        val view = activity.findViewById<View>(android.R.id.content)
        val coachMark = NoorCoachMark(activity, view, NoorCoachMark.Type.SHOW_ALL)

        coachMark.addCoachMark(
            loadingView.findViewById(R.id.txt_edit_tag),
            CoachMarks.tagMark
        )
        coachMark.addCoachMark(btnBookmark, CoachMarks.bookmarkMark)

        // Starts with the first registered mark, the tag input field, and then the bookmark
        // button.
        coachMark.showNext()
    }
}
