/*
 * Serves reads and writes on the local databases behind the HadithRepository interface, wrapping
 * every outcome in an ApiResponse. Each method gets the DataProvider for Database.Main, or
 * Database.Toc for the table-of-contents methods, and makes one or two calls on it. It then maps
 * the outcome: a non-null object or list, or a true flag, becomes a StatusCode.OK response built
 * with the four-argument constructor. A null or false becomes a StatusCode.EXCEPTION response with
 * null data. The class keeps no fields. Because the constructor is private, the companion's lazily
 * created instance is the only way to reach it.
 */
package unnamed

import org.valrito.hadith.domain.models.Tag
import java.util.Calendar

import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.repository.local.DataProvider
import org.valrito.hadith.service.StatusCode

class LocalDataRepository
// private constructor
private constructor() : HadithRepository {

    // Reads a page of visited hadiths from the main database.
    override fun getBooksPage(page: Int, pageSize: Int): ApiResponse<List<HadithItem>> {
        val dataList = DataProvider.getInstance(DataProvider.Database.Main).getVisitedHadiths(page, pageSize)
        if (dataList != null) {
            val apiResponse = ApiResponse(dataList, StatusCode.OK, "", true)
            // totalCount is the size of the list just returned, so a 20-item page gives 20, not a
            // count taken from the database.
            apiResponse.totalCount = dataList.size.toLong()
            return apiResponse
        } else {
            // A null list is reported as EXCEPTION with null data, and totalCount is left unset.
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // The outcome is the Boolean from the provider's saveShelf. A false is reported as EXCEPTION
    // with null data, so callers never receive a plain false value.
    override fun removeCategory(shelf: Shelf): ApiResponse<Boolean> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).saveShelf(shelf)
        if (listResult) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Reports the Boolean from addShelfSource for the given entry. Success carries true, and
    // failure carries null data.
    override fun removeEntry(shelfSource: ShelfSource): ApiResponse<Boolean> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).addShelfSource(shelfSource)
        if (listResult) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Reports the Boolean from deleteShelfSources for the shelf.
    override fun deleteCategory(shelf: Shelf): ApiResponse<Boolean> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).deleteShelfSources(shelf)
        if (listResult) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Passes the shelf and paging values to getShelfSourcesPage. Unlike getBooksPage, no
    // totalCount is set on success.
    override fun getCategoryItems(shelf: Shelf, page: Int, pageSize: Int): ApiResponse<List<Source>> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).getShelfSourcesPage(shelf, page, pageSize)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Reports the Boolean from the provider's deleteShelf for the shelf.
    override fun saveCategory(shelf: Shelf): ApiResponse<Boolean> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).deleteShelf(shelf)
        if (listResult) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Looks up one Source by id. When the provider finds none and returns null, the response is
    // EXCEPTION, not OK with empty data.
    override fun getTagById(id: Long): ApiResponse<Source> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).getSource(id)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Both lists go to updateBookmarks in a single call, so the whole batch yields one Boolean and
    // a partial outcome cannot be told apart here.
    override fun updateHadiths(insertedList: List<Hadith>, deletedList: List<Hadith>): ApiResponse<Boolean> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).updateBookmarks(insertedList, deletedList)
        if (listResult) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    /**
     * Returns a list of categories.

     * @return returns a list of categories.
     */
    override fun getAllCategories(): ApiResponse<List<Shelf>> {
        // Loads every shelf from the main database through getShelves.
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).getShelves()
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Queries the Toc database, not Main. fromId and toId may be null and are forwarded unchanged
    // for getTocs to interpret.
    override fun getTocByRange(fromId: Long?, toId: Long?): ApiResponse<List<Toc>> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Toc).getTocs(fromId, toId)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // A null query is passed to searchTocs as is, against the Toc database.
    override fun searchToc(query: String?): ApiResponse<List<Toc>> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Toc).searchTocs(query)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Builds the list from getTocPath for the book on the Toc database.
    override fun getTocForBook(bookId: Long): ApiResponse<List<Toc>> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Toc).getTocPath(bookId)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    /**
     * Search all sources
     * @param query Search query.
     * *
     * @return list of sources.
     */
    override fun searchTags(query: String?): ApiResponse<List<Source>> {
        // Runs searchSources on the main database. A null query is forwarded unchanged.
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).searchSources(query)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Loads every Source through getSources on the main database, with no paging.
    override fun getAllTags(): ApiResponse<List<Source>> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).getSources()
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    /**
     * Returns a paged list of tags.

     * @param pageNum  Page number of data.
     * *
     * @param pageSize Page size of data.
     * *
     * @return returns a paged list of tags.
     */
    override fun getTagsPage(pageNum: Int, pageSize: Int): ApiResponse<List<Tag>> {
        // The page comes from getNonEmptyTags, so its contents are whatever that query selects for
        // the given page number and size.
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).getNonEmptyTags(pageNum, pageSize)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    /**
     * Returns tags of a hadith.

     * @param hadithId Hadith id.
     * *
     * @return returns tags of a hadith.
     */
    override fun getTagsForHadith(hadithId: Long): ApiResponse<List<Tag>> {
        // Lists the tags linked to one hadith, read through getTagsByHadith.
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).getTagsByHadith(hadithId)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    /**
     * Returns a paged list of hadiths.

     * @param tagId    Tag id.
     * *
     * @param pageNum  Page number of data.
     * *
     * @param pageSize Page size of data.
     * *
     * @return returns a paged list of hadiths.
     */
    override fun getHadithsPage(tagId: Long, pageNum: Int, pageSize: Int): ApiResponse<List<HadithItem>> {
        // Pages hadiths for one tag through getHadithsByTag. No totalCount is set on success.
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).getHadithsByTag(tagId, pageNum, pageSize)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Fetches one hadith by its hadith id. A missing hadith is reported as EXCEPTION.
    override fun getBookById(id: Long): ApiResponse<Hadith> {
        val hadith = DataProvider.getInstance(DataProvider.Database.Main).getHadithByHadithId(id)
        if (hadith != null) {
            return ApiResponse(hadith, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Same shape as getBooksPage: totalCount is the size of the returned page, for example 15 when
    // getHadiths returns 15 items.
    override fun getHadithsByIndex(pageNum: Int, pageSize: Int): ApiResponse<List<HadithItem>> {
        val dataList = DataProvider.getInstance(DataProvider.Database.Main).getHadiths(pageNum, pageSize)
        if (dataList != null) {
            val apiResponse = ApiResponse(dataList, StatusCode.OK, "", true)
            apiResponse.totalCount = dataList.size.toLong()
            return apiResponse
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Reads the facet values of one FacetType from the main database.
    override fun getFacetValues(facetType: FacetType): ApiResponse<List<Facet>> {
        val listResult = DataProvider.getInstance(DataProvider.Database.Main).getFacets(facetType)
        if (listResult != null) {
            return ApiResponse(listResult, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Stores the facet with saveFacet and reports the Boolean it returns.
    override fun saveNote(facet: Facet): ApiResponse<Boolean> {
        val isSaved = DataProvider.getInstance(DataProvider.Database.Main).saveFacet(facet)
        if (isSaved) {
            return ApiResponse(isSaved, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // The !! makes a null result from saveSource throw NullPointerException to the caller instead
    // of producing an EXCEPTION response.
    override fun removeTag(source: Source): ApiResponse<Boolean> {
        val isSaved = DataProvider.getInstance(DataProvider.Database.Main).saveSource(source)!!
        if (isSaved) {
            return ApiResponse(isSaved, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // The answer is the Boolean from removeHadithTag with both ids. A false comes back as
    // EXCEPTION with null data, and a null result throws through the !!.
    override fun isBookmarked(categoryId: Long, itemId: Long): ApiResponse<Boolean> {
        val bookmarked = DataProvider.getInstance(DataProvider.Database.Main).removeHadithTag(categoryId, itemId)!!
        if (bookmarked) {
            return ApiResponse(bookmarked, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // The inserted and deleted link lists are handed to updateHadithTags together, and one Boolean
    // covers both.
    override fun updateTags(insertedList: List<HadithTag>, deletedList: List<HadithTag>): ApiResponse<Boolean> {
        val tags = DataProvider.getInstance(DataProvider.Database.Main).updateHadithTags(insertedList, deletedList)
        if (tags) {
            return ApiResponse(tags, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    override fun setHadithTag(hadith: Hadith, tag: Tag): ApiResponse<Boolean> {
        // The tag is saved first. If saveTag returns false, no link row is written, and a null
        // from it throws through the !!.
        val isSaved = DataProvider.getInstance(DataProvider.Database.Main).saveTag(tag)!!

        if (isSaved) {
            // hadith.hadithId!! throws NullPointerException when the hadith has no id, and by then
            // the tag has already been saved.
            val hadithTag = HadithTag(hadith.hadithId!!, tag.id)
            val cal = Calendar.getInstance()
            // The link is stamped with the current time in epoch milliseconds.
            hadithTag.changeTime = cal.timeInMillis
            val isSaved2 = DataProvider.getInstance(DataProvider.Database.Main).saveHadithTag(hadithTag)!!
            if (isSaved2) {
                return ApiResponse(isSaved2, StatusCode.OK, "", true)
            }
        }
        // Reached when either save returns false. A tag saved in the first step stays saved if the
        // link save then fails.
        return ApiResponse(null, StatusCode.EXCEPTION, "")
    }

    // Reports the Boolean from saveHadith for the given hadith.
    override fun removeHadith(hadith: Hadith): ApiResponse<Boolean> {
        val isRemoved = DataProvider.getInstance(DataProvider.Database.Main).saveHadith(hadith)
        if (isRemoved) {
            return ApiResponse(isRemoved, StatusCode.OK, "", true)
        } else {
            return ApiResponse(null, StatusCode.EXCEPTION, "")
        }
    }

    // Holds the single shared repository. @Volatile makes an instance written by one thread
    // visible to later reads on other threads.
    companion object {
        @Volatile
        private var INSTANCE: LocalDataRepository? = null

        // Created lazily on first access.
        val instance: LocalDataRepository
            get() = INSTANCE ?: synchronized(this) {
                // Runs inside synchronized on the companion object and stores the new instance in
                // INSTANCE before returning it.
                LocalDataRepository().also { INSTANCE = it }
            }
    }
}
