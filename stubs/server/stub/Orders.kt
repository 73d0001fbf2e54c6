// Part of the replacement server (stubs/server): car orders as the app sees them, joined from the order
// row and the car, customer, garage, status, CR, fleet, lead, coupon and insurance rows it names; and the
// status moves of an order, each of which appends a row to its history. Other handlers that move an
// order on (estimate sent, invoice, payment) go through setStatus/advance so history and figures follow.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.LocalTime

class Orders(private val store: Store) {
    private val statuses = Statuses(store)

    fun find(orderId: String?): JsonObject =
        store.find("orders", "order_id", orderId) ?: throw Fail(404, "Order ${orderId ?: ""} not found")

    /** How orders answer the list filters; start_date/end_date bound the delivery date (the app's filter says so). */
    val fields = ListFields(
        createdAt = { store.time(it, "created_at") },
        workshop = { it.str("garage_id") },
        status = { it.str("status_id") },
        arrival = { ListQuery.arrivalName(it.str("arrival_mode")) },
        types = { listOfNotNull(it.str("order_type"), typeName(it)) },
        orderOf = { it.str("order_of") },
        rangeDate = { store.time(it, "delivery_date") },
        search = { listOf(car(it)?.str("registration_no"), it.str("phone"), it.str("name"), it.str("order_id"), it.str("lead_id")) })

    fun car(o: JsonObject): JsonObject? = store.find("cars", "id", o.str("car_id"))
    fun carType(car: JsonObject?): JsonObject? = store.find("car_types", "id", car?.str("car_type_id"))
    fun typeName(o: JsonObject): String = statuses.orderType(o.str("order_type"))?.str("name") ?: ""

    fun carName(carType: JsonObject?): String =
        listOfNotNull(carType?.obj("brand")?.str("name"), carType?.obj("model")?.str("name")).joinToString(" ")

    /** When the car is picked up or walks in: the pick date at the order's time slot. */
    fun scheduled(o: JsonObject): LocalDateTime? {
        val day = store.time(o, "pick_date") ?: return null
        val slot = o.str("time_slot")?.let { runCatching { LocalTime.parse(Dates.clock(it)) }.getOrNull() }
        return if (slot != null) day.toLocalDate().atTime(slot) else day
    }

    /** The successful payments (transaction_status 300) of the order. */
    fun payments(o: JsonObject): List<JsonObject> = store.rows("payments")
        .filter { it.str("order_id") == o.str("order_id") && it.str("transaction_status") == "300" }

    /** Σ of the order's successful payments. */
    fun paid(o: JsonObject): Double = payments(o).sumOf { it.num("transaction_amount") }

    fun totalDue(o: JsonObject): Double = o.num("amount") - o.num("discount_amount") - paid(o)

    /** The name history rows carry for the caller: the logged-in user, else the channel. */
    fun actor(call: Call): String =
        store.tokens[call.token]?.let { store.find("users", "id", it)?.str("name") } ?: "Garage App"

    /** Moves the order to status [to] if its table allows it (409 otherwise) and records the move. */
    fun setStatus(o: JsonObject, to: String, by: String) {
        statuses.checkMove("order", o.str("order_type"), o.str("status_id"), to)
        if (o.str("status_id") == to) return
        val stage = statuses.stage(to)
        if (stage == "completed") checkCompletable(o)
        val now = Dates.iso(store.now())
        o.addProperty("status_id", to.toInt())
        o.addProperty("status_update_time", now)
        o.addProperty("updated_at", now)
        if (stage == "invoiced" && o.str("invoice_date").isNullOrEmpty()) o.addProperty("invoice_date", now)
        addHistory(o, by, 0)
    }

    /** Moves the order on to the status at [stage] when that lies ahead of where it is; otherwise leaves it. */
    fun advance(o: JsonObject, stage: String, by: String) {
        val target = statuses.atStage("order", o.str("order_type"), stage).str("id")!!
        val next = statuses.of(o.str("status_id"))?.getAsJsonArray("next")?.map { it.asString } ?: emptyList()
        if (target in next) setStatus(o, target, by)
    }

    /** An order is completed only with an invoice and nothing left to pay. */
    fun checkCompletable(o: JsonObject) {
        if (o.str("invoice_number").isNullOrEmpty()) throw Fail(409, "Invoice not generated")
        if (totalDue(o) > 0.005) throw Fail(409, "Payment pending")
    }

    /** Appends a history row: sendStatus 0 is a status change, 1 job card, 2 estimate, 3 bill sent. */
    fun addHistory(o: JsonObject, by: String, sendStatus: Int) {
        store.list("order_history").add(obj(
            "id" to store.nextId("order_history"), "order_id" to o.str("order_id"), "status_id" to o.int("status_id"),
            "send_status" to sendStatus, "amount" to o.num("amount"), "discount_amount" to o.num("discount_amount"),
            "cr_id" to o.str("cr_id"), "channel" to o.str("channel"), "created_by" to by, "created_at" to Dates.iso(store.now())))
    }

    fun history(orderId: String): List<JsonObject> = store.rows("order_history").filter { it.str("order_id") == orderId }

    /** One row of orders/history/: OrderHistoryModel, whose wire names are camelCase (Gson ignores its Moshi names). */
    fun historyModel(h: JsonObject): JsonObject {
        val at = Dates.utcSql(store.time(h, "created_at"))
        return obj(
            "amount" to h.num("amount"), "channel" to (h.str("channel") ?: ""),
            "cr" to (cr(h.str("cr_id")) ?: JsonNull.INSTANCE), "crId" to (h.int("cr_id") ?: 0),
            "createdAt" to at, "createdBy" to obj("name" to (h.str("created_by") ?: "")),
            "discountAmount" to h.num("discount_amount"), "emailContent" to "", "emailStatus" to 0,
            "id" to (h.int("id") ?: 0), "orderId" to h.str("order_id"), "sendStatus" to (h.int("send_status") ?: 0),
            "smsContent" to "", "smsStatus" to 0, "status" to obj("status" to statuses.name(h.str("status_id"))),
            "statusId" to (h.int("status_id") ?: 0), "templateId" to "", "updatedAt" to at,
            "whatsappContent" to "", "whatsappStatus" to 0)
    }

    fun cr(id: String?): JsonObject? = store.find("crs", "id", id)?.let { pick(it, "id", "name", "mobile") }

    /** One row of the order list (OrderListItemModel): times are epoch milliseconds. */
    fun listItem(o: JsonObject): JsonObject {
        val at = Dates.millis(scheduled(o))
        return obj(
            "car_name" to carName(carType(car(o))), "created_at" to Dates.millis(store.time(o, "created_at")),
            "updated_at" to Dates.millis(store.time(o, "updated_at")), "registration_no" to (car(o)?.str("registration_no") ?: ""),
            "order_id" to o.str("order_id"), "mobile" to (o.str("phone") ?: ""), "cr_name" to (cr(o.str("cr_id"))?.str("name") ?: ""),
            "pickup_time" to at, "walkin_time" to at, "status_name" to statuses.name(o.str("status_id")),
            "order_type" to typeName(o), "is_subscription" to (o.str("is_subscription") ?: "0"), "name" to (o.str("name") ?: ""))
    }

    /** The order as orders/detail/ gives it (response.OrderModel): every field, relations joined. */
    fun model(o: JsonObject): JsonObject {
        val m = JsonObject()
        STRING_KEYS.forEach { m.addProperty(it, o.str(it) ?: if (it in AMOUNT_KEYS) "0" else "") }
        listOf("time_slot", "delivery_time").forEach { k -> o.str(k)?.let { v -> runCatching { Dates.clock(v) }.getOrNull()?.let { m.addProperty(k, it) } } }
        listOf("created_at", "updated_at", "pick_date", "delivery_date", "status_update_time").forEach { k ->
            store.time(o, k)?.let { m.addProperty(k, Dates.sql(it)) }
        }
        store.time(o, "estimated_delivery")?.let { m.addProperty("estimated_delivery", Dates.minutes(it)) }
        m.addProperty("amount", o.num("amount"))
        m.addProperty("discount_amount", o.num("discount_amount"))
        m.addProperty("arrival_mode", o.int("arrival_mode") ?: 0)
        m.addProperty("order_type", o.int("order_type") ?: 0)
        m.addProperty("status_id", o.int("status_id") ?: 0)
        m.addProperty("version", o.int("version") ?: 1)
        m.addProperty("order_type_name", typeName(o))
        m.addProperty("is_freezed", store.rows("sku_orders").any { it.str("order_id") == o.str("order_id") && it.get("is_freezed")?.asBoolean == true })

        val car = car(o)
        val carType = carType(car)
        val garage = store.find("garages", "id", o.str("garage_id"))
        val fleet = store.find("fleets", "id", o.str("fleet_id"))
        m.addProperty("car_type_id", car?.str("car_type_id") ?: "")
        m.addProperty("deal_id", garage?.str("deal_id") ?: "")
        m.addProperty("location", garage?.str("location") ?: "")
        m.addProperty("fleet_name", fleet?.str("name") ?: "")
        m.addProperty("fleet_type", fleet?.str("fleet_type") ?: "")
        m.addProperty("fleet_deal_id", fleet?.str("fleet_deal_id") ?: "")
        m.add("car", car?.let { carModel(it, carType) } ?: JsonNull.INSTANCE)
        m.add("cr", cr(o.str("cr_id")) ?: JsonNull.INSTANCE)
        m.add("garage", garage?.let { garageModel(it) } ?: JsonNull.INSTANCE)
        m.add("fleet", fleet?.let { pick(it, "id", "name", "location", "location_id", "is_demo", "fleet_type", "fleet_deal_id") } ?: JsonNull.INSTANCE)
        m.add("get_fleet_name", fleet?.let { obj("fleet_type" to it.str("fleet_type")) } ?: JsonNull.INSTANCE)
        m.add("status", obj("status" to statuses.name(o.str("status_id"))))
        m.add("user", store.find("customers", "id", o.str("user_id"))?.let { pick(it, "id", "name", "mobile", "email") } ?: JsonNull.INSTANCE)
        m.add("lead", store.find("leads", "lead_id", o.str("lead_id"))?.let { leadRef(it) } ?: JsonNull.INSTANCE)
        m.add("orders_coupons", store.find("coupons", "id", o.str("coupon_id"))?.let { c ->
            obj("coupon_detail" to obj("id" to c.int("id"), "code" to c.str("code")), "coupon_id" to c.int("id"),
                "created_at" to m.get("created_at"), "id" to c.int("id"), "order_id" to o.str("order_id"), "updated_at" to m.get("updated_at"))
        } ?: JsonNull.INSTANCE)
        m.add("insurance_company", store.find("insurance_companies", "id", o.str("insurance_company_id"))
            ?.let { pick(it, "id", "company_name", "tie_up", "created_at", "updated_at") } ?: JsonNull.INSTANCE)
        m.add("insurance_address_detail", store.find("insurance_company_addresses", "id", o.str("insurance_address_id"))
            ?.let { pick(it, *SHOP_ADDRESS_KEYS) } ?: JsonNull.INSTANCE)
        m.add("surveyor_detail", o.obj("surveyor_detail")?.let { s ->
            pick(s, "policy_no", "surveyor_name", "surveyor_email", "surveyor_phone", "claim_no", "order_priority", "parts_ordered_etd", "policy_type", "damage_type").apply {
                addProperty("insurance_order_type", o.str("insurance_order_type") ?: "")
                add("broker_detail", store.find("insurance_brokers", "id", s.str("broker_id"))?.let { b ->
                    pick(b, "id", "address_id", "created_at", "key_assistant_manager_email", "key_assistant_manager_name", "key_assistant_manager_number",
                        "name", "primary_contact_email", "primary_contact_name", "primary_contact_number", "updated_at")
                } ?: JsonNull.INSTANCE)
            }
        } ?: JsonNull.INSTANCE)
        m.add("payments", JsonArray().also { a ->
            store.rows("payments").filter { it.str("order_id") == o.str("order_id") }.forEach { p ->
                a.add(pick(p, "order_id", "gm_transaction_id", "transaction_amount", "transaction_id", "bank_transaction_id",
                    "transaction_status", "type", "channel").apply {
                    addProperty("created_at", Dates.sql(store.time(p, "created_at")))
                    add("collected_by_gomech", if (p.str("collected_by").isNullOrEmpty()) obj() else JsonNull.INSTANCE)
                    add("collected_by_garage", store.find("garages", "id", p.str("collected_by"))?.let { g ->
                        pick(g, "id", "name", "garage_code", "garage_contact", "location").apply { addProperty("address", g.str("display_address")) }
                    } ?: JsonNull.INSTANCE)
                })
            }
        })
        m.add("tax_items", o.get("tax_items")?.takeIf { it.isJsonArray } ?: JsonArray())
        m.add("order_detail", JsonArray())
        m.add("package", JsonNull.INSTANCE)
        m.add("address_detail", JsonNull.INSTANCE)
        m.add("inventory", store.find("inventories", "order_id", o.str("order_id")) ?: JsonNull.INSTANCE)
        return m
    }

    /** response.Car: the car row with its type (car_tbl) and variant. */
    fun carModel(car: JsonObject, carType: JsonObject?): JsonObject {
        val c = JsonObject()
        CAR_KEYS.forEach { c.addProperty(it, car.str(it) ?: "") }
        c.addProperty("year", car.str("year_of_mfg") ?: "")
        if (c.get("new_car_type_id").asString.isEmpty()) c.addProperty("new_car_type_id", "0")
        c.add("car_tbl", carType?.let { carTbl(it) } ?: JsonNull.INSTANCE)
        c.add("car_variant", store.find("car_variants", "id", car.str("new_car_type_id"))?.let {
            pick(it, "id", "base_variant_id", "brand_id", "created_at", "fuel_type", "image_path", "is_base", "is_test", "name", "status", "updated_at", "variant", "yome", "yoms")
        } ?: JsonNull.INSTANCE)
        return c
    }

    /** A car type (car_types row, CarTypeResponse-shaped) as the CarTbl and CarTypeX2 of orders and leads. */
    fun carTbl(t: JsonObject): JsonObject = obj(
        "brand" to obj("name" to t.obj("brand")?.str("name")), "brand_id" to t.str("brand_id"),
        "car_type" to t.obj("car_type")?.let { ct -> pick(ct, "id", "name").apply { addProperty("icon", ""); addProperty("created_at", t.str("created_at")); addProperty("updated_at", t.str("updated_at")) } },
        "created_at" to t.str("created_at"), "id" to t.str("id"),
        "model" to t.obj("model")?.let { pick(it, "id", "name", "image_path", "Segment") },
        "model_id" to t.str("model_id"), "score" to t.str("score"), "status" to t.str("status"),
        "type_id" to t.str("type_id"), "updated_at" to t.str("updated_at"))

    /** response.Garage: id, contact and the seller address the bills carry. */
    fun garageModel(g: JsonObject): JsonObject = obj(
        "id" to g.str("id"), "garage_contact" to g.str("garage_contact"),
        "seller_address" to obj(
            "id" to g.str("seller_address_id"), "address_1" to g.str("display_address"), "address_2" to "", "landmark" to "",
            "gstin" to g.str("gstin"), "city" to g.str("location"), "state" to "", "pin_code" to "", "object_id" to g.str("id"),
            "object_type" to "GOBJ", "created_at" to "", "updated_at" to "", "latitude" to "", "longitude" to "",
            "address_type" to "billing", "billing_name" to g.str("billing_name"), "state_code" to g.str("state_code"),
            "location_id" to g.str("location_id")))

    /** response.Lead: the lead an order came from. */
    fun leadRef(l: JsonObject): JsonObject = obj(
        "assign_to_call" to (l.str("assign_to") ?: ""), "id" to l.str("id"), "lead_id" to l.str("lead_id"),
        "order_id" to l.str("order_id"), "source_id" to l.str("source_id"),
        "source" to store.find("lead_sources", "id", l.str("source_id"))?.let { obj("id" to it.str("id"), "source_name" to it.str("source_name")) })

    companion object {
        /** The String fields of response.OrderModel, sent as stored or "". */
        val STRING_KEYS = ("address address_id approx_price bill_path car_id car_price channel cluster_id comment_suggestion " +
            "commission_type cr_id created_at created_by customer_coupon_amt customer_coupon_id customer_order_remark " +
            "date_of_attachment delivery_address delivery_date delivery_time email estimated_delivery feedback feedback_remark " +
            "feedback_signature file_based_order flat_discount fleet_id fleet_vendor_id garage_amount garage_gst_status " +
            "garage_gstin garage_id go_app_money_discount health_card_path id initial_problem insurance_address_id " +
            "insurance_company_id insurance_order_of invoice_id invoice_number is_billable is_igst is_processing is_redeem " +
            "is_subscription job_card_path labour_cost latitude lead_id longitude material_cost name notify_manager " +
            "odometer_reading odometer_reading_date order_from order_id order_of payment_id payment_option payment_remark " +
            "payment_status phone pick_date policy_id promo_code_id rating razorpay_order_id remark service_code " +
            "status_update_time tax_amount time_slot updated_at updated_by user_id whatsApp_order").split(" ")

        /** String fields that hold amounts: "0" when the order has none. */
        val AMOUNT_KEYS = setOf("approx_price", "car_price", "customer_coupon_amt", "flat_discount", "garage_amount",
            "go_app_money_discount", "labour_cost", "material_cost", "tax_amount")

        val CAR_KEYS = ("average_mileage buyer_address_id car_created_by car_deleted car_type_id chassis_no contract_type deleted_at " +
            "driver_contact driver_name fleet_id fuel_type id last_service_date new_car_type_id next_service_date odometer_reading " +
            "odometer_reading_date registration_no seller_address_id transmission user_id year_of_mfg").split(" ")

        val SHOP_ADDRESS_KEYS = arrayOf("id", "address_1", "address_2", "address_type", "billing_name", "city", "created_at", "gstin",
            "landmark", "latitude", "longitude", "object_id", "object_type", "pin_code", "state", "state_code", "updated_at")

        /** The named keys of [row] that it has, in a new object. */
        fun pick(row: JsonObject, vararg keys: String): JsonObject =
            JsonObject().also { o -> keys.forEach { k -> row.get(k)?.let { o.add(k, it.deepCopy()) } } }
    }
}
