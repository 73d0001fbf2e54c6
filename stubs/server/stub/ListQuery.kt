// Part of the replacement server (stubs/server): the list rules shared by every list and count endpoint.
// Filters in this order: workshop, status_ids (CSV), arrival_mode, order_type/lead_type, order_of ("" = all),
// days=N (created on or after the start of the day N days back; 0 = today), start_date/end_date (inclusive,
// yyyy-MM-dd or dd-MM-yyyy; they replace days), search_string (substring of registration_no, mobile, name,
// order_id, lead_id), epoch (created at or before it). Matches come newest first; page (1-based) or offset
// with limit (default 10, at most 100) cut one page; count is every match; epoch is the request's or now.
package stub

import com.google.gson.JsonObject
import java.time.LocalDateTime

/** How the rows of one collection answer the filters. */
class ListFields(
    val createdAt: (JsonObject) -> LocalDateTime?,
    val workshop: (JsonObject) -> String? = { null },
    val status: (JsonObject) -> String? = { null },
    /** "pickup" or "walkin". */
    val arrival: (JsonObject) -> String? = { null },
    /** Every value the row's type answers to, e.g. "103" and "insurance"; null: the rows have no type, the filter passes. */
    val types: ((JsonObject) -> List<String>)? = null,
    /** null: the rows aren't split by order_of, the filter passes. */
    val orderOf: ((JsonObject) -> String?)? = null,
    /** The date that start_date/end_date bound (created_at unless the list says otherwise). */
    val rangeDate: (JsonObject) -> LocalDateTime? = createdAt,
    val search: (JsonObject) -> List<String?> = { emptyList() })

class Page(val rows: List<JsonObject>, val count: Int, val epoch: String)

class ListQuery(private val call: Call, private val now: LocalDateTime) {
    private val p = call.params

    /** The matching rows, newest first; the status filter is left out for the count endpoints. */
    fun matches(rows: List<JsonObject>, f: ListFields, workshopId: String?, withStatus: Boolean = true): List<JsonObject> {
        val statusIds = p["status_ids"]?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()
        val arrival = p["arrival_mode"]?.let(::arrivalName)
        val type = p["order_type"] ?: p["lead_type"]
        val orderOf = p["order_of"]
        val start = p["start_date"]?.let { Dates.need("start_date", it).toLocalDate() }
        val end = p["end_date"]?.let { Dates.need("end_date", it).toLocalDate() }
        val since = p["days"]?.let { d ->
            val n = d.toIntOrNull() ?: throw Fail(400, "days must be a number")
            now.toLocalDate().minusDays(n.toLong()).atStartOfDay()
        }
        val search = p["search_string"]?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val epoch = p["epoch"]?.let { Dates.parse(it) ?: throw Fail(400, "epoch must be epoch milliseconds") }
        return rows.filter { row ->
            val created = f.createdAt(row)
            (workshopId == null || f.workshop(row) == workshopId) &&
                (!withStatus || statusIds == null || f.status(row) in statusIds) &&
                (arrival == null || f.arrival(row) == arrival) &&
                (type == null || f.types == null || f.types.invoke(row).any { it.equals(type, true) }) &&
                (orderOf == null || f.orderOf == null || f.orderOf.invoke(row).equals(orderOf, true)) &&
                (if (start != null || end != null) f.rangeDate(row)?.toLocalDate().let { d ->
                    d != null && (start == null || !d.isBefore(start)) && (end == null || !d.isAfter(end))
                } else since == null || (created != null && !created.isBefore(since))) &&
                (search == null || f.search(row).any { it?.lowercase()?.contains(search) == true }) &&
                (epoch == null || (created != null && !created.isAfter(epoch)))
        }.sortedByDescending { f.createdAt(it) }
    }

    /** One page of [matches], with the total and the epoch that keeps later pages stable. */
    fun page(matches: List<JsonObject>): Page {
        val limit = (p["limit"]?.toIntOrNull() ?: 10).coerceIn(1, 100)
        val offset = p["offset"]?.toIntOrNull()?.coerceAtLeast(0)
            ?: ((p["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * limit
        return Page(matches.drop(offset).take(limit), matches.size, p["epoch"] ?: Dates.millis(now))
    }

    companion object {
        /** "pickup"/"walkin" for the codes 1/2 and for the names themselves. */
        fun arrivalName(mode: String?): String? = when (mode?.trim()?.lowercase()) {
            "1", "pickup" -> "pickup"
            "2", "walkin", "walk-in" -> "walkin"
            null, "" -> null
            else -> throw Fail(400, "Unknown arrival_mode '$mode'")
        }

        fun arrivalCode(mode: String?): Int? = when (arrivalName(mode)) { "pickup" -> 1; "walkin" -> 2; else -> null }
    }
}
