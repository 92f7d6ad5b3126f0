package unnamed

import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.noorhadith.R

/**
 * All marks are built together on first access to this object, so HadithApp.holder.appContext must
 * already be set by then. The numbers 1 to 10 are each used once.
 */
object CoachMarks {
    val hadithSourcesMark = CoachMarkState(HadithApp.holder.appContext, 1, R.string.coach_mark_hadith_sources)
    val pathMark = CoachMarkState(HadithApp.holder.appContext, 2, R.string.coach_mark_path)
    val groupByMark = CoachMarkState(HadithApp.holder.appContext, 3, R.string.coach_mark_groupby)
    val searchFilterMark = CoachMarkState(HadithApp.holder.appContext, 4, R.string.coach_mark_search_filter)
    private val searchTotalMark = CoachMarkState(HadithApp.holder.appContext, 5, R.string.coach_mark_search_total)
    val bookmarkMark = CoachMarkState(HadithApp.holder.appContext, 6, R.string.coach_mark_bookmark)
    val tagMark = CoachMarkState(HadithApp.holder.appContext, 7, R.string.coach_mark_tag)
    val sourceShelfMark = CoachMarkState(HadithApp.holder.appContext, 8, R.string.coach_mark_source_shelft)
    val sourceRootMark = CoachMarkState(HadithApp.holder.appContext, 9, R.string.coach_mark_source_root)
    val nodeExpandMark = CoachMarkState(HadithApp.holder.appContext, 10, R.string.coach_mark_node_expand)
}
