// Part of the replacement server (stubs/server): the bike orders: their list and
// details, the service catalogue, job card, estimate, inventory, payments, completion and the bill PDF.
// The lines of a job card or estimate are PackageResponseModel objects (numbers as strings). A line's
// price includes its GST at total_tax % (the rate the estimate sheet edits; the catalogue's when absent),
// and an upgrade chosen on it adds its extra_price to each unit; Tax works out the taxable part and the tax.
// The order's total is the estimate's lines plus the pickup charge of a pickup order (the app shows
// the same 150); due = total - discount (Estimates.discount) - the successful payments.
// seed-bikes.json: "bike_services" (catalogue: PackageResponseModel + location_ids, bike_model_ids),
// "bike_job_cards" / "bike_estimates" ({order_id, items}), "bike_inventories", "bike_payments".
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.UUID

class BikeHandlers(private val store: Store) {
    private val statuses = Statuses(store)
    private val estimates = Estimates(store)

    private val fields = listFields(store)

    fun register(server: StubServer) {
        server.route("GET", "bikes/order/list/") { list(it) }
        server.route("GET", "bikes/services/") { services(it) }
        server.route("GET", "bikes/order/job_card/") { call -> call.ok(lines(call, "bike_job_cards")) }
        server.route("POST", "bikes/order/job_card/") { saveJobCard(it) }
        server.route("GET", "bikes/order/estimate_items/") { call -> call.ok(lines(call, "bike_estimates")) }
        server.route("POST", "bikes/order/estimate_items/") { saveEstimate(it) }
        server.route("GET", "bikes/order/inventory/") { inventory(it) }
        server.route("POST", "bikes/order/inventory/") { createInventory(it) }
        server.route("PUT", "bikes/order/inventory/") { updateInventory(it) }
        server.route("GET", "bikes/order/payments/") { payments(it) }
        server.route("POST", "bikes/order/payments/") { pay(it) }
        server.route("PUT", "bikes/order/payment-remark/") { remark(it) }
        server.route("POST", "bikes/order/update_order/") { update(it) }
        server.route("POST", "bikes/order/complete_order/") { complete(it) }
        server.route("GET", "bikes/bill/download/{order_id}/") { bill(it) }
    }

    private fun find(orderId: String?): JsonObject =
        store.find("bike_orders", "order_id", orderId) ?: throw Fail(404, "Bike order $orderId not found")

    private fun orderOf(call: Call): JsonObject = find(call.param("order_id")
        ?: call.json.takeIf { it.isJsonObject }?.asJsonObject?.str("order_id") ?: throw Fail(400, "order_id is required"))

    /** A completed or cancelled bike order takes no more changes. */
    private fun open(o: JsonObject): JsonObject {
        if (statuses.stage(o.str("status_id")) in setOf("completed", "cancelled"))
            throw Fail(409, "Order ${o.str("order_id")} is ${statuses.name(o.str("status_id"))} and can't be changed")
        return o
    }

    /** The bike orders of the workshop (or the caller's garage) by the list rules; order_id picks one. */
    private fun list(call: Call) {
        val garage = call.params["workshop_id"] ?: store.garageOf(call.token)
        val q = ListQuery(call, store.now())
        val rows = store.rows("bike_orders").filter { call.params["order_id"] == null || it.str("order_id") == call.params["order_id"] }
        val page = q.page(q.matches(rows, fields, garage))
        if (call.params["order_id"] != null && page.count == 0) throw Fail(404, "Bike order ${call.params["order_id"]} not found")
        call.ok(obj("epoch" to page.epoch, "total_count" to page.count.toString(),
            "bike_orders" to JsonArray().also { a -> page.rows.forEach { a.add(item(it)) } }))
    }

    /** A bike order as the list reads it (OrderBikeListItemModel), with its current figures and status name. */
    private fun item(o: JsonObject): JsonObject {
        rollUp(o)
        val m = Orders.pick(o, "_id", "order_id", "order_uuid", "status_id", "arrival_mode", "bike_id", "model_id", "bike_info",
            "services", "total", "payment_mode", "pick_date", "time_slot", "city_id", "address_id", "user_id", "cart_oid", "craeted_at", "updated_at")
        m.addProperty("status", statuses.name(o.str("status_id")))
        listOf("craeted_at", "updated_at").forEach { m.addProperty(it, Dates.utcIsoMillis(store.time(o, it))) }
        m.add("services", items(o.str("order_id"), "bike_estimates").let { JsonArray().also { a -> it.forEach { i -> a.add(line(i)) } } })
        return m
    }

    /** The catalogue for the city and bike model; service_id narrows it to one service or package. */
    private fun services(call: Call) {
        fun fits(row: JsonObject, key: String, value: String?) =
            value == null || row.getAsJsonArray(key)?.map { it.asString }?.contains(value) ?: true
        val found = store.rows("bike_services").filter {
            fits(it, "location_ids", call.params["location_id"]) && fits(it, "bike_model_ids", call.params["bike_id"]) &&
                (call.params["service_id"] == null || it.str("service_id") == call.params["service_id"])
        }
        call.ok(JsonArray().also { a -> found.forEach { a.add(catalogueModel(it)) } })
    }

    private fun catalogueModel(row: JsonObject): JsonObject = row.deepCopy().apply { remove("location_ids"); remove("bike_model_ids") }

    private fun items(orderId: String?, collection: String): List<JsonObject> =
        store.find(collection, "order_id", orderId)?.getAsJsonArray("items")?.map { it.asJsonObject } ?: emptyList()

    private fun lines(call: Call, collection: String): JsonArray {
        val o = orderOf(call)
        return JsonArray().also { a -> items(o.str("order_id"), collection).forEach { a.add(line(it)) } }
    }

    /** A stored line as the app reads it, with its GST rate in total_tax. */
    private fun line(item: JsonObject): JsonObject = item.deepCopy().apply {
        addProperty("total_tax", rate(item).stripTrailingZeros().toPlainString())
        addProperty("quantity", item.str("quantity") ?: "1")
    }

    private fun catalogue(id: String?): JsonObject? = store.find("bike_services", "service_id", id)

    private fun rate(item: JsonObject): BigDecimal =
        item.str("total_tax")?.toBigDecimalOrNull() ?: catalogue(item.str("service_id"))?.str("total_tax")?.toBigDecimalOrNull() ?: BigDecimal(18)

    /** The lines sent: each a catalogue service (with one of its upgrades, if any), a quantity above 0, a price not below 0. */
    private fun accept(list: JsonElement?, field: String): List<JsonObject> {
        if (list == null || !list.isJsonArray) throw Fail(400, "$field is required")
        val ids = HashSet<String>()
        return list.asJsonArray.mapIndexed { n, e ->
            val item = e.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy() ?: throw Fail(400, "Line ${n + 1} is not an item")
            val known = catalogue(item.str("service_id")) ?: throw Fail(400, "Line ${n + 1}: unknown service ${item.str("service_id")}")
            val name = known.str("name")
            if (!ids.add(item.str("service_id")!!)) throw Fail(400, "$name is on the list twice")
            if (Tax.dec(item.str("quantity"), BigDecimal.ONE).signum() <= 0) throw Fail(400, "$name: quantity must be above 0")
            if (Tax.dec(item.str("price")).signum() < 0) throw Fail(400, "$name: price can't be negative")
            if (rate(item) !in BigDecimal.ZERO..Tax.HUNDRED) throw Fail(400, "$name: total_tax must lie between 0 and 100")
            item.obj("upgrade_selected")?.let { u ->
                if (known.getAsJsonArray("upgrade")?.none { it.asJsonObject.str("id") == u.str("id") } != false)
                    throw Fail(400, "$name has no upgrade ${u.str("id")}")
            }
            item
        }
    }

    private fun keep(collection: String, o: JsonObject, items: List<JsonObject>) {
        val row = store.find(collection, "order_id", o.str("order_id"))
            ?: obj("order_id" to o.str("order_id")).also { store.list(collection).add(it) }
        row.add("items", JsonArray().also { a -> items.forEach { a.add(it) } })
        row.addProperty("saved_at", Dates.iso(store.now()))
        o.addProperty("updated_at", Dates.iso(store.now()))
    }

    /** Replaces the job card with job_card_items. */
    private fun saveJobCard(call: Call) {
        val o = open(orderOf(call))
        keep("bike_job_cards", o, accept(call.json.asJsonObject.get("job_card_items"), "job_card_items"))
        call.ok(lines(o))
    }

    private fun lines(o: JsonObject) = JsonArray().also { a -> items(o.str("order_id"), "bike_job_cards").forEach { a.add(line(it)) } }

    /** Keeps estimate_items as the estimate and works the order's figures out again. */
    private fun saveEstimate(call: Call) {
        val o = open(orderOf(call))
        keep("bike_estimates", o, accept(call.json.asJsonObject.get("estimate_items"), "estimate_items"))
        rollUp(o)
        call.ok(obj("order_id" to o.str("order_id"), "total" to Tax.str(Tax.dec(o.str("total")))))
    }

    /** The tax worked out for each estimate line: unit price (with its upgrade's extra) × quantity, GST included. */
    private fun taxLines(o: JsonObject): List<Pair<JsonObject, Tax.Line>> = items(o.str("order_id"), "bike_estimates").map { i ->
        val unit = Tax.dec(i.str("price")) + Tax.dec(i.obj("upgrade_selected")?.str("extra_price"))
        i to Tax.line(unit, Tax.dec(i.str("quantity"), BigDecimal.ONE), BigDecimal.ZERO, rate(i), o.str("is_igst") == "1")
    }

    private fun pickupCharge(o: JsonObject): BigDecimal =
        if (ListQuery.arrivalName(o.str("arrival_mode")) == "pickup") BigDecimal(PICKUP_CHARGE) else BigDecimal.ZERO

    private fun payments(o: JsonObject): List<JsonObject> = store.rows("bike_payments").filter { it.str("order_id") == o.str("order_id") }

    private fun paid(o: JsonObject): BigDecimal = payments(o).filter { it.str("transaction_status") == "300" }
        .fold(BigDecimal.ZERO) { s, p -> s + Tax.dec(p.str("transaction_amount")) }

    /**
     * The order's figures: total from its estimate (an order without one keeps the total it has),
     * discount, total_amount, paid, due and the payment status.
     */
    private fun rollUp(o: JsonObject) {
        if (store.find("bike_estimates", "order_id", o.str("order_id")) != null) {
            val lines = taxLines(o)
            o.addProperty("total", (lines.fold(BigDecimal.ZERO) { s, (_, l) -> s + l.total } + pickupCharge(o)).toDouble())
            o.addProperty("tax_amount", Tax.str(lines.fold(BigDecimal.ZERO) { s, (_, l) -> s + l.tax }))
        }
        val total = Tax.money(BigDecimal.valueOf(o.num("total")))
        val discount = estimates.discount(o, total)
        val paid = paid(o)
        o.addProperty("discount_amount", Tax.str(discount))
        o.addProperty("total_amount", Tax.str(total - discount))
        o.addProperty("total_paid", Tax.str(paid))
        o.addProperty("total_due", Tax.str(total - discount - paid))
        o.addProperty("payment_status", when {
            paid.signum() <= 0 -> "pending"
            total - discount - paid <= BigDecimal("0.005") -> "paid"
            else -> "partial"
        })
    }

    private fun due(o: JsonObject): BigDecimal { rollUp(o); return Tax.dec(o.str("total_due")) }

    /** The order's inventory; no data while none is recorded. */
    private fun inventory(call: Call) {
        val o = orderOf(call)
        call.ok(store.find("bike_inventories", "order_id", o.str("order_id"))?.let { inventoryModel(it) })
    }

    private fun createInventory(call: Call) {
        val o = open(orderOf(call))
        if (store.find("bike_inventories", "order_id", o.str("order_id")) != null)
            throw Fail(409, "The inventory of order ${o.str("order_id")} is already recorded")
        val row = obj("id" to store.nextId("bike_inventories"), "inventory_uuid" to UUID.randomUUID().toString(),
            "order_id" to o.str("order_id"), "car_id" to o.str("bike_id"), "user_id" to (o.int("user_id") ?: 0),
            "job_card_created_from" to "GarageApp", "created_at" to Dates.iso(store.now()))
        fill(row, o, call.params)
        store.list("bike_inventories").add(row)
        // A bike checked in moves on from booked to picked up.
        if (statuses.stage(o.str("status_id")) == "created") setStatus(o, statuses.atStage("bike", null, "received").str("id")!!)
        call.ok(postModel(row))
    }

    private fun updateInventory(call: Call) {
        val row = store.find("bike_inventories", "inventory_uuid", call.need("id")) ?: throw Fail(404, "Inventory ${call.param("id")} not found")
        call.param("order_id")?.let { if (it != row.str("order_id")) throw Fail(400, "Inventory ${row.str("inventory_uuid")} is not of order $it") }
        fill(row, open(find(row.str("order_id"))), call.params)
        call.ok(postModel(row))
    }

    /** The form's fields into [row]: the bike of the order, a fuel reading of 0 to 10, the lists as sent. */
    private fun fill(row: JsonObject, o: JsonObject, p: Map<String, String>) {
        p["car_id"]?.let { if (it != o.str("bike_id")) throw Fail(400, "car_id $it is not the bike of order ${o.str("order_id")}") }
        val fuel = p["fuel_meter_reading"]?.let { f -> f.toDoubleOrNull()?.takeIf { it in 0.0..10.0 } ?: throw Fail(400, "fuel_meter_reading must be 0 to 10") }
        for (k in listOf("inventory_count", "inventory_items", "inventory_documents", "others", "initial_problem", "from_garage"))
            row.addProperty(k, p[k]?.trim() ?: "")
        row.addProperty("fuel_meter_reading", fuel?.toString() ?: "")
        val signature = "cr_app_data/bikes/job_card_images/Order-${o.str("order_id")}/Signature.jpg"
        row.addProperty("signature_url", if (signature in store.objects) signature else "")
        row.addProperty("updated_at", Dates.iso(store.now()))
    }

    private fun inventoryModel(row: JsonObject): JsonObject = Orders.pick(row, "order_id", "car_id", "from_garage", "fuel_meter_reading",
        "initial_problem", "inventory_count", "inventory_items", "inventory_documents", "inventory_uuid", "job_card_created_from", "others",
        "created_at", "updated_at")

    private fun postModel(row: JsonObject): JsonObject = obj(
        "id" to row.int("id"), "order_id" to row.str("order_id"), "car_id" to row.str("car_id"), "fleet_id" to "", "user_id" to row.int("user_id"),
        "battery_info" to "", "fuel_meter_reading" to row.str("fuel_meter_reading"), "inventory_count" to row.str("inventory_count"),
        "inventory_items" to row.str("inventory_items"), "inventory_documents" to row.str("inventory_documents"), "others" to row.str("others"),
        "car_snapshots_path" to "", "post_work_car_path" to "", "signature_url" to row.str("signature_url"),
        "created_at" to row.str("created_at"), "updated_at" to row.str("updated_at"))

    private fun setStatus(o: JsonObject, to: String) {
        statuses.checkMove("bike", null, o.str("status_id"), to)
        o.addProperty("status_id", to)
        o.addProperty("status", statuses.name(to))
        o.addProperty("updated_at", Dates.iso(store.now()))
    }

    /** PaymentResponseModel: the discount, the order with its figures, its payments newest first. */
    private fun payments(call: Call) {
        val o = orderOf(call)
        rollUp(o)
        val total = Tax.dec(o.str("total"))
        call.ok(obj(
            "discount_amount" to Tax.dec(o.str("discount_amount")).toDouble(),
            "order" to obj(
                "order_id" to o.str("order_id"), "order_uuid" to o.str("order_uuid"), "status" to statuses.name(o.str("status_id")),
                "status_id" to o.int("status_id"), "arrival_mode" to o.str("arrival_mode"), "bike_id" to o.str("bike_id"),
                "total" to total.toDouble(), "final_price" to total.toDouble(), "total_amount" to Tax.dec(o.str("total_amount")).toDouble(),
                "total_paid" to Tax.dec(o.str("total_paid")).toDouble(), "total_due" to Tax.dec(o.str("total_due")).toDouble(),
                "garage_total_amount" to Tax.dec(o.str("total_amount")).toDouble(), "gomech_total_amount" to 0.0,
                "payment_status" to o.str("payment_status"), "payment_remark" to (o.str("payment_remark") ?: ""),
                "payment_mode" to o.str("payment_mode"), "pick_date" to o.str("pick_date"), "time_slot" to o.str("time_slot")),
            "payment" to payments(o).sortedByDescending { store.time(it, "created_at") }.map {
                Orders.pick(it, "type", "channel", "transaction_status", "transaction_amount", "created_at", "gm_transaction_id", "collected_by")
            }))
    }

    /**
     * Records a payment (BikePaymentPostModel): a known type, an amount above 0 and, when successful,
     * not above what is due; a cheque's number and bank; collected_by a known garage or empty (Cyvirel).
     */
    private fun pay(call: Call) {
        val b = call.json.takeIf { it.isJsonObject }?.asJsonObject ?: throw Fail(400, "A payment is required")
        val o = open(find(b.str("order_id") ?: throw Fail(400, "order_id is required")))
        val amount = b.str("transaction_amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
            ?: throw Fail(400, "transaction_amount must be an amount above 0")
        val type = b.int("type")?.takeIf { it in PaymentHandlers.MODES } ?: throw Fail(400, "Unknown payment type ${b.str("type")}")
        val status = b.str("transaction_status") ?: "300"
        if (status !in PaymentHandlers.STATUSES) throw Fail(400, "Unknown transaction_status $status")
        if (type == 4 && (b.str("transaction_id").isNullOrBlank() || b.str("bank_name").isNullOrBlank()))
            throw Fail(400, "A cheque needs its number and bank")
        val collectedBy = b.str("collected_by") ?: ""
        if (collectedBy.isNotEmpty() && store.find("garages", "id", collectedBy) == null) throw Fail(400, "Unknown garage $collectedBy")
        if (status == "300" && amount > due(o)) throw Fail(400, "The amount is more than the ${Tax.str(due(o))} due")
        val now = Dates.iso(store.now())
        val row = obj("id" to store.nextId("bike_payments").toString(), "order_id" to o.str("order_id"),
            "gm_transaction_id" to "GMT" + store.nextId("bike_payments", "gm_transaction_id"), "type" to type,
            "channel" to (b.int("channel") ?: 2), "transaction_status" to status, "transaction_amount" to Tax.str(amount),
            "transaction_id" to (b.str("transaction_id") ?: ""), "bank_name" to (b.str("bank_name") ?: ""),
            "collected_by" to collectedBy, "created_at" to now)
        store.list("bike_payments").add(row)
        rollUp(o)
        o.addProperty("updated_at", now)
        call.ok(obj("gm_transaction_id" to row.str("gm_transaction_id"), "total_due" to o.str("total_due")))
    }

    /** Keeps the payment remark; coupon_id applies a coupon, whose discount then comes off what is due. */
    private fun remark(call: Call) {
        val o = open(orderOf(call))
        val remark = call.need("payment_remark").trim().takeIf { it.isNotEmpty() } ?: throw Fail(400, "payment_remark is required")
        call.param("coupon_id")?.let { id -> o.addProperty("coupon_id", store.find("coupons", "id", id)?.int("id") ?: throw Fail(400, "Unknown coupon $id")) }
        o.addProperty("payment_remark", remark)
        rollUp(o)
        call.ok(obj("order_id" to o.str("order_id"), "payment_remark" to remark))
    }

    /** Patches the delivery fields, the remark, the flat discount (not above the total) and a status move. */
    private fun update(call: Call) {
        val o = open(orderOf(call))
        val p = call.params
        p["flat_discount"]?.let { d ->
            val v = d.toBigDecimalOrNull()?.takeIf { it.signum() >= 0 } ?: throw Fail(400, "flat_discount must be an amount")
            rollUp(o)
            if (v > Tax.dec(o.str("total"))) throw Fail(400, "flat_discount is more than the total")
            o.addProperty("flat_discount", Tax.str(v))
        }
        p["status_id"]?.let { setStatus(o, it) }
        listOf("delivery_date", "delivery_time", "estimated_delivery", "remark").forEach { k -> p[k]?.let { o.addProperty(k, it) } }
        rollUp(o)
        o.addProperty("updated_at", Dates.iso(store.now()))
        call.ok(obj("order_id" to o.str("order_id"), "total_amount" to o.str("total_amount")))
    }

    /** Completes an order whose estimate is in and whose due is paid (409 "Payment pending" otherwise). */
    private fun complete(call: Call) {
        val o = open(orderOf(call))
        if (items(o.str("order_id"), "bike_estimates").isEmpty()) throw Fail(409, "Order ${o.str("order_id")} has no estimate")
        if (due(o) > BigDecimal("0.005")) throw Fail(409, "Payment pending")
        setStatus(o, statuses.atStage("bike", null, "completed").str("id")!!)
        call.ok(obj("order_id" to o.str("order_id"), "status" to o.str("status")))
    }

    /** The bill: the bike and customer, each estimate line with its taxable value and GST, the totals and payments. */
    private fun bill(call: Call) {
        val o = find(call.need("order_id"))
        val lines = taxLines(o)
        if (lines.isEmpty()) throw Fail(409, "Order ${o.str("order_id")} has no estimate to bill")
        rollUp(o)
        val garage = store.find("garages", "id", o.str("garage_id"))
        val bike = o.obj("bike_info")
        val text = ArrayList<String>()
        text += "BILL ${o.str("order_id")}"
        text += "${garage?.str("billing_name") ?: garage?.str("name") ?: ""}  GSTIN ${garage?.str("gstin") ?: ""}"
        text += "${bike?.str("brand_name") ?: ""} ${bike?.str("name") ?: ""}  ${bike?.str("registration_no") ?: ""}"
        text += "Customer: ${bike?.obj("user_info")?.str("name") ?: ""} ${bike?.obj("user_info")?.str("mobile") ?: ""}"
        lines.forEach { (i, l) ->
            val upgrade = i.obj("upgrade_selected")?.str("name")?.let { " ($it)" } ?: ""
            text += "${i.str("name")}$upgrade x ${Tax.dec(i.str("quantity"), BigDecimal.ONE).stripTrailingZeros().toPlainString()}: " +
                "taxable ${Tax.str(l.taxable)}, GST ${l.rate.stripTrailingZeros().toPlainString()}% ${Tax.str(l.tax)}, total ${Tax.str(l.total)}"
        }
        if (pickupCharge(o).signum() > 0) text += "Pickup charge: ${Tax.str(pickupCharge(o))}"
        text += "Total: ${Tax.str(Tax.dec(o.str("total")))}"
        text += "Discount: ${o.str("discount_amount")}"
        text += "Paid: ${o.str("total_paid")}"
        text += "Due: ${o.str("total_due")}"
        call.bytes("application/pdf", "bike_bill_${o.str("order_id")}.pdf", Pdf.of("Bill ${o.str("order_id")}", text))
    }

    companion object {
        /** What a pickup adds to a bike order (the app's estimate screen adds the same). */
        const val PICKUP_CHARGE = 150

        /** How the bike lists and counts read a bike order. */
        fun listFields(store: Store) = ListFields(
            createdAt = { store.time(it, "craeted_at") },
            workshop = { it.str("garage_id") },
            status = { it.str("status_id") },
            arrival = { ListQuery.arrivalName(it.str("arrival_mode")) },
            search = { listOf(it.obj("bike_info")?.str("registration_no"), it.obj("bike_info")?.obj("user_info")?.str("mobile"),
                it.obj("bike_info")?.obj("user_info")?.str("name"), it.str("order_id")) })
    }
}
