/*
 * Shows a dialog-styled screen where the user names a shelf and picks its sources, then saves the
 * choice through the repository off the main thread. onCreate quits early when there is no
 * network, then wires the views, sizes the window and adds ShelfSourcesFragment, which holds the
 * checkable source list. Apply turns the fragment's checked positions into source ids, checks the
 * title and the selection, and passes both to saveShelf. On success the shelf is stored locally
 * and a ShelfChangedEvent is posted; the nullable shelf field decides whether this is ADD or
 * UPDATE.
 */
package org.valrito.hadith.presentation.contents.sources

import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.View
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import org.valrito.android.widget.EditTextEx
import org.valrito.hadith.domain.events.ShelfChangedEvent
import org.valrito.noorhadith.R
import unnamed.AnalyticsLogger
import unnamed.AppSettings
import unnamed.BaseActivity
import unnamed.SelectableItem
import org.greenrobot.eventbus.EventBus
import unnamed.HadithRepository2
import unnamed.Shelf
import unnamed.ShelfSourceInput
import unnamed.ShelfSourcesFragment
import unnamed.Source
import unnamed.ToastBuilder
import org.jetbrains.anko.doAsync
import unnamed.hide
import unnamed.show
import org.jetbrains.anko.uiThread

class ShelfSourceActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only from the "shelf" intent extra; null means a new shelf is being created.
     */
    private var shelf: Shelf? = null

    private lateinit var shelfNameInput: EditTextEx
    private lateinit var sourcesFragment: ShelfSourcesFragment
    private lateinit var progressBar: SmoothProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before setContentView, so when offline the lateinit views and fragment are
        // never set; returning right after finish() keeps later code from touching them.
        if (!AppSettings.hasNetworkAccess()) {
            ToastBuilder.getInstance().makeText(this, getString(R.string.message_network_unavailable)).show()
            finish()
            return
        }

        setTheme(R.style.DialogTheme)
        setContentView(R.layout.shelf_source_activity)

        initViews()

        // Custom Dimension
        val width = resources.displayMetrics.widthPixels
        // Uses full screen width and 90% of the height, e.g. a 2000 px tall screen gives an 1800
        // px dialog.
        val height = (resources.displayMetrics.heightPixels * 0.90).toInt()

        window.setLayout(width, height)

        setupSourcesFragment()
    }

    private fun initViews() {
        if (intent.hasExtra("shelf")) {
            val shelf: Shelf = intent.getSerializableExtra("shelf") as Shelf
            this.shelf = shelf
        }

        shelfNameInput = findViewById(R.id.txt_shelf)
        shelf?.let { shelfNameInput.setText(it.title) }

        findViewById<View>(R.id.btn_apply).setOnClickListener(this)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(this)

        progressBar = findViewById(R.id.progrees)
    }

    private fun setupSourcesFragment() {
        // Gets the same possibly null shelf, so the fragment sees the same create or edit mode.
        sourcesFragment = ShelfSourcesFragment.newInstance(shelf)

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.frame_main, sourcesFragment)
        fragmentTransaction.commit()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_apply -> onApplyClicked()
            R.id.btn_cancel -> finish()
        }
    }

    private fun onApplyClicked() {
        val shelfTitle = shelfNameInput.text!!.toString()

        if (shelfTitle.isBlank()) {
            ToastBuilder.getInstance().makeText(this, getString(R.string.message_enter_shelf_title)).show()
            shelfNameInput.requestFocus()
            return
        }

        val sourceIdList: ArrayList<Long> = ArrayList()

        val checkedItems: SparseBooleanArray = sourcesFragment.checkedItems
        // A SparseBooleanArray can keep entries whose value is false, so each value is checked.
        // Its keys are list positions, mapped back to sources through getItem.
        for (i in 0 until checkedItems.size()) {
            if (checkedItems.valueAt(i)) {
                val position = checkedItems.keyAt(i)
                val id: Long = (sourcesFragment.getItem(position) as SelectableItem<Source>).value!!.id!!
                sourceIdList.add(id)
            }
        }

        // Nothing is sent when no source is checked; the dialog stays open for another try.
        if (sourceIdList.isEmpty()) {
            ToastBuilder.getInstance().makeText(this, getString(R.string.select_a_book)).show()
        } else {
            saveShelf(shelfTitle, sourceIdList)
        }
    }

    private fun saveShelf(shelfTitle: String, sourceIdList: ArrayList<Long>) {
        show(progressBar)

        // A new shelf sends -1 as its id; an edited one sends its existing id.
        val shelfId = if (shelf != null) shelf!!.id else -1L
        val shelfSourceInput = ShelfSourceInput(shelfId, shelfTitle, sourceIdList)
        // The repository call runs in the background; uiThread returns to the main thread for the
        // progress bar, toasts and events.
        doAsync {
            val result = HadithRepository2.getInstance().saveShelfSources(shelfSourceInput)
            uiThread {
                hide(progressBar)

                if (result.isSuccess) {
                    if (shelf == null) {
                        ToastBuilder.getInstance().makeText(this@ShelfSourceActivity, getString(R.string.shelf_added_successfully)).show()

                        // Save shelf
                        val shelf = Shelf(result.data!!.toLong(), shelfSourceInput.shelfTitle, null, sourceIdList.size, 1)

                        AnalyticsLogger.logShelfCreate(shelf)
                        HadithRepository2.getInstance().saveShelf(shelf)
                        EventBus.getDefault().post(ShelfChangedEvent(shelf, ShelfChangedEvent.ChangeType.ADD))
                    } else {
                        ToastBuilder.getInstance().makeText(this@ShelfSourceActivity, getString(R.string.shelf_update_successfully)).show()

                        // update shelf on cache
                        shelf!!.title = shelfSourceInput.shelfTitle
                        HadithRepository2.getInstance().saveShelf(shelf!!)
                        EventBus.getDefault().post(ShelfChangedEvent(shelf!!, ShelfChangedEvent.ChangeType.UPDATE))
                    }

                    finish()
                } else {
                    // On failure the dialog stays open and shows the repository's message, so the
                    // user can change the input and apply again.
                    ToastBuilder.getInstance().makeText(this@ShelfSourceActivity, result.message!!).show()
                }
            }
        }
    }
}
