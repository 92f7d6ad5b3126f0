/*
 * Each create call returns a new SearchPreferences as the SearchStore.
 */
package unnamed

class SearchStoreFactory {
    fun create(): SearchStore {
        return SearchPreferences()
    }
}
