/*
 * Declares the local data operations on sources, tables of contents, hadiths, tags, shelves and
 * facets. Every method wraps its result in DataResult. Reads return a model or a list, and each
 * write or removal returns DataResult<Boolean>. Paged queries take a page number and a page size,
 * passed as given to the implementation.
 */
package org.valrito.hadith.repository.local

import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.domain.models.Facet
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.domain.models.HadithTag
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.domain.models.ShelfSource
import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.domain.models.Tag
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.service.DataResult

interface ILocalRepository {
    fun getAllSources(): DataResult<List<Source>>
    /**
     * The result's data is null when no source has the id.
     */
    fun getSource(id: Long): DataResult<Source>

    /**
     * title is nullable, so callers may pass no filter text.
     */
    fun findSourcesByTitle(title: String?): DataResult<List<Source>>

    fun getTocsBySource(sourceId: Long): DataResult<List<Toc>>
    fun searchToc(text: String?): DataResult<List<Toc>>
    /**
     * Both bounds are nullable ids, so either end of the range may be left open by the caller.
     */
    fun getTocRange(from: Long?, to: Long?): DataResult<List<Toc>>
    fun getBriefHadithsPage(sourceId: Long, page: Int, pageSize: Int): DataResult<List<BriefHadith>>
    fun getHadith(id: Long): DataResult<Hadith>

    /**
     * Unlike getBriefHadithsPage, this page is not limited to one source id.
     */
    fun getHadithPage(page: Int, pageSize: Int): DataResult<List<BriefHadith>>
    fun getTagPage(page: Int, pageSize: Int): DataResult<List<Tag>>
    fun getRecentHadiths(page: Int, pageSize: Int): DataResult<List<BriefHadith>>
    fun getTags(hadithId: Long): DataResult<List<Tag>>
    fun tagHadith(hadith: Hadith, tag: Tag): DataResult<Boolean>

    fun getShelfSources(shelf: Shelf, page: Int, pageSize: Int): DataResult<List<Source>>

    fun removeSource(source: Source): DataResult<Boolean>

    fun updateShelf(shelf: Shelf): DataResult<Boolean>

    fun saveShelf(shelf: Shelf): DataResult<Boolean>

    fun addSourceToShelf(entity: ShelfSource): DataResult<Boolean>

    fun getShelves(): DataResult<List<Shelf>>

    fun removeShelf(shelf: Shelf): DataResult<Boolean>

    /**
     * Takes plain ids rather than models: the hadith's id and the target source's id.
     */
    fun moveHadith(id: Long, sourceId: Long): DataResult<Boolean>

    /**
     * Receives both the old and the new tag lists, so the implementation sees both states in one
     * call.
     */
    fun updateHadithTags(oldTags: List<HadithTag>, newTags: List<HadithTag>): DataResult<Boolean>

    fun removeHadith(hadith: Hadith): DataResult<Boolean>

    /**
     * Paired old and new hadith lists, in the same shape as updateHadithTags.
     */
    fun updateHadiths(oldHadiths: List<Hadith>, newHadiths: List<Hadith>): DataResult<Boolean>

    fun saveFacet(facet: Facet): DataResult<Boolean>

    fun clearAllData(): DataResult<Boolean>

    /**
     * Narrower than clearAllData, which has its own call.
     */
    fun clearTags(): DataResult<Boolean>

    fun getFacets(facetType: FacetType): DataResult<List<Facet>>
}
