package unnamed

/**
 * Class to call the REST API.
 */
interface HadithApi {

    /**
     * Returns a paged list of all entries in the category.

     * @param categoryId  The category id.
     * *
     * @param pageNum  Page number of data.
     * *
     * @param pageSize Page size of data.
     * *
     * @return returns a paged list of all entries in the category.
     */
    @dcy(a = "api/user/ShelfSourceList")
    fun getShelfSourceList(@ddm(a = "ShelfId") categoryId: Long, @ddm(a = "PageNum") pageNum: Int?, @ddm(a = "PageSize") pageSize: Int?): dbw<ApiResponse<List<Source?>?>?>

    /**
     * Star a hadith.

     * @param input The star input.
     * *
     * @return returns the status of the star.
     */
    @ddh(a = "api/user/StarSet")
    fun setStar(@dct input: BookmarkInput): dbw<ApiResponse<Int?>?>

    /**
     * The full filter object is sent as the input of the call.
     */
    @ddh(a = "api/Elastic/ElasticHadithList")
    fun searchHadiths(@dct input: FullSearchFiltersInput): dbw<ApiResponse<SearchResult?>?>

    /**
     * Returns full Hadith objects for the ids in the input, not HadithItem summaries.
     */
    @ddh(a = "api/Elastic/ElasticHadithById")
    fun getHadithsById(@dct input: HadithByIdInput): dbw<ApiResponse<List<Hadith?>?>?>

    /**
     * Bookmark a hadith in a category.

     * @param input         The bookmark input.
     * *
     * @return returns the status of the bookmark.
     */
    @ddh(a = "api/user/ShelfSourceSet")
    fun setShelfSource(@dct input: ShelfSourceInput): dbw<ApiResponse<Int?>?>

    /**
     * Tag a hadith.

     * @param input The tag input.
     * *
     * @return returns the tag.
     */
    @ddh(a = "api/user/TagSet")
    fun setTag(@dct input: TagInput): dbw<ApiResponse<Tag?>?>

    /**
     * Remove a category.

     * @return returns the status of the remove.
     */
    @ddh(a = "api/user/ShelfRemove")
    fun removeShelf(@dct input: Shelf): dbw<ApiResponse<Boolean?>?>

    /**
     * Returns a paged list of user categories for bookmarks.

     * @param pageNum  Page number of data.
     * *
     * @param pageSize Page size of data.
     * *
     * @return returns a paged list of categories.
     */
    @dcy(a = "api/user/ShelfList")
    fun getShelfList(@ddm(a = "PageNum") pageNum: Int?, @ddm(a = "PageSize") pageSize: Int?): dbw<ApiResponse<List<Shelf?>?>?>

    /**
     * Returns all explanations of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of explanations.
     */
    @dcy(a = "api/hadith/ExplanationList")
    fun getExplanations(@ddm(a = "HadithId") hadithId: Long?): dbw<ApiResponse<List<Explanation?>?>?>

    /**
     * Returns all similar hadiths of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of similar hadiths.
     */
    @dcy(a = "api/hadith/HadithSimilarList")
    fun getSimilarHadiths(@ddm(a = "HadithId") hadithId: Long?, @ddm(a = "PageNum") pageNum: Int?, @ddm(a = "PageSize") pageSize: Int?): dbw<ApiResponse<List<HadithItem?>?>?>

    /**
     * ClientTime and ClientTimeState are sent together with the paging values. Every argument is
     * nullable.
     */
    @dcy(a = "api/user/StarList")
    fun getStarList(@ddm(a = "ClientTime") clientTime: Long?, @ddm(a = "ClientTimeState") clientTimeState: String?, @ddm(a = "SortDirection") sortDirection: String?, @ddm(a = "PageNum") pageNum: Int?, @ddm(a = "PageSize") pageSize: Int?): dbw<ApiResponse<BookmarkResult?>?>

    /**
     * The Kotlin parameter is named direction, but it is sent as SortDirection. hadithId is
     * optional.
     */
    @dcy(a = "api/user/TagList")
    fun getTagList(@ddm(a = "ClientTime") clientTime: Long?, @ddm(a = "ClientTimeState") clientTimeState: String?, @ddm(a = "SortDirection") direction: String?, @ddm(a = "HadithId") hadithId: Long?, @ddm(a = "PageNum") pageNum: Int?, @ddm(a = "PageSize") pageSize: Int?): dbw<ApiResponse<TagResult?>?>

    /**
     * Remove a tag.

     * @return returns the status of the remove.
     */
    @ddh(a = "api/user/TagRemove")
    fun removeTag(@dct tag: TagInput): dbw<ApiResponse<Boolean?>?>

    /**
     * Returns all translations of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of translations.
     */
    @dcy(a = "api/hadith/TranslateList")
    fun getTranslations(@ddm(a = "HadithId") hadithId: Long?): dbw<ApiResponse<List<Translation?>?>?>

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
    @dcy(a = "api/user/TagHadithList")
    fun getTagHadiths(@ddm(a = "TagId") tagId: Long?, @ddm(a = "PageNum") pageNum: Int?, @ddm(a = "PageSize") pageSize: Int?): dbw<ApiResponse<List<HadithItem?>?>?>

    /**
     * Takes no arguments and returns every facet group in one FacetsList.
     */
    @dcy(a = "api/hadith/FacetList")
    fun getFacetList(): dbw<ApiResponse<FacetsList?>?>

    /**
     * hadithId is nullable here, but HadithService.getRejal takes a non-null Long.
     */
    @dcy(a = "api/hadith/HadithRejalList")
    fun getRejal(@ddm(a = "HadithId") hadithId: Long?): dbw<ApiResponse<HadithInfoResult?>?>

    /**
     * The star state comes back as an Int, not a Boolean.
     */
    @dcy(a = "api/user/StarState")
    fun getStarState(@ddm(a = "HadithId") hadithId: Long?): dbw<ApiResponse<Int?>?>
}
