/*
 * Shows "count / total", passed through toArabicDigits, in a TextView when total is positive, and
 * hides the view otherwise. Any exception during the update is printed rather than thrown.
 */
package org.valrito.hadith.presentation.base.recyclerview

import android.widget.TextView
import unnamed.hide
import unnamed.show
import unnamed.toArabicDigits

internal class TotalCountUpdater(private val total: Long, private val count: Long, private val view: TextView) :
    Runnable {

    override fun run() {
        try {
            if (total > 0) {
                val txt = toArabicDigits("$count / $total")
                view.text = txt
                view.show()
            } else {
                view.hide()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
