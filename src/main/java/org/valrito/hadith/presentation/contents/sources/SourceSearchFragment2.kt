/*
 * Shows search results for a phrase as a sticky-header list, with sources whose title matches
 * placed ahead of matching table-of-contents entries. onCreate reads the phrase and an optional
 * Toc scope from the arguments, and these must be set before getItems runs through loadData.
 * getItems queries the local repository, wraps each matching source as a Toc of type SOURCE, and
 * prepends those to the toc search hits. getItemId, bindHeader and bindItem all branch on that
 * SOURCE type to choose the id, the header text and how much of a row is highlighted. Row clicks
 * go to treeNavigateListener.
 */
package org.valrito.hadith.presentation.contents.sources

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import org.valrito.commons.colorOf
import org.valrito.commons.highlight
import org.valrito.commons.localDigits
import org.valrito.commons.show
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.base.recyclerview.SmartStickyFragment
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.service.StatusCode
import org.valrito.noorhadith.R

class SourceSearchFragment2 : SmartStickyFragment<Toc>() {
    var treeNavigateListener: OnTreeNavigateListener? = null
    var toc: Toc? = null
    var searchPhrase: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadData()

        val itemDecoration =
            DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.list_divider)!!
        itemDecoration.setDrawable(drawable)
        // A negative index appends the divider after any decorations already added.
        recyclerView.addItemDecoration(itemDecoration, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments!! throws if the fragment was created without arguments.
        searchPhrase = arguments!!.getString("search_phrase")

        // The adapter's items are cleared and reloaded only when it already exists.
        if (headersAdapter != null) {
            headersAdapter!!.items.clear()
            headersAdapter!!.notifyDataSetChanged()
            loadData()
        }

        // A null toc is treated by getItems the same as an ALL_SOURCES scope.
        toc = arguments!!.getSerializable("toc") as Toc?
        if (headersAdapter != null) {
            headersAdapter!!.items.clear()
            headersAdapter!!.notifyDataSetChanged()
            loadData()
        }
    }

    override fun getHeaderLayout(): Int {
        return R.layout.toc_header_view
    }

    override fun getItemLayout(): Int {
        return R.layout.sources_search_item_view
    }

    override fun getItems(): List<Toc> {
        val readStreamRepository = ServiceCompact.getInstance()
        // Local copies of the mutable properties let Kotlin smart-cast toc after the null check.
        val toc = toc
        val phrase = searchPhrase
        val sources = ArrayList<Toc>()

        // Example: with no toc, or an ALL_SOURCES one, sources matching the title are added; with
        // a TOC-typed scope only the toc search below runs.
        if (toc == null || toc.type === Toc.Type.ALL_SOURCES) {
            val list = readStreamRepository.localRepository.findSourcesByTitle(phrase)
            for (source in list.data!!) {
                // Each wrapper takes the source id, its short title twice and its hadith count
                // twice; the other arguments are fixed values.
                val newToc = Toc(
                    -1,
                    null,
                    0,
                    source.id,
                    source.shortTitle,
                    source.shortTitle,
                    source.hadithCount,
                    source.hadithCount
                )
                newToc.type = Toc.Type.SOURCE

                sources.add(newToc)
            }
        }

        val tocs = readStreamRepository.localRepository.searchToc(searchPhrase)
        // data!! throws if either repository query returned no data.
        val result = tocs.data!!.toMutableList()
        // Matching sources are listed before the matching toc entries
        result.addAll(0, sources)

        // Example: 2 matching sources and 5 toc hits give 7 items, with the sources at positions 0
        // and 1.
        return DataResult<List<Toc>>(result, StatusCode.OK, "", true).data
    }

    override fun getItemId(position: Int): Long {
        // Source rows get id 1 and every other row gets 2.
        return if (headersAdapter!!.items[position].type === Toc.Type.SOURCE) 1 else 2
    }

    override fun bindHeader(position: Int, itemView: View) {

        val toc = headersAdapter!!.items[position]
        val headerTitle = itemView as TextView
        if (toc.type === Toc.Type.SOURCE)
            headerTitle.text = getString(R.string.in_sources)
        else
            headerTitle.text = getString(R.string.in_toc)
    }

    override fun bindItem(position: Int, itemView: View) {
        val item = headersAdapter!!.items[position]
        val textView = itemView.findViewById<TextView>(R.id.txt_title)
        val txtSource = itemView.findViewById<TextView>(R.id.txt_source)
        val color = colorOf(R.color.search_highlight)

        // Digits are localized before highlighting, so the phrase is matched against the localized
        // text.
        textView.text = highlight(localDigits(item.title!!), searchPhrase, color)


        // sourceId!! throws for an item without a source id; the lookup runs again on every bind.
        val result = ServiceCompact.getInstance().localRepository.getSource(item.sourceId!!)
        if (result.isSuccess && result.data != null) {
            // Only source rows highlight the phrase in the source name, while toc rows show it
            // plain.
            txtSource.text = if (item.type === Toc.Type.SOURCE) {
                highlight(result.data!!.shortTitle, searchPhrase, color)
            } else {
                result.data!!.shortTitle
            }
            txtSource.show()

            // For a source row with a phrase, the title line is replaced by the highlighted author
            // title.
            if (searchPhrase != null && item.type === Toc.Type.SOURCE) {
                textView.text = highlight(localDigits(result.data!!.authorTitle!!), searchPhrase, color)
            }
        } else {
            txtSource.show()
        }

        // The listener is optional, so taps do nothing until a host sets it.
        itemView.findViewById<View>(R.id.container).setOnClickListener { v ->
            treeNavigateListener?.onTocOpened(item)
        }


    }
}
