/*
 * Shows a small dialog where the user picks a search mode, a sort key and a sort direction, then
 * reports the choice to a SearchListener. The three start values come from the fragment arguments
 * in onCreate. onCreateDialog uses them to preselect the two spinners and the direction icon, and
 * onResume places the window under the action bar and applies the font. The direction lives in the
 * sortDirection field, while the mode and sort key are read back from the spinners when OK is
 * pressed.
 */
package org.valrito.hadith.presentation.contents.search

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.mikepenz.materialize.util.UIUtils
import org.valrito.android.text.Fonts
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.util.EnumArrayAdapter
import org.valrito.noorhadith.R
import unnamed.TypefaceUtils
import unnamed.defaultTypefaceSpan

class SearchOptionsDialog : DialogFragment(), View.OnClickListener {
    lateinit var spinnerSearchBy: Spinner
    lateinit var spinnerSortBy: Spinner
    lateinit var btnOrder: ImageView
    lateinit var rootView: View
    /**
     * Set by the caller; when it is null, both buttons do nothing except close the dialog.
     */
    var listener: SearchListener? = null

    /**
     * These only seed the spinners: onCreate overwrites them from the arguments, and later spinner
     * changes never flow back into searchBy or sortBy.
     */
    var searchBy = Configuration.SearchBy.AND
    var sortBy = Configuration.SortBy.RANK
    var sortDirection = Configuration.SortDirection.ASC

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must put all three keys in the arguments as the matching enum values.
        // onCreate runs before onCreateDialog, so the spinners are preselected from these values.
        sortBy = arguments!!.getSerializable("sort_by") as Configuration.SortBy
        searchBy = arguments!!.getSerializable("search_by") as Configuration.SearchBy
        sortDirection = arguments!!.getSerializable("sort_direction") as Configuration.SortDirection
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, once the dialog window exists. It anchors the window at the
        // top-left corner, one action bar height down so it sits just under the toolbar. It then
        // re-applies the default font to every view in the window, and any failure is silently
        // ignored.
        try {
            val wnd = dialog!!.window!!
            val layoutParams = wnd.attributes
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.TOP or Gravity.LEFT
            layoutParams.x = 0
            layoutParams.y = UIUtils.getActionBarHeight(context)
            dialog!!.window!!.attributes = layoutParams

            val root = dialog!!.window!!.decorView
            TypefaceUtils.applyToViewTree(root, Fonts.defaultFont.getTypeface(context))
        } catch (e: Exception) {
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!, R.style.SettingDialog)
        builder.setPositiveButton(getString(R.string.action_ok).defaultTypefaceSpan(context!!),
                ButtonClickListener(0, this))
        builder.setNegativeButton(getString(R.string.default_options).defaultTypefaceSpan(context!!),
                ButtonClickListener(1, this))
        rootView = activity!!.layoutInflater.inflate(R.layout.search_options_dialog, null)
        spinnerSearchBy = rootView.findViewById(R.id.spinner_search_by)
        val searchByEnums = Configuration.SearchBy.values()
        val searchByAdapter = EnumArrayAdapter<Configuration.SearchBy>(context!!, android.R.layout.simple_spinner_item, searchByEnums)
        searchByAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line)
        spinnerSearchBy.adapter = searchByAdapter
        // The position is the enum's index in values(), which matches the adapter's order because
        // the adapter is built from that same array.
        val searchByPosition = searchByEnums.indexOf(searchBy)
        spinnerSearchBy.setSelection(searchByPosition)

        spinnerSortBy = rootView.findViewById(R.id.spinner_sort_by)
        val sortByEnums = Configuration.SortBy.values()
        val adapter = EnumArrayAdapter<Configuration.SortBy>(context!!, android.R.layout.simple_spinner_item, sortByEnums)
        adapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line)
        spinnerSortBy.adapter = adapter
        val selection = sortByEnums.indexOf(sortBy)
        spinnerSortBy.setSelection(selection)

        btnOrder = rootView.findViewById(R.id.btn_order)
        btnOrder.setImageResource(if (sortDirection == Configuration.SortDirection.ASC) R.drawable.ic_sort_ascending else R.drawable.ic_sort_descending)
        btnOrder.setOnClickListener(this)

        builder.setView(rootView)
        val dialog = builder.create()
        // The title feature has to be dropped before the dialog is shown, so it is done here on
        // the freshly built dialog.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    /**
     * Only btnOrder registers this listener, so each click flips the direction between ASC and
     * DESC and swaps the icon to match. The change reaches the listener only when OK is pressed.
     */
    override fun onClick(v: View) {
        if (sortDirection == Configuration.SortDirection.ASC) {
            sortDirection = Configuration.SortDirection.DESC
            btnOrder.setImageResource(R.drawable.ic_sort_descending)
        } else {
            sortDirection = Configuration.SortDirection.ASC
            btnOrder.setImageResource(R.drawable.ic_sort_ascending)
        }
    }

    /**
     * Maps a button to its action by kind. Kind 0 (OK) sends the spinner selections and the
     * current direction to the listener, and AlertDialog then closes itself. Kind 1 asks the
     * listener to restore defaults and then dismisses the dialog explicitly.
     */
    class ButtonClickListener(private val kind: Int, private val owner: Any) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            when (kind) {
                0 -> {
                    val owner = owner as SearchOptionsDialog
                    if (owner.listener != null) {
                        val owner1 = owner.listener
                        // The selected items are read straight from the spinners, so the result
                        // reflects what is on screen rather than the searchBy and sortBy fields.
                        val searchBy = owner.spinnerSearchBy.selectedItem as Configuration.SearchBy
                        val sortBy = owner.spinnerSortBy.selectedItem as Configuration.SortBy
                        owner1!!.onSearch(searchBy, sortBy, owner.sortDirection)
                    }
                }
                1 -> {
                    val owner0 = owner as SearchOptionsDialog
                    if (owner0.listener != null) {
                        owner0.listener!!.onRestoreDefaults()
                    }
                    // The dialog is dismissed whether or not a listener is set.
                    dialogInterface.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    interface SearchListener {
        fun onSearch(filterBy: Configuration.SearchBy,
                     sortBy: Configuration.SortBy, sortDirection: Configuration.SortDirection)
        fun onRestoreDefaults()
    }
}
