/*
 * Shows a reading-settings dialog pinned to the top-right of the screen. Its controls take their
 * starting values from the shared Configuration singleton and write each change straight back to
 * it. onCreateView wires the font-family spinner, the size and spacing buttons and the option
 * boxes, and onStart then sizes the window. The size and spacing buttons route through onClick to
 * step methods that clamp the value and refresh its percentage label. The group-by box differs:
 * its state comes from the arguments set by newInstance, and its changes go only to a registered
 * OnGroupByChangeListener.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.management.Configuration.FontFamily
import org.valrito.noorhadith.R

class FontSettingsDialog : DialogFragment(), View.OnClickListener {

    private lateinit var spinnerFontFamily: Spinner
    private lateinit var txtFontSize: TextView
    private lateinit var txtLineSpace: TextView
    private lateinit var rootView: View
    private lateinit var chkDiacritic: CheckedTextView
    private lateinit var chkAddress: CheckedTextView
    private lateinit var chkBab: CheckedTextView
    private lateinit var chkQael: CheckedTextView
    private lateinit var chkSanad: CheckedTextView
    private lateinit var chkGroupBy: CheckedTextView
    /**
     * Initial state of the group-by box, read from the "group_by" argument in onCreate; it is
     * never written back or stored in config.
     */
    private var groupBy = false
    /**
     * Receiver of group-by changes; it stays null until setOnGroupByChangeListener is called, and
     * while it is null, clicks on that box are reported to no one.
     */
    private var groupByListener: OnGroupByChangeListener? = null
    private val config = Configuration.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must already be set, as newInstance does; a dialog built with the bare
        // constructor throws here.
        val args = arguments!!
        groupBy = args.getBoolean("group_by")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so the container passed in gives no layout params; the window
        // size is set in onStart instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.settings_window_layout, null)

        spinnerFontFamily = rootView.findViewById(R.id.spinner_font_family)
        setupFontFamilySpinner()

        txtFontSize = rootView.findViewById(R.id.txt_font_size)
        txtLineSpace = rootView.findViewById(R.id.txt_line_space)
        // The labels are filled once here from config; after that, only the step methods refresh
        // them.
        updateLineSpaceText()

        rootView.findViewById<View>(R.id.btn_font_increase).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_font_decrease).setOnClickListener(this)
        updateFontSizeText()

        rootView.findViewById<View>(R.id.btn_line_space_increase).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_line_space_decrease).setOnClickListener(this)

        chkDiacritic = rootView.findViewById(R.id.chk_diacritic)
        chkDiacritic.isChecked = config.isDiacriticsEnabled()
        // Each option box writes its isChecked state into config on click, so the stored setting
        // follows whatever state the view holds at that moment.
        chkDiacritic.setOnClickListener { config.setDiacriticsEnabled(chkDiacritic.isChecked) }


        chkAddress = rootView.findViewById(R.id.chk_address)
        chkAddress.isChecked = config.isAddressEnabled()
        chkAddress.setOnClickListener { config.setAddressEnabled(chkAddress.isChecked) }

        chkBab = rootView.findViewById(R.id.chk_bab)
        chkBab.isChecked = config.isChapterEnabled()
        chkBab.setOnClickListener { config.setChapterEnabled(chkBab.isChecked) }


        chkQael = rootView.findViewById(R.id.chk_qael)
        chkQael.isChecked = config.isQaelEnabled()
        chkQael.setOnClickListener { config.setQaelEnabled(chkQael.isChecked) }

        chkSanad = rootView.findViewById(R.id.chk_sanad)
        chkSanad.isChecked = config.isSanadEnabled()
        chkSanad.setOnClickListener { config.setSanadEnabled(chkSanad.isChecked) }

        chkGroupBy = rootView.findViewById(R.id.chk_group_by)
        chkGroupBy.isChecked = groupBy
        // Unlike the other boxes, nothing is stored here; the new state is only reported to the
        // listener, if one is set.
        chkGroupBy.setOnClickListener {
            if (groupByListener != null) {
                groupByListener!!.onGroupByChanged(chkGroupBy.isChecked)
            }
        }

        // Runs after every view is in the tree, so the primary typeface and the normal text size
        // reach all of them, checkboxes included.
        val typeface = Fonts.getPrimaryFont().loadTypeface(context!!)
        TypefaceUtils.applyToViewTreeWithSize(
                rootView,
                typeface,
                context!!.resources.getDimensionPixelSize(R.dimen.text_size_normal).toFloat()
        )

        val window = dialog!!.window!!
        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns, so this call cannot move to onStart.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        try {
            // The dialog is shown in super.onStart, so its window attributes are changed after
            // that call: wrap-content size, anchored top-right with zero offset.
            val window = dialog!!.window!!
            val params = window.attributes
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.TOP or Gravity.RIGHT
            params.x = 0
            params.y = 0
            dialog!!.window!!.attributes = params
        } catch (e: Exception) {
        }
    }

    private fun updateLineSpaceText() {
        // Shows spacing as a percentage of single spacing: a stored 0.5 gives (1 + 0.5) * 100 =
        // 150, shown as "150%".
        txtLineSpace.setText(((1 + config.getLineSpacing()) * 100).toInt().toString() + "%")
    }

    private fun updateFontSizeText() {
        // Shows size relative to the default, truncated: size 18 with default 16 gives 1800 / 16 =
        // 112.5, shown as "112%".
        txtFontSize.setText(((config.getTextSize() * 100).toFloat() / config.getDefaultTextSize()).toInt().toString() + "%")
    }

    /**
     * Dispatches the four step buttons registered in onCreateView; any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_font_decrease -> decreaseFontSize()
            R.id.btn_font_increase -> increaseFontSize()
            R.id.btn_line_space_increase -> increaseLineSpace()
            R.id.btn_line_space_decrease -> decreaseLineSpace()
            else -> {}
        }
    }

    /**
     * Steps spacing down by 0.1; once the stored value is 0 or less, it is set to 0. The label is
     * refreshed either way.
     */
    private fun decreaseLineSpace() {
        val lineSpacing = config.getLineSpacing()
        if (lineSpacing > 0) {
            config.setLineSpacing(lineSpacing - 0.1f)
        } else {
            config.setLineSpacing(0f)
        }
        updateLineSpaceText()
    }

    /**
     * Steps spacing up by 0.1; once the stored value is 1.5 or more, it is set to 1.5. The label
     * is refreshed either way.
     */
    private fun increaseLineSpace() {
        val lineSpacing = config.getLineSpacing()
        if (lineSpacing < 1.5f) {
            config.setLineSpacing(lineSpacing + 0.1f)
        } else {
            config.setLineSpacing(1.5f)
        }
        updateLineSpaceText()
    }

    /**
     * Steps size down by 2; at or below Configuration.minTextSize, the size is set to that
     * minimum.
     */
    private fun decreaseFontSize() {
        val textSize = config.getTextSize()
        val minSize = Configuration.minTextSize
        if (textSize > minSize) {
            config.setTextSize(textSize - 2)
        } else {
            config.setTextSize(minSize)
        }
        updateFontSizeText()
    }

    /**
     * Steps size up by 2; at or above Configuration.maxTextSize, the size is set to that maximum.
     */
    private fun increaseFontSize() {
        val textSize = config.getTextSize()
        val maxSize = Configuration.maxTextSize
        if (textSize < maxSize) {
            config.setTextSize(textSize + 2)
        } else {
            config.setTextSize(maxSize)
        }
        updateFontSizeText()
    }

    /**
     * The listener is attached before the adapter, so every selection event the spinner raises
     * stores the chosen FontFamily as the reading font.
     */
    private fun setupFontFamilySpinner() {
        spinnerFontFamily.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val fontfamily = parent.getItemAtPosition(position) as FontFamily
                config.setReadingFont(fontfamily)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        val fontfamilys = FontFamily.values()
        val adapter = FontFamilyAdapter<FontFamily>(context!!, android.R.layout.simple_spinner_item, fontfamilys)
        adapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line)
        spinnerFontFamily.adapter = adapter
        // The starting position is the stored font's index in the same values() array the adapter
        // shows, so both use one order.
        val index = listOf(*fontfamilys).indexOf(config.getReadingFont())
        spinnerFontFamily.setSelection(index)
    }

    /**
     * Adapter over enum constants that draws both the closed spinner and its dropdown rows in the
     * primary typeface at normal text size.
     */
    inner class FontFamilyAdapter<E : Enum<E>>(
            context: Context,
            textViewResourceId: Int,
            objects: Array<E>
    ) : ArrayAdapter<E>(context, textViewResourceId, objects) {

        /**
         * Ids are the constant's ordinal; with values() as the data, they equal the item's
         * position.
         */
        override fun getItemId(position: Int): Long {
            val item = getItem(position)
            return item!!.ordinal.toLong()
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getDropDownView(position, convertView, parent)
            val typeface = Fonts.getPrimaryFont().loadTypeface(context)
            TypefaceUtils.applyToViewTreeWithSize(view, typeface, context.resources.getDimensionPixelSize(R.dimen.text_size_normal).toFloat())
            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val typeface = Fonts.getPrimaryFont().loadTypeface(context)
            TypefaceUtils.applyToViewTreeWithSize(view, typeface, context.resources.getDimensionPixelSize(R.dimen.text_size_normal).toFloat())
            return view
        }
    }

    fun setOnGroupByChangeListener(onGroupByChangeListener: OnGroupByChangeListener) {
        groupByListener = onGroupByChangeListener
    }

    /**
     * Implemented by the host to react when the user toggles the group-by box; the argument is the
     * box's isChecked state.
     */
    interface OnGroupByChangeListener {
        fun onGroupByChanged(changed: Boolean)
    }

    companion object {
        /**
         * Stores showGroupBy under "group_by", the key onCreate reads; fragment arguments are kept
         * when the fragment is recreated.
         */
        fun newInstance(showGroupBy: Boolean): FontSettingsDialog {
            val dialog = FontSettingsDialog()
            val arguments = Bundle()
            arguments.putBoolean("group_by", showGroupBy)
            dialog.arguments = arguments
            return dialog
        }
    }
}
