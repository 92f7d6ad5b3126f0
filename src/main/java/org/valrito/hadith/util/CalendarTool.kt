/*
 * setDate fills the Jalali fields that formatted reads; a month outside 1 to 12 makes the table
 * lookup throw.
 */
package org.valrito.hadith.util

/**
 * Converts a Gregorian date to the Jalali (Persian solar) calendar.
 */
class CalendarTool {

    private var jalaliYear = 0
    private var jalaliMonth = 0
    private var jalaliDay = 0

    /**
     * Sets the Gregorian date; month is 1-based (January is 1).
     */
    fun setDate(year: Int, month: Int, day: Int) {
        val daysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gy2 = if (month > 2) year + 1 else year
        // Counts days from a fixed epoch; gy2 adds this year's Feb 29 only after February. Example
        // 2020-03-20: 1093536 days, 90 cycles of 12053 give 1375, six 1461-day blocks give 1399,
        // remainder 0, so 1399/01/01.
        var days = 355666 + 365 * year + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + day + daysBeforeMonth[month - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        jalaliYear = jy
        // The first six months have 31 days, 186 in all, and the rest have 30, so a remainder of
        // 186 is month 7, day 1.
        if (days < 186) {
            jalaliMonth = 1 + days / 31
            jalaliDay = 1 + days % 31
        } else {
            jalaliMonth = 7 + (days - 186) / 30
            jalaliDay = 1 + (days - 186) % 30
        }
    }

    /**
     * The Jalali date as year/month/day, e.g. "1399/01/01".
     */
    fun formatted(): String = String.format(java.util.Locale.US, "%04d/%02d/%02d", jalaliYear, jalaliMonth, jalaliDay)
}
