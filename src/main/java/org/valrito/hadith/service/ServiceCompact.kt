/*
 * Routes the app's data requests to remote, local and permanent-cache repositories, all taken from
 * a Dagger component built once in init. Several getters take an offline flag. Online calls go to
 * the server, and some of them fall back to local data or save the results locally. Offline calls
 * read local data only. The sync methods page through server changes, apply each page to the local
 * repository, store the server time in Configuration and post an EventBus event with the counts.
 * Instances come from getInstance, which caches the object in a volatile static field, using
 * HadithApp's context.
 */
package org.valrito.hadith.service

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.events.BookmarkSyncEvent
import org.valrito.hadith.domain.events.TagSyncEvent
import org.valrito.hadith.domain.inputs.FullSearchFiltersInput
import org.valrito.hadith.domain.inputs.HadithByIdInput
import org.valrito.hadith.domain.inputs.SearchQaelInput
import org.valrito.hadith.domain.models.BookmarkResult
import org.valrito.hadith.domain.models.DailyHadith
import org.valrito.hadith.domain.models.Explanation
import org.valrito.hadith.domain.models.Facet
import org.valrito.hadith.domain.models.FacetsList
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.domain.models.ShelfSource
import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.domain.models.TagResult
import org.valrito.hadith.domain.models.Translation
import org.valrito.hadith.injection.DaggerRepositoryComponent
import org.valrito.hadith.injection.RepositoryComponent
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.hadith.repository.local.ILocalRepository
import org.valrito.hadith.repository.local.LocalModule
import org.valrito.hadith.repository.permanent.IPermanentCacheRepository
import org.valrito.hadith.repository.remote.IRemoteRepository
import org.valrito.hadith.repository.temporary.ITemporaryCacheRepository
import org.greenrobot.eventbus.EventBus

/**
 * service class that acts as single access point to the remote, local and cache repositories.
 */
class ServiceCompact private constructor(private val context: Context) : ISyncServices {

	/**
	 * Each of these is assigned in init, so all five are set before any method can run.
	 */
	lateinit var repositoryComponent: RepositoryComponent
	lateinit var remoteRepository: IRemoteRepository
	lateinit var localRepository: ILocalRepository
	lateinit var temporaryCacheRepository: ITemporaryCacheRepository
	lateinit var permanentCacheRepository: IPermanentCacheRepository

	init {
		// The component must be built first because every repository below is read from its
		// providers. The casts assume the component is the generated DaggerRepositoryComponent;
		// any other implementation would throw ClassCastException here.
		repositoryComponent =
			DaggerRepositoryComponent.builder().localModule(LocalModule(context)).serviceModule(ServiceModule(context))
				.build()
		remoteRepository = (repositoryComponent as DaggerRepositoryComponent).remoteRepositoryProvider.get()
		localRepository = (repositoryComponent as DaggerRepositoryComponent).localRepositoryProvider.get()
		temporaryCacheRepository = (repositoryComponent as DaggerRepositoryComponent).temporaryCacheRepositoryProvider.get()
		permanentCacheRepository = (repositoryComponent as DaggerRepositoryComponent).permanentCacheRepositoryProvider.get()
	}

	companion object {
		@SuppressLint("StaticFieldLeak")
		@Volatile
		private var instance: ServiceCompact? = null
		/**
		 * Returns the cached instance when there is one; otherwise it creates one inside a lock on
		 * the companion and stores it so later calls reuse it.
		 */
		fun getInstance(): ServiceCompact {
			return instance
				?: synchronized(this) {
					// Throws NullPointerException if HadithApp's context has not been set yet.
					ServiceCompact(HadithApp.getContext()!!).apply {
						instance = this
					}
				}
		}
	}

	/*
        * get daily hadith
        */
	fun getDailyHadith(offline: Boolean): DataResult<DailyHadith> {
		// Online, an OK response is saved to the permanent cache and returned unchanged. Any other
		// status is copied into a new failed result, which needs a non-null statusCode and
		// message. A failed online call does not fall back to the cache.
		if (!offline) {
			val remoteResponse = remoteRepository.getDailyHadith()
			return if (remoteResponse.statusCode == StatusCode.OK) {
				permanentCacheRepository.saveDailyHadith(remoteResponse.data!!)
				remoteResponse
			} else {
				DataResult(null, remoteResponse.statusCode!!, remoteResponse.message!!, false)
			}
		}
		else {
			// Offline reads only the cached copy. No copy gives NOT_FOUND with an empty message; a
			// copy gives OK with the localized OK message and isSuccess true.
			val localResponse = permanentCacheRepository.getDailyHadith()
			return if (localResponse == null) {
				DataResult(null, StatusCode.NOT_FOUND, "", false)
			} else {
				DataResult(localResponse, StatusCode.OK, context.getString(StatusCode.OK.toResId()), true)
			}
		}
	}

	/*
        * get explanation list of hadith
        */
	fun getExplanations(id: Long, offline: Boolean): DataResult<List<Explanation>> {
		return if (!offline) {
			val remoteResponse: DataResult<List<Explanation>> = remoteRepository.getExplanations(id)
			// Success here is judged by isSuccess, not statusCode. On failure the list is rebuilt
			// from the JSON stored on the local hadith.
			if (remoteResponse.isSuccess) {
				remoteResponse
			} else {
				getLocalExplanationList(id)
			}
		} else {
			getLocalExplanationList(id)
		}
	}

	/*
        * get translation list of hadith
        */
	fun getTranslations(id: Long, offline: Boolean): DataResult<List<Translation>> {
		return if (!offline) {
			val remoteResponse: DataResult<List<Translation>> = remoteRepository.getTranslations(id)
			// Same fallback as getExplanations: when isSuccess is false, the locally stored
			// translations are returned.
			if (remoteResponse.isSuccess) {
				remoteResponse
			} else {
				getLocalTranslationList(id)
			}
		} else {
			getLocalTranslationList(id)
		}
	}

	/*
        * Save shelf locally
        */
	fun saveShelf(shelf: Shelf): DataResult<Boolean> {
		return localRepository.saveShelf(shelf)
	}

	/*
        * Save hadith locally
        */
	fun saveHadith(hadith: Hadith): DataResult<Boolean> {
		return localRepository.removeHadith(hadith)
	}

	/*
        * Download tags from server page by page and apply them to local storage.
        */
	override fun syncTags(): Boolean {
		// Counts add up over all pages and are posted in TagSyncEvent. Example: page 1 brings 40
		// inserted and 2 deleted, and page 2 brings two empty lists. The loop stops at page 2,
		// saves page 2's serverTime and posts (40, 2). The method returns true even when the first
		// request fails.
		var deleteCount = 0
		var insertedCount = 0

		// set request parameters
		val pageSize = 40
		var page = 1

		// first request
		var response: DataResult<TagResult> = remoteRepository.getTags(page, pageSize)

		// Stops on a failed request, a success with no data, or a page whose inserted and deleted
		// lists are both empty.
		while(true) {
			val tagsListResult: TagResult? = response.data

			if (response.isSuccess && tagsListResult != null) {
				val insertedList = tagsListResult.insertedList
				val deletedList = tagsListResult.deletedList

				// Both lists must be present on a successful page; a null list throws here.
				deleteCount += deletedList!!.size
				insertedCount += insertedList!!.size

				// do not update database if tag is empty
				if (insertedList.isNotEmpty() || deletedList.isNotEmpty()) {

					// start updating server data
					localRepository.updateHadithTags(insertedList, deletedList)

					// do request for next page
					page++

					// request to update hadith entities
					val hadithIds = ArrayList<Long>(insertedList.size)
					// The id list is filled after construction and then reassigned to hadithId, so
					// the request carries every id however the constructor stores its argument.
					val inputs: HadithByIdInput = HadithByIdInput(hadithIds)
					for ((hadithId) in insertedList) {
						hadithIds.add(hadithId)
					}
					inputs.hadithId = hadithIds
					inputs.let {
						// Hadiths for the inserted ids are fetched from the server. A failed or
						// empty fetch is skipped and paging goes on.
						val getHadiths: DataResult<List<Hadith>> = remoteRepository.getHadithsById(it)
						val list: List<Hadith>? = getHadiths.data

						if (getHadiths.isSuccess && list != null) {
							for(hadith in list){
								localRepository.removeHadith(hadith)
							}
						}
					}
				} else {
					// nothing left to sync
					break
				}
			}

			// A failed request or a success without data ends paging. Otherwise the next page,
			// already incremented above, is requested.
			if (!response.isSuccess || response.data == null)
				break
			else
				response = remoteRepository.getTags(page, pageSize)
		}

		// save server time
		val lastResponse: DataResult<TagResult> = response
		lastResponse.let {
			// Server time is stored only when paging ended on a successful page, normally the
			// empty page that stopped the loop. After a failed request, setTagServerTime is not
			// called.
			if (lastResponse.isSuccess && lastResponse.data != null) {
				val serverTime = lastResponse.data!!.serverTime
				Configuration.getInstance().setTagServerTime(serverTime)
			}
		}

		// convey sync tag event
		EventBus.getDefault().post(TagSyncEvent(insertedCount, deleteCount))
		return true
	}

	/*
        * Download bookmarks from server page by page and apply them to local storage.
        */
	override fun syncBookmarks(): Boolean {
		// Same paging, page size and stop rules as syncTags. Here each page only goes to
		// localRepository.updateHadiths, and no hadiths are fetched again.
		var deleteCount = 0
		var insertedCount = 0

		// set request parameters
		val pageSize = 40
		var page = 1

		// first request
		var response: DataResult<BookmarkResult> = remoteRepository.getBookmarks(page, pageSize)

		while(true) {
			val bookmarkListResult = response.data

			if (response.isSuccess && bookmarkListResult != null) {
				val insertedList = bookmarkListResult.insertedList
				val deletedList = bookmarkListResult.deletedList

				deleteCount += deletedList!!.size
				insertedCount += insertedList!!.size

				// do not update database if bookmark is empty
				if (insertedList.isNotEmpty() || deletedList.isNotEmpty()) {

					// start updating server data
					localRepository.updateHadiths(insertedList, deletedList)

					// do request for next page
					page++
				} else {
					// nothing left to sync
					break
				}
			}

			if (!response.isSuccess || response.data == null)
				break
			else
				response = remoteRepository.getBookmarks(page, pageSize)
		}

		// save server time
		val lastResponse: DataResult<BookmarkResult> = response
		lastResponse.let {
			if (lastResponse.isSuccess && lastResponse.data != null) {
				val serverTime = lastResponse.data!!.serverTime
				Configuration.getInstance().setBookmarkServerTime(serverTime)
			}
		}

		// convey sync bookmark event
		EventBus.getDefault().post(BookmarkSyncEvent(insertedCount, deleteCount))
		return true
	}

	/**
	 * download facet lists, save them locally and update local sources.
	 */
	override fun syncFacets(): DataResult<FacetsList> {
		// Facets are saved only when the status is OK, which assumes data is non-null then. Both
		// branches return the same result object, and the saved facets carry the facetType set on
		// them in place.
		val facetsListResult: DataResult<FacetsList> = remoteRepository.getFacets()
		val facetList: FacetsList? = facetsListResult.data
		if (facetsListResult.statusCode == StatusCode.OK) {
			// Each list is tagged with its FacetType before saving, so facets from the century,
			// qael and size lists stay distinguishable; a null list is skipped.
			if (facetList!!.centuryList != null) {
				facetList.centuryList!!.let {
					for (facet in facetList.centuryList!!) {
						facet.facetType = FacetType.CENTURY_INFO
						localRepository.saveFacet(facet)
					}
				}
			}
			if (facetList.qaelList != null) {
				facetList.qaelList!!.let {
					for (facet in facetList.qaelList!!) {
						facet.facetType = FacetType.QAEL_LIST
						localRepository.saveFacet(facet)
					}
				}
			}
			if (facetList.sizeList != null) {
				facetList.sizeList!!.let {
					for (facet in facetList.sizeList!!) {
						facet.facetType = FacetType.SIZE_INFO
						localRepository.saveFacet(facet)
					}
				}
			}

			// update sources
			if (facetList.sourceList != null) {
				facetList.sourceList!!.let {
					for (source in facetList.sourceList!!) {
						localRepository.removeSource(source)
					}
				}
			}
			return facetsListResult
		}
		else {
			return facetsListResult
		}
	}

	/*
        * get shelf list
        * from local storage when offline, otherwise from server.
        */
	fun getShelves(page: Int, pageSize: Int, offline: Boolean): DataResult<List<Shelf>> {
		// Offline returns the local shelves and ignores page and pageSize.
		return if (!offline) {
			remoteRepository.getShelves(page, pageSize)
		} else {
			localRepository.getShelves()
		}
	}

	fun getSources(shelf: Shelf, page: Int, pageSize: Int, offline: Boolean): DataResult<List<Source>> {
		return if (!offline) {
			// When the remote page has data, the shelf is updated locally and each source is
			// linked to it through a ShelfSource. The remote result is returned whatever its
			// status.
			val sourcesResult =  remoteRepository.getShelfSources(shelf.id, page, pageSize)
			if(null != sourcesResult.data) {
				localRepository.updateShelf(shelf)
				for (source in sourcesResult.data!!) localRepository.addSourceToShelf(ShelfSource(shelf, source))
			}
			sourcesResult
		} else {
			localRepository.getShelfSources(shelf, page, pageSize)
		}
	}

	fun getLocalHadith(id: Long): DataResult<Hadith> {
		return localRepository.getHadith(id)
	}

	fun getHadithsById(input: HadithByIdInput): DataResult<List<Hadith>>{
		return remoteRepository.getHadithsById(input)
	}

	/*
        * mark selected facets with boolean value true.
        */
	fun markSelectedFacets(facetType: FacetType, facetList: List<Facet>) {
		// Marks facets in place from the saved search filters and never clears isSelected.
		// Example: with a saved sizeList of [2, 5] and SIZE_INFO facets with ids 1, 2 and 3, only
		// facet 2 is selected. No saved filters, or a type not listed below, leaves every facet
		// unchanged.
		val fullSearchFiltersInput: FullSearchFiltersInput? = permanentCacheRepository.getSearchFilters()
		var selectedFacetIds: List<Number>? = null
		if (fullSearchFiltersInput != null) {
			when (facetType) {
				FacetType.QAEL_LIST -> {
					// Qael filters are objects, so their ids are collected into a new list. A null
					// qael list gives an empty list and marks nothing.
					val list: List<SearchQaelInput>? = fullSearchFiltersInput.qaelList
					selectedFacetIds = ArrayList()
					if (list != null) {
						for (qaelListInput in list) {
							selectedFacetIds.add(qaelListInput.id)
						}
					}
				}
				FacetType.CENTURY_INFO -> {
					selectedFacetIds = fullSearchFiltersInput.centuryList
				}
				FacetType.SIZE_INFO -> {
					selectedFacetIds = fullSearchFiltersInput.sizeList
				}
				FacetType.PROP_INFO -> {
					selectedFacetIds = fullSearchFiltersInput.propList
				}
				FacetType.FORMAT_LIST -> {
					selectedFacetIds = fullSearchFiltersInput.formatList
				}
				else -> {
				}
			}
			if (selectedFacetIds != null) {
				for (facet in facetList) {
					for (selectedFacetId in selectedFacetIds) {
						// Ids are compared as Long, so a fractional Number is truncated first. The
						// break stops at the first match for each facet.
						if (facet.facetId == selectedFacetId.toLong()) {
							facet.isSelected = true
							break
						}
					}
				}
			}
		}
	}

	fun getLocalTranslationList(id: Long): DataResult<List<Translation>> {
		val result: DataResult<Hadith> = localRepository.getHadith(id)
		val output: DataResult<List<Translation>> = DataResult()
		val data: Hadith? = result.data
		if (data != null) {
			// The TypeToken keeps the generic element type for Gson, which parses the JSON string
			// stored on the hadith. A missing hadith returns a default result with isSuccess
			// false. Neither outcome sets statusCode.
			val listType: Type = object : TypeToken<ArrayList<Translation>>() {}.type
			val translates: List<Translation> =
				GsonSettings.gson.fromJson(data.translatesString as String?, listType)
			output.data = translates
			output.isSuccess = true
		}
		return output
	}

	fun getLocalExplanationList(id: Long): DataResult<List<Explanation>> {
		val result = localRepository.getHadith(id)
		val output: DataResult<List<Explanation>> = DataResult()
		if (result.data != null) {
			// Same parsing as getLocalTranslationList, using the hadith's stored explanations
			// JSON.
			val listType: Type = object : TypeToken<ArrayList<Explanation>>() {}.type
			val explanations: List<Explanation> = GsonSettings.gson
				.fromJson(result.data!!.explanationsString, listType)
			output.data = explanations
			output.isSuccess = true
		}
		return output
	}

	/*
	* get all local sources
	* if none are stored, sync facets and use their source list
	*/
	fun getSourceList2(): DataResult<List<Source>>{
		// Local sources must come back with non-null data. Only an empty local list triggers
		// syncFacets, whose source list is then returned. A non-OK sync or a missing list gives
		// EXCEPTION with isSuccess false.
		var allSources = localRepository.getAllSources().data
		if(allSources!!.isEmpty()){
			val facets  = syncFacets()
			if (facets.statusCode == StatusCode.OK) {
				if(facets.data?.sourceList != null) {
					allSources = facets.data?.sourceList
				}
				else{
					return DataResult(null, StatusCode.EXCEPTION, "")
				}
			}
			else {
				return DataResult(null, StatusCode.EXCEPTION, "")
			}
		}
		return DataResult(allSources, StatusCode.OK, "", true)
	}
}
