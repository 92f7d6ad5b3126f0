package org.valrito.hadith.domain.enums

import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.noorhadith.R

enum class FilterType(var resId: Int) {

    CENTURY(R.string.century),
    SIZE(R.string.hadith_size),
    TEXT(R.string.text_type),
    TOC(R.string.hadith_sources),
    QAEL(R.string.qael_list);

    /**
     * The label is read through HadithApp.getString, so the app must be created before any constant is
     * shown as text.
     */
    override fun toString(): String {
        return HadithApp.getString(resId)
    }

}
