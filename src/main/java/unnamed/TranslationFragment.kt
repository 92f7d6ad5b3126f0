/*
 * Shows one Translation passed through the fragment arguments: a reference line with author,
 * volume and page, the body as HTML, and a link that opens noorLibLink in a viewer. onCreateView
 * binds the views and onActivityCreated fills in text and fonts. applyFontSettings therefore
 * depends on the argument read in onCreate and on the bound views. copyText joins the reference
 * and the body.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R

class TranslationFragment : Fragment() {

	lateinit var txtRef: TextView
	lateinit var txtText: TextView
	lateinit var txtLink: TextView
	lateinit var container: LinearLayout
	var translation: Translation? = null
		private set

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val args = arguments!!
		// A "translation" argument, as set by newInstance, is required; without arguments this
		// throws.
		translation = args.getSerializable("translation") as Translation
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.translate_fragment, null)
		txtRef = root.findViewById(R.id.txt_ref)
		txtText = root.findViewById(R.id.txt_text)
		txtLink = root.findViewById(R.id.txt_link)
		this.container = root.findViewById(R.id.container)

		txtLink.setOnClickListener {
			openNoorLib()
		}
		return root
	}

	private fun openNoorLib() {
		// Failures to parse the link or start the activity, such as no app handling it, are
		// swallowed, so the tap does nothing.
		try {
			val intent = Intent(Intent.ACTION_VIEW)
			intent.data = Uri.parse(translation!!.noorLibLink)
			startActivity(intent)
		} catch (ignored: Exception) {
		}

	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		applyFontSettings()
	}

	private fun applyFontSettings() {
		val readingFont: Configuration.FontFamily = Configuration.getInstance().getReadingFont()
		// The font's textSize is applied in pixels, not scaled units, to all three text views.
		val textSize = readingFont.textSize.toFloat()

		txtText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
		txtRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
		txtLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

		txtRef.text = (translation!!.authorTitle + "، " + getString(R.string.vol) + " " + translation!!.vol + "، " + getString(R.string.page) + " " + translation!!.pageNum).toArabicDigits()

		// Digits are converted first. The Translation wrapper tags are then dropped and uppercase
		// paragraph tags lowercased for Html.fromHtml, which passes other custom tags to
		// AyahTagHandler.
		val html = translation!!.text.toArabicDigits()
				?.replace("<Translation>", "")
				?.replace("</Translation>", "")
				?.replace("<P>", "<p>")
				?.replace("</P>", "</p>")
		txtText.text = Html.fromHtml(html, null, AyahTagHandler(context!!))

		// Sets the reading typeface on the views under container.
		TypefaceUtils.applyToViewTree(container, readingFont.getTypeface(context!!))
	}

	/**
	 * Reads from the views, so it is valid only after onCreateView: the reference line, a newline,
	 * then the body as plain text.
	 */
	val copyText: CharSequence
		get() {

			val sb = StringBuilder()

			sb.append(txtRef.text.toString()).append("\n")
			return sb.append(txtText.getText()).toString()
		}

	companion object {

		fun newInstance(translation: Translation): TranslationFragment {
			val args = Bundle()
			args.putSerializable("translation", translation)
			val fragment = TranslationFragment()
			fragment.arguments = args
			return fragment
		}
	}
}
