/*
 * Shows a dialog listing the hadith's chains of narration, where the narrator names can be tapped
 * to open a page of narrator details. The dialog reads the hadith id from its arguments, and
 * HadithInfoViewModel loads the info on a background thread and posts it to resultLiveData. The
 * observer stores the result and builds a spanned text in which each narrator with known details
 * gets a RaviSpan. The ViewFlipper has three children: child 0 shows until the result arrives,
 * child 1 holds the chain list, and child 2 holds the narrator details that RaviSpan fills.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.text.Html
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AlignmentSpan
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import org.valrito.commons.R.id as commonsId
import org.valrito.hadith.domain.models.HadithInfoResult
import org.valrito.hadith.presentation.base.widgets.Property
import org.valrito.hadith.presentation.base.widgets.PropertyView
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.service.StatusCode
import org.valrito.noorhadith.R
import org.jetbrains.anko.doAsync

class HadithInfoDialog : DialogFragment() {
    /**
     * Read from the "HadithId" argument. The arguments bundle must exist or the !! throws, and a
     * missing key yields 0.
     */
    private var hadithId: Long = 0
    private lateinit var viewModel: HadithInfoViewModel
    private lateinit var txtHadithInfo: TextView
    private lateinit var txtRaviTitle: TextView
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var propertyView: PropertyView
    /**
     * Kept so that findRaviInfoList, both while building the spans and later on span clicks, can
     * look up narrator details. It is replaced on every posted result.
     */
    private var hadithInfoResult: HadithInfoResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hadithId = arguments!!.getLong("HadithId")
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dialogView = inflater.inflate(R.layout.hadith_info_dialog, null)
        val btnClose = dialogView.findViewById<View>(R.id.btn_close)
        btnClose.setOnClickListener { dismiss() }
        txtHadithInfo = dialogView.findViewById(R.id.txt_hadith_info)
        txtHadithInfo.movementMethod = LinkMovementMethod.getInstance()
        txtRaviTitle = dialogView.findViewById(R.id.txt_ravi_title)
        // Tapping the narrator title goes from details back to the list. viewFlipper is assigned
        // on the next line, but the lambda only reads it on a click.
        txtRaviTitle.setOnClickListener { viewFlipper.displayedChild = 1 }
        viewFlipper = dialogView.findViewById(R.id.view_flipper)
        propertyView = dialogView.findViewById(R.id.property_view)
        // The dialog exists only when the fragment is shown as a dialog; otherwise the !! throws.
        val dialog = this.dialog!!
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back from the narrator details returns to the chain list instead of closing
        dialog.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK && viewFlipper.displayedChild == 2) {
                viewFlipper.displayedChild = 1
                true
            } else {
                false
            }
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window!!
        val windowParams = window.attributes
        windowParams.windowAnimations = R.style.DialogAnimation
        // The dialog spans the full screen width and 70% of its height, so a 1920 px tall screen
        // gives a height of 1344.
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels.toDouble()
        window.setLayout(width, (height * 0.7).toInt())
        return dialogView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewFlipper.displayedChild = 0
        // A custom factory is needed because the ViewModel takes the application and hadithId. The
        // unchecked cast assumes that only HadithInfoViewModel is requested.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return HadithInfoViewModel(activity!!.application, hadithId) as T
            }
        }
        // Scoped to this fragment, so the ViewModel outlives configuration changes and its load in
        // init runs once per ViewModel.
        viewModel = ViewModelProviders.of(this, factory).get(HadithInfoViewModel::class.java)
        viewModel.resultLiveData.observe(this, Observer {
            // Switches to the list page for every result, including failures with null data.
            viewFlipper.displayedChild = 1
            hadithInfoResult = it.data
            if (it.data == null) {
                txtHadithInfo.text = commonsId.applySpan(getString(R.string.no_item_found), AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER))
            } else {
                val sanadArray = it.data!!.sanadList
                if (sanadArray == null) {
                    txtHadithInfo.text = commonsId.applySpan(getString(R.string.no_item_found), AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER))
                } else {
                    val stringBuilder = SpannableStringBuilder("")
                    val sanadTitle = resources.getString(R.string.sanad_title)
                    // Each chain gets a heading numbered from 1. A chain with a null sanadInfoList
                    // is skipped but still uses up its number, so if the second of three is null
                    // the headings read 1 and 3.
                    for (i in sanadArray.indices) {
                        val raviIdArray = sanadArray[i].sanadInfoList ?: continue
                        stringBuilder.append(Html.fromHtml("<h5>" + commonsId.localize("$sanadTitle ${i + 1}") + ":</h5>"))
                        for (item in raviIdArray) {
                            val raviName = commonsId.localize(item.title!!)
                            // Only items of type 0 can get a span; all other items are appended as
                            // plain text. Each name is followed by a space and each chain ends
                            // with a blank line.
                            if (item.type == 0) {
                                val theTitle = SpannableString(raviName)
                                val raviHintList = item.raviHintList
                                // Narrator names become clickable only when their details are available
                                if (raviHintList != null && raviHintList.isNotEmpty()) {
                                    // Only the first hint's id is used to find the narrator's
                                    // details.
                                    val raviId = raviHintList[0].id
                                    if (findRaviInfoList(raviId) != null) {
                                        theTitle.setSpan(RaviSpan(raviId, raviName!!), 0, theTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    }
                                }
                                stringBuilder.append(theTitle)
                            } else {
                                stringBuilder.append(raviName)
                            }
                            stringBuilder.append(" ")
                        }
                        stringBuilder.append("\n\n")
                    }
                    txtHadithInfo.text = stringBuilder
                }
            }
        })
    }

    /**
     * first throws NoSuchElementException when no narrator matches. The catch turns that into
     * null, the same result as having no result yet or a null list.
     */
    private fun findRaviInfoList(raviId: Int): List<HadithInfoResult.Ravi.RaviInfo>? {
        return try {
            hadithInfoResult?.raviList?.first {
                it.raviId == raviId
            }?.raviInfoList
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Clicking it fills and shows the details page for one narrator. updateDrawState colours the
     * link text.
     */
    private inner class RaviSpan(private val raviId: Int, private val raviTitle: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            val raviInfoArray = findRaviInfoList(raviId)
            if (raviInfoArray != null) {
                txtRaviTitle.text = raviTitle
                viewFlipper.displayedChild = 2
                // Rows from a previously shown narrator are removed before the new ones are added.
                propertyView.removeAllViews()
                for (item in raviInfoArray) {
                    // Each info entry must have a non-null key and value, or the !! throws.
                    val property = Property(item.key!!, item.value!!)
                    propertyView.properties!!.add(property)
                    val infoView = View.inflate(propertyView.context, R.layout.layout_property_row, null)
                    val imgMagInfo = infoView.findViewById<TextView>(R.id.txt_mag_info_label)
                    val txtMagInfo = infoView.findViewById<TextView>(R.id.txt_mag_info_title)
                    imgMagInfo.text = commonsId.localize(property.key!!)
                    txtMagInfo.text = commonsId.localize(property.value.toString())
                    // Each row carries its Property as its tag and sends its clicks to
                    // propertyView.
                    infoView.tag = property
                    infoView.setOnClickListener(propertyView)
                    propertyView.addView(infoView)
                }
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = commonsId.getColor(this@HadithInfoDialog, R.color.hadith_ravi)
        }
    }

    /**
     * Loading starts in init, so it begins as soon as the factory creates the ViewModel.
     */
    class HadithInfoViewModel(application: Application, private val hadithId: Long) : AndroidViewModel(application) {
        val resultLiveData = MutableLiveData<DataResult<HadithInfoResult>>()

        init {
            // Uses the info cached on the local hadith when present, otherwise fetches and caches it
            doAsync {
                val hadith = ServiceCompact.getInstance().getLocalHadith(hadithId).data
                val hadithInfoResultDataResult = if (hadith != null && commonsId.hasContent(hadith.hadithInfo)) {
                    DataResult(HadithInfoResult.fromJson(hadith.hadithInfo!!), StatusCode.OK, "", true)
                } else {
                    ServiceCompact.getInstance().remoteRepository!!.getHadithInfo(hadithId)
                }
                // The result is written back onto the local hadith only on success with data, and
                // only when a local hadith exists. This also happens when the info came from the
                // cache, so the same info is saved again.
                if (hadithInfoResultDataResult.isSuccess && hadithInfoResultDataResult.data != null && hadith != null) {
                    hadith.hadithInfo = HadithInfoResult.toJson(hadithInfoResultDataResult.data!!)
                    ServiceCompact.getInstance().saveHadith(hadith)
                }
                // postValue is used because this block runs on the doAsync background thread.
                resultLiveData.postValue(hadithInfoResultDataResult)
            }
        }
    }
}
