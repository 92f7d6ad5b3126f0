/*
 * Opens FullHadithActivity for a tapped hadith, always scoping the search to
 * Configuration.SearchIn.Explanation.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.presentation.management.Configuration

class ExplanationItemViewClickListener(
        private val context: Context,
        private val searchPhrase: String
) : BaseItemView.OnItemClickListener<BriefHadith> {
    override fun onItemClick(item: BriefHadith, view: View, position: Int) {
        val searchIn = Configuration.SearchIn.Explanation
        val intent = Intent(context, FullHadithActivity::class.java)
        intent.putExtra("hadith", item)
        // A fixed -1 is sent as the tab index, since this listener takes no tab index.
        intent.putExtra("tab_index", -1)
        intent.putExtra("search_phrase", searchPhrase)
        intent.putExtra("search_in", searchIn)
        // The context must be an Activity, or the cast on the next line throws after the new
        // screen has already been started.
        context.startActivity(intent)
        (context as Activity).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }
}
