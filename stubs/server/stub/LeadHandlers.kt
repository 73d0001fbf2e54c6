// Part of the replacement server (stubs/server): leads (list, count, by mobile, search, sources, add) and
// the workshop's drivers, who are assigned to pickup leads.
// A lead row keeps LeadModel's wire names plus garage_id, user_id (customer), driver_id; arrival_mode is
// "pickup"/"walkin", lead_type "retail"/"b2b", assign_to the CR who owns the lead, order_id once converted.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

class LeadHandlers(private val store: Store) {
    private val statuses = Statuses(store)
    private val orders = Orders(store)

    private val fields = ListFields(
        createdAt = { store.time(it, "created_at") },
        workshop = { it.str("garage_id") },
        status = { it.str("status_id") },
        arrival = { ListQuery.arrivalName(it.str("arrival_mode")) },
        types = { listOfNotNull(it.str("lead_type")) },
        orderOf = { "cyvirel" },
        search = { listOf(it.str("registration_no"), it.str("mobile"), it.str("name"), it.str("order_id"), it.str("lead_id")) })

    fun register(server: StubServer) {
        server.route("GET", "workshops/{workshop_id}/leads/") { list(it) }
        server.route("GET", "workshops/{workshop_id}/leads/count/") { count(it) }
        server.route("GET", "leads/by-mobile/") { byMobile(it) }
        server.route("GET", "leads/search/") { search(it) }
        server.route("GET", "leads/sources/") { it.ok(store.list("lead_sources").map { s -> sourceModel(s.asJsonObject) }) }
        server.route("POST", "leads/") { add(it) }
        server.route("GET", "workshops/{workshop_id}/drivers/") { drivers(it) }
        server.route("POST", "workshops/{workshop_id}/drivers/assign/") { assign(it) }
    }

    private fun list(call: Call) {
        val q = ListQuery(call, store.now())
        val page = q.page(q.matches(store.rows("leads"), fields, call.need("workshop_id")))
        call.ok(obj("leads" to JsonArray().also { a -> page.rows.forEach { a.add(model(it)) } },
            "leads_count" to page.count, "epoch" to page.epoch))
    }

    private fun count(call: Call) {
        val matches = ListQuery(call, store.now()).matches(store.rows("leads"), fields, call.need("workshop_id"), withStatus = false)
        call.ok(statuses.counts("lead", matches) { it.str("status_id") })
    }

    /** OrderLeadListModel: the leads and the orders of one customer mobile (in the caller's garage, when known). */
    private fun byMobile(call: Call) {
        val mobile = mobile(call.need("mobile"))
        val garage = store.garageOf(call.token)
        val leads = store.rows("leads").filter { it.str("mobile") == mobile && (garage == null || it.str("garage_id") == garage) }
        val found = store.rows("orders").filter { it.str("phone") == mobile && (garage == null || it.str("garage_id") == garage) }
        call.ok(obj("lead" to JsonArray().also { a -> leads.sortedByDescending { store.time(it, "created_at") }.forEach { a.add(orders.leadRef(it)) } },
            "order" to JsonArray().also { a -> found.sortedByDescending { store.time(it, "created_at") }.forEach { a.add(orderRef(it)) } }))
    }

    /** Leads whose mobile contains the digits given (flag and version are taken and not used). */
    private fun search(call: Call) {
        val digits = call.need("mobile").filter(Char::isDigit)
        if (digits.isEmpty()) throw Fail(400, "mobile must hold digits")
        val garage = store.garageOf(call.token)
        call.ok(store.rows("leads").filter { it.str("mobile")?.contains(digits) == true && (garage == null || it.str("garage_id") == garage) }
            .sortedByDescending { store.time(it, "created_at") }.map { model(it) })
    }

    /**
     * Adds a lead: mobile (10 digits) is required, source_id must be a lead source; the customer is
     * found by mobile or created. The lead gets the next L<seq> id and the first lead status.
     */
    private fun add(call: Call) {
        val p = call.params
        val mobile = mobile(call.need("mobile"))
        val garageId = p["garage_id"] ?: p["workshop_id"] ?: store.garageOf(call.token) ?: throw Fail(400, "garage_id is required")
        store.find("garages", "id", garageId) ?: throw Fail(404, "Garage $garageId not found")
        val source = store.find("lead_sources", "id", call.need("source_id")) ?: throw Fail(400, "Unknown lead source ${p["source_id"]}")
        p["car_type_id"]?.let { store.find("car_types", "id", it) ?: throw Fail(400, "Unknown car type $it") }
        p["assign_to"]?.let { store.find("crs", "id", it) ?: throw Fail(400, "Unknown CR $it") }
        val arrival = ListQuery.arrivalName(p["arrival_mode"]) ?: "walkin"
        val type = (p["lead_type"] ?: "retail").lowercase()
        if (type !in setOf("retail", "b2b", "subscription")) throw Fail(400, "Unknown lead_type $type")
        val customer = store.find("customers", "mobile", mobile) ?: obj(
            "id" to store.nextId("customers").toString(), "name" to (p["name"] ?: ""), "mobile" to mobile,
            "email" to (p["email"] ?: ""), "address" to (p["address"] ?: "")).also { store.list("customers").add(it) }
        val now = Dates.iso(store.now())
        val lead = obj(
            "id" to store.nextId("leads").toString(), "lead_id" to "L${store.nextId("leads", "lead_id")}", "garage_id" to garageId,
            "user_id" to customer.str("id"), "name" to (p["name"] ?: customer.str("name")), "mobile" to mobile,
            "email" to (p["email"] ?: customer.str("email")), "address" to (p["address"] ?: customer.str("address")),
            "registration_no" to (p["registration_no"]?.uppercase() ?: ""), "car_type_id" to (p["car_type_id"] ?: ""),
            "odometer_reading" to (p["odometer_reading"] ?: ""), "arrival_mode" to arrival, "lead_type" to type,
            "source_id" to source.str("id"), "status_id" to statuses.atStage("lead", null, "created").int("id"),
            "assign_to" to (p["assign_to"] ?: store.find("garages", "id", garageId)?.str("garage_cr_id") ?: ""),
            "pick_up_date" to (p["pick_up_date"]?.let { Dates.iso(Dates.need("pick_up_date", it)) } ?: ""),
            "pick_up_time" to (p["pick_up_time"]?.let { Dates.clock(it).take(5) } ?: ""),
            "fleet_id" to (p["fleet_id"] ?: ""), "remark" to (p["remark"] ?: ""), "is_subscription" to if (type == "subscription") "1" else "0",
            "created_at" to now, "updated_at" to now)
        store.list("leads").add(lead)
        call.ok(orders.leadRef(lead))
    }

    private fun drivers(call: Call) {
        val garage = call.need("workshop_id")
        call.ok(store.rows("drivers").filter { it.str("garage_id") == garage }.map { Orders.pick(it, "id", "name", "mobile") })
    }

    /**
     * Body AssignDriverRequest. The driver must be one of the workshop's (else 404), the lead one of its
     * pickup leads (404, 409 for a walk-in); the lead moves to "Driver Assigned" (409 if its status
     * can't) and keeps the driver. Answers the lead as the lists show it.
     */
    private fun assign(call: Call) {
        val garage = call.need("workshop_id")
        val body = runCatching { call.json }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw Fail(400, "Body must be an AssignDriverRequest")
        val driverId = body.str("driver_id")?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "driver_id is required")
        val leadId = body.str("lead_id")?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "lead_id is required")
        val driver = store.rows("drivers").firstOrNull { it.str("id") == driverId && it.str("garage_id") == garage }
            ?: throw Fail(404, "Driver $driverId not found in this workshop")
        val lead = store.rows("leads").firstOrNull { (it.str("lead_id") == leadId || it.str("id") == leadId) && it.str("garage_id") == garage }
            ?: throw Fail(404, "Lead $leadId not found in this workshop")
        if (lead.str("arrival_mode") != "pickup") throw Fail(409, "Only a pickup lead gets a driver")
        val to = statuses.atStage("lead", null, "driver_assigned").str("id")!!
        if (lead.str("status_id") != to) statuses.checkMove("lead", null, lead.str("status_id"), to)
        val now = Dates.iso(store.now())
        lead.addProperty("status_id", to.toInt())
        lead.addProperty("driver_id", driver.str("id"))
        lead.addProperty("updated_at", now)
        store.list("activity_log").add(obj("type" to "assign_driver", "lead_id" to lead.str("lead_id"), "driver_id" to driver.str("id"),
            "driver_mobile" to (body.str("driver_mobile") ?: ""), "garage_id" to garage, "by" to orders.actor(call), "created_at" to now))
        call.ok(model(lead))
    }

    private fun mobile(s: String): String =
        s.trim().takeIf { Regex("[0-9]{10}").matches(it) } ?: throw Fail(400, "mobile must be 10 digits")

    private fun sourceModel(s: JsonObject): JsonObject = Orders.pick(s, *SOURCE_KEYS)

    /** The lead as the lists show it (createorder.LeadModel); order_id stays null until an order is made from it. */
    fun model(l: JsonObject): JsonObject {
        val m = JsonObject()
        STRING_KEYS.forEach { m.addProperty(it, l.str(it) ?: "") }
        m.addProperty("created_at", Dates.iso(store.time(l, "created_at") ?: store.now()))
        m.addProperty("updated_at", Dates.iso(store.time(l, "updated_at") ?: store.now()))
        m.addProperty("pick_up_date", Dates.day(store.time(l, "pick_up_date")))
        m.add("order_id", l.get("order_id")?.takeIf { l.str("order_id")?.isNotEmpty() == true } ?: JsonNull.INSTANCE)
        m.add("discounted_amt", JsonNull.INSTANCE)
        val carType = store.find("car_types", "id", l.str("car_type_id"))
        m.add("car_type", carType?.let { orders.carTbl(it) } ?: JsonNull.INSTANCE)
        m.add("status", obj("id" to l.str("status_id"), "status_id" to l.str("status_id"), "status_name" to statuses.name(l.str("status_id"))))
        m.add("cr_data", store.find("crs", "id", l.str("assign_to"))?.let { obj("name" to it.str("name")) } ?: JsonNull.INSTANCE)
        m.add("source", store.find("lead_sources", "id", l.str("source_id"))?.let { obj("id" to it.str("id"), "source_name" to it.str("source_name")) } ?: JsonNull.INSTANCE)
        m.add("fleet_data", store.find("fleets", "id", l.str("fleet_id"))?.let { obj("fleet_type" to it.str("fleet_type")) } ?: JsonNull.INSTANCE)
        m.add("garage_details", store.find("garages", "id", l.str("garage_id"))?.let { g ->
            obj("id" to g.int("id"), "name" to g.str("name"), "address" to g.str("display_address"), "location_id" to g.int("location_id"),
                "isCheck" to false, "garage_address" to obj("address_1" to g.str("display_address"), "address_2" to "", "city" to g.str("location"), "landmark" to ""),
                "location" to g.str("location"), "garage_code" to g.str("garage_code"), "cluster_id" to "", "garage_contact" to g.str("garage_contact"))
        } ?: JsonNull.INSTANCE)
        m.add("agent", JsonNull.INSTANCE)
        m.add("follow_up_details", JsonNull.INSTANCE)
        m.add("user_address", JsonNull.INSTANCE)
        return m
    }

    /** createorder.Order, the order entries of leads/by-mobile/. */
    private fun orderRef(o: JsonObject): JsonObject {
        val car = orders.car(o)
        val carType = orders.carType(car)
        val status = statuses.of(o.str("status_id"))
        return obj(
            "id" to o.int("id"), "order_id" to o.str("order_id"), "name" to o.str("name"), "phone" to o.str("phone"),
            "email" to o.str("email"), "address" to o.str("address"), "arrival_mode" to o.int("arrival_mode"),
            "car_id" to o.int("car_id"), "car_type_id" to car?.str("car_type_id"), "cr_id" to o.int("cr_id"),
            "garage_id" to o.int("garage_id"), "fleet_id" to o.int("fleet_id"), "lead_id" to o.str("lead_id"),
            "order_type" to o.int("order_type"), "order_of" to o.str("order_of"), "status_id" to o.int("status_id"),
            "amount" to o.num("amount"), "discount_amount" to o.num("discount_amount"), "payment_status" to o.str("payment_status"),
            "user_id" to o.int("user_id"), "version" to (o.int("version") ?: 1), "channel" to o.str("channel"), "remark" to o.str("remark"),
            "initial_problem" to o.str("initial_problem"), "rating" to o.int("rating"),
            "is_subscription" to (o.int("is_subscription") ?: 0), "garage_gst_status" to o.int("garage_gst_status"),
            "flat_discount" to o.num("flat_discount"), "labour_cost" to o.num("labour_cost"), "material_cost" to o.num("material_cost"),
            "tax_amount" to o.num("tax_amount"), "delivery_time" to o.str("delivery_time"), "estimated_delivery" to Dates.minutes(store.time(o, "estimated_delivery")),
            "pick_date" to Dates.sql(store.time(o, "pick_date")), "time_slot" to o.str("time_slot"),
            "delivery_date" to Dates.sql(store.time(o, "delivery_date")), "created_at" to Dates.sql(store.time(o, "created_at")),
            "updated_at" to Dates.sql(store.time(o, "updated_at")),
            "status_obj" to status?.let { obj("id" to it.int("id"), "status_id" to it.int("id"), "status_name" to it.str("status_name"), "name" to it.str("status_name"), "status" to it.str("status_name")) },
            "car_obj" to car?.let { c ->
                obj("id" to c.int("id"), "registration_no" to c.str("registration_no"), "odometer_reading" to c.int("odometer_reading"),
                    "user_id" to c.int("user_id"), "new_car_type_id" to c.int("new_car_type_id"),
                    "car_type_obj" to carType?.let { t -> obj("id" to t.int("id"), "brand" to obj("name" to t.obj("brand")?.str("name")),
                        "model" to t.obj("model")?.let { Orders.pick(it, "id", "name", "image_path", "Segment") }) })
            },
            "garage_obj" to store.find("garages", "id", o.str("garage_id"))?.let { g ->
                Orders.pick(g, "name", "display_name", "garage_code", "garage_contact", "location", "billing_name", "display_address").apply {
                    addProperty("id", g.int("id")); addProperty("location_id", g.int("location_id")); addProperty("deal_id", g.int("deal_id"))
                }
            },
            "user_obj" to store.find("customers", "id", o.str("user_id"))?.let { Orders.pick(it, "name", "mobile", "email").apply { addProperty("id", it.int("id")) } })
    }

    companion object {
        val STRING_KEYS = ("address address_id agent_name agent_remark alternate_mobile amount arrival_mode assign_to assign_to_call " +
            "assign_to_jlcc booklet_no car_type_id car_variant code counter coupon_applied_by coupon_id created_by cust_id " +
            "data_type_id discount drop_address drop_location drop_location_id email garage_id id insurance_agent_id " +
            "insurance_broker insurance_order_of is_estimate is_high_value is_subscription is_test l2_remark latitude lead_id " +
            "lead_intent lead_score lead_type location location_id longitude mobile name odometer_reading pick_up_time " +
            "registration_no remark salesman_id send_to_customer source_id status_id status_updated_by sub_status_id " +
            "updated_by utm_source fleet_id").split(" ")

        val SOURCE_KEYS = arrayOf("created_at", "fleet_id", "id", "is_display", "priority_group", "score", "sequence_id", "skill", "source_name", "updated_at")
    }
}
