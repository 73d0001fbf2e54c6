/*
 * Converts between epoch milliseconds, Date objects and date strings with English-locale
 * SimpleDateFormat patterns, and builds a 30-day window ending now, both as query strings and as
 * on-screen labels. Each method creates its own formatter, so no formatter state is shared between
 * calls and no call order is needed. Query strings use yyyy-MM-dd HH:mm:ss and labels use MMM dd;
 * some methods pin the timezone to UTC while others keep the device default.
 */
package cyvirel.garage.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    /**
     * The Long goes to DateFormat.format(Object), which treats a Number as epoch milliseconds; the
     * label uses the device timezone, e.g. Mar 07.
     */
    fun getDisplayDateFromMilisecond(longTime: Long): String {
        val dateFormat = SimpleDateFormat("MMM dd", Locale.ENGLISH)
        return dateFormat.format(longTime)
    }

    @Throws(ParseException::class)
    fun getMiliSeconds(inputDate: String?): Long {
        val pattern = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // The text is read as midnight in the device timezone; text whose start does not match
        // yyyy-MM-dd throws ParseException.
        val date = pattern.parse(inputDate)
        return date.time
    }

    fun getFormattedDateUtcToGmt(
            inFormat: String,
            outFormat: String,
            dateToBeParsed: String
    ): String {
        val inFormatter = SimpleDateFormat(inFormat, Locale.ENGLISH)
        inFormatter.timeZone = TimeZone.getTimeZone("UTC")
        val outFormatter = SimpleDateFormat(outFormat, Locale.ENGLISH)
        outFormatter.timeZone = TimeZone.getDefault()
        return try {
            // Input is read as UTC and shown in the device zone, so 2020-01-01 10:00 with a +05:30
            // zone comes out as 15:30; unparseable input falls back to the current time.
            outFormatter.format(inFormatter.parse(dateToBeParsed) ?: Date())
        } catch (e: Exception) {
            outFormatter.format(Date())
        }
    }

    /**
     * Renders the instant in UTC, so a local 15:30 at +05:30 comes out as 10:00.
     */
    fun getUtcDateFromLocalDate(outFormat: String, dateToBeParsed: Date): String {
        val outFormatter = SimpleDateFormat(outFormat, Locale.ENGLISH)
        outFormatter.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            outFormatter.format(dateToBeParsed)
        } catch (e: Exception) {
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            outFormatter.format(calendar.getTime())
        }
    }

    fun getUtcDateFromLocalDate(dateToBeParsed: Date): String {
        val outFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        outFormatter.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            outFormatter.format(dateToBeParsed)
        } catch (e: Exception) {
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            outFormatter.format(calendar.getTime())
        }
    }

    fun getDateFirstFormattedDate() : String?{
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        return dateFormat.format(Date())
    }

    fun getStartDate(): String {
        val calendar: Calendar = Calendar.getInstance()
        // Start and end share the default timezone and pattern, so together they span the last 30
        // days up to now.
        calendar.add(Calendar.DAY_OF_YEAR, -30)
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return dateFormat.format(calendar.getTime())
    }

    fun getEndDate(): String{
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return dateFormat.format(Date())
    }

    fun getDisplayStartDate(): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -30)
        val dateFormat: DateFormat = SimpleDateFormat("MMM dd", Locale.ENGLISH)
        return dateFormat.format(calendar.getTime())
    }

    fun getDisplayEndDate(): String{
        val dateFormat: DateFormat = SimpleDateFormat("MMM dd", Locale.ENGLISH)
        return dateFormat.format(Date())
    }

}
