/*
 * Shows the explanations of one hadith in a tabbed pager inside a window sized to 90% of the
 * screen height, with a share action for the current page. onCreate wraps the layout in a loading
 * view, reads the HadithId extra in initViews, and only then builds the view model, whose factory
 * needs that id. The view model starts loading as soon as it is created, running the repository
 * call on a background thread and posting the ApiResponse to LiveData. The activity's observer
 * then shows either the pager with one page per explanation or the failure message with a retry.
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

import org.valrito.android.content.Intents
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.presentation.base.widgets.SmartLoadingView
import org.valrito.noorhadith.R
import org.jetbrains.anko.doAsync

import unnamed.AppSettings
import unnamed.ApiResponse
import unnamed.Explanation
import unnamed.ExplanationFragment
import unnamed.ExplanationPagerAdapter
import unnamed.HadithRepository2
import unnamed.ToolbarActivity
import unnamed.addTint
import unnamed.getColorCompat
import unnamed.setDefaultTypeface

class ExplanationActivity : ToolbarActivity() {

    /**
     * Set from the intent extra in initViews; it must be assigned before observeExplanations,
     * because the view model factory reads it.
     */
    private var hadithId: Long = 0
    private lateinit var loadingView: SmartLoadingView
    private lateinit var adapter: ExplanationPagerAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var explanationViewModel: ExplanationViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadingView = SmartLoadingView(this).apply {
            setContentView(R.layout.explanation_activity)
            // Retry reloads through the same view model, which is assigned in observeExplanations
            // before any retry is possible.
            setOnRetryListener { explanationViewModel.loadExplanations() }
        }

        setContentView(loadingView)

        initViews()
        observeExplanations()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        val item = menu.findItem(R.id.mnu_share)
        item.addTint(this, R.color.white)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mnu_share) {
            try {
                // The share text has four lines: the app name, the current tab title, the
                // fragment's copyable text and its noorLibLink. If the pager has not been set up
                // yet, reading the lateinit properties throws, and the catch only prints the stack
                // trace.
                val index = viewPager.currentItem
                val explanationFragment = adapter.getItem(index) as ExplanationFragment
                var text = getString(R.string.app_name) + "\n"
                text += adapter.getPageTitle(index).toString() + "\n"
                text += explanationFragment.copyText.toString() + "\n"
                text += explanationFragment.explanation?.noorLibLink + "\n"
                Intents.from(this)
                    .share()
                    .also { it.text = text }
                    .send()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The menu event is reported as handled for every item, not only share.
        return true
    }

    private fun initViews() {
        // -1 marks a missing extra, in which case the activity finishes instead of loading
        // anything.
        hadithId = intent.getLongExtra("HadithId", -1)

        if (hadithId == -1L) {
            finish()
            return
        }

        title = getString(R.string.hadith_explanation)
        setBackButtonEnabled(true)

        toolbar!!.setBackgroundColor(getColorCompat(this, R.color.colorPrimary))

        val displayWidth = resources.displayMetrics.widthPixels
        val displayHeight = resources.displayMetrics.heightPixels
        // The window keeps the full display width and gets 90% of its height; for example, a 2000
        // px tall display gives a 1800 px tall window.
        window.setLayout(displayWidth, (displayHeight.toDouble() * 0.9).toInt())
    }

    private fun observeExplanations() {
        loadingView.showLoading()

        // The custom factory passes the application and hadithId into the view model. Because it
        // is fetched through ViewModelProviders, the same instance and its loaded data are reused
        // when the activity is recreated, rather than loading again.
        explanationViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return ExplanationViewModel(application, hadithId) as T
            }
        }).get(ExplanationViewModel::class.java)
        explanationViewModel.getResultLiveData().observe(this, Observer {
            val items = it.data
            // Content is shown only for a successful response that carries a list; a success with
            // null data is treated like a failure and shows the response message.
            if (it.isSuccess && items != null) {
                loadingView.showContent()
                setupViewPager(items)
            } else {
                loadingView.setLoading(false)
                loadingView.setFailedMessage(it.message)
            }
        })

    }

    private fun setupViewPager(items: List<Explanation>) {

        adapter = ExplanationPagerAdapter(supportFragmentManager, items)

        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = adapter
        // The pager opens on the last explanation, at index count minus one.
        viewPager.currentItem = adapter.count - 1

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)

        (tabLayout.getChildAt(0) as ViewGroup).setDefaultTypeface()
    }

    /**
     * Loads once in init and again on each retry. Every result, success or failure, is delivered
     * through the same LiveData.
     */
    class ExplanationViewModel(application: Application, private val hadithId: Long) : AndroidViewModel(application) {

        private val resultLiveData = MutableLiveData<ApiResponse<List<Explanation>>>()

        init {
            loadExplanations()
        }

        fun getResultLiveData(): MutableLiveData<ApiResponse<List<Explanation>>> {
            return resultLiveData
        }

        fun loadExplanations() {
            // doAsync keeps the repository call off the main thread, which is why the result is
            // delivered with postValue rather than by setting the value directly.
            doAsync {
                var result = HadithRepository2.getInstance().getExplanations(hadithId, AppSettings.isOfflineMode)
                // In offline mode, a successful result is serialized to JSON into the stored
                // hadith's explanationsString and saved again, so the explanations stay with that
                // record. This is skipped when the hadith itself cannot be loaded.
                if (AppSettings.isOfflineMode && result.isSuccess && result.data != null) {
                    HadithRepository2.getInstance().getHadith(hadithId).data?.let {
                        it.explanationsString = GsonSettings.gson.toJson(result.data)
                        HadithRepository2.getInstance().saveHadith(it)
                    }
                }

                resultLiveData.postValue(result)
            }
        }
    }
}
