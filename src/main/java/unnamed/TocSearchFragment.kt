/*
 * Shows search results for a phrase within a table-of-contents entry, with matching sources and
 * matching entries listed under two headers. The list reads its items straight from the
 * repository, using the current toc and phrase; changing either through its setter reloads once an
 * adapter exists. Each row highlights the phrase and appends a grey hadith count. Taps go to the
 * listener as onTocUnchecked.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import org.valrito.hadith.domain.models.Toc
import org.valrito.noorhadith.R

class TocSearchFragment : BaseListFragment<Toc>() {

    companion object {
        fun newInstance(
            toc: Toc, searchPhrase: String,
            navigateListener: TocExpandListener
        ): TocSearchFragment {
            val args = Bundle()
            args.putString("search_phrase", searchPhrase)
            args.putSerializable("toc", toc)

            val fragment = TocSearchFragment()
            // The listener lives only on this instance and is not restored from arguments.
            fragment.navigateListener = navigateListener

            fragment.arguments = args
            return fragment
        }
    }

    private var navigateListener: TocExpandListener? = null
    private var toc: Toc? = null
    private var searchPhrase: String? = null

    fun setToc(toc: Toc?) {
        this.toc = toc

        // Before the adapter exists only the value is stored, and the first load reads it.
        if (adapter != null) {
            reload()
        }
    }

    fun setSearchPhrase(searchPhrase: String?) {
        this.searchPhrase = searchPhrase

        if (adapter != null) {
            reload()
        }
    }

    public override val items: List<Toc>?
        get() = HadithRepository2.getInstance().getTocWithSources(toc, searchPhrase).data

    override fun getSecondaryItemId(position: Int): Long {
        // Gives sources id 1 and every other type id 2; onBindSecondaryItem labels the header by
        // the same test.
        return if (getItem(position).type === Toc.Type.SOURCE) 1 else 2
    }

    public override fun onBindSecondaryItem(position: Int, itemView: View) {
        val toc = getItem(position)

        val headerView = itemView as TextView
        if (toc.type === Toc.Type.SOURCE) {
            headerView.text = getString(R.string.in_sources)
        } else {
            headerView.text = getString(R.string.in_toc)
        }
    }

    public override fun onBindItem(position: Int, itemView: View) {
        val toc = getItem(position)

        val titleView = itemView.findViewById<TextView>(R.id.txt_title)
        val sourceTitleView = itemView.findViewById<TextView>(R.id.txt_source)

        val highlightColor = getColorCompat(R.color.yellow_300)

        // Matches of the phrase in the title are highlighted in yellow.
        titleView.text = SpanUtils.highlight(
            StringUtils2.toArabicDigits(
                toc.title!!
            ), searchPhrase, highlightColor
        )

        val hadithCountToTypeString =
            SpanUtils.foreground(
                " (" + StringUtils2.toArabicDigits(
                    toc.hadithCount.toString()
                ) + " " + toc.type.label + ")",
                getColorCompat(R.color.grey_600)
            )
        // Makes one repository lookup per bound row, by the entry's source id, which must be
        // non-null.
        val sourceResult =
            HadithRepository2.getInstance().getSource(toc.sourceId!!)
        if (sourceResult.isSuccess && sourceResult.data != null) {
            sourceTitleView.text = if (toc.type === Toc.Type.SOURCE)
                SpanUtils.highlight(
                    sourceResult.data!!.shortTitle, searchPhrase, highlightColor
                )
            else
                sourceResult.data!!.shortTitle

            show(sourceTitleView)

            // For a source match with a phrase, the title line shows the highlighted author title
            // and the count moves to the source line; otherwise the count follows the title.
            if (searchPhrase != null && toc.type === Toc.Type.SOURCE) {
                titleView.text =
                    SpanUtils.highlight(
                        StringUtils2.toArabicDigits(
                            sourceResult.data!!.authorTitle!!
                        ), searchPhrase, highlightColor
                    )
                sourceTitleView.append(
                    SpanUtils.relativeSize(
                        hadithCountToTypeString,
                        0.8f
                    )
                )
            } else {
                titleView.append(SpanUtils.relativeSize(hadithCountToTypeString, 0.8f))
            }
        } else {
            // When the source lookup fails, the source line is still shown but its text is not set
            // here, and the count follows the title.
            show(sourceTitleView)
            titleView.append(SpanUtils.relativeSize(hadithCountToTypeString, 0.8f))
        }

        itemView.findViewById<View>(R.id.container)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Taps on the row container report the entry through onTocUnchecked.
                    navigateListener?.onTocUnchecked(toc)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before the adapter exists, so these setters only store values and do not
        // reload. They run before super.onCreate, which starts the load that reads them.
        setSearchPhrase(arguments!!.getString("search_phrase"))
        setToc(arguments!!.getSerializable("toc") as Toc?)

        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addDivider()
    }

    public override val itemLayoutId: Int
        get() = R.layout.sources_search_item_view

    override val secondaryLayoutId: Int
        get() = R.layout.toc_header_view
}
