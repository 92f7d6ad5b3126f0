/*
 * Shows one Explanation as a reference line, an HTML body and a link that opens its noorLibLink in
 * a viewer. newInstance puts the Explanation into the arguments and onCreate reads it back.
 * onCreateView binds the three text views and the container, and onActivityCreated fills them, so
 * these steps must run in that order. Text size and typeface come from the reading font held by
 * Configuration.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R

class ExplanationFragment : Fragment() {
    
    lateinit var txtRef: TextView
    lateinit var txtText: TextView
    lateinit var txtLink: TextView
    lateinit var container: LinearLayout

    var explanation: Explanation? = null
        private set

    companion object Factory {
        fun newInstance(explanation: Explanation): ExplanationFragment {
            val bundle = Bundle()
            // The key must match the one read in onCreate; a fragment made without newInstance has
            // null arguments, and onCreate then throws.
            bundle.putSerializable("explanation", explanation)
            val result = ExplanationFragment()
            result.arguments = bundle
            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        explanation = arguments!!.getSerializable("explanation") as Explanation
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.explanation_fragment, null)

        txtRef = rootView.findViewById(R.id.txt_ref)
        txtText = rootView.findViewById(R.id.txt_text)
        txtLink = rootView.findViewById(R.id.txt_link)
        this.container = rootView.findViewById(R.id.container)

        txtLink.setOnClickListener { openLink() }

        return rootView
    }

    /**
     * Any exception, such as no activity being able to handle the URI, is dropped, and the tap
     * does nothing.
     */
    private fun openLink() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(explanation!!.noorLibLink)
            startActivity(intent)
        } catch (e: Exception) { }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        populateViews()
    }

    private fun populateViews() {
        val typeface = Configuration.getInstance().getReadingFont()
        val textSize = typeface.textSize
        txtText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        txtRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        txtLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        // This local copy lets the compiler smart-cast after the single !! below, which it cannot
        // do for the mutable property.
        val explanation = explanation
        val textBuilder = StringBuilder()
        // For title T, volume 3 and page 12 this builds "T، <vol> 3، <page> 12", using the Arabic
        // comma and the vol and page string resources.
        textBuilder.append(explanation!!.sourceShortTitle).append("\u060c ")
                .append(getString(R.string.vol)).append(" ")
                .append(explanation.vol).append("\u060c ")
                .append(getString(R.string.page)).append(" ").append(explanation.pageNum)
        txtRef.text = StringUtils2.toArabicDigits(textBuilder.toString())


        var text = StringUtils2.toArabicDigits(explanation.text)
        if (text != null) {
            // Strips the outer Explanation wrapper tags and lowercases the paragraph tags before
            // Html.fromHtml parses the rest; AyahTagHandler receives any tags that Html does not
            // handle itself.
            text = text.replace("<Explanation>", "").replace("</Explanation>", "").replace("<P>", "<p>").replace("</P>", "</p>")
        }
        // Without this, links in the rendered HTML would not respond to taps.
        txtText.movementMethod = LinkMovementMethod.getInstance()
        txtText.text = Html.fromHtml(text, null, AyahTagHandler(context!!))
        TypefaceUtils.applyToViewTree(container, typeface.getTypeface(context!!))
    }

    /**
     * Joins the reference and the body with a newline; reading it before onCreateView has run
     * throws, because the views are lateinit.
     */
    val copyText: CharSequence get() = txtRef.text.toString() + "\n" + txtText.text
}
