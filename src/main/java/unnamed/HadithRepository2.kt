/*
 * Puts a remote service, a local store and a cache of search phrases and filters behind one lazily
 * created singleton, and most methods delegate to one of them. Some reads fall back between
 * sources: explanations and translations try the remote side and otherwise decode JSON kept on the
 * local book, while sources and facets read locally first and then call getResponse, which fetches
 * facets remotely and writes them locally. isSuccess and hasData page through remote bookmark and
 * tag changes by version, apply each page locally, record the server time and post a sync event.
 * The init block must fill the lateinit fields before any other call, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package unnamed

import org.valrito.hadith.domain.models.Tag
import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.reflect.TypeToken
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.events.BookmarkSyncEvent
import org.valrito.hadith.domain.events.TagSyncEvent
import org.valrito.hadith.domain.inputs.BookmarkInput
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.hadith.service.StatusCode
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * Single entry point over the remote service, the local store and the search cache. The
 * constructor is private, so instances come only from getInstance.
 */
class HadithRepository2 private constructor(private val context: Context) : ResponseHolder {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: HadithRepository2? = null
        /**
         * Page size for every remote request made by the two sync loops; the paging methods below
         * take their own pageSize parameter, which shadows this one.
         */
        private var pageSize = 40

        fun getInstance(): HadithRepository2 {
            // Returns the stored instance when there is one; otherwise builds it under the
            // companion's lock from the application context, and a null context throws at the !!
            // on the next line.
            return instance ?: synchronized(this) {
                HadithRepository2(HadithApp.getContext()!!).also {
                    instance = it
                }
            }
        }
    }

    @Inject
    lateinit var remoteRepository: HadithService
    @Inject
    lateinit var localRepository: HadithRepository
    @Inject
    lateinit var searchRepository: Config
    @Inject
    lateinit var permanentCacheRepository: SearchStore
    /**
     * Injector built in init; it is kept in a field but used only at construction.
     */
    private var component: NodeVisitor

    /**
     * Both modules get the same context, and visit(this) runs last so the injector sees a fully
     * built component.
     */
    init {
        component = DaggerInjectorComponent
                .builder()
                .setAppModule(RepositoryProvider(context))
                .setStorageModule(RepositoryProvider2(context))
                .build()
        component.visit(this)
    }

    /**
     * A null text throws at the first line, before anything is saved; the phrase is stored on
     * every call, filters only when persist is true, and those stored filters later decide which
     * facets markSelectedFacets flags.
     */
    fun searchHadiths(input: FullSearchFiltersInput, persist: Boolean): ApiResponse<SearchResult> {
        val searchPhrase = input.text!!
        permanentCacheRepository.savePhrase(searchPhrase!!)
        if (persist)
            permanentCacheRepository.saveFilters(input)
        return remoteRepository.searchHadiths(input)
    }

    fun getHadithPage(pageIndex: Int, pageSize: Int): ApiResponse<List<HadithItem>> {
        return localRepository.getBooksPage(pageIndex, pageSize)
    }


    fun getTagPage(pageIndex: Int, pageSize: Int): ApiResponse<List<Tag>> {
        return localRepository.getTagsPage(pageIndex, pageSize)
    }


    fun getLocalHadithPage(pageIndex: Int, pageSize: Int): ApiResponse<List<HadithItem>> {
        return localRepository.getHadithsByIndex(pageIndex, pageSize)
    }

    /**
     * With fullLoad true only the local copy is read; otherwise the remote result wins when
     * isSuccess is true, and any failed remote call falls back to the local copy.
     */
    fun getExplanations(bookId: Long, fullLoad: Boolean): ApiResponse<List<Explanation>> {
        return if (fullLoad) {
            loadLocalExplanations(bookId)
        } else {
            val remoteResponse = remoteRepository.getExplanations(bookId)
            if (remoteResponse.isSuccess) {
                remoteResponse
            } else {
                loadLocalExplanations(bookId)
            }
        }
    }

    /**
     * Decodes the explanationsString JSON of the book with this id; with no local book the fresh
     * response is returned without data and without setting isSuccess.
     */
    private fun loadLocalExplanations(bookId: Long): ApiResponse<List<Explanation>> {
        val localResponse = localRepository.getBookById(bookId)
        val response = ApiResponse<List<Explanation>>()
        if (localResponse.data != null) {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds Explanation objects instead of generic maps.
            val type = object: TypeToken<ArrayList<Explanation>>() {}.type
            val gson = GsonSettings.gson
            response.data = gson.fromJson(localResponse.data!!.explanationsString, type)
            response.isSuccess = true
        }
        return response
    }

    /**
     * Same remote-then-local rule as getExplanations, over translations.
     */
    fun getTranslations(bookId: Long, fullLoad: Boolean): ApiResponse<List<Translation>> {
        return if (fullLoad) {
            loadLocalTranslations(bookId)
        } else {
            val remoteResponse = remoteRepository.getTranslations(bookId)
            if (remoteResponse.isSuccess) {
                remoteResponse
            } else {
                loadLocalTranslations(bookId)
            }
        }
    }

    /**
     * Decodes translatesString the same way; with no local book the response stays without data.
     */
    private fun loadLocalTranslations(bookId: Long): ApiResponse<List<Translation>> {
        val localResponse = localRepository.getBookById(bookId)
        val response = ApiResponse<List<Translation>>()
        if (localResponse.data != null) {
            val type = object: TypeToken<ArrayList<Translation>>() {}.type
            val gson = GsonSettings.gson
            response.data = gson.fromJson(localResponse.data!!.translatesString, type)
            response.isSuccess = true
        }
        return response
    }

    fun getTocs(firstId: Long, lastId: Long?): ApiResponse<List<Toc>> {
        return localRepository.getTocByRange(firstId, lastId)
    }

    fun getTocList(tocId: Long): ApiResponse<List<Toc>> {
        return localRepository.getTocForBook(tocId)
    }

    /**
     * A null data field on the local tag list throws here; an empty or null list triggers
     * getResponse, which also writes facets and sources to the local store. Example: local list
     * empty, remote OK with three sources, so those three return with OK; a non-OK remote status
     * or a missing sourceList returns EXCEPTION with an empty message.
     */
    fun getSources(): ApiResponse<List<Source>> {
        var response: List<Source>? = localRepository.getAllTags().data!!
        if (response.isNullOrEmpty()) {
            val remoteResponse = getResponse()
            if (remoteResponse.statusCode == StatusCode.OK && remoteResponse.data != null && remoteResponse.data!!.sourceList != null) {
                response = remoteResponse.data!!.sourceList!!
            } else
                return ApiResponse<List<Source>>(null, StatusCode.EXCEPTION, "")

        }
        return ApiResponse<List<Source>>(response, StatusCode.OK, "", true)
    }

    fun getTocWithSources(parentToc: Toc?, query: String?): ApiResponse<List<Toc>> {
        val resultList = ArrayList<Toc>()

        // Sources are listed only at the root or under ALL_SOURCES; each matching tag becomes a
        // Toc built with -1 as its first argument and typed SOURCE.
        if (parentToc == null || Toc.Type.ALL_SOURCES == parentToc.type) {
            val responseList = localRepository.searchTags(query)
            for (source in responseList.data!!) {
                val toc = Toc(-1, null, 0, source.id, source.shortTitle,
                        source.shortTitle, source.hadithCount, source.hadithCount)
                toc.type = Toc.Type.SOURCE
                resultList.add(toc)
            }
        }
        val dbResults = localRepository.searchToc(query).data!!.toMutableList()
        // Inserting at index 0 puts sources ahead of the table-of-contents hits: two sources and
        // five entries give seven items, the sources first.
        dbResults.addAll(0, resultList)
        return ApiResponse(dbResults, StatusCode.OK, "", true)
    }

    /**
     * The local list is used when the response is non-null, its status is not EXCEPTION and the
     * list is non-empty; selections are marked only for an OK status, yet the reply is always
     * labelled OK. Otherwise getResponse fetches remotely, and facet types outside the four listed
     * leave result null, so the reply is EXCEPTION.
     */
    fun getFacets(facetType: FacetType): ApiResponse<List<Facet>> {
        val localResponse = localRepository.getFacetValues(facetType)
        if (localResponse != null && localResponse.statusCode != StatusCode.EXCEPTION) {
            val localList: List<Facet>? = localResponse.data
            if (localList != null && localList.isNotEmpty()) {
                if (localResponse.statusCode == StatusCode.OK) {
                    markSelectedFacets(facetType, localResponse.data!!)
                }
                return ApiResponse(localResponse.data, StatusCode.OK, "", true)
            }
        }
        val remoteResponse = getResponse()
        return if (remoteResponse.statusCode == StatusCode.OK && remoteResponse.data != null) {
            var result: List<Facet>? = null
            when (facetType) {
                FacetType.CENTURY_INFO -> result = remoteResponse.data!!.centuryList
                FacetType.SIZE_INFO -> result = remoteResponse.data!!.sizeList
                FacetType.FORMAT_LIST -> result = remoteResponse.data!!.formatList
                FacetType.QAEL_LIST -> result = remoteResponse.data!!.qaelList
                else -> {
                }
            }
            result?.let {
                markSelectedFacets(facetType, it)
                ApiResponse(result, StatusCode.OK, "", true)
            } ?: ApiResponse(null, StatusCode.EXCEPTION, "", false)
        } else {
            ApiResponse(null, StatusCode.EXCEPTION, "", false)
        }
    }

    /**
     * Does nothing when no filters are cached; marks only, never clearing an existing isSelected.
     */
    fun markSelectedFacets(facetType: FacetType, facetList: List<Facet>) {
        val searchFilters = permanentCacheRepository.filters
        if (searchFilters != null) {
            var selectedFacets: List<Number>? = null
            when (facetType) {
                FacetType.CENTURY_INFO -> selectedFacets = searchFilters.centuryList
                FacetType.SIZE_INFO -> selectedFacets = searchFilters.sizeList
                FacetType.PROP_INFO -> selectedFacets = searchFilters.propList
                FacetType.FORMAT_LIST -> selectedFacets = searchFilters.formatList
                FacetType.QAEL_LIST -> selectedFacets = toIdList(searchFilters.qaelList)
                else -> {
                }
            }
            if (selectedFacets != null) {
                for (facet in facetList) {
                    // Each stored id is widened to Long before comparing. Example: stored ids 3
                    // and 7 with facets 1 to 5 mark only facet 3; the break stops at the first
                    // match per facet.
                    for (idValue in selectedFacets) {
                        val stateId = idValue.toLong()
                        if (facet.facetId == stateId) {
                            facet.isSelected = true
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * A null list yields an empty list, so QAEL selections then mark nothing.
     */
    private fun toIdList(qaelList: List<SearchQaelInput>?): List<Long> {
        val result = ArrayList<Long>()
        if (qaelList != null) {
            for (`object` in qaelList) {
                result.add(`object`.id)
            }
        }
        return result
    }

    /**
     * On OK, century, qael and size entries are tagged with their facet type and passed to
     * saveNote, and each source goes to removeTag; formatList is returned but not stored here. An
     * OK status with null data throws at the first !!. The response is returned unchanged either
     * way.
     */
    override fun getResponse(): ApiResponse<FacetsList> {
        val apiResponse = remoteRepository.getFacets()
        if (apiResponse.statusCode == StatusCode.OK) {
            if (apiResponse.data!!.centuryList != null) {
                for (qael in apiResponse.data!!.centuryList!!) {
                    qael.facetType = FacetType.CENTURY_INFO
                    localRepository.saveNote(qael)
                }
            }
            if (apiResponse.data!!.qaelList != null) {
                for (qael in apiResponse.data!!.qaelList!!) {
                    qael.facetType = FacetType.QAEL_LIST
                    localRepository.saveNote(qael)
                }
            }
            if (apiResponse.data!!.sizeList != null) {
                for (qael in apiResponse.data!!.sizeList!!) {
                    qael.facetType = FacetType.SIZE_INFO
                    localRepository.saveNote(qael)
                }
            }
            if (apiResponse.data!!.sourceList != null) {
                for (source in apiResponse.data!!.sourceList!!) {
                    localRepository.removeTag(source)
                }
            }
        }
        return apiResponse
    }

    // Pages through the remote changes until a page is empty or missing or a request fails
    override fun isSuccess(): Boolean {
        // Versions start at 1 and advance once per applied page, and counts include every page.
        // Example: pages of 40 inserts, then 15 inserts and 2 deletes, then an empty page end with
        // insert 55, delete 2 and version 3.
        var version = 1
        var remoteResponse: ApiResponse<BookmarkResult>
        var insert = 0
        var delete = 0
        do {
            remoteResponse = remoteRepository.getStars(version, pageSize)
            if (remoteResponse.isSuccess && remoteResponse.data != null) {
                val insertedList = remoteResponse.data!!.insertedList
                val deletedList = remoteResponse.data!!.deletedList
                // A successful page whose inserted or deleted list is null throws here.
                insert += insertedList!!.size
                delete += deletedList!!.size
                // Breaking leaves the last response successful, so the server time below is taken
                // from this empty page.
                if (insertedList.isEmpty() && deletedList.isEmpty()) {
                    break
                }
                localRepository.updateHadiths(insertedList, deletedList)
                version++
            }
        } while (remoteResponse.isSuccess && remoteResponse.data != null)
        // A failed request ends the loop with no retry, and then no server time is recorded.
        if (remoteResponse.isSuccess && remoteResponse.data != null) {
            Configuration.getInstance().setBookmarkServerTime(remoteResponse.data!!.serverTime)
        }
        // The event and the true result follow on every completion, even after a failed request,
        // with whatever counts were gathered up to that point.
        EventBus.getDefault().post(BookmarkSyncEvent(insert, delete))
        return true
    }

    // Pages through the remote changes until a page is empty or missing or a request fails
    override fun hasData(): Boolean {
        // Same paging as isSuccess over tags, with one extra remote fetch for each applied page.
        var version = 1
        var remoteResponse: ApiResponse<TagResult>
        var insertListSize = 0
        var deleteListSize = 0
        do {
            remoteResponse = remoteRepository.getTags(version, pageSize)
            if (remoteResponse.isSuccess && remoteResponse.data != null) {
                val insertedList = remoteResponse.data!!.insertedList
                val deletedList = remoteResponse.data!!.deletedList
                insertListSize += insertedList!!.size
                deleteListSize += deletedList!!.size
                if (insertedList.isEmpty() && deletedList.isEmpty()) {
                    break
                }
                localRepository.updateTags(insertedList, deletedList)
                version++

                // Fetch the hadiths of the inserted entries and store them locally
                val stringBuilder = ArrayList<Long>(insertedList.size)
                // The list is passed to the input before being filled and assigned again after, so
                // both references point to the same list.
                val hadithByIdInput = HadithByIdInput(stringBuilder)
                // Destructuring takes component1 of each inserted entry as the hadith id.
                for ((hadithId) in insertedList) {
                    stringBuilder.add(hadithId)
                }
                hadithByIdInput.hadithId = stringBuilder

                val similarHadithsResponse = remoteRepository.getHadithsById(hadithByIdInput)
                val similarHadiths = similarHadithsResponse.data
                // A failed fetch is skipped silently and does not stop paging.
                if (similarHadithsResponse.isSuccess && similarHadiths != null){
                    for (hadithDetail in similarHadiths) {
                        localRepository.removeHadith(hadithDetail)
                    }
                }

            }
        } while (remoteResponse.isSuccess && remoteResponse.data != null)
        if (remoteResponse.isSuccess && remoteResponse.data != null) {
            Configuration.getInstance().setTagServerTime(remoteResponse.data!!.serverTime)
        }
        // Posted whether or not the loop ended on a failure.
        EventBus.getDefault().post(TagSyncEvent(insertListSize, deleteListSize))
        return true
    }

    fun getTagsOfHadith(hadithId: Long): ApiResponse<List<Tag>> {
        return localRepository.getTagsForHadith(hadithId)
    }

    fun getHadithDetail(hadithId: Long): ApiResponse<HadithInfoResult>{
        return remoteRepository.getRejal(hadithId)
    }

    fun saveShelf(shelf: Shelf): ApiResponse<Boolean>{
        return localRepository.removeCategory(shelf)
    }

    /**
     * Offline reads the stored items; online returns the remote result even when it failed, and
     * only non-null data is written locally.
     */
    fun getShelfSources(shelf: Shelf, page: Int, pageSize: Int, offline: Boolean): ApiResponse<List<Source>>{
        var result: ApiResponse<List<Source>>
        if (offline){
            result = localRepository.getCategoryItems(shelf, page, pageSize)
        }else{
            result = remoteRepository.getShelfSources(shelf.id, page, pageSize)
            if (result.data != null){
                // deleteCategory runs before the entries are added, and removeEntry is then called
                // once for each returned source, paired with this shelf.
                localRepository.deleteCategory(shelf)
                for (source in result.data!!) {
                    localRepository.removeEntry(ShelfSource(shelf, source))
                }
            }
        }
        return result
    }

    fun saveShelfSources(input: ShelfSourceInput): ApiResponse<Int>{
        return remoteRepository.setShelfSource(input)
    }

    fun fetchHadithsByIds(input: HadithByIdInput): ApiResponse<List<Hadith>>{
        return remoteRepository.getHadithsById(input)
    }

    fun getHadith(hadithId: Long): ApiResponse<Hadith>{
        return localRepository.getBookById(hadithId)
    }

    /**
     * The local saveCategory call runs only after the remote call reports success; the remote
     * response is returned either way.
     */
    fun deleteShelf(shelf: Shelf): ApiResponse<Boolean>{
        val remoteResponse = remoteRepository.removeShelf(shelf)
        if (remoteResponse.isSuccess){
            localRepository.saveCategory(shelf);
        }
        return remoteResponse
    }

    fun addTag(tagInput: TagInput): ApiResponse<Tag>{
        return remoteRepository.setTag(tagInput)
    }

    fun removeTag(tagInput: TagInput): ApiResponse<Boolean>{
        return remoteRepository.removeTag(tagInput)
    }

    fun addBookmark(bookmarkInput: BookmarkInput): ApiResponse<Int>{
        return remoteRepository.setStar(bookmarkInput)
    }

    fun tagHadith(hadith: Hadith, tag:Tag): ApiResponse<Boolean>{
        return localRepository.setHadithTag(hadith, tag);
    }

    /**
     * The insert value passes straight through to isBookmarked.
     */
    fun setHadithFlag(hadithId: Long, insert: Long): ApiResponse<Boolean>{
        return localRepository.isBookmarked(hadithId, insert)
    }

    fun getHadithCount(hadithId: Long): ApiResponse<Int>{
        return remoteRepository.getStarState(hadithId)
    }

    fun saveHadith(hadith: Hadith): ApiResponse<Boolean>{
        return localRepository.removeHadith(hadith)
    }

    fun getSource(sourceId: Long): ApiResponse<Source>{
        return localRepository.getTagById(sourceId)
    }

    fun getSourceHadiths(sourceId: Long, pageNumber: Int, pageSize: Int): ApiResponse<List<HadithItem>>{
        return remoteRepository.getSimilarHadiths(sourceId, pageNumber, pageSize)
    }

    /**
     * Offline reads the local page for this id; online asks the remote tag endpoint with the same
     * paging.
     */
    fun getSourceHadithsPaged(sourceId: Long, pageNumber: Int, pageSize: Int, offline: Boolean): ApiResponse<List<HadithItem>>{
        val result: ApiResponse<List<HadithItem>>
        if (offline) {
            result = localRepository.getHadithsPage(sourceId, pageNumber, pageSize)
        } else {
            result = remoteRepository.getTagHadiths(sourceId, pageNumber, pageSize)
        }
        return result
    }

    /**
     * Offline ignores pageNumber and pageSize and returns every stored shelf.
     */
    fun getShelves(pageNumber: Int, pageSize: Int, offline: Boolean): ApiResponse<List<Shelf>>{
        val result: ApiResponse<List<Shelf>>
        if (offline) {
            result = localRepository.getAllCategories()
        } else {
            result = remoteRepository.getShelves(pageNumber, pageSize)
        }
        return result
    }
}
