/*
 * Shows one hadith's translations as tabs of a ViewPager, loading them off the main thread in a
 * nested view model and drawing each one in a custom view. onCreate reads the hadith id and
 * optional search phrase from the arguments. onCreateView builds the loading wrapper, and
 * onActivityCreated obtains the view model, whose init starts the load, then installs a tab
 * adapter when the LiveData reports success. The adapter maps pager positions onto the list in
 * reverse, so the last page holds the first translation and opens selected. A preference change
 * reattaches that adapter so pages redraw with the current font settings.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import org.valrito.account.setTypefaceAndSize
import org.valrito.commons.addTrackingParams
import org.valrito.commons.buildLink
import org.valrito.commons.cleanText
import org.valrito.commons.isValidUrl
import org.valrito.commons.setupTabs
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.inputs.HadithByIdInput
import org.valrito.hadith.domain.models.Translation
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.noorhadith.R
import org.jetbrains.anko.doAsync

@Suppress("EXPERIMENTAL_API_USAGE")
class TranslationFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    private lateinit var translationViewModel: TranslationViewModel
    private lateinit var loadingView: SmartLoadingView
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    /**
     * Assigned only after a successful load; onSharedPreferenceChanged checks isInitialized, but
     * getShareText reads it directly, so callers of getShareText must wait for a loaded list.
     */
    private lateinit var adapter: TranslationTabAdapter
    private var searchPhrase: String? = null
    /**
     * Stays 0 when the HadithId argument is missing, since Bundle.getLong returns 0 for an absent
     * key.
     */
    private var hadithId: Long = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shows the loading state before the view model exists. ViewModelProviders returns a
        // retained instance when one exists, so the factory, and the load in init, run only for a
        // new view model.
        loadingView.load()
        translationViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return TranslationViewModel(activity!!.application, hadithId, searchPhrase) as T
            }
        })[TranslationViewModel::class.java]
        translationViewModel.result.observe(this, Observer { result ->
            if (result.isSuccess && result.data != null) {
                loadingView.success()
                adapter = TranslationTabAdapter(context!!, result.data!!)
                viewPager.adapter = adapter
                // With the reversed mapping this opens on list index 0: with three translations,
                // page 2 maps to index 3 - 2 - 1 = 0.
                viewPager.currentItem = adapter.count - 1
                tabLayout.setupWithViewPager(viewPager)
                val root = tabLayout.getChildAt(0) as ViewGroup
                // Passes the TabLayout's first child to setupTabs; the same two steps repeat after
                // each preference change.
                setupTabs(root)
            } else {
                // Failed or empty results show the error state, whose retry listener from
                // onCreateView calls retry on the view model.
                loadingView.error(false)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hadithId = arguments!!.getLong("HadithId")
        searchPhrase = arguments!!.getString("search_phrase")
        // Paired with the unregister in onDestroy, so preference events reach this fragment until
        // it is destroyed.
        Configuration.instance.preferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        loadingView = SmartLoadingView(context!!)
        loadingView.setContentView(R.layout.tab_fragment)
        // The lambda reads translationViewModel only when clicked, after onActivityCreated has
        // assigned it.
        loadingView.setOnRetryListener { translationViewModel.retry() }
        viewPager = loadingView.findViewById(R.id.view_pager)
        tabLayout = loadingView.findViewById(R.id.tabs)
        return loadingView
    }

    override fun onDestroy() {
        super.onDestroy()
        Configuration.instance.preferences!!.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Setting the same adapter again makes the ViewPager rebuild its pages, so each
     * TranslationView setter reruns with the new font and spacing. The page index is saved first
     * because a new adapter resets the current item, and the tabs are styled again after the
     * rebuild.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, s: String?) {
        if (!::adapter.isInitialized) return
        val position = viewPager.currentItem
        viewPager.adapter = adapter
        viewPager.currentItem = position
        val root = tabLayout.getChildAt(0) as ViewGroup
        setupTabs(root)
    }

    /**
     * Loads run on a background thread via doAsync, and postValue delivers the result to observers
     * on the main thread. Each retry starts another independent load that posts its own result.
     */
    class TranslationViewModel(application: Application, private val hadithId: Long, private val searchPhrase: String?) : AndroidViewModel(application) {
        val result = MutableLiveData<DataResult<List<Translation>>>()

        init {
            doAsync {
                loadData()
            }
        }

        fun retry() {
            doAsync {
                loadData()
            }
        }

        private fun loadData() {
            val instance = ServiceCompact.instance
            var dataResult = DataResult<List<Translation>>()
            // The query holds a single id, so only the first returned hadith is read below.
            val input = HadithByIdInput(hadithIds = listOf(hadithId), searchPhrase = searchPhrase, searchIn = Configuration.SearchIn.Translate.value)
            val hadithsResult = instance.getHadithsById(input)
            // An empty hadith list or a hadith without translations falls back to getTranslations
            // for the same id, and its result is posted as returned.
            if (hadithsResult.data == null || hadithsResult.data.isNullOrEmpty()) {
                dataResult = instance.getTranslations(hadithId, true)
            } else {
                val translateList = hadithsResult.data!![0].translateList
                if (translateList.isNullOrEmpty()) {
                    dataResult = instance.getTranslations(hadithId, true)
                } else {
                    val connectivityManager: ConnectivityManager = HadithApp.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // 0 means no network, 1 Wi-Fi, 2 mobile; only the test against 0 matters. A
                    // network of any other type keeps 0 and is treated like no network.
                    var networkType = 0
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    if (activeNetworkInfo == null)
                        networkType = 0
                    else if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) networkType = 1 else if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) networkType = 2
                    // When online, cache the fetched translations on the locally stored hadith
                    if (networkType != 0) {
                        // The fetched list is stored as JSON in translatesString and saved;
                        // nothing is cached when there is no local copy of the hadith.
                        val hadith = instance.getLocalHadith(hadithId).data
                        if (hadith != null) {
                            hadith.translatesString = GsonSettings.gson.toJson(translateList)
                            instance.saveHadith(hadith)
                        }
                    }
                    // The freshly created DataResult is filled directly and marked as successful.
                    dataResult.data = translateList
                    dataResult.isSuccess = true
                }
            }
            result.postValue(dataResult)
        }
    }

    /**
     * Pages run in reverse list order: page position p shows translationList[count - p - 1].
     */
    class TranslationTabAdapter(val context: Context, val translationList: List<Translation>) : PagerAdapter() {

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            return translationList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val pos = count - position - 1
            // Splitting on "/" and dropping trailing empty pieces means "X/Y" gives the title "Y".
            // "X/Y/Z" has three pieces and "X/" leaves one, so both show the full short title.
            val split = translationList[pos].sourceShortTitle.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return if (split.size == 2) split[1] else translationList[pos].sourceShortTitle
        }

        /**
         * Each page is a new TranslationView added to the pager and returned as its own key, which
         * isViewFromObject compares by identity and destroyItem removes.
         */
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val pos = count - position - 1
            val view = TranslationView(context)
            view.translation = translationList[pos]
            collection.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }
    }

    /**
     * Builds the app name, a tracked link to the hadith, a reference line and the current page's
     * text. The index uses the adapter's reversed mapping, and interpolating the Spanned into the
     * string keeps only its plain text.
     */
    fun getShareText(): String {
        var shareText = ""
        shareText += "${getString(R.string.app_name)}\n"
        shareText += "https://content.example/fa/hadith/${hadithId}".addTrackingParams("hadith_app", "display", "", "share_translation", "").plus("\n")
        val translation = adapter.translationList[adapter.count - viewPager.currentItem - 1]
        shareText += "${(translation.sourceShortTitle + ": ${adapter.context.getString(R.string.short_vol)} ${translation.vol}\u060C ${adapter.context.getString(R.string.short_page)}${translation.pageNum}").cleanText()}\n"
        shareText += "${TranslationView.toSpanned(adapter.context, adapter.translationList[adapter.count - viewPager.currentItem - 1].text.cleanText())}\n"
        return shareText
    }

    class TranslationView(context: Context) : FrameLayout(context) {
        private val referenceView: TextView
        private val textView: TextView
        private val linkView: TextView
        var container: LinearLayout
        /**
         * Setting a translation restyles and fills the view, and it needs a non-null value because
         * of value!!.
         */
        var translation: Translation? = null
            set(value) {
                field = value
                val configuration = Configuration.instance
                configuration.fontFamily.let { fontFamily ->
                    container.setTypefaceAndSize(fontFamily.getTypeface(context), fontFamily.getTextSize())
                }
                // Extra spacing is the font height times the configured factor: a 40 px height
                // with factor 0.5 adds 20 px per line.
                textView.setLineSpacing(textView.paint.getFontMetricsInt(null) * configuration.lineSpacing, 1.0f)

                referenceView.text = (value!!.sourceShortTitle + "، ${context.getString(R.string.vol)} " + value.vol + "، ${context.getString(R.string.page)} " + value.pageNum).cleanText()
                // Makes links inside the spanned text respond to taps.
                textView.movementMethod = LinkMovementMethod.getInstance()
                textView.text = toSpanned(context, value.text.cleanText())
                // The library link row appears only when noorLibLink passes isValidUrl.
                linkView.visibility = if (value.noorLibLink.isValidUrl()) View.VISIBLE else View.GONE
            }

        init {
            val view = View.inflate(context, R.layout.translation_view, this)
            referenceView = view.findViewById(R.id.txt_ref)
            textView = view.findViewById(R.id.txt_text)
            linkView = view.findViewById(R.id.txt_link)
            container = view.findViewById(R.id.container)
            // Logs the click, then opens the tracked library link. Any exception, such as a null
            // translation or no activity able to handle the intent, is swallowed.
            linkView.setOnClickListener {
                try {
                    AnalyticsUtils.getInstance().logNoorlibLinkClicked()
                    val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                        setData(translation!!.noorLibLink.buildLink("hadith_app", "display", "", "hadith_translation"))
                    }
                    context.startActivity(browserIntent)
                } catch (exp: Exception) {
                }
            }
        }

        companion object {
            fun toSpanned(context: Context, htmlString: String?): Spanned {
                // Strips the Translation wrapper tags and lowercases P tags. It renames em to
                // highlight, a tag Html does not handle itself, so ContentTagHandler receives it.
                val stringToCompile = htmlString
                        ?.replace("<Translation>", "")
                        ?.replace("</Translation>", "")
                        ?.replace("<P>", "<p>")
                        ?.replace("</P>", "</p>")
                        ?.replace("<em>", "<highlight>")
                        ?.replace("</em>", "</highlight>")
                return Html.fromHtml(stringToCompile, null, ContentTagHandler(context))
            }
        }
    }
}
