/*
 * Loads the tags of the hadith identified by groupId on a background task and publishes them
 * through the LiveData returned by getGroups.
 */
package unnamed

import org.valrito.hadith.domain.models.Tag
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class HadithGroupViewModel(application: Application, private val groupId: Long) : AndroidViewModel(application) {
    private val groupsLiveData: MutableLiveData<List<Tag>> = MutableLiveData()

    fun getGroups(): MutableLiveData<List<Tag>> {
        return groupsLiveData
    }

    fun loadGroups() {
        AsyncTasks.runAsync(this) {
            val hadithGroupsResponse =
                HadithRepository2.getInstance().getTagsOfHadith(groupId)
            // postValue is used because this block runs off the main thread.
            getGroups().postValue(hadithGroupsResponse.data)
        }
    }
}
