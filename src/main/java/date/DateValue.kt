package date

/** A picked date (month 1..12) and time of day. */
class DateValue(val year: Int, val month: Int, val day: Int, val hour: Int = 0, val minute: Int = 0) {
    fun getYearMonthDay(): IntArray = intArrayOf(year, month, day)

    fun getHourMinute(): IntArray = intArrayOf(hour, minute)
}
