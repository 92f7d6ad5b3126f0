/*
 * Runs as an Anko background task in one of two modes, chosen by the constructor used. In
 * view-model mode, an online device fetches the hadith by id from the server, merges it with the
 * stored copy, saves it and posts it to the hadiths LiveData. In view mode, it fetches the group
 * entry at the view's position and hands the response to HadithLoadResultAction on the UI thread.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.content.Context
import android.net.ConnectivityManager
import org.valrito.hadith.domain.enums.CacheType
import org.valrito.hadith.domain.inputs.HadithByIdInput
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.hadith.service.ServiceCompact
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import unnamed.HadithRepository2
import unnamed.HadithByIdInput as ItemsByIdInput

/**
 * Loads a hadith in the background: for a dynamic item view (its group entry, bound on the UI
 * thread), or for a view model (the stored copy when offline or when the server fails).
 */
class HadithLoadAction(private val viewModel: HadithViewModel?, private val query: String) :
    (AnkoAsyncContext<*>) -> Unit {

    /**
     * Only the view constructor sets this, and only the view-mode branch reads it.
     */
    lateinit var view: HadithDynamicItemView
        private set

    constructor(view: HadithDynamicItemView) : this(null, "") {
        this.view = view
    }

    override operator fun invoke(context: AnkoAsyncContext<*>) {
        if (viewModel != null) {
            loadHadith(viewModel)
            return
        }
        // A null hadith or group list gives a null id, which listOfNotNull turns into an empty id
        // list.
        val hadithId = view.hadith?.groupTogetherList?.get(view.position)?.hadithId
        val sourceIds = listOfNotNull(hadithId)
        val input = ItemsByIdInput(sourceIds, "")
        val result = HadithRepository2.getInstance().fetchHadithsByIds(input)
        @Suppress("UNCHECKED_CAST")
        (context as AnkoAsyncContext<HadithDynamicItemView>).uiThread(HadithLoadResultAction(this, result))
    }

    private fun loadHadith(viewModel: HadithViewModel) {
        val input = HadithByIdInput(listOf(viewModel.hadithId), query)
        val connectivityManager =
            HadithApp.getContext()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // 0: no connection, 1: wifi, 2: mobile data
        val connectionType = if (networkInfo != null) {
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> 1
                ConnectivityManager.TYPE_MOBILE -> 2
                else -> 0
            }
        } else {
            0
        }
        // Any connection other than none goes to the server; the wifi/mobile split changes nothing
        // further.
        if (connectionType != 0) {
            val result = ServiceCompact.getInstance().getHadithsById(input)
            // A failed server call falls back to loadHadithResult, the same path taken when
            // offline.
            if (!result.isSuccess) {
                viewModel.hadiths.postValue(HadithViewModel.loadHadithResult(viewModel))
                return
            }
            if (result.data != null && result.data!!.isNotEmpty()) {
                val hadith = result.data!![0]
                var cacheType: Int = CacheType.VISITED.value
                val localHadith =
                    ServiceCompact.getInstance().getLocalHadith(viewModel.hadithId).data
                // Keep the cached extras of the locally stored copy
                if (localHadith?.cacheType != null) {
                    // Cache flags are OR-ed, so every flag bit already set on the stored copy
                    // survives next to the VISITED bit.
                    cacheType = cacheType or localHadith.cacheType!!
                    hadith.translatesString = localHadith.translatesString
                    hadith.explanationsString = localHadith.explanationsString
                    hadith.hadithInfo = localHadith.hadithInfo
                }
                hadith.cacheType = cacheType
                ServiceCompact.getInstance().saveHadith(hadith)
            }
            // The server result is posted even when its data is empty, so observers see an empty
            // success.
            viewModel.hadiths.postValue(result)
        } else {
            viewModel.hadiths.postValue(HadithViewModel.loadHadithResult(viewModel))
        }
    }
}
