package unnamed

import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.noorhadith.R

/**
 * All marks are built together on first access to this object, so HadithApp.getContext() must
 * already be set by then. The numbers 1 to 10 are each used once.
 */
object CoachMarks {
    val hadithSourcesMark = CoachMarkState(HadithApp.getContext(), 1, R.string.coach_mark_hadith_sources)
    val pathMark = CoachMarkState(HadithApp.getContext(), 2, R.string.coach_mark_path)
    val groupByMark = CoachMarkState(HadithApp.getContext(), 3, R.string.coach_mark_groupby)
    val searchFilterMark = CoachMarkState(HadithApp.getContext(), 4, R.string.coach_mark_search_filter)
    private val searchTotalMark = CoachMarkState(HadithApp.getContext(), 5, R.string.coach_mark_search_total)
    val bookmarkMark = CoachMarkState(HadithApp.getContext(), 6, R.string.coach_mark_bookmark)
    val tagMark = CoachMarkState(HadithApp.getContext(), 7, R.string.coach_mark_tag)
    val sourceShelfMark = CoachMarkState(HadithApp.getContext(), 8, R.string.coach_mark_source_shelft)
    val sourceRootMark = CoachMarkState(HadithApp.getContext(), 9, R.string.coach_mark_source_root)
    val nodeExpandMark = CoachMarkState(HadithApp.getContext(), 10, R.string.coach_mark_node_expand)
}
