/*
 * Opens FullHadithActivity for a tapped BriefHadith with the hadith, the tab index, a possibly
 * null search phrase and the optional search scope as extras, then plays a slide transition.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.management.Configuration

class ItemViewClickListener(
        private val context: Context,
        private val tabIndex: Int,
        private val searchPhrase: String?,
        private val searchIn: Configuration.SearchIn?
) : BaseItemView.OnItemClickListener<BriefHadith> {
    override fun onItemClick(item: BriefHadith, view: View, position: Int) {
        val intent = Intent(context, FullHadithActivity::class.java)
        intent.putExtra("hadith", item)
        intent.putExtra("tab_index", tabIndex)
        // When searchPhrase is null, the extra is stored as a null String rather than left out.
        intent.putExtra("search_phrase", searchPhrase)
        searchIn?.let { intent.putExtra("search_in", it) }
        // The context must be an Activity, or the cast on the next line throws.
        context.startActivity(intent)
        (context as Activity).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }
}
