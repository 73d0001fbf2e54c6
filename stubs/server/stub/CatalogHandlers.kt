// Part of the replacement server (stubs/server): the catalogue of services and parts that job cards and
// estimates are built from (seed-catalog.json): the name search (garage and insurance), a package's
// services, and the work options of one part with their costs. "catalog_services" rows carry their
// work options ("work": work_done_id, labour and material cost, tax rate, brand) and, for insurance,
// the car part mappings ("cpm": cpm_id for a car variant); "catalog_packages" list their services
// (and the car types they are configured for); "deal_prices" override a work's costs for a deal.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

class Catalog(private val store: Store) {
    fun service(gmNum: String?): JsonObject =
        store.find("catalog_services", "gm_num", gmNum) ?: throw Fail(404, "Service ${gmNum ?: ""} not found")

    fun packageOf(id: String?): JsonObject =
        store.find("catalog_packages", "package_id", id) ?: throw Fail(404, "Package ${id ?: ""} not found")

    fun works(service: JsonObject): List<JsonObject> = service.getAsJsonArray("work")?.map { it.asJsonObject } ?: emptyList()

    fun workType(id: Int): JsonObject = store.find("work_done_types", "id", id.toString()) ?: throw Fail(400, "Unknown work_done $id")

    /**
     * One work option of a part as WorkDone: the deal's costs where [dealId] has its own price, and
     * percent_difference of that total against the list total.
     */
    fun workDone(service: JsonObject, work: JsonObject, dealId: String?, subscribed: Boolean): JsonObject {
        val deal = store.rows("deal_prices").firstOrNull {
            it.str("deal_id") == dealId && it.str("gm_num") == service.str("gm_num") && it.str("work_done_id") == work.str("work_done_id")
        }
        val labour = (deal ?: work).num("labour_cost")
        val material = (deal ?: work).num("material_cost")
        val list = work.num("labour_cost") + work.num("material_cost")
        val difference = if (list == 0.0) 0.0 else (labour + material - list) * 100 / list
        return obj("work_done_id" to work.str("work_done_id"), "work_done_name" to workType(work.int("work_done_id")!!).str("name"),
            "name" to service.str("part_name"), "hsn_code" to service.str("hsn_code"),
            "labour_cost" to amount(labour), "material_cost" to amount(material), "tax_rate" to amount(work.num("tax_rate")),
            "percent_difference" to amount(difference), "brand" to (work.str("brand") ?: ""),
            "is_subscription" to if (subscribed && work.get("subscription")?.asBoolean == true) 1 else 0)
    }

    fun amount(x: Double): String = BigDecimal(x).setScale(2, RoundingMode.HALF_UP).toPlainString()
}

class CatalogHandlers(private val store: Store) {
    private val catalog = Catalog(store)
    private val orders = Orders(store)

    fun register(server: StubServer) {
        server.route("GET", "orders/service-part-names/") { search(it) }
        server.route("GET", "orders/insurance/service-part-names/") { searchInsurance(it) }
        server.route("GET", "packages/detail/") { packageDetail(it) }
        server.route("GET", "orders/part-detail/") { partDetail(it, insurance = false) }
        server.route("GET", "orders/insurance/part-detail/") { partDetail(it, insurance = true) }
    }

    /** The words typed; the app sends "null" for an empty search box. */
    private fun query(call: Call): String = call.param("value")?.trim()?.takeUnless { it.equals("null", true) } ?: ""

    /**
     * How well a service matches [q]: 1 a name starts with it, 2 a name contains it, 3 only its other
     * name or assembly does; null no match. An empty query matches everything at 1.
     */
    private fun rank(s: JsonObject, q: String): Int? {
        if (q.isEmpty()) return 1
        val names = listOfNotNull(s.str("display_name"), s.str("part_name"), s.str("insurance_name"))
        return when {
            names.any { it.startsWith(q, true) } -> 1
            names.any { it.contains(q, true) } -> 2
            listOfNotNull(s.str("alt_name"), s.str("assembly")).any { it.contains(q, true) } -> 3
            else -> null
        }
    }

    /** At most 20 services, the best matches first, as ServicePartModel. */
    private fun answer(call: Call, found: List<Pair<JsonObject, Int>>, cpm: (JsonObject) -> Int? = { null }) {
        val rows = found.sortedWith(compareBy({ it.second }, { it.first.str("display_name") })).take(20)
        call.ok(obj("service" to JsonArray().also { a ->
            rows.forEach { (s, rank) ->
                a.add(Orders.pick(s, "gm_num", "part_name", "display_name", "alt_name", "assembly", "insurance_name").apply {
                    addProperty("cpm_id", cpm(s))
                    addProperty("sel_index", rank)
                })
            }
        }))
    }

    private fun search(call: Call) {
        call.param("order_id")?.takeUnless { it == "0" }?.let { orders.find(it) }
        val q = query(call)
        answer(call, store.rows("catalog_services").mapNotNull { s -> rank(s, q)?.let { s to it } })
    }

    /** Insurance parts are those mapped to the car variant ([car_id]); each comes with its mapping's cpm_id. */
    private fun searchInsurance(call: Call) {
        val car = call.param("car_id")
        val q = query(call)
        fun cpm(s: JsonObject) = s.getAsJsonArray("cpm")?.map { it.asJsonObject }?.firstOrNull { it.str("car_id") == car }?.int("cpm_id")
        answer(call, store.rows("catalog_services").filter { cpm(it) != null }.mapNotNull { s -> rank(s, q)?.let { s to it } }, ::cpm)
    }

    /**
     * A package's services, with each one's work, quantity and costs (the deal's where it has its own);
     * a package not configured for the car type (package_car_id) has none.
     */
    private fun packageDetail(call: Call) {
        val pack = catalog.packageOf(call.need("package_id"))
        val carType = call.param("package_car_id")
        val configured = pack.getAsJsonArray("car_type_ids")?.map { it.asString }?.contains(carType) ?: true
        val services = JsonArray()
        if (configured) pack.getAsJsonArray("services").map { it.asJsonObject }.forEach { p ->
            val service = catalog.service(p.str("gm_num"))
            val work = catalog.works(service).first { it.str("work_done_id") == p.str("work_done_id") }
            val w = catalog.workDone(service, work, call.param("deal_id"), false)
            services.add(obj("gm_num" to service.str("gm_num"), "display_name" to service.str("display_name"),
                "work_done" to w.str("work_done_id"), "work_done_name" to w.str("work_done_name"),
                "is_labour" to catalog.workType(work.int("work_done_id")!!).str("is_labour"), "hsn_code" to service.str("hsn_code"),
                "quantity" to p.str("quantity"), "labour_cost" to w.str("labour_cost"), "material_cost" to w.str("material_cost"),
                "percent_difference" to w.str("percent_difference"), "brand" to w.str("brand")))
        }
        call.ok(obj("package" to obj("package_id" to pack.str("package_id"), "package_name" to pack.str("package_name"), "services" to services)))
    }

    /**
     * The work options of one part as List<WorkDone>: by gm_num, or for insurance by the car part
     * mapping cpm_id. Insurance work is at list prices; a garage part takes the deal's. Work a
     * subscription covers is marked on a subscription order.
     */
    private fun partDetail(call: Call, insurance: Boolean) {
        val cpm = call.param("cpm_id")?.takeUnless { it == "0" }
        val service = if (insurance && cpm != null) store.rows("catalog_services").firstOrNull { s ->
            s.getAsJsonArray("cpm")?.any { it.asJsonObject.str("cpm_id") == cpm } == true
        } ?: throw Fail(404, "Part $cpm not found") else catalog.service(call.need("gm_num"))
        val order = call.param("order_id")?.let { orders.find(it) }
        val subscribed = order?.str("is_subscription") == "1"
        call.ok(catalog.works(service).map { catalog.workDone(service, it, if (insurance) null else call.param("deal_id"), subscribed) })
    }
}
