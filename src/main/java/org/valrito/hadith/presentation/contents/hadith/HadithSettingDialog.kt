/*
 * Lets the reader change reading settings (font family, text size, line spacing and five display
 * toggles) and writes each change straight into the shared Configuration, logging an analytics
 * event for every change except group-by. onCreate reads the group-by state from the arguments, so
 * the caller must supply them before the dialog is created. onCreateView finds each control, seeds
 * it from the current configuration and attaches its handler. The group-by toggle is not stored
 * anywhere; it is only forwarded to groupByChangeListener. onResume then pins the window to the
 * top-start corner at its content's size.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.apache.commons.lang3.ArrayUtils
import org.valrito.android.text.Fonts
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.util.AnalyticsUtils
import org.valrito.hadith.util.EnumArrayAdapter
import org.valrito.noorhadith.R
import unnamed.TypefaceUtils
import java.util.Locale

class HadithSettingDialog : DialogFragment(), View.OnClickListener {

    /**
     * Shared singleton, so every setter call below takes effect for all other readers of the
     * configuration as soon as it runs.
     */
    private val configuration = Configuration.getInstance()

    private lateinit var rootView: View
    private lateinit var chkDiac: CheckedTextView
    private lateinit var chkAddress: CheckedTextView
    private lateinit var chkBab: CheckedTextView
    private lateinit var chkQael: CheckedTextView
    private lateinit var chkSanad: CheckedTextView
    private lateinit var chkGroupBy: CheckedTextView
    private lateinit var spinnerFontFamily: Spinner
    private lateinit var txtFontSize: TextView
    private lateinit var txtLineSpace: TextView

    /**
     * Comes from the arguments rather than from Configuration, so the caller owns this value and
     * the dialog only reports clicks on it.
     */
    private var groupBy = false
    /**
     * Set by the host; while it is null, group-by clicks have no effect.
     */
    var groupByChangeListener: OnGroupByChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the dialog was shown without an arguments bundle; a bundle that lacks the key
        // yields false.
        groupBy = arguments!!.getBoolean("group_by")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.settings_window_layout, null)

        spinnerFontFamily = rootView.findViewById(R.id.spinner_font_family)
        spinnerFontFamily.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The cast holds because the adapter below is built from FontFamily.values().
                val fontFamily = parent.getItemAtPosition(position) as Configuration.FontFamily

                // Spinner normally reports its initial selection through this listener as well, so
                // opening the dialog can re-store the current font and log the event once.
                configuration.setReadingFont(fontFamily)
                val bundle = Bundle()
                bundle.putString("Font_Family", fontFamily.name.lowercase(Locale.getDefault()))
                AnalyticsUtils.analytics.logEvent("Font_Family", bundle)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // ignore
            }
        }

        val values = Configuration.FontFamily.values()
        val adapter = EnumArrayAdapter(context!!, android.R.layout.simple_spinner_item, values)
        adapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line)
        spinnerFontFamily.adapter = adapter
        // Looks the stored font up in the same array the adapter shows, so the spinner opens on
        // the current font.
        val index = ArrayUtils.indexOf(values, configuration.getReadingFont())
        spinnerFontFamily.setSelection(index)

        txtFontSize = rootView.findViewById(R.id.txt_font_size)
        txtLineSpace = rootView.findViewById(R.id.txt_line_space)

        // Both update methods read txtFontSize and txtLineSpace, so those views must be assigned
        // first, as they are just above.
        updateLineSpaceText()
        rootView.findViewById<View>(R.id.btn_font_increase).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_font_decrease).setOnClickListener(this)

        updateFontSizeText()
        rootView.findViewById<View>(R.id.btn_line_space_increase).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_line_space_decrease).setOnClickListener(this)

        chkDiac = rootView.findViewById(R.id.chk_diacritic)
        chkDiac.isChecked = configuration.isDiacriticsEnabled()
        chkDiac.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Stores whatever checked state the view holds at click time; the four toggles
                // below follow the same pattern with their own setting and event name.
                val value = chkDiac.isChecked
                configuration.setDiacriticsEnabled(value)
                val bundle = Bundle()
                bundle.putBoolean("Enabled", value)
                AnalyticsUtils.analytics.logEvent("Diacratics_Enabled", bundle)
            }
        })
        chkAddress = rootView.findViewById(R.id.chk_address)
        chkAddress.isChecked = configuration.isAddressEnabled()
        chkAddress.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val value = chkAddress.isChecked
                configuration.setAddressEnabled(value)
                val bundle = Bundle()
                bundle.putBoolean("Enabled", value)
                AnalyticsUtils.analytics.logEvent("Address_Enabled", bundle)
            }
        })

        chkBab = rootView.findViewById(R.id.chk_bab)
        chkBab.isChecked = configuration.isChapterEnabled()
        chkBab.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val value = chkBab.isChecked
                configuration.setChapterEnabled(value)
                val bundle = Bundle()
                bundle.putBoolean("Enabled", value)
                AnalyticsUtils.analytics.logEvent("Bab_Enabled", bundle)
            }
        })

        chkQael = rootView.findViewById(R.id.chk_qael)
        chkQael.isChecked = configuration.isQaelEnabled()
        chkQael.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val value = chkQael.isChecked
                configuration.setQaelEnabled(value)
                val bundle = Bundle()
                bundle.putBoolean("Enabled", value)
                AnalyticsUtils.analytics.logEvent("Qael_Enabled", bundle)
            }
        })

        chkSanad = rootView.findViewById(R.id.chk_sanad)
        chkSanad.isChecked = configuration.isSanadEnabled()
        chkSanad.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val value = chkSanad.isChecked
                configuration.setSanadEnabled(value)
                val bundle = Bundle()
                bundle.putBoolean("Enabled", value)
                AnalyticsUtils.analytics.logEvent("Sanad_Enabled", bundle)
            }
        })

        chkGroupBy = rootView.findViewById(R.id.chk_group_by)
        chkGroupBy.isChecked = groupBy
        chkGroupBy.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Unlike the other toggles, nothing is written to Configuration here; the host
                // decides what to do with the new state.
                groupByChangeListener?.onGroupByChanged(chkGroupBy.isChecked)
            }
        })

        // Runs after every child view has been set up, so the default typeface and normal text
        // size reach the whole tree.
        TypefaceUtils.applyToViewTreeWithSize(
            rootView, Fonts.defaultFont.getTypeface(context!!),
            context!!.resources
                .getDimensionPixelSize(R.dimen.text_size_normal).toFloat()
        )

        // Window features must be requested before the dialog's content is added, which happens
        // only after this method returns the view.
        dialog!!.window!!.requestFeature(STYLE_NO_TITLE);
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Any failure is swallowed, and the dialog then keeps its default size and placement.
        try {
            val window = dialog!!.window
            if (window != null) {
                val params = window.attributes
                params.width = WindowManager.LayoutParams.WRAP_CONTENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                // With x and y at 0, START or TOP puts the dialog in the top-left corner, or the
                // top-right in right-to-left layouts.
                params.gravity = Gravity.START or Gravity.TOP
                params.x = 0
                params.y = 0
                dialog!!.window!!.attributes = params
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Shows the current size as a percentage of the default, truncated toward zero; for example,
     * size 18 with default 16 gives 1800 / 16 = 112.5, shown as "112%".
     */
    private fun updateFontSizeText() {
        val nominator = configuration.getTextSize() * 100
        val denominator = configuration.getDefaultTextSize()

        val text = (nominator.toFloat() / denominator).toInt().toString() + "%"
        txtFontSize.text = text
    }

    private fun updateLineSpaceText() {
        val lineSpace = configuration.getLineSpacing()
        // The stored spacing is an extra amount added to normal spacing, so 0 shows as "100%" and
        // 0.5 shows as (0.5 + 1) * 100 = "150%".
        val text = ((lineSpace + 1) * 100).toInt().toString() + "%"
        txtLineSpace.text = text
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_font_increase -> {
                var fontSize = configuration.getTextSize()

                // Steps by 2 while below the maximum; once at or above it, the size is set to
                // exactly the maximum.
                if (fontSize < Configuration.maxTextSize)
                    fontSize += 2
                else fontSize = Configuration.maxTextSize

                configuration.setTextSize(fontSize)
                updateFontSizeText()
            }
            R.id.btn_font_decrease -> {
                var fontSize = configuration.getTextSize()

                // Mirror of the increase branch: steps down by 2 while above the minimum,
                // otherwise sets it to the minimum.
                if (fontSize > Configuration.minTextSize)
                    fontSize -= 2
                else fontSize = Configuration.minTextSize

                configuration.setTextSize(fontSize)
                updateFontSizeText()
            }
            R.id.btn_line_space_increase -> {
                val lineSpace = configuration.getLineSpacing()

                // Steps by 0.1 while below 1.5; from 1.5 upward it is set to 1.5, about "250%" on
                // screen.
                if (lineSpace < 1.5f)
                    configuration.setLineSpacing(lineSpace + 0.1f)
                else configuration.setLineSpacing(1.5f)

                updateLineSpaceText()
            }
            R.id.btn_line_space_decrease -> {
                val lineSpace = configuration.getLineSpacing()

                // Steps down by 0.1 while above zero; at zero or below it is set to 0, which shows
                // as "100%".
                if (lineSpace > 0)
                    configuration.setLineSpacing(lineSpace - 0.1f)
                else configuration.setLineSpacing(0f)

                updateLineSpaceText()
            }
        }
    }

    /**
     * Implemented by the host to react to the group-by toggle, since the dialog itself keeps no
     * group-by setting.
     */
    interface OnGroupByChangeListener {
        fun onGroupByChanged(isChecked: Boolean)
    }
}
