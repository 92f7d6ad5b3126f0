package unnamed

import org.valrito.hadith.domain.inputs.BookmarkInput
import org.valrito.hadith.domain.models.Tag

/**
 * The repository module to call REST API.
 */
interface HadithService {

    /**
     * Deletes a category from the user.

     * @return returns true if successful.
     */
    fun removeShelf(shelf: Shelf): ApiResponse<Boolean>

    /**
     * Returns a paged list of entries in a category.

     * @param categoryId  The category id.
     * *
     * @param pageNum  Page number of data.
     * *
     * @param pageSize Page size of data.
     * *
     * @return returns a paged list of entries in category.
     */
    fun getShelfSources(categoryId: Long, pageNum: Int?, pageSize: Int?): ApiResponse<List<Source>>

    /**
     * Takes the same FullSearchFiltersInput object that SearchStore saves.
     */
    fun searchHadiths(input: FullSearchFiltersInput): ApiResponse<SearchResult>

    /**
     * Returns full Hadith objects for the ids carried in the input.
     */
    fun getHadithsById(input: HadithByIdInput): ApiResponse<List<Hadith>>

    /**
     * Star a hadith.

     * @param bookmarkInput The star input.
     * *
     * @return returns the status of the star.
     */
    fun setStar(bookmarkInput: BookmarkInput): ApiResponse<Int>

    /**
     * Bookmark a hadith in a category.

     * @param categoryInput The bookmark input.
     * *
     * @return returns the status of the bookmark.
     */
    fun setShelfSource(categoryInput: ShelfSourceInput): ApiResponse<Int>

    /**
     * Tag a hadith.

     * @param tagInput The tag input.
     * *
     * @return returns the tag.
     */
    fun setTag(tagInput: TagInput): ApiResponse<Tag>

    /**
     * Returns a paged list of user categories for bookmarks.

     * @param pageNum  Page number of data.
     * *
     * @param pageSize Page size of data.
     * *
     * @return returns a paged list of categories.
     */
    fun getShelves(pageNum: Int?, pageSize: Int?): ApiResponse<List<Shelf>>

    /**
     * Returns all explanations of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of explanations.
     */
    fun getExplanations(hadithId: Long?): ApiResponse<List<Explanation>>

    /**
     * Returns all similar hadiths of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of similar hadiths.
     */
    fun getSimilarHadiths(hadithId: Long?, pageNum: Int?, pageSize: Int?): ApiResponse<List<HadithItem>>

    /**
     * Returns a paged list of tags.

     * @return returns a paged list of tags.
     */
    fun getTags(pageNum: Int?, pageSize: Int?): ApiResponse<TagResult>

    /**
     * Returns all translations of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of translations.
     */
    fun getTranslations(hadithId: Long?): ApiResponse<List<Translation>>

    /**
     * Remove a tag.

     * @return returns the status of the remove.
     */
    fun removeTag(tagInput: TagInput): ApiResponse<Boolean>


    /**
     * This is the only call here whose ApiResponse is itself nullable, so callers must check both
     * the response and its data.
     */
    fun getStarState(hadithId: Long): ApiResponse<Int>

    /**
     * Returns a paged list of hadiths with the tag.

     * @param tagId    The tag id.
     * *
     * @param pageNum  Page number of data.
     * *
     * @param pageSize Page size of data.
     * *
     * @return returns a paged list of hadiths.
     */
    fun getTagHadiths(tagId: Long, pageNum: Int?, pageSize: Int?): ApiResponse<List<HadithItem>>

    /**
     * Takes only paging values, unlike HadithApi.getStarList, which also takes client-time and
     * sort arguments.
     */
    fun getStars(pageNum: Int?, pageSize: Int?): ApiResponse<BookmarkResult>

    /**
     * Takes no arguments. All facet groups arrive in one FacetsList.
     */
    fun getFacets(): ApiResponse<FacetsList>

    /**
     * hadithId must be non-null here.
     */
    fun getRejal(hadithId: Long): ApiResponse<HadithInfoResult>

}
