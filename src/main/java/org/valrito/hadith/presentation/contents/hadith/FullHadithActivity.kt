/*
 * Shows one hadith full screen, either as a single fragment or as tabs when the hadith is grouped
 * with more than one other, with buttons for commentary, translation, similar hadiths and info.
 * The hadith comes either by id, fetched off the main thread while a progress dialog shows, or
 * whole from an intent extra; both paths end in initViews, which reads the tab index and search
 * phrase and then calls showHadithFragment. An EventBus listener, registered in onCreate and
 * removed in onDestroy, reacts to HadithLoadEvent by taking the hadith from the visible fragment
 * and refreshing the buttons. The settings dialog can toggle grouping, which rebuilds the fragment
 * with a new tabIndex.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import org.valrito.account.INoorAccount
import org.valrito.android.content.Intents
import org.valrito.hadith.domain.events.HadithLoadEvent
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.AnalyticsLogger
import unnamed.BaseActivity2
import unnamed.DialogFactory
import unnamed.FontSettingsDialog
import unnamed.Hadith
import unnamed.HadithByIdInput
import unnamed.HadithInfoDialog
import unnamed.HadithItem
import unnamed.HadithRepository2
import unnamed.HadithTabsFragment
import unnamed.Navigator
import unnamed.StringUtils2

class FullHadithActivity : BaseActivity2(), View.OnClickListener {
    /**
     * Tab to open in tabbed mode; -1 means no tabs, and isTabbed then chooses the single-fragment
     * layout.
     */
    private var tabIndex = 0
    /**
     * Keeps the intent's tab index so that re-enabling grouping can return to the starting tab.
     */
    private var originalTabIndex = 0
    private var searchPhrase: String? = null
    /**
     * Assigned only on the tabbed path of showHadithFragment.
     */
    private lateinit var fullHadithTabFragment: HadithTabsFragment
    /**
     * Assigned only on the single-fragment path of showHadithFragment.
     */
    private var fragment: FullHadithFragment? = null
    /**
     * Null until loadHadith sets it; the settings dialog can replace its groupTogetherList, which
     * changes what isTabbed returns.
     */
    private var hadith: HadithItem? = null
    /**
     * Set from the visible fragment on each load event; onClick and updateButtons do nothing while
     * it is null.
     */
    private var currentHadith: Hadith? = null

    /**
     * A dedicated object, so the same instance can be registered and later unregistered.
     */
    private val hadithLoadListener = object : Any() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(hadithLoadEvent: HadithLoadEvent) {
            // Relies on showHadithFragment having already created the fragment; before that the lateinit
            // field or fragment!! throws.
            currentHadith = if (isTabbed()) {
                fullHadithTabFragment.currentFragment.getHadith()
            } else {
                fragment!!.getHadith()
            }

            // Ignores events for a hadith other than the one on screen, for example a neighbouring
            // tab finishing its load.
            if (currentHadith != null && currentHadith!!.hadithId == hadithLoadEvent.hadith.hadithId) {
                updateButtons()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hadith)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        this.toolbar = toolbar

        // Registered before loadHadith, so load events raised by the fragment it creates are not
        // missed.
        EventBus.getDefault().register(hadithLoadListener)

        loadHadith()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(hadithLoadListener)
    }

    private fun showHadithFragment() {
        // Uses replace, so a second call from the grouping toggle swaps out the previous fragment
        // instead of stacking a new one.
        val transition = supportFragmentManager.beginTransaction()

        if (isTabbed()) {
            fullHadithTabFragment = HadithTabsFragment.newInstance(hadith!!, searchPhrase, tabIndex)
            transition.replace(R.id.main_frame, fullHadithTabFragment)
        } else {
            fragment = FullHadithFragment.newInstance(hadith!!.hadithId!!, searchPhrase, true)
            transition.replace(R.id.main_frame, fragment!!)
        }

        // commitAllowingStateLoss lets the commit go ahead even when the async load finishes after
        // the activity's state has been saved.
        transition.commitAllowingStateLoss()
    }

    private fun isTabbed(): Boolean {
        // Example: tabIndex 0 with a groupTogetherList of 3 gives tabs; tabIndex -1, or a list of
        // size 1, gives a single fragment. Requires hadith to be set.
        return tabIndex > -1 && hadith!!.groupTogetherList != null && hadith!!.groupTogetherList!!.size > 1
    }

    private fun loadHadith() {
        // The default of -1 sends a missing id down the serializable-extra path.
        val hadithId = intent.getLongExtra("HadithId", -1)
        if (hadithId > 0) {
            val progressDialog: MaterialDialog = DialogFactory.createProgressDialog(
                this,
                getString(R.string.connecting_network)
            )
            progressDialog.show()

            doAsync {
                // searchPhrase is read from the intent only in initViews, so here it
                // still holds its earlier value, which is null on first creation.
                val result = HadithRepository2.getInstance().fetchHadithsByIds(
                    HadithByIdInput(
                        listOf(hadithId),
                        searchPhrase
                    )
                )

                // On failure or an empty result, hadith stays null and initViews finishes
                // the activity.
                if (result.isSuccess && result.data != null && result.data!!.isNotEmpty()) {
                    hadith = result.data!![0]
                }

                uiThread {
                    // The activity may have closed during the fetch, so no views are touched after
                    // that.
                    if (isFinishing || isDestroyed) return@uiThread
                    progressDialog.dismiss()
                    initViews()
                }
            }
        } else {
            hadith = intent.getSerializableExtra("hadith") as HadithItem
            initViews()
        }
    }

    private fun initViews() {
        if (hadith == null) {
            finish()
            return
        }
        // Read only once the hadith is known, because isTabbed needs both values.
        tabIndex = intent.getIntExtra("tab_index", -1)
        originalTabIndex = tabIndex
        searchPhrase = intent.getStringExtra("search_phrase")

        setBackButtonEnabled(true)

        val txtExplain = findViewById<TextView>(R.id.txt_hadith_explain)
        val txtTranslate = findViewById<TextView>(R.id.txt_hadith_translate)
        val txtSimilar = findViewById<TextView>(R.id.txt_similar_hadith)
        val txtHadithInfo = findViewById<TextView>(R.id.txt_hadith_info)

        txtExplain.setOnClickListener(this)
        txtTranslate.setOnClickListener(this)
        txtSimilar.setOnClickListener(this)
        txtHadithInfo.setOnClickListener(this)

        // Buttons stay disabled until a load event gives updateButtons the counts.
        txtExplain.isEnabled = false
        txtTranslate.isEnabled = false
        txtSimilar.isEnabled = false
        txtHadithInfo.isEnabled = false

        showHadithFragment()
    }

    private fun updateButtons() {
        // A local copy so the smart cast holds for the rest of the method.
        val currentHadith = currentHadith ?: return

        val txtExplain = findViewById<TextView>(R.id.txt_hadith_explain)
        val txtTranslate = findViewById<TextView>(R.id.txt_hadith_translate)
        val txtSimilar = findViewById<TextView>(R.id.txt_similar_hadith)
        val txtHadithInfo = findViewById<TextView>(R.id.txt_hadith_info)

        // Example: a translateCount of 3 gives the label text followed by "(3)", and the digits
        // are then converted by toArabicDigits.
        txtTranslate.text = StringUtils2.toArabicDigits(
            getString(R.string.translate) + '(' + currentHadith.translateCount + ')'
        )
        txtExplain.text = StringUtils2.toArabicDigits(
            getString(R.string.commentary) + '(' + currentHadith.explanationCount + ')'
        )

        // The counts must be non-null by this point; a count of 0 disables the matching button.
        txtExplain.isEnabled = currentHadith.explanationCount!! > 0
        txtTranslate.isEnabled = currentHadith.translateCount!! > 0
        txtSimilar.isEnabled = currentHadith.hasFamily!!
        txtHadithInfo.isEnabled = true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.hadith_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mnu_settings -> {
                // Passes the current layout mode, so the dialog can reflect whether grouping is
                // on.
                val dialog: FontSettingsDialog = FontSettingsDialog.newInstance(isTabbed())
                dialog.setOnGroupByChangeListener(object : FontSettingsDialog.OnGroupByChangeListener {
                    override fun onGroupByChanged(isGroupingEnabled: Boolean) {
                        if (currentHadith != null) {
                            // Copies the grouping list from the hadith on screen into hadith, so
                            // that isTabbed in showHadithFragment sees it.
                            hadith!!.groupTogetherList = currentHadith!!.groupTogetherList

                            // Falls back to -1 when grouping is off or the current hadith has no grouped list.
                            tabIndex =
                                if (isGroupingEnabled && currentHadith != null && currentHadith!!.groupTogetherList != null) {
                                    if (originalTabIndex > -1) originalTabIndex else 0
                                } else {
                                    -1
                                }

                            showHadithFragment()
                        }

                        // Dismissed whether or not the fragment was rebuilt.
                        dialog.dismiss()
                    }
                })
                dialog.show(supportFragmentManager, "Settings_Dialog")
            }

            R.id.mnu_share -> try {
                // Takes the fragment that is visible now; any exception, including a missing
                // fragment, is swallowed, and sharing then silently does nothing.
                val refreshFragment: FullHadithFragment = (if (isTabbed()) {
                    fullHadithTabFragment.currentFragment
                } else {
                    fragment
                })!!

                val hadith = refreshFragment.getHadith()
                AnalyticsLogger.logShareHadith(hadith?.hadithId)
                // Shared text is the app name on its own line, followed by the fragment's share
                // text.
                val text = getString(R.string.app_name) + "\n " + refreshFragment.getShareText() + "\n"

                Intents.from(this).share().also { it.text = text }.send()
            } catch (ignore: Exception) {
            }

            else -> {}
        }

        // Reports every item as handled, including ids this method does not match.
        return true
    }

    override fun onClick(view: View) {
        // Clicks are ignored until the first matching load event has set currentHadith.
        val hadith = currentHadith ?: return

        val valritoLogin: INoorAccount = INoorAccount.getInstance()
        // Without credentials the login flow starts and the click is dropped, so the user has to
        // tap again after logging in.
        if (!valritoLogin.hasCredentials()) {
            INoorAccount.getInstance().login(this)
            return
        }

        when (view.id) {
            R.id.txt_hadith_explain -> {
                // Analytics logs the id of the originally loaded hadith, while the intent carries
                // the id of the hadith on screen; with tabs the two can differ.
                AnalyticsLogger.logExplanation(this.hadith!!.hadithId)
                val intent = Intent(
                    this,
                    ExplanationActivity::class.java
                )
                intent.putExtra("HadithId", hadith.hadithId)
                Navigator.startActivity(this, intent, true)
            }

            R.id.txt_hadith_translate -> {
                AnalyticsLogger.logTranslation(this.hadith!!.hadithId)
                val intent = Intent(
                    this,
                    TranslationActivity::class.java
                )
                intent.putExtra("HadithId", hadith.hadithId)
                Navigator.startActivity(this, intent, true)
            }

            R.id.txt_similar_hadith -> {
                AnalyticsLogger.logSimilarHadith(this.hadith!!.hadithId)
                val intent = Intent(
                    this,
                    HadithListActivity::class.java
                )
                // The SIMILAR type makes the list screen show hadiths related to the given id.
                intent.putExtra("hadith_type", HadithListFragment.Type.SIMILAR)
                intent.putExtra("HadithId", hadith.hadithId)
                Navigator.startActivity(this, intent, true)
            }

            R.id.txt_hadith_info -> {
                AnalyticsLogger.logHadithInfo(this.hadith!!.hadithId)
                // The id must be non-null here, or the dialog cannot be built.
                HadithInfoDialog.newInstance(hadith.hadithId!!).show(supportFragmentManager, "Hadith_Info")
            }

            else -> {}
        }
    }
}
