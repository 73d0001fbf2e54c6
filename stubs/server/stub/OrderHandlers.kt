// Part of the replacement server (stubs/server): car orders: list, count, detail, the three update calls
// (update, tax-type, update-delivered: each patches the keys it knows, checks a status move against the
// status table and records it in the history), history and completion; and the car types that an order's
// car can be set to (the car picker of the order's details).
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class OrderHandlers(private val store: Store) {
    private val statuses = Statuses(store)
    private val orders = Orders(store)

    fun register(server: StubServer) {
        server.route("GET", "workshops/{workshop_id}/orders/") { list(it) }
        server.route("GET", "workshops/{workshop_id}/orders/count/") { count(it) }
        server.route("GET", "orders/detail/") { detail(it) }
        server.route("POST", "orders/update/") { update(it) }
        server.route("POST", "orders/tax-type/") { taxType(it) }
        server.route("POST", "orders/update-delivered/") { update(it) }
        server.route("GET", "orders/history/") { history(it) }
        server.route("POST", "orders/complete/") { complete(it) }
        server.route("GET", "cars/types/") { it.ok(store.rows("car_types")) }
    }

    private fun list(call: Call) {
        val q = ListQuery(call, store.now())
        val page = q.page(q.matches(store.rows("orders"), orders.fields, call.need("workshop_id")))
        call.ok(obj("orders" to JsonArray().also { a -> page.rows.forEach { a.add(orders.listItem(it)) } },
            "count" to page.count, "epoch" to page.epoch))
    }

    private fun count(call: Call) {
        val matches = ListQuery(call, store.now()).matches(store.rows("orders"), orders.fields, call.need("workshop_id"), withStatus = false)
        call.ok(statuses.counts("order", matches) { it.str("status_id") })
    }

    /** A list: the order named by order_id, or (without one) a page of the garage's orders; contract_type narrows to a type. */
    private fun detail(call: Call) {
        val p = call.params
        val garage = store.garageOf(call.token)
        val type = p["contract_type"]
        val rows = store.rows("orders").filter { o ->
            (p["order_id"] == null || o.str("order_id") == p["order_id"]) &&
                (garage == null || o.str("garage_id") == garage) &&
                (type == null || o.str("order_type") == type || orders.typeName(o).equals(type, true))
        }.sortedByDescending { store.time(it, "created_at") }
        call.ok(ListQuery(call, store.now()).page(rows).rows.map { orders.model(it) })
    }

    private fun history(call: Call) {
        val o = orders.find(call.need("order_id"))
        call.ok(orders.history(o.str("order_id")!!).sortedByDescending { store.time(it, "created_at") }.map { orders.historyModel(it) })
    }

    private fun taxType(call: Call) {
        val igst = call.need("is_igst")
        if (igst !in setOf("0", "1")) throw Fail(400, "is_igst must be 0 or 1")
        call.ok(patch(call, orders.find(call.need("order_id")), mapOf("is_igst" to igst)))
    }

    private fun update(call: Call) = call.ok(patch(call, orders.find(call.need("order_id")), call.params))

    private fun complete(call: Call) {
        val o = orders.find(call.need("order_id"))
        orders.setStatus(o, statuses.atStage("order", o.str("order_type"), "completed").str("id")!!, orders.actor(call))
        call.ok(orders.model(o))
    }

    /**
     * Applies the keys of [p] this server knows to a copy of the order (and of its car), validating each;
     * keys it doesn't know are left alone. A closed order (completed, duplicate, cancelled) takes no change
     * but a status move its table allows. status_id goes through the status table last, so a completion
     * sees the invoice sent with it. Nothing is kept unless everything passes.
     */
    private fun patch(call: Call, o: JsonObject, p: Map<String, String>): JsonObject {
        val order = o.deepCopy()
        val carRow = orders.car(o)
        val car = carRow?.deepCopy()
        p["garage_id"]?.let { if (it != o.str("garage_id")) throw Fail(409, "Order ${o.str("order_id")} belongs to another garage") }
        p["car_id"]?.let { if (it != o.str("car_id")) throw Fail(400, "car_id $it is not the car of this order") }
        p["order_type"]?.let {
            val type = statuses.orderType(it) ?: throw Fail(400, "Unknown order_type $it")
            if (type.str("id") != o.str("order_type")) throw Fail(409, "The order type of an order can't change")
        }
        for ((k, v) in p) when (k) {
            "name", "email", "address", "remark", "garage_gstin", "insurance_order_of", "order_from" -> order.addProperty(k, v.trim())
            "phone" -> order.addProperty(k, v.trim().takeIf { Regex("[0-9]{10}").matches(it) } ?: throw Fail(400, "phone must be 10 digits"))
            "garage_gst_status", "is_igst" -> order.addProperty(k, v.takeIf { it == "0" || it == "1" } ?: throw Fail(400, "$k must be 0 or 1"))
            "flat_discount" -> order.addProperty(k, v.toDoubleOrNull()?.takeIf { it >= 0 }?.let { v } ?: throw Fail(400, "flat_discount must be an amount"))
            "invoice_number" -> if (v != "-1" && v != order.str(k)) {
                order.addProperty(k, v.trim())
                if (order.str("invoice_date").isNullOrEmpty()) order.addProperty("invoice_date", Dates.iso(store.now()))
            }
            "pick_date", "delivery_date" -> order.addProperty(k, Dates.iso(Dates.need(k, v)))
            "estimated_delivery" -> order.addProperty(k, Dates.iso(Dates.need(k, v)))
            "time_slot", "delivery_time" -> order.addProperty(k, Dates.clock(v))
            "arrival_mode" -> order.addProperty(k, ListQuery.arrivalCode(v))
            "cr_id" -> order.addProperty(k, store.find("crs", "id", v)?.str("id") ?: throw Fail(400, "Unknown CR $v"))
            "fleet_id" -> if (v != "0") order.addProperty(k, store.find("fleets", "id", v)?.str("id") ?: throw Fail(400, "Unknown fleet $v"))
            "lead_id" -> if (v != "0") order.addProperty(k, store.find("leads", "lead_id", v)?.str("lead_id") ?: throw Fail(400, "Unknown lead $v"))
            "coupon_code_id" -> order.addProperty("coupon_id", store.rows("coupons").firstOrNull { it.str("id") == v || it.str("code").equals(v, true) }
                ?.int("id") ?: throw Fail(400, "Unknown coupon $v"))
            "insurance_company_id" -> order.addProperty(k, store.find("insurance_companies", "id", v)?.str("id") ?: throw Fail(400, "Unknown insurance company $v"))
            "insurance_address_id" -> order.addProperty(k, store.find("insurance_company_addresses", "id", v)?.str("id") ?: throw Fail(400, "Unknown insurance address $v"))
            "insurance_order_type" -> order.addProperty(k, v.takeIf { it == "0" || it == "1" } ?: throw Fail(400, "insurance_order_type must be 0 or 1"))
            "broker_id" -> surveyor(order).addProperty(k, store.find("insurance_brokers", "id", v)?.str("id") ?: throw Fail(400, "Unknown broker $v"))
            "surveyor_name", "surveyor_email", "claim_no", "policy_no", "policy_type", "damage_type", "order_priority" -> surveyor(order).addProperty(k, v.trim())
            "surveyor_phone" -> surveyor(order).addProperty(k, v.trim().takeIf { Regex("[0-9]{10}").matches(it) } ?: throw Fail(400, "surveyor_phone must be 10 digits"))
            "parts_ordered_etd" -> surveyor(order).addProperty(k, Dates.day(Dates.need(k, v)))
            "odometer_reading" -> {
                if (!v.all(Char::isDigit)) throw Fail(400, "odometer_reading must be a number")
                order.addProperty(k, v); car?.addProperty(k, v)
            }
            "registration_no" -> car?.addProperty(k, v.trim().uppercase().takeIf { it.isNotEmpty() } ?: throw Fail(400, "registration_no is empty"))
            "car_type_id" -> car?.addProperty(k, store.find("car_types", "id", v)?.str("id") ?: throw Fail(400, "Unknown car type $v"))
            "new_car_type_id" -> if (v != "0") car?.addProperty(k, store.find("car_variants", "id", v)?.str("id") ?: throw Fail(400, "Unknown car variant $v"))
            "year_of_mfg" -> car?.addProperty(k, v.toIntOrNull()?.takeIf { it in 1950..store.now().year }?.toString() ?: throw Fail(400, "year_of_mfg must be a year"))
        }
        val pick = store.time(order, "pick_date")
        val delivery = store.time(order, "delivery_date")
        if (pick != null && delivery != null && delivery.toLocalDate().isBefore(pick.toLocalDate()))
            throw Fail(400, "delivery_date can't be before pick_date")
        val changed = order != o || car != carRow
        val stage = statuses.stage(o.str("status_id"))
        if (changed && stage in setOf("completed", "duplicate", "cancelled"))
            throw Fail(409, "Order ${o.str("order_id")} is ${statuses.name(o.str("status_id"))} and can't be changed")
        p["status_id"]?.let { orders.setStatus(order, it, orders.actor(call)) }
        if (changed) order.addProperty("updated_at", Dates.iso(store.now()))
        replace(o, order)
        if (carRow != null && car != null) replace(carRow, car)
        return orders.model(o)
    }

    private fun surveyor(order: JsonObject): JsonObject =
        order.obj("surveyor_detail") ?: JsonObject().also { order.add("surveyor_detail", it) }

    private fun replace(target: JsonObject, from: JsonObject) {
        target.keySet().toList().forEach { target.remove(it) }
        from.entrySet().forEach { (k, v) -> target.add(k, v) }
    }
}
