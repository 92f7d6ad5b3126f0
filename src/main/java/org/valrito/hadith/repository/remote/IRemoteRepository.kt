/*
 * Names the remote data operations the app offers, one for each IMainWebApiServices endpoint of
 * the same name. Several signatures are narrower than the service's. getTagHadiths, getHadithInfo,
 * getBookmarkState, getNoormagsData and getNoorlibData take non-null ids, and getTags drops the
 * time, sort and hadith filters, so callers cannot send those through this interface.
 */
package org.valrito.hadith.repository.remote

import org.valrito.hadith.domain.inputs.BookmarkInput
import org.valrito.hadith.domain.inputs.FullSearchFiltersInput
import org.valrito.hadith.domain.inputs.HadithByIdInput
import org.valrito.hadith.domain.inputs.ShelfSourceInput
import org.valrito.hadith.domain.inputs.TagInput
import org.valrito.hadith.domain.models.BookmarkResult
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.domain.models.DailyHadith
import org.valrito.hadith.domain.models.DataResultSearch
import org.valrito.hadith.domain.models.Explanation
import org.valrito.hadith.domain.models.FacetsList
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.domain.models.HadithInfoResult
import org.valrito.hadith.domain.models.NoorlibData
import org.valrito.hadith.domain.models.NoormagsData
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.domain.models.Tag
import org.valrito.hadith.domain.models.TagResult
import org.valrito.hadith.domain.models.Translation
import org.valrito.hadith.service.DataResult

/**
 * This is the synchronous counterpart of IMainWebApiServices. Each method returns the DataResult
 * itself rather than a Call.
 */
interface IRemoteRepository {

    fun getDailyHadith(): DataResult<DailyHadith>

    fun searchHadiths(
        input: FullSearchFiltersInput
    ): DataResult<DataResultSearch>

    fun getFacets(): DataResult<FacetsList>

    fun getShelfSources(
        shelfId: Long,
        pageNum: Int?,
        pageSize: Int?
    ): DataResult<List<Source>>

    fun getSimilarHadiths(
        hadithId: Long?,
        pageNum: Int?,
        pageSize: Int?
    ): DataResult<List<BriefHadith>>

    fun removeShelf(shelf: Shelf): DataResult<Boolean>

    fun setShelfSource(
        input: ShelfSourceInput
    ): DataResult<Int>

    fun getHadithsById(input: HadithByIdInput): DataResult<List<Hadith>>

    fun getShelves(
        pageNum: Int?,
        pageSize: Int?
    ): DataResult<List<Shelf>>

    fun removeTag(input: TagInput): DataResult<Boolean>

    fun setTag(input: TagInput): DataResult<Tag>

    fun setBookmark(input: BookmarkInput): DataResult<Int>

    fun getTranslations(hadithId: Long?): DataResult<List<Translation>>

    fun getExplanations(hadithId: Long?): DataResult<List<Explanation>>

    /**
     * A caller must supply a tag id, even though the service method itself accepts null.
     */
    fun getTagHadiths(
        tagId: Long,
        pageNum: Int?,
        pageSize: Int?
    ): DataResult<List<BriefHadith>>

    /**
     * Only paging is exposed; the service's ClientTime, ClientTimeState and SortDirection are not
     * parameters here.
     */
    fun getBookmarks(
        pageNum: Int?,
        pageSize: Int?
    ): DataResult<BookmarkResult>

    /**
     * hadithId is non-null here, while getTranslations and getExplanations still accept Long?.
     */
    fun getHadithInfo(hadithId: Long): DataResult<HadithInfoResult>

    /**
     * offset and count are non-null, so both are always sent.
     */
    fun getNoormagsData(
        hadithId: Long,
        offset: Int,
        count: Int
    ): DataResult<List<NoormagsData>>

    /**
     * Like the service call, this returns the bookmark state as an Int rather than a Boolean.
     */
    fun getBookmarkState(hadithId: Long): DataResult<Int>

    /**
     * As with getBookmarks, only paging is exposed. The service's ClientTime, ClientTimeState,
     * SortDirection and HadithId are not parameters here.
     */
    fun getTags(
        pageNum: Int?,
        pageSize: Int?
    ): DataResult<TagResult>

    /**
     * All four arguments are non-null, so id, start, size and translate always have values to
     * send.
     */
    fun getNoorlibData(
        id: Long,
        start: Int,
        size: Int,
        translate: Boolean
    ): DataResult<List<NoorlibData>>

}
