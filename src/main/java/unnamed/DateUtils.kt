/*
 * Each call builds its own CalendarTool, so calls share no state; format(2020, 3, 20) gives
 * "1399/01/01".
 */
package unnamed

import org.valrito.hadith.util.CalendarTool

object DateUtils {
    /**
     * Formats a Gregorian date (month 1-12) as the Jalali date text.
     */
    object DateFormatter {
        fun format(year: Int, month: Int, day: Int): String {
            val calendar = CalendarTool()
            calendar.setDate(year, month, day)
            return calendar.formatted()
        }
    }
}
