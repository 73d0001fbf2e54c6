// Part of the replacement server (stubs/server): checks the references of the seed at load, so that a
// wrong id stops the server at once and names the row, instead of surfacing later as an odd answer.
package stub

import com.google.gson.JsonObject

object Seed {
    fun check(store: Store) {
        val errors = ArrayList<String>()
        fun ids(collection: String, key: String = "id") = store.rows(collection).mapNotNull { it.str(key) }.toSet()
        fun statusIds(kind: String) = store.rows("statuses").filter { it.str("kind") == kind }.mapNotNull { it.str("id") }.toSet()

        /** [key] of every row of [collection] must be one of [allowed]; a blank value passes when [optional]. */
        fun ref(collection: String, label: String, key: String, allowed: Set<String>, optional: Boolean = true, rows: List<JsonObject> = store.rows(collection)) {
            rows.forEach { row ->
                val v = row.str(key)
                if ((v.isNullOrEmpty() || v == "0") && optional) return@forEach
                if (v !in allowed) errors.add("$collection[${row.str(label)}].$key = $v is not known")
            }
        }

        val orderStatuses = statusIds("order")
        store.rows("statuses").forEach { s ->
            s.getAsJsonArray("next")?.forEach { n ->
                if (n.asString !in ids("statuses")) errors.add("statuses[${s.str("id")}].next ${n.asString} is not known")
            }
        }
        ref("statuses", "id", "order_type", ids("order_types"))
        store.rows("status_groups").forEach { g ->
            val kindIds = statusIds(g.str("kind") ?: "")
            g.getAsJsonArray("status_ids").forEach { if (it.asString !in kindIds) errors.add("status_groups[${g.str("status_name")}] id ${it.asString} is not a ${g.str("kind")} status") }
        }
        ref("drivers", "id", "garage_id", ids("garages"), optional = false)
        ref("cars", "id", "user_id", ids("customers"), optional = false)
        ref("cars", "id", "car_type_id", ids("car_types"), optional = false)
        ref("cars", "id", "new_car_type_id", ids("car_variants"))
        ref("cars", "id", "fleet_id", ids("fleets"))

        ref("leads", "lead_id", "garage_id", ids("garages"), optional = false)
        ref("leads", "lead_id", "status_id", statusIds("lead"), optional = false)
        ref("leads", "lead_id", "source_id", ids("lead_sources"))
        ref("leads", "lead_id", "car_type_id", ids("car_types"))
        ref("leads", "lead_id", "user_id", ids("customers"))
        ref("leads", "lead_id", "assign_to", ids("crs"))
        ref("leads", "lead_id", "driver_id", ids("drivers"))
        ref("leads", "lead_id", "order_id", ids("orders", "order_id"))
        ref("leads", "lead_id", "arrival_mode", setOf("pickup", "walkin"), optional = false)

        ref("orders", "order_id", "garage_id", ids("garages"), optional = false)
        ref("orders", "order_id", "user_id", ids("customers"), optional = false)
        ref("orders", "order_id", "car_id", ids("cars"), optional = false)
        ref("orders", "order_id", "order_type", ids("order_types"), optional = false)
        ref("orders", "order_id", "cr_id", ids("crs"))
        ref("orders", "order_id", "fleet_id", ids("fleets"))
        ref("orders", "order_id", "lead_id", ids("leads", "lead_id"))
        ref("orders", "order_id", "coupon_id", ids("coupons"))
        ref("orders", "order_id", "insurance_company_id", ids("insurance_companies"))
        ref("orders", "order_id", "insurance_address_id", ids("insurance_company_addresses"))
        ref("orders", "order_id", "arrival_mode", setOf("1", "2"), optional = false)
        store.rows("orders").forEach { o ->
            val status = store.find("statuses", "id", o.str("status_id"))
            if (status == null || status.str("id") !in orderStatuses || (status.str("order_type") ?: o.str("order_type")) != o.str("order_type"))
                errors.add("orders[${o.str("order_id")}].status_id = ${o.str("status_id")} is not a status of order type ${o.str("order_type")}")
        }
        if (ids("orders", "order_id").size != store.rows("orders").size) errors.add("orders: order_id values repeat")
        ref("order_history", "id", "order_id", ids("orders", "order_id"), optional = false)
        ref("order_history", "id", "status_id", orderStatuses, optional = false)
        ref("payments", "id", "order_id", ids("orders", "order_id"), optional = false)
        ref("bike_orders", "order_id", "status_id", statusIds("bike"), optional = false)
        ref("bike_orders", "order_id", "garage_id", ids("garages"), optional = false)
        if (errors.isNotEmpty()) throw IllegalStateException("seed: " + errors.joinToString("; "))
    }
}
