/*
 * Declares the main web API's endpoints as Retrofit methods, each returning a Call that the caller
 * must execute or enqueue, with every response body wrapped in DataResult. Paths are relative, so
 * they resolve against the base URL of whichever Retrofit instance creates the service. GET
 * methods send their arguments as query parameters, and POST methods send one body object that the
 * Retrofit instance's converter serialises. IRemoteRepository mirrors these methods by name.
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
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit services of the main web API
 */

interface IMainWebApiServices {

    @GET("api/hadith/dailyhadith")
    fun getDailyHadith(): Call<DataResult<DailyHadith>>

    /**
     * This uses the v2 Elastic path, while getHadithsById uses the unversioned one. The filters go
     * in the POST body, not the query string.
     */
    @POST("api/Elastic/v2/ElasticHadithList")
    fun searchHadiths(
        @Body input: FullSearchFiltersInput
    ): Call<DataResult<DataResultSearch>>

    @GET("api/hadith/FacetList")
    fun getFacets(): Call<DataResult<FacetsList>>

    @GET("api/user/ShelfSourceList")
    fun getShelfSources(
        @Query("ShelfId") shelfId: Long,
        @Query("PageNum") pageNum: Int?,
        @Query("PageSize") pageSize: Int?
    ): Call<DataResult<List<Source>>>

    /**
     * The same null rule covers HadithId. For example, getSimilarHadiths(null, 1, 20) sends only
     * PageNum=1&PageSize=20.
     */
    @GET("api/hadith/HadithSimilarList")
    fun getSimilarHadiths(
        @Query("HadithId") hadithId: Long?,
        @Query("PageNum") pageNum: Int?,
        @Query("PageSize") pageSize: Int?
    ): Call<DataResult<List<BriefHadith>>>

    /**
     * The whole Shelf object is serialised as the body, not just an id.
     */
    @POST("api/user/ShelfRemove")
    fun removeShelf(@Body shelf: Shelf): Call<DataResult<Boolean>>

    @POST("api/user/ShelfSourceSet")
    fun setShelfSource(
        @Body input: ShelfSourceInput
    ): Call<DataResult<Int>>

    @POST("api/Elastic/ElasticHadithById")
    fun getHadithsById(@Body input: HadithByIdInput): Call<DataResult<List<Hadith>>>

    @GET("api/user/ShelfList")
    fun getShelves(
        @Query("PageNum") pageNum: Int?,
        @Query("PageSize") pageSize: Int?
    ): Call<DataResult<List<Shelf>>>

    @POST("api/user/TagRemove")
    fun removeTag(@Body input: TagInput): Call<DataResult<Boolean>>

    @POST("api/user/TagSet")
    fun setTag(@Body input: TagInput): Call<DataResult<Tag>>

    @POST("api/user/StarSet")
    fun setBookmark(@Body input: BookmarkInput): Call<DataResult<Int>>

    /**
     * getTranslations and getExplanations take only a hadith id, with no paging parameters.
     */
    @GET("api/hadith/TranslateList")
    fun getTranslations(@Query("HadithId") hadithId: Long?): Call<DataResult<List<Translation>>>

    @GET("api/hadith/ExplanationList")
    fun getExplanations(@Query("HadithId") hadithId: Long?): Call<DataResult<List<Explanation>>>

    /**
     * Paging here uses start and size, which are sent in lowercase exactly as written, instead of
     * PageNum and PageSize.
     */
    @GET("api/foreign/NoorlibService")
    fun getNoorlibData(
        @Query("id") id: Long?,
        @Query("start") start: Int?,
        @Query("size") size: Int?,
        @Query("translate") translate: Boolean?
    ): Call<DataResult<List<NoorlibData>>>

    /**
     * The bookmark state comes back as an Int, not a Boolean.
     */
    @GET("api/user/StarState")
    fun getBookmarkState(@Query("HadithId") hadithId: Long?): Call<DataResult<Int>>

    @GET("api/user/TagHadithList")
    fun getTagHadiths(
        @Query("TagId") tagId: Long?,
        @Query("PageNum") pageNum: Int?,
        @Query("PageSize") pageSize: Int?
    ): Call<DataResult<List<BriefHadith>>>

    @GET("api/hadith/HadithRejalList")
    fun getHadithInfo(@Query("HadithId") hadithId: Long?): Call<DataResult<HadithInfoResult>>

    /**
     * ClientTime, ClientTimeState, SortDirection and HadithId are optional. Any that are passed as
     * null are dropped from the URL along with null paging values.
     */
    @GET("api/user/TagList")
    fun getTags(
        @Query("ClientTime") clientTime: Long?,
        @Query("ClientTimeState") clientTimeState: String?,
        @Query("SortDirection") sortDirection: String?,
        @Query("HadithId") hadithId: Long?,
        @Query("PageNum") pageNum: Int?,
        @Query("PageSize") pageSize: Int?
    ): Call<DataResult<TagResult>>

    @GET("api/user/StarList")
    fun getBookmarks(
        @Query("ClientTime") clientTime: Long?,
        @Query("ClientTimeState") clientTimeState: String?,
        @Query("SortDirection") sortDirection: String?,
        @Query("PageNum") pageNum: Int?,
        @Query("PageSize") pageSize: Int?
    ): Call<DataResult<BookmarkResult>>

    /**
     * Paging here uses offset and count, and the id parameter is spelt hadithId in lowercase camel
     * case, unlike HadithId elsewhere.
     */
    @GET("api/foreign/NoormagsService")
    fun getNoormagsData(
        @Query("hadithId") hadithId: Long?,
        @Query("offset") offset: Int?,
        @Query("count") count: Int?
    ): Call<DataResult<List<NoormagsData>>>

}
