// Part of the replacement server (stubs/server): the car's check-in inventory (one an order: created,
// updated by id, loaded), the job card (its items replaced whole after a check against the catalogue,
// loaded with the inventory's initial problem), sending the job card or the estimate to the customer
// relation (a row of the order's history), and deleting an uploaded image by id.
// "inventories" rows are response.Inventory-shaped; "job_card_items" rows are ServiceItemModel-shaped.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class InventoryHandlers(private val store: Store) {
    private val orders = Orders(store)
    private val statuses = Statuses(store)
    private val catalog = Catalog(store)

    fun register(server: StubServer) {
        server.route("GET", "orders/inventory/") { inventory(it) }
        server.route("POST", "orders/inventory/") { createInventory(it) }
        server.route("PUT", "orders/inventory/") { updateInventory(it) }
        server.route("DELETE", "orders/images/{id}/") { deleteImage(it) }
        server.route("GET", "orders/job-card/") { jobCard(it) }
        server.route("POST", "orders/job-card/") { saveJobCard(it) }
        server.route("GET", "notification/send_to_cr/") { sendToCR(it) }
    }

    /** The order's inventory, or no data while none has been recorded. */
    private fun inventory(call: Call) {
        val o = orders.find(call.need("order_id"))
        call.ok(store.find("inventories", "order_id", o.str("order_id"))?.let { model(it) })
    }

    private fun createInventory(call: Call) {
        val o = open(orders.find(call.need("order_id")))
        if (store.find("inventories", "order_id", o.str("order_id")) != null)
            throw Fail(409, "The inventory of order ${o.str("order_id")} is already recorded")
        val folder = "cr_app_data/job_card_images/Fleet-${o.str("fleet_id") ?: ""}/Car-${o.str("car_id")}/Order-${o.str("order_id")}"
        val row = obj("id" to store.nextId("inventories"), "order_id" to o.str("order_id"), "car_id" to o.int("car_id"),
            "fleet_id" to (o.int("fleet_id") ?: 0), "user_id" to (o.int("user_id") ?: 0),
            "car_snapshots_path" to "$folder/CarSnapshots", "post_work_car_path" to "$folder/NewCarSnapshots",
            "created_at" to Dates.iso(store.now()))
        fill(row, o, call.params)
        store.list("inventories").add(row)
        orders.advance(o, "received", orders.actor(call))
        call.ok(model(row))
    }

    private fun updateInventory(call: Call) {
        val row = store.find("inventories", "id", call.need("id")) ?: throw Fail(404, "Inventory ${call.param("id")} not found")
        call.param("order_id")?.let { if (it != row.str("order_id")) throw Fail(400, "Inventory ${row.str("id")} is not of order $it") }
        fill(row, open(orders.find(row.str("order_id"))), call.params)
        call.ok(model(row))
    }

    /** Writes the form's fields into [row]; every field is sent each time, so one that is missing is empty. */
    private fun fill(row: JsonObject, o: JsonObject, p: Map<String, String>) {
        p["car_id"]?.let { if (it != o.str("car_id")) throw Fail(400, "car_id $it is not the car of order ${o.str("order_id")}") }
        val fuel = p["fuel_meter_reading"]?.let { f -> f.toDoubleOrNull()?.takeIf { it in 0.0..10.0 } ?: throw Fail(400, "fuel_meter_reading must be 0 to 10") }
        for (k in listOf("battery_info", "inventory_count", "inventory_items", "inventory_documents", "others", "initial_problem", "from_garage"))
            row.addProperty(k, p[k]?.trim() ?: "")
        row.addProperty("fuel_meter_reading", fuel?.toString() ?: "")
        val signature = row.str("car_snapshots_path")!!.substringBeforeLast('/') + "/Signature.jpg"
        row.addProperty("signature_url", if (signature in store.objects) signature else "")
        row.addProperty("updated_at", Dates.iso(store.now()))
    }

    /** A completed, duplicate or cancelled order takes no more check-in or job card changes. */
    private fun open(o: JsonObject): JsonObject {
        if (statuses.stage(o.str("status_id")) in setOf("completed", "duplicate", "cancelled"))
            throw Fail(409, "Order ${o.str("order_id")} is ${statuses.name(o.str("status_id"))} and can't be changed")
        return o
    }

    private fun model(row: JsonObject): JsonObject = obj(
        "id" to row.int("id"), "order_id" to row.str("order_id"), "car_id" to (row.int("car_id") ?: 0),
        "fleet_id" to (row.int("fleet_id") ?: 0), "user_id" to (row.int("user_id") ?: 0),
        "battery_info" to row.str("battery_info"), "fuel_meter_reading" to row.str("fuel_meter_reading"),
        "inventory_count" to row.str("inventory_count"), "inventory_items" to row.str("inventory_items"),
        "inventory_documents" to row.str("inventory_documents"), "others" to (row.str("others") ?: ""),
        "initial_problem" to row.str("initial_problem"), "car_snapshots_path" to (row.str("car_snapshots_path") ?: ""),
        "post_work_car_path" to (row.str("post_work_car_path") ?: ""), "signature_url" to (row.str("signature_url") ?: ""),
        "created_at" to Dates.sql(store.time(row, "created_at")), "updated_at" to Dates.sql(store.time(row, "updated_at")))

    /** Removes an uploaded image (an order file) by its id. */
    private fun deleteImage(call: Call) {
        val id = call.need("id")
        val files = store.list("order_files")
        val file = files.firstOrNull { it.asJsonObject.str("id") == id } ?: throw Fail(404, "Image $id not found")
        files.remove(file)
        call.ok("Image $id deleted")
    }

    private fun jobCard(call: Call) {
        val o = orders.find(call.need("order_id"))
        call.ok(obj("initial_problem" to (store.find("inventories", "order_id", o.str("order_id"))?.str("initial_problem") ?: ""),
            "job_card_items" to JsonArray().also { a -> items(o).forEach { a.add(itemModel(it)) } }))
    }

    private fun items(o: JsonObject) = store.rows("job_card_items").filter { it.str("order_id") == o.str("order_id") }

    /**
     * Replaces the order's job card with the items sent. Each names a catalogue service and a work the
     * catalogue offers for it (within its package, for a package item); whether it is labour follows
     * from the work. Nothing is kept unless every item passes.
     */
    private fun saveJobCard(call: Call) {
        val body = call.json.asJsonObject
        val o = open(orders.find(body.str("order_id")))
        val sent = body.getAsJsonArray("job_card_items")?.map { it.asJsonObject } ?: emptyList()
        if (sent.isEmpty()) throw Fail(400, "The job card has no items")
        val now = Dates.iso(store.now())
        val rows = sent.map { item ->
            val service = catalog.service(item.str("gm_num"))
            val work = item.int("work_done") ?: throw Fail(400, "work_done of ${service.str("display_name")} is missing")
            val pack = item.str("package_id")?.takeUnless { it.isEmpty() || it == "0" || it == "null" }?.let { catalog.packageOf(it) }
            val offered = if (pack != null) pack.getAsJsonArray("services").map { it.asJsonObject }
                .filter { it.str("gm_num") == service.str("gm_num") }.mapNotNull { it.int("work_done_id") }
            else catalog.works(service).mapNotNull { it.int("work_done_id") }
            if (work !in offered) throw Fail(400, "${service.str("display_name")}: work $work is not offered" + (pack?.let { " in ${it.str("package_name")}" } ?: ""))
            val type = catalog.workType(work)
            obj("id" to 0, "order_id" to o.str("order_id"), "gm_num" to service.str("gm_num"), "service_id" to service.int("id"),
                "service_name" to (item.str("service_name")?.takeIf { it.isNotBlank() } ?: service.str("part_name")),
                "work_done" to work, "work_done_name" to type.str("name"), "is_labour" to type.int("is_labour"),
                "package_id" to (pack?.int("package_id") ?: 0), "package_name" to (pack?.str("package_name") ?: ""),
                "description" to (item.str("description") ?: ""), "purchase_item_id" to item.str("purchase_item_id"),
                "purchase_name" to item.str("purchase_name"), "created_at" to now, "updated_at" to now)
        }
        val list = store.list("job_card_items")
        list.removeAll { it.asJsonObject.str("order_id") == o.str("order_id") }
        rows.forEach { it.addProperty("id", store.nextId("job_card_items")); list.add(it) }
        call.ok(obj("order_id" to o.str("order_id"), "job_card_items" to JsonArray().also { a -> rows.forEach { a.add(itemModel(it)) } }))
    }

    private fun itemModel(row: JsonObject): JsonObject = Orders.pick(row, "id", "order_id", "gm_num", "service_id", "service_name",
        "work_done", "work_done_name", "is_labour", "package_id", "package_name", "description", "purchase_item_id", "purchase_name").apply {
        addProperty("created_at", Dates.sql(store.time(row, "created_at")))
        addProperty("updated_at", Dates.sql(store.time(row, "updated_at")))
    }

    /**
     * Sends the job card (type job_card) or the estimate (type estimate) to the order's customer
     * relation: recorded as a history row of the order. The order needs a CR, and a job card to send.
     */
    private fun sendToCR(call: Call) {
        val o = orders.find(call.need("order_id"))
        val sendStatus = when (call.need("type")) { "job_card" -> 1; "estimate" -> 2; else -> throw Fail(400, "Unknown type ${call.param("type")}") }
        val cr = store.find("crs", "id", o.str("cr_id")) ?: throw Fail(409, "Order ${o.str("order_id")} has no customer relation")
        call.param("cr_id")?.let { if (it != cr.str("id")) throw Fail(400, "CR $it is not the CR of order ${o.str("order_id")}") }
        if (sendStatus == 1 && items(o).isEmpty()) throw Fail(409, "The job card of order ${o.str("order_id")} is empty")
        orders.addHistory(o, orders.actor(call), sendStatus)
        call.ok(obj("order_id" to o.str("order_id"), "cr_id" to cr.str("id"), "cr_mobile" to cr.str("mobile"), "type" to call.param("type")))
    }
}
