/*
 * Declares a small persistent cache for search filters, the daily hadith and search-phrase
 * history. Saves report success as Boolean, and reads return null when nothing can be given.
 */
package org.valrito.hadith.repository.permanent

import org.valrito.hadith.domain.inputs.FullSearchFiltersInput
import org.valrito.hadith.domain.models.DailyHadith

interface IPermanentCacheRepository {
    fun saveSearchFilters(filters: FullSearchFiltersInput): Boolean
    fun getSearchFilters(): FullSearchFiltersInput?

    fun saveDailyHadith(hadith: DailyHadith): Boolean
    fun getDailyHadith(): DailyHadith?

    fun addSearchPhrase(phrase: String): Boolean
}
