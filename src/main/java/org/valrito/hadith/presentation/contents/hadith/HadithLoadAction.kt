package org.valrito.hadith.presentation.contents.hadith

import fr.castorflex.android.smoothprogressbar.R.dimen
import org.valrito.hadith.domain.inputs.HadithByIdInput
import org.valrito.hadith.service.ServiceCompact
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class HadithLoadAction(val view: HadithDynamicItemView): Function1<AnkoAsyncContext<HadithDynamicItemView>, Unit> {

    override operator fun invoke(context: AnkoAsyncContext<HadithDynamicItemView>) {
        // The view's position indexes groupTogetherList. A null hadith or list gives a null id.
        val hadithId = view.hadith?.groupTogetherList?.get(view.position)?.hadithId
        val sourceIds = dimen.v(hadithId)
        val input = HadithByIdInput(sourceIds, "")
        val result = ServiceCompact.getInstance().getHadithsById(input)
        // The result is handed back to the UI thread for binding.
        context.uiThread(HadithLoadResultAction(this, result))
    }
}
