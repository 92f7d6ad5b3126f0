/*
 * Shows all translations of one hadith as tabs in a ViewPager inside a loading view that has
 * content, loading and error states. onCreate runs initViews first, which reads the hadith id, and
 * then observeTranslations, whose ViewModel factory captures that id. The ViewModel loads the
 * translations on a background thread when it is created and again on retry. It posts the response
 * to LiveData, where a success builds the pager and a failure shows the error view. In offline
 * mode the loaded translations are also written into the stored hadith as JSON. The share action
 * builds its text from whichever tab is selected.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.app.Application
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.doAsync
import org.valrito.android.content.Intents
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.noorhadith.R
import unnamed.ApiResponse
import unnamed.AppSettings
import unnamed.HadithRepository2
import unnamed.SpanUtils
import unnamed.ToolbarActivity
import unnamed.Translation
import unnamed.TranslationFragment
import unnamed.TranslationPagerAdapter
import unnamed.addTint
import unnamed.getColorCompat
import unnamed.setDefaultTypeface

class TranslationActivity : ToolbarActivity() {

    private var hadithId: Long = 0
    private lateinit var adapter: TranslationPagerAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var translationViewModel: TranslationViewModel

    private lateinit var loadingView: SmartLoadingView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingView = SmartLoadingView(this)
        loadingView.setContentView(R.layout.translation_activity)
        // translationViewModel is assigned later in onCreate, before any retry click can reach
        // this listener.
        loadingView.setOnRetryListener { translationViewModel.loadTranslations() }
        setContentView(loadingView)
        initViews()
        observeTranslations()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        menu.findItem(R.id.mnu_share).addTint(this, R.color.white)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mnu_share) {
            // Any exception while building or sending the share text is swallowed, so sharing
            // fails silently.
            try {
                val cPos = viewPager.currentItem
                val translationFragment = adapter.getItem(cPos) as TranslationFragment
                var data = getString(R.string.app_name) +
                        "\n" +
                        adapter.getPageTitle(cPos) +
                        "\n" +
                        translationFragment.copyText.toString() +
                        "\n" +
                        translationFragment.translation?.noorLibLink +
                        "\n"
                Intents.from(this).share().also { it.text = data }.send()
            } catch (ignored: Exception) {
            }

        }
        // Every menu item is reported as handled, not only share.
        return true
    }

    private fun initViews() {
        hadithId = intent.getLongExtra("HadithId", -1)
        if (hadithId == -1L) {
            finish()
            return
        }

        // The title is drawn at half the normal text size.
        title = SpanUtils.relativeSize(getString(R.string.hadith_translation), 0.5f)
        setBackButtonEnabled(true)

        toolbar!!.setBackgroundColor(getColorCompat(this, R.color.colorPrimary))
        val width = resources.displayMetrics.widthPixels
        // The window is full width and 90% of screen height, for example 1800 px on a 2000 px tall
        // screen.
        val height = (resources.displayMetrics.heightPixels * 0.9).toInt()
        window.setLayout(width, height)
    }

    private fun observeTranslations() {
        loadingView.showLoading()
        // The factory ignores the requested class and always builds a TranslationViewModel for
        // this hadithId. The provider keeps that instance across configuration changes, so the
        // load in init is not repeated on rotation.
        translationViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return TranslationViewModel(application, hadithId) as T
            }
        }).get(TranslationViewModel::class.java)
        translationViewModel.translations.observe(this, Observer { translationApiResponse ->
            if (translationApiResponse.isSuccess && translationApiResponse.data != null) {
                loadingView.showContent()
                setupViewPager(translationApiResponse.data!!)
            } else {
                loadingView.showError(false)
            }
        })
    }

    private fun setupViewPager(translations: List<Translation>) {
        adapter = TranslationPagerAdapter(supportFragmentManager, translations)
        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = adapter
        // The pager opens on the last tab, for example index 2 when there are three translations.
        viewPager.currentItem = adapter.count - 1

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)
        // The tab strip is the first child of TabLayout, and the typeface is applied to its tab
        // views.
        val lyTabs = tabLayout.getChildAt(0) as ViewGroup
        lyTabs.setDefaultTypeface()
    }

    class TranslationViewModel(application: Application, hadithId: Long) : AndroidViewModel(application) {

        val translations = MutableLiveData<ApiResponse<List<Translation>>>()
        private val hadithId: Long

        init {
            this.hadithId = hadithId
            // Loading starts as soon as the ViewModel exists, so the activity's observer gets the
            // first result without making its own request.
            loadTranslations()
        }

        fun loadTranslations() {
            doAsync {
                val apiResponse = HadithRepository2.getInstance().getTranslations(hadithId, AppSettings.isOfflineMode)
                // The offline flag read here can differ from the one passed to getTranslations if
                // the setting changes in between.
                if (AppSettings.isOfflineMode) {
                    val hadithDetail = HadithRepository2.getInstance().getHadith(hadithId).data
                    // If the hadith cannot be read locally, the translations are still delivered
                    // but not cached.
                    if (hadithDetail != null) {
                        hadithDetail.translatesString = GsonSettings.gson.toJson(apiResponse.data)
                        HadithRepository2.getInstance().saveHadith(hadithDetail)
                    }
                }
                // postValue is needed from the background thread, and the observer receives the
                // response on the main thread.
                translations.postValue(apiResponse)
            }
        }
    }
}
