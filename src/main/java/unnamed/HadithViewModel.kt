/*
 * Loads one hadith, by the id fixed at construction, on a background task and posts the outcome to
 * cacheResult. When the server answers successfully, the first returned hadith is merged with any
 * stored copy and saved before the response is posted. When the request fails, or there is no
 * network, a response built from the stored copy is posted instead.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.valrito.hadith.domain.enums.CacheType
import org.valrito.hadith.service.StatusCode

class HadithViewModel(application: Application, private val hadithId: Long) : AndroidViewModel(application) {
    val cacheResult: MutableLiveData<ApiResponse<out List<Hadith>?>> = MutableLiveData()

    fun loadHadith(query: String?) {
        AsyncTasks.runAsync(this) {
            val request = HadithByIdInput(listOf(hadithId), query)
            // With a network the server is tried first and the stored copy is used if that
            // fails; otherwise only the stored copy is read.
            if (AppSettings.hasNetworkAccess()) {
                val hadithResponse = HadithRepository2.getInstance().fetchHadithsByIds(request)
                if (!hadithResponse.isSuccess) {
                    cacheResult.postValue(loadCachedResult())
                } else {
                    val hadithDetail = hadithResponse.data
                    if (hadithDetail != null && !hadithDetail.isEmpty()) {
                        // Only the first hadith is saved; the request lists a single id.
                        saveToCache(hadithDetail.get(0))
                    }
                    cacheResult.postValue(hadithResponse)
                }
            } else {
                cacheResult.postValue(loadCachedResult())
            }
        }
    }

    /**
     * The saved cache type is VISITED OR-ed bitwise with the stored type, so flags already set
     * stay set. This merge, and copying the stored translations, explanations and info over the
     * fetched ones, happens only when a stored copy with a non-null type exists.
     */
    private fun saveToCache(hadith: Hadith) {
        val cachedHadith = HadithRepository2.getInstance().getHadith(hadithId).data
        var cacheType = CacheType.VISITED.value
        val type = cachedHadith?.cacheType
        if (cachedHadith != null && type != null) {
            cacheType = cacheType or type
            hadith.translatesString = cachedHadith.translatesString
            hadith.explanationsString = cachedHadith.explanationsString
            hadith.hadithInfo = cachedHadith.hadithInfo
        }
        hadith.cacheType = cacheType
        HadithRepository2.getInstance().saveHadith(hadith)
    }

    /**
     * The status is always StatusCode.OK with an empty message; when nothing is stored the data is
     * null and the last flag is false.
     */
    private fun loadCachedResult(): ApiResponse<List<Hadith>?> {
        val hadith = HadithRepository2.getInstance().getHadith(hadithId).data
        return ApiResponse(if ((hadith != null)) listOf(hadith) else null, StatusCode.OK, "", hadith != null)
    }
}
