/*
 * Runs inside an Anko async context, loads the tags for the view model's tagId from the local
 * repository and posts them to the view model's LiveData; postValue allows the call from a
 * background thread.
 */
package org.valrito.hadith.presentation.contents.hadith

import org.valrito.hadith.service.ServiceCompact
import org.jetbrains.anko.AnkoAsyncContext

class HadithTagLoadAction(private val viewModel: HadithTagViewModel) :
    (AnkoAsyncContext<*>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<*>) {
        viewModel.tags.postValue(
            ServiceCompact.getInstance().localRepository.getTags(viewModel.tagId).data
        )
    }
}
