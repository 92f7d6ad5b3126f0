/*
 * Holds a hadith id and a LiveData of its load result; the companion loader wraps the single
 * locally stored hadith in a list result.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.service.StatusCode

class HadithViewModel(application: Application, val hadithId: Long) : AndroidViewModel(application) {
    companion object {
        fun loadHadithResult(model: HadithViewModel): DataResult<List<Hadith>> {
            val item = ServiceCompact.getInstance().getLocalHadith(model.hadithId).data
            // A found hadith becomes a one-element list with success true; a missing one gives
            // null data and success false, while the status stays OK and the message stays empty.
            return DataResult<List<Hadith>>(
                item?.let { listOf(it) },
                StatusCode.OK, "", item != null
            )
        }
    }

    val hadiths = MutableLiveData<DataResult<List<Hadith>>>()
}
