// Part of the replacement server (stubs/server): spare parts. The SKU catalogue ("skus": part, brand, code,
// category, the vendors' prices of which the lowest is the price shown, stock, and compatibility with car
// makes, models, variants and fuels; a SKU without compatibility rows fits every car); spare orders
// ("sku_orders": spare_order_id, kind car|bulk, order_id of the car order, garage_id, created_at, is_freezed,
// which the invoice sets) and their lines ("spare_items": uuid, spare_order_id, the part's fields, quantity,
// si_status_id). A line is first chosen (0), then ordered (placed 50), dispatched (75) when it has been
// placed SHIP_AFTER_MINUTES by the clock, received (90) from dispatched only, or cancelled (60) from placed
// only, which puts its stock back. Counts and amounts (Σ lowest price × quantity of the lines not cancelled)
// are computed on each read. The spares bill is a PDF (Pdf.kt) of an order's lines once none is pending.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class SparesHandlers(private val store: Store) {
    private val orders = Orders(store)

    fun register(server: StubServer) {
        server.route("GET", "cars/brands/") { call -> call.ok(carTypes().mapNotNull { it.obj("brand")?.str("name") }.distinct()) }
        server.route("GET", "cars/models/") { call ->
            call.ok(carTypes().filter { it.obj("brand")?.str("name").equals(call.need("car_brand"), true) }.mapNotNull { it.obj("model")?.str("name") }.distinct())
        }
        server.route("GET", "cars/variant-names/") { call ->
            call.ok(store.rows("car_variants").filter { it.str("name").equals(call.need("car_model"), true) }.mapNotNull { it.str("variant") }.distinct())
        }
        server.route("GET", "cars/fuel-types/") { call ->
            call.ok(store.rows("car_variants").filter { it.str("variant").equals(call.need("car_variant"), true) }.mapNotNull { it.str("fuel_type") }.distinct())
        }
        server.route("GET", "spares/skus/search/") { search(it) }
        server.route("GET", "spares/categories/search/") { categories(it) }
        server.route("GET", "spares/orders/for-order/{order_id}/") { forOrder(it) }
        server.route("POST", "spares/items/") { create(it) }
        server.route("DELETE", "spares/items/{uuid}/") { delete(it) }
        server.route("PUT", "spares/orders/") { place(it, update = true) }
        server.route("POST", "spares/orders/") { place(it, update = false) }
        server.route("POST", "spares/items/{uuid}/order/") { place(it, update = false, only = it.need("uuid")) }
        server.route("PUT", "spares/items/{uuid}/cancel/") { move(it, CANCELLED) }
        server.route("PUT", "spares/items/{uuid}/receive/") { move(it, RECEIVED) }
        server.route("GET", "spares/orders/car/") { list(it, "car") }
        server.route("GET", "spares/orders/bulk/") { list(it, "bulk") }
        server.route("GET", "spares/orders/car/{id}/parts/") { details(it, "car") }
        server.route("GET", "spares/orders/bulk/{id}/parts/") { details(it, "bulk") }
        server.route("GET", "spares/orders/car/{id}/bill/") { bill(it, "car") }
        server.route("GET", "spares/orders/bulk/{id}/bill/") { bill(it, "bulk") }
    }

    private fun carTypes() = store.rows("car_types")

    // ---- the catalogue ----

    private fun lowest(sku: JsonObject): Double = sku.getAsJsonArray("prices")?.minOfOrNull { it.asDouble } ?: 0.0

    /** The car a search is for: the filter's make, model, variant, fuel if given, else the order's car. */
    private fun carFilter(call: Call): List<String?> {
        if (call.param("car_make") != null) return listOf("car_make", "car_model", "car_variant", "car_fuel").map { call.param(it) }
        val order = call.param("order_id")?.let { orders.find(it) }
        val car = store.find("cars", "id", call.param("car_id") ?: order?.str("car_id")) ?: return listOf(null, null, null, null)
        val type = orders.carType(car)
        return listOf(type?.obj("brand")?.str("name"), type?.obj("model")?.str("name"), null, type?.obj("car_type")?.str("name"))
    }

    private fun fits(sku: JsonObject, car: List<String?>): Boolean {
        val compat = sku.getAsJsonArray("compat")?.map { it.asJsonObject } ?: return true
        if (car.all { it == null }) return true
        val (make, model, variant, fuel) = car
        return compat.any { c ->
            (make == null || c.str("MAKE").equals(make, true)) && (model == null || c.str("MODEL").equals(model, true)) &&
                (variant == null || c.str("VARIANT_YEAR")?.contains(variant, true) == true) &&
                (fuel == null || c.str("FUEL_ENGINE")?.contains(fuel, true) == true)
        }
    }

    /** The SKUs that fit the car and whose part, code or brand holds the search text. */
    private fun search(call: Call) {
        val car = carFilter(call)
        val text = call.need("search_string").trim()
        val found = store.rows("skus").filter { s ->
            fits(s, car) && listOf("sku_desc", "sku_code", "sku_brand").any { s.str(it)?.contains(text, true) == true }
        }.map(::skuModel)
        call.ok(obj("count" to found.size.toString(), "data" to found))
    }

    /** The categories of the fitting SKUs whose name holds the search text; picking one makes a custom part. */
    private fun categories(call: Call) {
        val car = carFilter(call)
        val text = call.params["search_string"]?.trim() ?: ""
        val groups = store.rows("skus").filter { fits(it, car) && it.str("category")?.contains(text, true) == true }.groupBy { it.str("category")!! }
        call.ok(groups.map { (name, skus) ->
            obj("sku_desc" to name, "mrp" to money(skus.minOf(::lowest)), "is_stockone" to false,
                "has_oem_variants" to skus.any { it.get("has_oem_variants")?.asBoolean != false },
                "has_oes_variants" to skus.any { it.get("has_oes_variants")?.asBoolean != false })
        })
    }

    private fun skuModel(s: JsonObject) = obj(
        "id" to s.str("id"), "sku_desc" to s.str("sku_desc"), "sku_code" to s.str("sku_code"), "sku_brand" to s.str("sku_brand"),
        "mrp" to money(lowest(s)), "price" to money(lowest(s)), "cost_price" to s.str("cost_price"), "product_type" to s.str("category"),
        "cgst" to s.str("cgst"), "sgst" to s.str("sgst"), "igst" to s.str("igst"), "cess" to "0", "hsn_code" to s.str("hsn_code"),
        "is_stockone" to true, "part_type" to "oem", "quantity" to 1,
        "has_oem_variants" to (s.get("has_oem_variants")?.asBoolean ?: true), "has_oes_variants" to (s.get("has_oes_variants")?.asBoolean ?: true),
        "image_url" to JsonArray(), "compatibility_params" to (s.getAsJsonArray("compat") ?: JsonArray()))

    // ---- spare orders and their lines ----

    private fun head(kind: String, id: String?): JsonObject =
        store.rows("sku_orders").firstOrNull { it.str("kind") == kind && it.str("spare_order_id") == id }
            ?: throw Fail(404, "Spare order ${id ?: ""} not found")

    private fun headFor(orderId: String?): JsonObject? = store.rows("sku_orders").firstOrNull { it.str("kind") == "car" && it.str("order_id") == orderId }

    private fun lines(head: JsonObject?): List<JsonObject> {
        head ?: return emptyList()
        advance()
        return store.rows("spare_items").filter { it.str("spare_order_id") == head.str("spare_order_id") }
    }

    private fun line(uuid: String): JsonObject = store.find("spare_items", "uuid", uuid) ?: throw Fail(404, "Part $uuid not found")

    private fun frozen(head: JsonObject?) = head?.get("is_freezed")?.asBoolean == true

    private fun checkOpen(head: JsonObject?) {
        if (frozen(head)) throw Fail(409, "The spare order ${head!!.str("spare_order_id")} is frozen: the order is invoiced")
    }

    /** Placed lines that have waited SHIP_AFTER_MINUTES are on their way. */
    private fun advance() {
        val due = store.now().minusMinutes(SHIP_AFTER_MINUTES)
        store.rows("spare_items").filter { it.int("si_status_id") == PLACED && store.time(it, "placed_on")?.isAfter(due) == false }.forEach {
            it.addProperty("si_status_id", DISPATCHED)
            it.addProperty("pickup_date", Dates.iso(store.time(it, "placed_on")!!.plusMinutes(SHIP_AFTER_MINUTES)))
            it.addProperty("awb_number", "AWB" + it.str("uuid")!!.filter(Char::isDigit).padStart(6, '0'))
        }
    }

    private fun qty(rows: List<JsonObject>, vararg states: Int) = rows.filter { (it.int("si_status_id") ?: -1) in states }.sumOf { it.int("quantity") ?: 1 }
    private fun amount(rows: List<JsonObject>) = rows.filter { it.int("si_status_id") != CANCELLED }.sumOf { it.num("mrp") * (it.int("quantity") ?: 1) }
    private fun ordered(rows: List<JsonObject>) = rows.filter { it.int("si_status_id") != CHOSEN }
    private fun pending(rows: List<JsonObject>) = qty(rows, PLACED, DISPATCHED)

    /** The Spares tab: the chosen and the ordered parts of a car order, with its totals. */
    private fun forOrder(call: Call) {
        val order = orders.find(call.need("order_id"))
        val head = headFor(order.str("order_id"))
        val rows = lines(head)
        call.ok(obj("is_freezed" to frozen(head), "amount" to amount(rows), "parts_ordered" to qty(rows, CHOSEN, PLACED, DISPATCHED, RECEIVED),
            "parts_received" to qty(rows, RECEIVED), "parts_remaining" to pending(rows),
            "spare_items_ordered" to ordered(rows).map(::skuLine), "spare_items_to_order" to rows.filter { it.int("si_status_id") == CHOSEN }.map(::chosenLine)))
    }

    /** A part chosen for a car order (from the catalogue, or a custom one from a category); its spare order opens with it. */
    private fun create(call: Call) {
        val body = call.json.asJsonObject
        val order = orders.find(body.str("order_id"))
        val item = body.obj("spare_item") ?: throw Fail(400, "spare_item is required")
        var head = headFor(order.str("order_id"))
        checkOpen(head)
        if (item.str("sku_desc").isNullOrBlank()) throw Fail(400, "The part needs a name")
        val stockOne = item.get("is_stockone")?.asBoolean != false
        val sku = if (stockOne) store.find("skus", "id", item.str("sku_id")) ?: throw Fail(404, "SKU ${item.str("sku_id")} not found") else null
        if (head == null) {
            head = obj("spare_order_id" to store.nextId("sku_orders", "spare_order_id").toString(), "kind" to "car", "order_id" to order.str("order_id"),
                "garage_id" to order.str("garage_id"), "created_at" to Dates.iso(store.now()), "is_freezed" to false)
            store.list("sku_orders").add(head)
        }
        val row = obj("uuid" to "si-${store.nextId("spare_items", "uuid")}", "spare_order_id" to head.str("spare_order_id"), "si_status_id" to CHOSEN,
            "sku_id" to (sku?.str("id") ?: "0"), "is_stockone" to stockOne, "created_at" to Dates.iso(store.now()))
        copy(item, row)
        if (sku != null) listOf("sku_desc", "sku_code", "sku_brand").forEach { row.addProperty(it, sku.str(it)) }
        if (sku != null) row.addProperty("mrp", money(lowest(sku)))
        store.list("spare_items").add(row)
        call.ok(chosenLine(row))
    }

    /** The editable fields of a chosen line, as the app sends them. */
    private fun copy(item: JsonObject, row: JsonObject) {
        val quantity = item.int("quantity") ?: 1
        if (quantity <= 0) throw Fail(400, "Quantity must be at least 1")
        val type = item.str("part_type")?.lowercase() ?: "oem"
        if (type !in setOf("oem", "oes")) throw Fail(400, "Part type must be OEM or OES")
        listOf("sku_desc", "sku_code", "sku_brand", "mrp").forEach { k -> item.str(k)?.takeIf { it.isNotEmpty() }?.let { row.addProperty(k, it) } }
        row.addProperty("quantity", quantity)
        row.addProperty("part_type", type)
        row.add("image_urls", item.getAsJsonArray("image_urls") ?: JsonArray())
    }

    private fun delete(call: Call) {
        val row = line(call.need("uuid"))
        checkOpen(store.rows("sku_orders").firstOrNull { it.str("spare_order_id") == row.str("spare_order_id") })
        if (row.int("si_status_id") != CHOSEN) throw Fail(409, "An ordered part can't be deleted; cancel it instead")
        store.list("spare_items").remove(row)
        call.ok(null)
    }

    /**
     * Update saves the chosen lines as sent; placing also orders them (or only the line [only]): all are
     * checked before any is changed; each takes its stock.
     */
    private fun place(call: Call, update: Boolean, only: String? = null) {
        val body = call.json.asJsonObject
        val order = orders.find(body.str("order_id"))
        val head = headFor(order.str("order_id")) ?: throw Fail(404, "No spares chosen for order ${order.str("order_id")}")
        checkOpen(head)
        val items = body.getAsJsonArray("spare_items")?.map { it.asJsonObject } ?: emptyList()
        if (items.isEmpty()) throw Fail(400, "No parts to order")
        val chosen = lines(head).filter { it.int("si_status_id") == CHOSEN }
        val edits = items.map { item ->
            val row = chosen.firstOrNull { it.str("uuid") == item.str("uuid") } ?: throw Fail(404, "Part ${item.str("sku_desc") ?: ""} is not a chosen part of this order")
            row to item
        }.filter { only == null || it.first.str("uuid") == only }
        if (only != null && edits.isEmpty()) throw Fail(404, "Part $only is not a chosen part of this order")
        if (!update) edits.groupBy { it.first.str("sku_id") }.forEach { (skuId, group) ->
            val sku = store.find("skus", "id", skuId) ?: return@forEach
            val want = group.sumOf { it.second.int("quantity") ?: 1 }
            if (want > (sku.int("stock") ?: 0)) throw Fail(400, "Only ${sku.int("stock") ?: 0} of ${sku.str("sku_desc")} in stock")
        }
        edits.forEach { (_, item) -> copy(item, JsonObject()) }
        val now = store.now()
        edits.forEach { (row, item) ->
            copy(item, row)
            if (update) return@forEach
            store.find("skus", "id", row.str("sku_id"))?.let { it.addProperty("stock", (it.int("stock") ?: 0) - (row.int("quantity") ?: 1)) }
            row.addProperty("si_status_id", PLACED)
            row.addProperty("placed_on", Dates.iso(now))
            row.addProperty("expected_dispatch_date", Dates.iso(now.plusMinutes(SHIP_AFTER_MINUTES)))
            row.addProperty("etd", Dates.iso(now.plusDays(2)))
        }
        call.ok(obj("spare_order_id" to head.str("spare_order_id"), "parts" to edits.size))
    }

    /** Receive: from dispatched only; cancel: from placed only, and the stock comes back. */
    private fun move(call: Call, to: Int) {
        val row = line(call.need("uuid"))
        advance()
        val asked = call.json.asJsonObject.int("si_status_id")
        if (asked != to) throw Fail(400, "si_status_id must be $to")
        val from = row.int("si_status_id")
        val allowed = if (to == RECEIVED) from == DISPATCHED else from == PLACED
        if (!allowed) throw Fail(409, "Part ${row.str("sku_desc")} is ${NAMES[from] ?: "not ordered"}: it can't be ${NAMES[to]}")
        row.addProperty("si_status_id", to)
        if (to == RECEIVED) row.addProperty("delivery_date", Dates.iso(store.now()))
        else store.find("skus", "id", row.str("sku_id"))?.let { it.addProperty("stock", (it.int("stock") ?: 0) + (row.int("quantity") ?: 1)) }
        call.ok(skuLine(row))
    }

    /** A chosen line as the Spares tab edits it (SearchedSkuModel). */
    private fun chosenLine(l: JsonObject): JsonObject {
        val sku = store.find("skus", "id", l.str("sku_id"))
        return obj("id" to l.str("sku_id"), "uuid" to l.str("uuid"), "sku_desc" to l.str("sku_desc"), "sku_code" to l.str("sku_code"),
            "sku_brand" to l.str("sku_brand"), "part_type" to l.str("part_type"), "mrp" to l.str("mrp"), "price" to l.str("mrp"),
            "quantity" to (l.int("quantity") ?: 1), "is_stockone" to l.get("is_stockone")?.asBoolean, "image_urls" to (l.getAsJsonArray("image_urls") ?: JsonArray()),
            "has_oem_variants" to (sku?.get("has_oem_variants")?.asBoolean ?: true), "has_oes_variants" to (sku?.get("has_oes_variants")?.asBoolean ?: true),
            "hsn_code" to (sku?.str("hsn_code") ?: "0"), "cgst" to (sku?.str("cgst") ?: "0"), "sgst" to (sku?.str("sgst") ?: "0"), "igst" to (sku?.str("igst") ?: "0"))
    }

    /** An ordered line (Sku) with its state flags. */
    private fun skuLine(l: JsonObject): JsonObject {
        val status = l.int("si_status_id") ?: PLACED
        return obj("uuid" to l.str("uuid"), "spare_order_id" to l.str("spare_order_id"), "sku_desc" to l.str("sku_desc"), "sku_code" to l.str("sku_code"),
            "sku_brand" to l.str("sku_brand"), "mrp" to l.str("mrp"), "quantity" to (l.int("quantity") ?: 1), "si_status_id" to status,
            "is_shipped" to (status == DISPATCHED || status == RECEIVED), "is_received" to (status == RECEIVED), "is_cancelled" to (status == CANCELLED),
            "is_stockone" to l.get("is_stockone")?.asBoolean, "image_urls" to (l.getAsJsonArray("image_urls") ?: JsonArray()),
            "placed_on" to (l.str("placed_on") ?: ""), "expected_dispatch_date" to (l.str("expected_dispatch_date") ?: ""), "etd" to (l.str("etd") ?: ""),
            "pickup_date" to (l.str("pickup_date") ?: ""), "delivery_date" to (l.str("delivery_date") ?: ""), "awb_number" to (l.str("awb_number") ?: "NA"))
    }

    private fun cars(head: JsonObject): JsonObject? {
        val car = orders.car(store.find("orders", "order_id", head.str("order_id")) ?: return null) ?: return null
        val type = orders.carType(car)
        return obj("registration_no" to car.str("registration_no"), "car_type_id" to car.int("car_type_id"),
            "car_tbl" to obj("brand" to type?.obj("brand")?.str("name"), "model" to type?.obj("model")?.str("name"), "type" to type?.obj("car_type")?.str("name")))
    }

    /** Spare orders with parts ordered, by the list filters; order_type pending (a part on its way), complete or all. */
    private fun list(call: Call, kind: String) {
        val q = ListQuery(call, store.now())
        val fields = ListFields(createdAt = { store.time(it, "created_at") }, workshop = { it.str("garage_id") }, search = { h ->
            val car = store.find("orders", "order_id", h.str("order_id"))?.let { orders.car(it) }
            listOf(h.str("spare_order_id"), h.str("order_id"), car?.str("registration_no"), store.find("orders", "order_id", h.str("order_id"))?.str("phone"))
        })
        val state = call.params["order_type"]?.lowercase() ?: "all"
        if (state !in setOf("all", "pending", "complete")) throw Fail(400, "order_type must be all, pending or complete")
        val heads = store.rows("sku_orders").filter { it.str("kind") == kind && ordered(lines(it)).isNotEmpty() }.filter { h ->
            state == "all" || (pending(lines(h)) > 0) == (state == "pending")
        }
        val page = q.page(q.matches(heads, fields, call.param("workshop_id")))
        call.ok(obj("epoch" to page.epoch, "sku_orders" to page.rows.map { h ->
            val rows = ordered(lines(h))
            val counts = arrayOf("parts_ordered" to qty(rows, PLACED, DISPATCHED, RECEIVED, CANCELLED), "parts_cancelled" to qty(rows, CANCELLED),
                "parts_delivered" to qty(rows, RECEIVED), "parts_returned" to 0)
            if (kind == "car") obj("spare_order_id" to h.str("spare_order_id"), "gm_order_id" to h.str("order_id"), "amount" to money(amount(rows)),
                "cars" to cars(h), *counts)
            else obj("sku_order_id" to h.str("spare_order_id"), "order_amount" to amount(rows), "ordered_date" to Dates.day(store.time(h, "created_at")), *counts)
        }))
    }

    /** One spare order's ordered lines, its car and counts. */
    private fun details(call: Call, kind: String) {
        val h = head(kind, call.need("id"))
        val rows = ordered(lines(h))
        call.ok(obj("spare_items" to rows.map(::skuLine), "amount" to money(amount(rows)), "parts_ordered" to qty(rows, PLACED, DISPATCHED, RECEIVED, CANCELLED),
            "created_at" to h.str("created_at"), "cars" to cars(h), "parts_cancelled" to qty(rows, CANCELLED), "parts_delivered" to qty(rows, RECEIVED),
            "parts_returned" to 0, "is_freezed" to frozen(h)))
    }

    /** The bill of a spare order: its received lines and total, once no part is pending. */
    private fun bill(call: Call, kind: String) {
        val h = head(kind, call.need("id"))
        val rows = ordered(lines(h))
        if (rows.isEmpty() || pending(rows) > 0) throw Fail(409, "Spare bill not generated: ${pending(rows)} parts still pending")
        val g = store.find("garages", "id", h.str("garage_id"))
        val car = cars(h)
        val lines = mutableListOf(g?.str("billing_name") ?: "", "${g?.str("display_address") ?: ""}   GSTIN: ${g?.str("gstin") ?: ""}", "SPARES BILL",
            "Spare order: ${h.str("spare_order_id")}" + (h.str("order_id")?.let { "   Order: $it" } ?: "") + "   Date: ${Dates.day(store.now())}")
        if (car != null) lines += "Car: ${car.obj("car_tbl")?.str("brand")} ${car.obj("car_tbl")?.str("model")}   Registration: ${car.str("registration_no")}"
        lines += ""
        rows.forEachIndexed { i, l ->
            val q = l.int("quantity") ?: 1
            lines += "${i + 1}. ${l.str("sku_desc")} (${l.str("sku_brand") ?: ""} ${l.str("sku_code") ?: ""})   $q x Rs ${money(l.num("mrp"))}" +
                if (l.int("si_status_id") == CANCELLED) "   cancelled" else "   = Rs ${money(q * l.num("mrp"))}"
        }
        lines += ""
        lines += "Total: Rs ${money(amount(rows))}"
        call.bytes("application/pdf", "Spares_Bill_${h.str("spare_order_id")}.pdf", Pdf.of("Spares_Bill_${h.str("spare_order_id")}", lines))
    }

    private fun money(v: Double) = String.format("%.2f", v)

    companion object {
        const val CHOSEN = 0
        const val PLACED = 50
        const val DISPATCHED = 75
        const val RECEIVED = 90
        const val CANCELLED = 60
        const val SHIP_AFTER_MINUTES = 30L
        private val NAMES = mapOf(PLACED to "placed", DISPATCHED to "dispatched", RECEIVED to "received", CANCELLED to "cancelled")
    }
}
