/*
 * Gathers fixed coach mark items in one singleton, so every caller gets the same instance of each.
 * Every item pairs the app context with a numeric id and a string resource, and no two items here
 * share an id.
 */
package org.valrito.hadith.presentation.base

import org.valrito.coach_mark.CoachMarkItem
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.noorhadith.R

/**
 * Items are built on first access to this object and read HadithApp.getContext(), so touch them only
 * after that context is set.
 */
object HadithCoachMark {
    @JvmField
    val hadithSourcesCoachMark =
        CoachMarkItem(HadithApp.getContext(), 1, R.string.coach_mark_hadith_sources)

    @JvmField
    val pathCoachMark = CoachMarkItem(HadithApp.getContext(), 2, R.string.coach_mark_path)

    @JvmField
    val groupByCoachMark = CoachMarkItem(HadithApp.getContext(), 3, R.string.coach_mark_groupby)

    @JvmField
    val searchFilterCoachMark =
        CoachMarkItem(HadithApp.getContext(), 4, R.string.coach_mark_search_filter)

    /**
     * Ids here run 1 to 4 and then 6 to 10, so any lookup by id must not assume a gap-free
     * sequence.
     */
    @JvmField
    val bookmarkCoachMark = CoachMarkItem(HadithApp.getContext(), 6, R.string.coach_mark_bookmark)

    @JvmField
    val tagCoachMark = CoachMarkItem(HadithApp.getContext(), 7, R.string.coach_mark_tag)

    @JvmField
    val sourceShelfCoachMark =
        CoachMarkItem(HadithApp.getContext(), 8, R.string.coach_mark_source_shelft)

    @JvmField
    val sourceRootCoachMark =
        CoachMarkItem(HadithApp.getContext(), 9, R.string.coach_mark_source_root)

    @JvmField
    val nodeExpandCoachMark =
        CoachMarkItem(HadithApp.getContext(), 10, R.string.coach_mark_node_expand)
}
