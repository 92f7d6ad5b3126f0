/*
 * Shows a dialog listing a hadith's chains of narration and, when a narrator name is tapped, that
 * narrator's details. A view model built with the hadith id loads the info once, preferring JSON
 * stored on the saved hadith and otherwise fetching it, and posts the response to LiveData. The
 * fragment observes that LiveData and builds spannable text in which narrator names with known
 * details become clickable spans. A ViewFlipper shows child 0 until the result arrives, child 1
 * for the chain text and child 2 for a narrator's properties.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import org.valrito.hadith.presentation.base.widgets.Property
import org.valrito.hadith.presentation.base.widgets.PropertyView
import org.valrito.hadith.service.StatusCode
import org.valrito.noorhadith.R

class HadithInfoDialog : DialogFragment() {

    private var hadithId: Long = 0
    private var hadithInfo: HadithInfoResult? = null
    private lateinit var viewModel: HadithInfoViewModel

    private lateinit var viewFlipper: ViewFlipper
    private lateinit var hadithInfoView: TextView
    private lateinit var raviTitleView: TextView
    private lateinit var propertyView: PropertyView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "HadithId" key must match the one written in newInstance; a dialog created without
        // arguments throws here.
        hadithId = arguments!!.getLong("HadithId")
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the XML root's layout params are not applied; the
        // dialog's size is set explicitly below.
        val view: View = inflater.inflate(R.layout.hadith_info_dialog, null)

        view.findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }

        hadithInfoView = view.findViewById(R.id.txt_hadith_info)
        hadithInfoView.movementMethod = LinkMovementMethod.getInstance()

        raviTitleView = view.findViewById(R.id.txt_ravi_title)
        // Tapping the narrator title on page 2 returns to the chain text on page 1.
        raviTitleView.setOnClickListener { viewFlipper.displayedChild = 1 }

        viewFlipper = view.findViewById(R.id.view_flipper)
        propertyView = view.findViewById(R.id.property_view)

        val dialog = this.dialog!!

        dialog.hideWindowTitle()
        // The back key is consumed only on page 2, where it returns to page 1; on other pages
        // returning false lets the dialog handle back normally and cancel.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            if (keyCode != KeyEvent.KEYCODE_BACK || viewFlipper.displayedChild != 2) return@OnKeyListener false

            viewFlipper.displayedChild = 1
            true
        })
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        dialog.setStyle(R.style.DialogAnimation)

        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels

        // Full screen width and 70% of the height, e.g. a 1080x2000 screen gives a 1080x1400
        // dialog.
        dialog.setLayout(widthPixels, (heightPixels * 0.7).toInt())

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initViewModel()
    }

    private fun initViewModel() {
        // Page 0 stays visible until the observer below receives a response.
        viewFlipper.displayedChild = 0

        // A custom factory is needed to pass hadithId into the view model's constructor.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                val application = activity!!.application
                return HadithInfoViewModel(application, hadithId) as T
            }
        }

        // Scoped to this fragment, so a recreated view reuses the same view model and does not
        // start a second load.
        viewModel = ViewModelProviders.of(this, factory).get(HadithInfoViewModel::class.java)
        // Every response switches to page 1, including failures; a null data value ends up as the
        // centered "no item found" text.
        viewModel.result.observe(this, Observer<ApiResponse<HadithInfoResult>> { response ->
            viewFlipper.displayedChild = 1
            showHadithInfo(response.data)
        })
    }

    private fun showHadithInfo(info: HadithInfoResult?) {
        // Stored before building the text because getRaviInfo reads this field to decide which
        // names get spans.
        hadithInfo = info
        val sanadList = info?.sanadList

        if (info == null || sanadList == null) {
            hadithInfoView.text = SpanUtils.alignCenter(getString(R.string.no_item_found))
            return
        }

        val sb = SpannableStringBuilder("")

        val sanadTitle = resources.getString(R.string.sanad_title)

        // Each chain gets a heading "title n:" numbered from 1 with toArabicDigits applied; a
        // chain with a null info list is skipped but still uses its number, so if index 0 is null
        // the first heading reads 2.
        for (i in sanadList.indices) {
            val sanadInfoList = sanadList[i].sanadInfoList ?: continue

            sb.append(Html.fromHtml("<h5>" + StringUtils2.toArabicDigits(sanadTitle + " " + (i + 1)) + ":</h5>"))

            for (sanadInfo in sanadInfoList) {
                val text = StringUtils2.toArabicDigits(sanadInfo.title!!)
                // Only type 0 entries can become clickable; any other type is appended as plain
                // text.
                if (sanadInfo.type != 0) {
                    sb.append(text)
                } else {
                    val spannableString = SpannableString(text)
                    val raviHintList = sanadInfo.raviHintList

                    if (raviHintList != null && raviHintList.isNotEmpty()) {
                        // Only the first hint's id is used for the link.
                        val hintId = raviHintList[0].id

                        // The span is added only when that narrator id has a detail list, so names
                        // without details stay plain text.
                        if (getRaviInfo(hintId) != null) {
                            spannableString.setSpan(
                                RaviHintSpan(hintId, text!!),
                                0,
                                spannableString.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                    sb.append(spannableString)
                }
                sb.append(" ")
            }

            // Entries inside a chain are separated by a space and chains by a blank line.
            sb.append("\n\n")
        }

        hadithInfoView.text = sb
    }

    /**
     * Linear search returning the first matching narrator's list; null hadithInfo or raviList
     * throws inside the try and is caught, so those cases, like no match, return null.
     */
    fun getRaviInfo(raviId: Int): List<HadithInfoResult.Ravi.RaviInfo>? {
        try {
            val raviList: List<HadithInfoResult.Ravi>? = hadithInfo!!.raviList

            for (ravi in raviList!!) {
                if (ravi.raviId == raviId) return ravi.raviInfoList
            }
        } catch (ignore: Exception) {
        }
        return null
    }

    private fun showRaviInfo(list: List<HadithInfoResult.Ravi.RaviInfo>, title: String) {
        raviTitleView.text = title
        viewFlipper.displayedChild = 2

        // Old properties are cleared so that switching narrators does not mix their entries.
        propertyView.removeAllViews()

        for (raviInfo in list) {
            propertyView.addProperty(Property(raviInfo.key!!, raviInfo.value!!))
        }
    }

    /**
     * Draws the name in the primary dark color and, on click, looks up the details again by id
     * before switching to page 2.
     */
    private inner class RaviHintSpan(private val raviId: Int, private val raviTitle: String) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = this@HadithInfoDialog.getColorCompat(R.color.primary_dark)
        }

        override fun onClick(view: View) {
            getRaviInfo(raviId)?.let { showRaviInfo(it, raviTitle) }
        }
    }

    class HadithInfoViewModel(
        application: Application,
        private val hadithId: Long,
    ) : AndroidViewModel(application) {

        val result = MutableLiveData<ApiResponse<HadithInfoResult>>()

        init {
            // Loading starts in init, so it runs once per view model instance.
            loadHadithInfo()
        }

        private fun loadHadithInfo() {
            AsyncTasks.runAsync(this) {
                val hadith = HadithRepository2.getInstance().getHadith(hadithId).data

                // Use the hadith info stored with the hadith when present, otherwise fetch it
                val hadithDetail = if (hadith != null && isNotEmpty(hadith.hadithInfo)) {
                    ApiResponse(
                        HadithInfoResult.fromJson(hadith.hadithInfo!!),
                        StatusCode.OK,
                        "",
                        true
                    )
                } else {
                    HadithRepository2.getInstance().getHadithDetail(hadithId)
                }

                val info = hadithDetail.data

                // On success the info is written back to the stored hadith as JSON, which also
                // happens when it was just read from that same field.
                if (hadithDetail.isSuccess && info != null) {
                    hadith?.let {
                        it.hadithInfo = HadithInfoResult.toJson(info)
                        HadithRepository2.getInstance().saveHadith(it)
                    }
                }

                // postValue delivers the value on the main thread whatever thread runAsync runs
                // this block on.
                result.postValue(hadithDetail)
            }
        }
    }

    companion object {
        fun newInstance(hadithId: Long): HadithInfoDialog {
            val bundle = Bundle()
            // Written under the same key that onCreate reads.
            bundle.putLong("HadithId", hadithId)

            val dialog = HadithInfoDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
