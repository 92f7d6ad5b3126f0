/*
 * Renders one article search result into four text views: article title, magazine name, category
 * and a snippet. The constructor clears every view, and bindItem hands each item to onItemLoaded,
 * which fills the texts with digits converted to Arabic form and keeps the category view hidden.
 * Taps on the magazine title or snippet are passed to the hosting fragment's showArticle when that
 * fragment implements IHadithFragmentsFactory. If the view is bound again, the snippet's text and
 * listener are reset so nothing from the earlier item stays behind.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.fragment.app.findFragment
import org.valrito.hadith.domain.models.NoormagsData
import androidx.fragment.app.Fragment
import org.valrito.noorhadith.R
import unnamed.ListItemView
import unnamed.toArabicDigits

open class NoormagsDataItemView(context: Context) : ListItemView<NoormagsData>(context) {

    /**
     * Views are resolved on first access, after the layout from getLayoutId has been inflated by
     * the base class.
     */
    private val articleTitleView: TextView by lazy { findViewById(R.id.txt_article_title) }
    private val magTitleView: TextView by lazy { findViewById(R.id.txt_mag_title) }
    private val magCatView: TextView by lazy { findViewById(R.id.txt_mag_cat) }
    private val snippetView: TextView by lazy { findViewById(R.id.txt_snippet) }

    init {
        magTitleView.text = ""
        articleTitleView.text = ""
        magCatView.text = ""
        snippetView.text = ""
    }

    override fun getLayoutId(): Int {
        return R.layout.noormags_data_item_view
    }

    override fun bindItem(item: NoormagsData, position: Int) {
        onItemLoaded(item)
    }

    /**
     * Open so subclasses can change how an item is shown; the item must be non-null, because the
     * first line dereferences it with !!.
     */
    open fun onItemLoaded(data: NoormagsData?) {
        articleTitleView.text = data!!.title.toArabicDigits()
        magTitleView.text = data.magazine.toArabicDigits()
        magCatView.text = (context.getString(R.string.subject) + ": " +  data.category).toArabicDigits()
        magCatView.visibility = GONE
        // The lookup runs at tap time, so a host fragment that does not implement
        // IHadithFragmentsFactory makes the tap do nothing.
        magTitleView.setOnClickListener {
            (findFragment<Fragment>() as? IHadithFragmentsFactory)?.showArticle(
                data.url!!
            )
        }
        // Cleared first so an item without snippets never shows the text left by a previously
        // bound item.
        snippetView.text = ""
        data.snippets?.let {
            if (it.isNotEmpty()) {
                // Only the first snippet is shown, parsed as HTML markup.
                snippetView.text = Html.fromHtml(it[0].snippet)
                snippetView.setOnClickListener {
                    (findFragment<Fragment>() as? IHadithFragmentsFactory)?.showArticle(
                        data.url!!
                    )
                }
            } else {
                // A no-op listener replaces any article-opening listener from an earlier bind, for
                // both an empty list and a null list.
                snippetView.setOnClickListener(EmptySnippetClickListener)
            }
        }?:run {
            snippetView.setOnClickListener(EmptySnippetClickListener)
        }
    }

    /**
     * A single stateless instance is shared by every item view.
     */
    private object EmptySnippetClickListener: OnClickListener {
        override fun onClick(v: View?) {
        }
    }
}
