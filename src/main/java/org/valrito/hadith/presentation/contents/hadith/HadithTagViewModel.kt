/*
 * Holds the tag id to look up and a LiveData list of tags, which HadithTagLoadAction fills from
 * the local repository.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.valrito.hadith.domain.models.Tag

class HadithTagViewModel(application: Application, val tagId: Long) : AndroidViewModel(application) {
    val tags = MutableLiveData<List<Tag>>()
}
