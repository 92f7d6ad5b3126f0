package unnamed

import org.valrito.hadith.domain.inputs.BookmarkInput
import org.valrito.hadith.domain.models.Tag
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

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
    @GET("api/user/ShelfSourceList")
    fun getShelfSourceList(@Query("ShelfId") categoryId: Long, @Query("PageNum") pageNum: Int?, @Query("PageSize") pageSize: Int?): Call<ApiResponse<List<Source>>>

    /**
     * Star a hadith.

     * @param input The star input.
     * *
     * @return returns the status of the star.
     */
    @POST("api/user/StarSet")
    fun setStar(@Body input: BookmarkInput): Call<ApiResponse<Int>>

    /**
     * The full filter object is sent as the input of the call.
     */
    @POST("api/Elastic/ElasticHadithList")
    fun searchHadiths(@Body input: FullSearchFiltersInput): Call<ApiResponse<SearchResult>>

    /**
     * Returns full Hadith objects for the ids in the input, not HadithItem summaries.
     */
    @POST("api/Elastic/ElasticHadithById")
    fun getHadithsById(@Body input: HadithByIdInput): Call<ApiResponse<List<Hadith>>>

    /**
     * Bookmark a hadith in a category.

     * @param input         The bookmark input.
     * *
     * @return returns the status of the bookmark.
     */
    @POST("api/user/ShelfSourceSet")
    fun setShelfSource(@Body input: ShelfSourceInput): Call<ApiResponse<Int>>

    /**
     * Tag a hadith.

     * @param input The tag input.
     * *
     * @return returns the tag.
     */
    @POST("api/user/TagSet")
    fun setTag(@Body input: TagInput): Call<ApiResponse<Tag>>

    /**
     * Remove a category.

     * @return returns the status of the remove.
     */
    @POST("api/user/ShelfRemove")
    fun removeShelf(@Body input: Shelf): Call<ApiResponse<Boolean>>

    /**
     * Returns a paged list of user categories for bookmarks.

     * @param pageNum  Page number of data.
     * *
     * @param pageSize Page size of data.
     * *
     * @return returns a paged list of categories.
     */
    @GET("api/user/ShelfList")
    fun getShelfList(@Query("PageNum") pageNum: Int?, @Query("PageSize") pageSize: Int?): Call<ApiResponse<List<Shelf>>>

    /**
     * Returns all explanations of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of explanations.
     */
    @GET("api/hadith/ExplanationList")
    fun getExplanations(@Query("HadithId") hadithId: Long?): Call<ApiResponse<List<Explanation>>>

    /**
     * Returns all similar hadiths of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of similar hadiths.
     */
    @GET("api/hadith/HadithSimilarList")
    fun getSimilarHadiths(@Query("HadithId") hadithId: Long?, @Query("PageNum") pageNum: Int?, @Query("PageSize") pageSize: Int?): Call<ApiResponse<List<HadithItem>>>

    /**
     * ClientTime and ClientTimeState are sent together with the paging values. Every argument is
     * nullable.
     */
    @GET("api/user/StarList")
    fun getStarList(@Query("ClientTime") clientTime: Long?, @Query("ClientTimeState") clientTimeState: String?, @Query("SortDirection") sortDirection: String?, @Query("PageNum") pageNum: Int?, @Query("PageSize") pageSize: Int?): Call<ApiResponse<BookmarkResult>>

    /**
     * The Kotlin parameter is named direction, but it is sent as SortDirection. hadithId is
     * optional.
     */
    @GET("api/user/TagList")
    fun getTagList(@Query("ClientTime") clientTime: Long?, @Query("ClientTimeState") clientTimeState: String?, @Query("SortDirection") direction: String?, @Query("HadithId") hadithId: Long?, @Query("PageNum") pageNum: Int?, @Query("PageSize") pageSize: Int?): Call<ApiResponse<TagResult>>

    /**
     * Remove a tag.

     * @return returns the status of the remove.
     */
    @POST("api/user/TagRemove")
    fun removeTag(@Body tag: TagInput): Call<ApiResponse<Boolean>>

    /**
     * Returns all translations of a hadith.

     * @param hadithId The hadith id.
     * *
     * @return returns list of translations.
     */
    @GET("api/hadith/TranslateList")
    fun getTranslations(@Query("HadithId") hadithId: Long?): Call<ApiResponse<List<Translation>>>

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
    @GET("api/user/TagHadithList")
    fun getTagHadiths(@Query("TagId") tagId: Long?, @Query("PageNum") pageNum: Int?, @Query("PageSize") pageSize: Int?): Call<ApiResponse<List<HadithItem>>>

    /**
     * Takes no arguments and returns every facet group in one FacetsList.
     */
    @GET("api/hadith/FacetList")
    fun getFacetList(): Call<ApiResponse<FacetsList>>

    /**
     * hadithId is nullable here, but HadithService.getRejal takes a non-null Long.
     */
    @GET("api/hadith/HadithRejalList")
    fun getRejal(@Query("HadithId") hadithId: Long?): Call<ApiResponse<HadithInfoResult>>

    /**
     * The star state comes back as an Int, not a Boolean.
     */
    @GET("api/user/StarState")
    fun getStarState(@Query("HadithId") hadithId: Long?): Call<ApiResponse<Int>>
}
