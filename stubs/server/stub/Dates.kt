// Part of the replacement server (stubs/server): times as the store keeps them and as the app reads them.
// The store keeps local times as "yyyy-MM-ddTHH:mm:ss"; the seed may give them relative to the clock.
package stub

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

object Dates {
    private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    private val SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm")
    private val DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy")

    /** "now", "-3d", "+1d", "-2h", "-30m", and a day with a time of day: "-3d@10:30". */
    private val RELATIVE = Regex("now|([+-]\\d+)([dhm])(@(\\d{1,2}):(\\d{2}))?")

    /** The time a seed value names relative to [now], or null when it is no such value. */
    fun relative(spec: String, now: LocalDateTime): LocalDateTime? {
        val m = RELATIVE.matchEntire(spec) ?: return null
        if (spec == "now") return now.withNano(0)
        val n = m.groupValues[1].toLong()
        val at = when (m.groupValues[2]) { "d" -> now.plusDays(n); "h" -> now.plusHours(n); else -> now.plusMinutes(n) }
        val time = if (m.groupValues[3].isEmpty()) at.toLocalTime()
            else LocalTime.of(m.groupValues[4].toInt(), m.groupValues[5].toInt())
        return LocalDateTime.of(at.toLocalDate(), time).withNano(0)
    }

    /** Reads the forms the app and the store use: ISO, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy", epoch millis. */
    fun parse(s: String?): LocalDateTime? {
        if (s.isNullOrBlank()) return null
        val t = s.trim()
        return try {
            when {
                t.all(Char::isDigit) && t.length > 8 -> LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(t.toLong()), ZoneId.systemDefault())
                Regex("\\d{4}-\\d{2}-\\d{2}T.*").matches(t) -> LocalDateTime.parse(t.take(19), ISO)
                Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*").matches(t) -> LocalDateTime.parse(t.take(19), SQL)
                Regex("\\d{4}-\\d{2}-\\d{2} \\d{1,2}:\\d{2}").matches(t) -> LocalDateTime.parse(t, MINUTES)
                Regex("\\d{4}-\\d{2}-\\d{2}").matches(t) -> LocalDate.parse(t, DAY).atStartOfDay()
                Regex("\\d{2}-\\d{2}-\\d{4}").matches(t) -> LocalDate.parse(t, DMY).atStartOfDay()
                else -> null
            }
        } catch (e: Exception) { null }
    }

    /** [parse], or 400 naming the field. */
    fun need(field: String, s: String): LocalDateTime = parse(s) ?: throw Fail(400, "$field: unreadable date '$s'")

    fun iso(t: LocalDateTime): String = t.withNano(0).format(ISO)
    fun sql(t: LocalDateTime?): String = t?.format(SQL) ?: ""
    fun minutes(t: LocalDateTime?): String = t?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) ?: ""
    fun day(t: LocalDateTime?): String = t?.format(DAY) ?: ""
    fun millis(t: LocalDateTime?): String = t?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()?.toString() ?: "0"

    /** "yyyy-MM-dd HH:mm:ss" in UTC: the order history shows it converted to the device's zone. */
    fun utcSql(t: LocalDateTime?): String = utc(t)?.format(SQL) ?: ""

    /** ISO in UTC with milliseconds and a Z, as the bike API sends its times ("…T10:15:30.123Z"). */
    fun utcIsoMillis(t: LocalDateTime?): String = utc(t)?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) ?: ""

    private fun utc(t: LocalDateTime?) = t?.atZone(ZoneId.systemDefault())?.withZoneSameInstant(ZoneOffset.UTC)

    /** A slot or time of day as "HH:mm:ss" ("10:00" and "10:00:00" both come in). */
    fun clock(s: String): String {
        val p = s.trim().split(":")
        if (p.size < 2 || p.any { it.isEmpty() || !it.all(Char::isDigit) }) throw Fail(400, "Unreadable time '$s'")
        return LocalTime.of(p[0].toInt(), p[1].toInt(), p.getOrNull(2)?.toInt() ?: 0).toString().let { if (it.length == 5) "$it:00" else it }
    }
}
