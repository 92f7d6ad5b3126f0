package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.jetbrains.anko.doAsync

class LookupViewModel(application: Application, private val itemId: Long) : AndroidViewModel(application) {

    /**
     * Holds the count for itemId, filled by loadResult on a background thread or directly by
     * setResult.
     */
    val resultData = MutableLiveData<ApiResponse<Int>>()

    fun loadResult() {
        doAsync { resultData.setValue(HadithRepository2.getInstance().getHadithCount(itemId)) }
    }

    fun setResult(result: ApiResponse<Int>) {
        resultData.value = result
    }
}
