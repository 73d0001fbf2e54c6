// Part of the replacement server (stubs/server): the status tables of leads, car orders and bike orders.
// seed.json "statuses": {id, kind: lead|order|bike, order_type (orders; absent = every type), status_name,
// stage, next: [ids a status may move to]}; "status_groups": {kind, status_name, status_ids} are the
// buckets of the count screens; "order_types": {id, name} (101 retail, 100 b2b, 103 insurance).
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class Statuses(private val store: Store) {

    fun of(id: String?): JsonObject? = store.find("statuses", "id", id)

    fun name(id: String?): String = of(id)?.str("status_name") ?: ""

    fun stage(id: String?): String = of(id)?.str("stage") ?: ""

    /** The statuses an order of [orderType] (or a lead, a bike order) can be in. */
    fun ofKind(kind: String, orderType: String? = null): List<JsonObject> = store.rows("statuses").filter {
        it.str("kind") == kind && (orderType == null || it.str("order_type") == null || it.str("order_type") == orderType)
    }

    /** The status of [kind] (and order type) that is at [stage], e.g. the "created" one a new order starts in. */
    fun atStage(kind: String, orderType: String?, stage: String): JsonObject =
        ofKind(kind, orderType).firstOrNull { it.str("stage") == stage }
            ?: throw Fail(500, "No $kind status at stage $stage for type $orderType")

    /** 409 unless a row of [kind] (and order type) may go from status [from] to [to]; staying is no move. */
    fun checkMove(kind: String, orderType: String?, from: String?, to: String) {
        if (from == to) return
        val target = ofKind(kind, orderType).firstOrNull { it.str("id") == to }
            ?: throw Fail(400, "Unknown status $to")
        val next = of(from)?.getAsJsonArray("next")?.map { it.asString } ?: emptyList()
        if (to !in next) throw Fail(409, "Cannot move from ${name(from)} to ${target.str("status_name")}")
    }

    /** The count buckets of [kind]: status_counts per status group over [rows], and total_count of all of them. */
    fun counts(kind: String, rows: List<JsonObject>, statusOf: (JsonObject) -> String?): JsonObject {
        val counts = JsonArray()
        store.rows("status_groups").filter { it.str("kind") == kind }.forEach { group ->
            val ids = group.getAsJsonArray("status_ids").map { it.asString }
            counts.add(obj(
                "status_count" to rows.count { statusOf(it) in ids },
                "status_ids" to ids.joinToString(","),
                "status_name" to group.str("status_name")))
        }
        return obj("status_counts" to counts, "total_count" to rows.size)
    }

    /** The order type row for a code (101) or a name ("retail"), or null. */
    fun orderType(codeOrName: String?): JsonObject? = store.rows("order_types").firstOrNull {
        it.str("id") == codeOrName || it.str("name").equals(codeOrName, true)
    }
}
