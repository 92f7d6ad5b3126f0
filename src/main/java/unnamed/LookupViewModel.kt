package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.jetbrains.anko.doAsync

class LookupViewModel(application: Application, private val itemId: Long) : AndroidViewModel(application) {

    /**
     * Holds the count for itemId, filled by loadResult or setResult; both post, since they run on
     * background threads.
     */
    val resultData = MutableLiveData<ApiResponse<Int>>()

    fun loadResult() {
        doAsync { resultData.postValue(HadithRepository2.getInstance().getHadithCount(itemId)) }
    }

    fun setResult(result: ApiResponse<Int>) {
        resultData.postValue(result)
    }
}
