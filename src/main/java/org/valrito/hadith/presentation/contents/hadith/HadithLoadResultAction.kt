/*
 * Applies a finished group-entry fetch on the UI thread. It switches the view to its second child
 * and marks it Loaded or Failed. On a non-empty success it binds the first hadith, carrying over
 * the view's group list.
 */
package org.valrito.hadith.presentation.contents.hadith

import unnamed.ApiResponse
import unnamed.Hadith

class HadithLoadResultAction(private val loader: HadithLoadAction,
    private val result: ApiResponse<List<Hadith>>
): Function1<HadithDynamicItemView, Unit> {

    override operator fun invoke(view: HadithDynamicItemView) {
        loader.view.switcher.displayedChild = 1
        if (result.isSuccess) {
            loader.view.state = HadithDynamicItemView.State.Loaded
            if (!result.data.isNullOrEmpty()) {
                val sourceList = result.data!![0]
                sourceList.groupTogetherList = loader.view.hadith!!.groupTogetherList
                HadithDynamicItemView.bindHadith(loader.view, sourceList, 0)
            }
        } else {
            loader.view.state = HadithDynamicItemView.State.Failed
        }
    }
}
