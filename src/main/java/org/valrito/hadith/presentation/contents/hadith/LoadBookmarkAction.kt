/*
 * Background task that reads the hadith's bookmark state from the remote repository and posts it
 * to bookmarkResult, so observers receive it on the main thread.
 */
package org.valrito.hadith.presentation.contents.hadith

import org.valrito.hadith.service.ServiceCompact
import org.jetbrains.anko.AnkoAsyncContext

class LoadBookmarkAction(private val viewModel: HadithBookmarkViewModel): Function1<AnkoAsyncContext<HadithBookmarkViewModel>, Unit> {

    override operator fun invoke(context: AnkoAsyncContext<HadithBookmarkViewModel>) {
        val result = ServiceCompact.getInstance().remoteRepository.getBookmarkState(viewModel.hadithId)
        viewModel.bookmarkResult.postValue(result)
    }
}
