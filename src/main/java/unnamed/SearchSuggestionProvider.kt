/*
 * Supplies suggestions to a SearchAdapter. The filter lowercases the query, takes matching phrases
 * from the stored search history, adds content results rendered from HTML with highlighted
 * matches, and publishes at most eight items. History matches are capped at two for a non-empty
 * query and five for an empty one. searchContent returns null here, so only history items appear.
 */
package unnamed

import android.content.Context
import android.text.Html
import android.widget.Filter
import com.lapism.searchview.widget.SearchAdapter
import com.lapism.searchview.widget.SearchItem
import java.util.Locale
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R

class SearchSuggestionProvider(private val context: Context) : SearchAdapter(context) {

	private val maxResults = 10

	/**
	 * Walks the history in stored order and keeps phrases whose lowercase form contains the query,
	 * stopping after limit matches. The query must already be lowercase, as the filter passes it.
	 * For example, limit 2 with three matches returns the first two.
	 */
	fun getSuggestions(query: String, limit: Int): List<SearchItem> {
		val searchHistory = Configuration.getInstance().getSearchHistory()!!
		val result: MutableList<SearchItem> = ArrayList()
		var count = 0
		for (item in searchHistory) {
			if (count >= limit) break
			if (item.phrase!!.lowercase(Locale.getDefault()).contains(query)) {
				val searchItem = SearchItem(context)
				searchItem.title = item.phrase
				searchItem.icon1Resource = R.drawable.search_ic_history_black_24dp
				searchItem.icon2Resource = R.drawable.search_ic_arrow_back_rotated_black_24dp
				result.add(searchItem)
				count++
			}
		}
		return result
	}

	override fun getFilter(): Filter {
		return object : Filter() {
			private lateinit var lowerQuery: CharSequence

			override fun performFiltering(query: CharSequence): FilterResults {
				lowerQuery = query.toString().lowercase(Locale.getDefault())
				val list: MutableList<SearchItem> = ArrayList()
				if (isNotEmpty(lowerQuery)) {
					val items = getSuggestions(lowerQuery.toString(), 2)
					list.addAll(items)
					val sResults = searchContent(lowerQuery.toString())
					if (sResults != null) {
						for (s in sResults) {
							val item = SearchItem(context)
							// The em markers are renamed to a Search tag so that
							// HighlightTagHandler can style them while the HTML is parsed.
							item.title = (Html.fromHtml(
								"<p>" + s.replace("<em>", "<Search>").replace("</em>", "</Search>") + "</p>",
								null, HighlightTagHandler(context, "Search")))
							item.icon1Resource = R.drawable.search_ic_search_black_24dp
							list.add(item)
						}
					}
					if (list.isNotEmpty()) {
						val results = FilterResults()
						results.values = list
						results.count = list.size
						return results
					}
				} else {
					val items = getSuggestions(lowerQuery.toString(), 5)
					list.addAll(items)
					if (list.isNotEmpty()) {
						val results = FilterResults()
						results.values = list
						results.count = list.size
						return results
					}
				}
				// An empty FilterResults has count 0, so publishResults leaves the current items
				// in place.
				return FilterResults()
			}

			override fun publishResults(constraint: CharSequence, results: FilterResults) {
				if (results.count > 0) {
					val result: MutableList<SearchItem> = ArrayList()
					val items = results.values as List<*>
					// Caps the published list at eight; for example, a count of 12 keeps items 0
					// to 7.
					val maxCount = if (results.count < 8) results.count else 8
					for (i in 0 until maxCount) {
						if (items[i] is SearchItem) {
							result.add(items[i] as SearchItem)
						}
					}
					e = result
					notifyDataSetChanged()
				}
			}
		}
	}

	fun searchContent(query: String): List<String>? {
		return null
	}
}
