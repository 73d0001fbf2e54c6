// Part of the replacement server (stubs/server): the garage dashboard, the business metrics, and the bike
// dashboard and status counts, all counted from the leads, orders, history, payments and bike orders held.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Locale
import kotlin.math.roundToInt

class DashboardHandlers(private val store: Store) {
    private val statuses = Statuses(store)
    private val orders = Orders(store)

    private val bikeFields = BikeHandlers.listFields(store)

    fun register(server: StubServer) {
        server.route("GET", "workshops/{workshop_id}/dashboard/") { dashboard(it) }
        server.route("GET", "workshops/{workshop_id}/business-metrics/") { metrics(it) }
        server.route("GET", "bikes/order/dashboard/") { bikeDashboard(it) }
        server.route("GET", "bikes/order/status-dashboard/") { bikeCount(it) }
    }

    /**
     * ftd: today's rows, each split into pickups and walk-ins: leads created, then per order status group
     * the orders that entered it today (from the history; the first group holds the new orders). mtd: this month's orders,
     * invoiced revenue, escalated settlements and the NPS of the ratings.
     */
    private fun dashboard(call: Call) {
        val garage = call.need("workshop_id")
        val now = store.now()
        val today = now.toLocalDate()
        val leads = store.rows("leads").filter { it.str("garage_id") == garage }
        val own = store.rows("orders").filter { it.str("garage_id") == garage && (call.params["order_of"] == null || it.str("order_of").equals(call.params["order_of"], true)) }
        val ftd = JsonArray()
        ftd.add(row("new_leads", leads.filter { on(store.time(it, "created_at"), today) }) { it.str("arrival_mode") })
        val byId = own.associateBy { it.str("order_id") }
        val movedToday = store.rows("order_history").filter { it.str("order_id") in byId && on(store.time(it, "created_at"), today) }
        store.rows("status_groups").filter { it.str("kind") == "order" }.forEach { g ->
            val ids = g.getAsJsonArray("status_ids").map { it.asString }
            val entered = movedToday.filter { it.str("status_id") in ids }.mapNotNull { byId[it.str("order_id")] }.distinct()
            ftd.add(row(snake(g.str("status_name")), entered) { ListQuery.arrivalName(it.str("arrival_mode")) })
        }
        val monthStart = today.withDayOfMonth(1).atStartOfDay()
        val revenue = own.filter { !it.str("invoice_number").isNullOrEmpty() && !(store.time(it, "invoice_date") ?: LocalDateTime.MIN).isBefore(monthStart) }
            .sumOf { it.num("amount") }
        val rated = own.filter { !it.str("rating").isNullOrEmpty() && !(store.time(it, "updated_at") ?: LocalDateTime.MIN).isBefore(monthStart) }
        call.ok(obj("ftd" to ftd, "mtd" to obj(
            "total_orders" to own.count { !(store.time(it, "created_at") ?: LocalDateTime.MIN).isBefore(monthStart) }.toString(),
            "total_revenue" to money(revenue),
            "pending_escalations" to own.count { it.obj("settlement")?.str("recon") == "escalated" }.toString(),
            "nps" to nps(rated.mapNotNull { it.int("rating") }))))
    }

    /**
     * Counts over the days window (created on or after the start of the day `days` back) and order_of:
     * lead = leads created (leads are Cyvirel's, so none for order_of=garage); scheduled_pickup = pickup
     * orders whose pick time is still ahead; pickup_done / drop_done = pickup orders that reached "car
     * received" / "delivered" in the window (history); estimate_sent = orders whose estimate went out
     * (history); invoice_generated = orders with an invoice number; payment_collected = the rupees of the
     * orders' successful payments made in the window.
     */
    private fun metrics(call: Call) {
        val garage = call.need("workshop_id")
        val now = store.now()
        val q = ListQuery(call, now)
        val since = call.params["days"]?.let { d -> now.toLocalDate().minusDays(d.toLongOrNull() ?: throw Fail(400, "days must be a number")).atStartOfDay() }
        val leads = q.matches(store.rows("leads"), ListFields(createdAt = { store.time(it, "created_at") }, workshop = { it.str("garage_id") },
            orderOf = { "cyvirel" }), garage, withStatus = false)
        val window = q.matches(store.rows("orders"), orders.fields, garage, withStatus = false)
        val own = store.rows("orders").filter { it.str("garage_id") == garage && (call.params["order_of"] == null || it.str("order_of").equals(call.params["order_of"], true)) }
            .associateBy { it.str("order_id") }
        fun inWindow(row: JsonObject) = since == null || !(store.time(row, "created_at") ?: LocalDateTime.MIN).isBefore(since)
        val events = store.rows("order_history").filter { it.str("order_id") in own && inWindow(it) }
        fun reached(stage: String, pickupOnly: Boolean) = events.filter { statuses.stage(it.str("status_id")) == stage }
            .mapNotNull { own[it.str("order_id")] }.distinct()
            .count { !pickupOnly || ListQuery.arrivalName(it.str("arrival_mode")) == "pickup" }
        val windowIds = window.map { it.str("order_id") }.toSet()
        call.ok(obj(
            "lead" to leads.size,
            "scheduled_pickup" to window.count { ListQuery.arrivalName(it.str("arrival_mode")) == "pickup" && orders.scheduled(it)?.isAfter(now) == true },
            "pickup_done" to reached("received", true),
            "drop_done" to reached("delivered", true),
            "estimate_sent" to store.rows("order_history").filter { it.str("order_id") in windowIds &&
                (statuses.stage(it.str("status_id")) == "estimate_sent" || it.int("send_status") == 2) }.map { it.str("order_id") }.distinct().size,
            "invoice_generated" to window.count { !it.str("invoice_number").isNullOrEmpty() },
            "payment_collected" to own.values.flatMap { orders.payments(it) }.filter { inWindow(it) }
                .sumOf { it.num("transaction_amount") }.roundToInt()))
    }

    /** The bike orders of the workshop named by workshop_id, or of the caller's garage. */
    private fun bikes(call: Call): Pair<String?, List<JsonObject>> {
        val garage = call.params["workshop_id"] ?: store.garageOf(call.token)
        return garage to store.rows("bike_orders").filter { garage == null || it.str("garage_id") == garage }
    }

    /** Bike counts: the count rules over the bike orders, bucketed by the bike status groups. */
    private fun bikeCount(call: Call) {
        val (garage, rows) = bikes(call)
        val matches = ListQuery(call, store.now()).matches(rows, bikeFields, garage, withStatus = false)
        call.ok(statuses.counts("bike", matches) { it.str("status_id") })
    }

    /** ftd: per bike status group, the bike orders in it that changed today; mtd: bookings, revenue of delivered ones. */
    private fun bikeDashboard(call: Call) {
        val (_, rows) = bikes(call)
        val today = store.now().toLocalDate()
        val monthStart = today.withDayOfMonth(1).atStartOfDay()
        val ftd = JsonArray()
        store.rows("status_groups").filter { it.str("kind") == "bike" }.forEach { g ->
            val ids = g.getAsJsonArray("status_ids").map { it.asString }
            ftd.add(row(snake(g.str("status_name")), rows.filter { it.str("status_id") in ids && on(store.time(it, "updated_at"), today) }) {
                ListQuery.arrivalName(it.str("arrival_mode"))
            })
        }
        val revenue = rows.filter { statuses.stage(it.str("status_id")) in setOf("delivered", "completed") &&
            !(store.time(it, "updated_at") ?: LocalDateTime.MIN).isBefore(monthStart) }.sumOf { it.num("total") }
        call.ok(obj("ftd" to ftd, "mtd" to obj(
            "total_orders" to rows.count { !(store.time(it, "craeted_at") ?: LocalDateTime.MIN).isBefore(monthStart) }.toString(),
            "total_revenue" to money(revenue), "pending_escalations" to "0", "nps" to "--")))
    }

    private fun row(title: String, rows: List<JsonObject>, arrival: (JsonObject) -> String?): JsonObject = obj(
        "title" to title, "pickup" to rows.count { arrival(it) == "pickup" }.toString(), "walkin" to rows.count { arrival(it) == "walkin" }.toString())

    private fun on(t: LocalDateTime?, day: LocalDate) = t?.toLocalDate() == day

    private fun snake(name: String?) = (name ?: "").trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_")

    private fun money(v: Double) = String.format(Locale.ROOT, "%.2f", v)

    /** Net promoter score of 1-5 ratings: % of 5s minus % of 1-3s; "--" without ratings. */
    private fun nps(ratings: List<Int>): String {
        if (ratings.isEmpty()) return "--"
        return Math.round(100.0 * (ratings.count { it >= 5 } - ratings.count { it <= 3 }) / ratings.size).toString()
    }
}
