// Part of the replacement server (stubs/server): creating an order: the car search by
// registration number, the users of a car, a customer saved with a car, and the order itself, made
// from a lead (which then carries the order's id and moves to its converted status).
// Customers are the "customers" rows, cars the "cars" rows (user_id: the owner); registration numbers
// are compared in capitals without spaces or dashes.
package stub

import com.google.gson.JsonObject

class CarHandlers(private val store: Store) {
    private val statuses = Statuses(store)
    private val orders = Orders(store)

    fun register(server: StubServer) {
        server.route("GET", "cars/retail/") { search(it) }
        server.route("GET", "cars/users/") { users(it) }
        server.route("POST", "users/with-car/") { saveUserAndCar(it) }
        server.route("POST", "orders/") { saveOrder(it) }
    }

    /** Cars whose registration number holds the text typed, by number, at most 20; with_order (the app sends the fleet's id there) narrows to that fleet. */
    private fun search(call: Call) {
        val text = regNo(call.need("registration_no"))
        val fleet = call.param("with_order")
        call.ok(store.rows("cars").filter { regNo(it.str("registration_no") ?: "").contains(text) && (fleet == null || it.str("fleet_id") == fleet) }
            .sortedBy { it.str("registration_no") }.take(20).map { orders.carModel(it, orders.carType(it)) })
    }

    /** The users of the car with this registration number (or id): its owner, then the customers its orders named. */
    private fun users(call: Call) {
        val id = call.need("id")
        val cars = store.rows("cars").filter { it.str("id") == id || regNo(it.str("registration_no") ?: "") == regNo(id) }
        call.ok(cars.flatMap { car ->
            (listOf(car.str("user_id")) + store.rows("orders").filter { it.str("car_id") == car.str("id") }.map { it.str("user_id") })
                .distinct().mapNotNull { store.find("customers", "id", it) }
                .map { u -> obj("user_id" to u.int("id"), "car_id" to car.str("id"), "name" to u.str("name"), "mobile" to u.str("mobile"),
                    "email" to u.str("email"), "created_at" to (u.str("created_at") ?: ""), "updated_at" to (u.str("updated_at") ?: "")) }
        })
    }

    /** A customer (found by mobile or created) with a car (found by registration number or created for them). */
    private fun saveUserAndCar(call: Call) {
        val p = call.params
        val customer = customer(call.need("name"), call.need("mobile"), p["email"], null)
        val car = car(call.need("registration_no"), p["car_type_id"], p["odometer_reading"], p["fleet_id"], customer)
        keep("customers", customer)
        keep("cars", car)
        call.ok(obj("car" to orders.carModel(car, orders.carType(car)),
            "user" to obj("id" to customer.int("id"), "name" to customer.str("name"), "mobile" to customer.str("mobile"),
                "email" to customer.str("email"), "created_at" to customer.str("created_at"), "updated_at" to customer.str("updated_at"))))
    }

    /**
     * A new order: name and a 10-digit phone, a known garage and arrival_mode are required;
     * the customer is user_id's or found/created by phone, the car is car_id's or found/created by
     * registration_no. It gets "<garage_code>-<seq>" and the created status of its type, and a history
     * row. A lead given must be the garage's and without an order; it then carries this one.
     */
    private fun saveOrder(call: Call) {
        val p = call.params
        val name = call.need("name").trim()
        val garage = store.find("garages", "id", call.need("garage_id")) ?: throw Fail(400, "Unknown garage ${p["garage_id"]}")
        store.garageOf(call.token)?.let { if (it != garage.str("id")) throw Fail(403, "Garage ${garage.str("id")} is not yours") }
        val arrival = ListQuery.arrivalCode(call.need("arrival_mode"))!!
        val type = statuses.orderType(p["order_type"] ?: "retail") ?: throw Fail(400, "Unknown order_type ${p["order_type"]}")
        val lead = p["lead_id"]?.takeIf { it != "0" }?.let { id ->
            store.rows("leads").firstOrNull { it.str("lead_id") == id && it.str("garage_id") == garage.str("id") } ?: throw Fail(404, "Lead $id not found in this workshop")
        }
        lead?.str("order_id")?.takeIf { it.isNotEmpty() }?.let { throw Fail(409, "Lead ${lead.str("lead_id")} already has order $it") }
        val converted = statuses.atStage("lead", null, "converted").str("id")!!
        lead?.let { statuses.checkMove("lead", null, it.str("status_id"), converted) }
        val customer = customer(name, call.need("phone"), p["email"], p["user_id"])
        val car = p["car_id"]?.let { id -> store.find("cars", "id", id) ?: throw Fail(400, "Unknown car $id") }
            ?: car(p["registration_no"] ?: throw Fail(400, "car_id or registration_no is required"), p["car_type_id"], null, p["fleet_id"], customer)
        p["cr_id"]?.let { store.find("crs", "id", it) ?: throw Fail(400, "Unknown CR $it") }
        val fleet = p["fleet_id"]?.takeIf { it != "0" }?.let { store.find("fleets", "id", it)?.str("id") ?: throw Fail(400, "Unknown fleet $it") }
        val odometer = p["odometer_reading"]?.also { if (!it.all(Char::isDigit)) throw Fail(400, "odometer_reading must be a number") }
        val gst = p["garage_gst_status"]?.also { if (it != "0" && it != "1") throw Fail(400, "garage_gst_status must be 0 or 1") }
        val now = Dates.iso(store.now())
        val o = obj(
            "id" to store.nextId("orders").toString(), "order_id" to "${garage.str("garage_code")}-${store.nextId("orders", "order_id")}",
            "garage_id" to garage.str("id"), "user_id" to customer.str("id"), "car_id" to car.str("id"), "fleet_id" to (fleet ?: car.str("fleet_id")),
            "order_type" to type.int("id"), "order_of" to (p["order_of"] ?: "garage"), "arrival_mode" to arrival,
            "status_id" to statuses.atStage("order", type.str("id"), "created").int("id"),
            "name" to name, "phone" to customer.str("mobile"), "email" to (p["email"]?.trim() ?: ""), "address" to (p["address"]?.trim() ?: ""),
            "pick_date" to Dates.iso(p["pick_date"]?.let { Dates.need("pick_date", it) } ?: store.now()),
            "time_slot" to p["time_slot"]?.let { Dates.clock(it) }, "odometer_reading" to (odometer ?: car.str("odometer_reading")),
            "garage_gst_status" to (gst ?: "1"), "garage_gstin" to (p["garage_gstin"] ?: ""), "is_igst" to "0",
            "invoice_number" to p["invoice_number"], "lead_id" to lead?.str("lead_id"), "cr_id" to p["cr_id"],
            "channel" to (p["channel"] ?: ""), "order_from" to (p["order_from"] ?: ""), "version" to (p["version"]?.toIntOrNull() ?: 1),
            "payment_status" to "pending", "created_at" to now, "updated_at" to now)
        keep("customers", customer)
        keep("cars", car)
        odometer?.let { car.addProperty("odometer_reading", it) }
        store.list("orders").add(o)
        orders.addHistory(o, orders.actor(call), 0)
        lead?.let {
            it.addProperty("order_id", o.str("order_id"))
            it.addProperty("status_id", converted.toInt())
            it.addProperty("updated_at", now)
        }
        call.ok(orders.model(o))
    }

    /** The customer of [userId], or the one with this mobile, or a new one (kept once everything passed). */
    private fun customer(name: String, mobile: String, email: String?, userId: String?): JsonObject {
        if (name.isBlank()) throw Fail(400, "name is required")
        val phone = mobile.trim().takeIf { Regex("[0-9]{10}").matches(it) } ?: throw Fail(400, "mobile must be 10 digits")
        userId?.takeIf { (it.toIntOrNull() ?: 0) > 0 }?.let { return store.find("customers", "id", it) ?: throw Fail(400, "Unknown user $it") }
        store.find("customers", "mobile", phone)?.let { return it }
        val now = Dates.iso(store.now())
        return obj("id" to store.nextId("customers").toString(), "name" to name.trim(), "mobile" to phone, "email" to (email?.trim() ?: ""),
            "address" to "", "created_at" to now, "updated_at" to now)
    }

    /** The car with this registration number, or a new one of a known car type owned by [owner] (kept once everything passed). */
    private fun car(registration: String, carTypeId: String?, odometer: String?, fleetId: String?, owner: JsonObject): JsonObject {
        val number = regNo(registration).takeIf { it.isNotEmpty() } ?: throw Fail(400, "registration_no is empty")
        if (odometer != null && !odometer.all(Char::isDigit)) throw Fail(400, "odometer_reading must be a number")
        store.rows("cars").firstOrNull { regNo(it.str("registration_no") ?: "") == number }?.let { car ->
            odometer?.let { car.addProperty("odometer_reading", it) }
            return car
        }
        val type = store.find("car_types", "id", carTypeId ?: throw Fail(400, "car_type_id is required for a new car")) ?: throw Fail(400, "Unknown car type $carTypeId")
        val fleet = fleetId?.takeIf { it.isNotEmpty() && it != "0" }?.let { store.find("fleets", "id", it)?.str("id") ?: throw Fail(400, "Unknown fleet $it") }
        return obj("id" to store.nextId("cars").toString(), "registration_no" to number, "user_id" to owner.str("id"),
            "car_type_id" to type.str("id"), "new_car_type_id" to "0", "fleet_id" to (fleet ?: ""), "odometer_reading" to (odometer ?: ""),
            "created_at" to Dates.iso(store.now()))
    }

    private fun keep(collection: String, row: JsonObject) {
        if (store.rows(collection).none { it === row }) store.list(collection).add(row)
    }

    private fun regNo(s: String): String = s.uppercase().filter { it.isLetterOrDigit() }
}
