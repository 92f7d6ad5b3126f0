/*
 * Holds the hadith id whose bookmark state is queried, and the LiveData that LoadBookmarkAction
 * fills with the result.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.valrito.hadith.service.DataResult

class HadithBookmarkViewModel(application: Application, val hadithId: Long) : AndroidViewModel(application) {

    var bookmarkResult = MutableLiveData<DataResult<Int>>()
}
