/*
 * Contract for saving a search phrase and a filter set, each reporting success as a Boolean, and
 * for reading the saved filters back.
 */
package unnamed

interface SearchStore {
    fun savePhrase(phrase: String): Boolean
    fun saveFilters(filters: FullSearchFiltersInput): Boolean
    val filters: FullSearchFiltersInput?
}
