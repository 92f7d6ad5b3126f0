/*
 * Feeds search-view suggestions from the stored search history through a custom Filter.
 * performFiltering lowercases the query and collects history entries whose phrase starts with it,
 * plus an always-empty suggestion list. publishResults keeps at most eight items and notifies the
 * adapter. A filter pass that finds nothing leaves the current items as they are.
 */
package org.valrito.hadith.presentation.contents.search

import android.content.Context
import android.widget.Filter
import com.lapism.searchview.widget.SearchAdapter
import com.lapism.searchview.widget.SearchItem
import android.text.TextUtils
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.noorhadith.R
import java.util.ArrayList
import java.util.Locale

class SearchAdapterEx(val context:Context) : SearchAdapter(context) {
    override fun getFilter(): Filter {
        return object : Filter() {
            private var lowerQuery: CharSequence? = null

            override fun performFiltering(query: CharSequence): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                lowerQuery = query.toString().lowercase(Locale.getDefault())
                val list = ArrayList<SearchItem>()
                // A typed query takes at most 2 history matches. An empty query matches every
                // entry, because startsWith("") is true, so it takes the first 5 in stored order.
                if (!TextUtils.isEmpty(lowerQuery)) {
                    list.addAll(searchHistory(lowerQuery.toString(), 2))
                    searchSuggestions(lowerQuery.toString())?.let { list.addAll(it) }
                    if (!list.isEmpty()) {
                        filterResults.values = list
                        filterResults.count = list.size
                    }
                } else {
                    list.addAll(searchHistory(lowerQuery.toString(), 5))
                    if (!list.isEmpty()) {
                        filterResults.values = list
                        filterResults.count = list.size
                    }
                }
                return filterResults
            }

            override fun publishResults(query: CharSequence, results: Filter.FilterResults) {
                if (results.count > 0) {
                    val suggestions = ArrayList<SearchItem>()
                    val resultList = results.values as List<*>
                    var filterSize = results.count
                    // The list is capped at 8 items. For example, 11 results keep only indices 0
                    // to 7.
                    if (filterSize >= 8) {
                        filterSize = 8
                    }
                    for (i in 0 until filterSize) {
                        if (resultList[i] is SearchItem) {
                            suggestions.add(resultList[i] as SearchItem)
                        }
                    }
                    e = suggestions
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun searchSuggestions(query: String): List<SearchItem>?
    {
        return ArrayList<SearchItem>()
    }

    /**
     * Walks the history in stored order and stops once maxSize matches are found. Both sides are
     * lowercased with the default locale, so the matching ignores case.
     */
    fun searchHistory(query: String, maxSize:Int): List<SearchItem> {
        val items = Configuration.getInstance().getSearchHistory()
        val result = ArrayList<SearchItem>()
        var count = 0
        for(item in items!!)
        {
            if(count>=maxSize)
                break
            if (item.phrase!!.lowercase(Locale.getDefault()).startsWith(query)){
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

}
