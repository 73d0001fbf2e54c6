// Part of the replacement server (stubs/server): insurance orders (order type 103). The masters that the
// insurance details pick from (companies, a company's addresses, brokers, car variants), the claim's files
// listed by insurance file type and uploaded one picture at a time, and the surveyor's and the customer's
// bills, split line by line from the order's bill (its estimate while no invoice is out) by Estimates/Tax:
// the surveyor pays surveyor_acceptance_pct % (100 when blank) of each line with surveyor_accepted "1"; the
// customer pays the rest of such a line, and the whole of a line the surveyor refused but the owner
// accepted (owner_accepted "1"). A line that neither accepted is in neither bill.
// seed-insurance.json: "insurance_types" (id, display_name, is_multiple, type, is_test), the masters' rows
// and the insurance order's estimate. Uploaded files are "order_files" rows (order_id, file_id, image_name,
// images_url), which the inventory's image delete removes too.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

class InsuranceHandlers(private val store: Store) {
    private val orders = Orders(store)
    private val estimates = Estimates(store)

    fun register(server: StubServer) {
        server.route("GET", "insurance/companies/") { call -> call.ok(store.rows("insurance_companies").map { Orders.pick(it, "id", "company_name", "tie_up", "created_at", "updated_at") }) }
        server.route("GET", "insurance/brokers/") { it.ok(store.rows("insurance_brokers")) }
        server.route("GET", "insurance/companies/{company_id}/addresses/") { addresses(it) }
        server.route("GET", "cars/variants/") { it.ok(store.rows("car_variants")) }
        server.route("GET", "orders/insurance/files/") { files(it) }
        server.route("POST", "orders/insurance/files/") { upload(it) }
        server.route("GET", "orders/insurance/surveyor-bill-items/") { bill(it, surveyor = true) }
        server.route("GET", "orders/insurance/customer-bill-items/") { bill(it, surveyor = false) }
    }

    /** The addresses of a known company, of the object type asked for (IOBJ, the insurers', by default). */
    private fun addresses(call: Call) {
        val company = store.find("insurance_companies", "id", call.need("company_id"))
            ?: throw Fail(404, "Insurance company ${call.param("company_id")} not found")
        val type = call.param("object_type") ?: "IOBJ"
        call.ok(store.rows("insurance_company_addresses").filter { it.str("object_id") == company.str("id") && it.str("object_type") == type }
            .map { Orders.pick(it, *Orders.SHOP_ADDRESS_KEYS) })
    }

    private fun insuranceOrder(id: String?): JsonObject {
        val o = orders.find(id ?: throw Fail(400, "order_id is required"))
        if (o.int("order_type") != 103) throw Fail(400, "Order ${o.str("order_id")} is not an insurance order")
        return o
    }

    private fun filesOf(o: JsonObject, type: JsonObject) =
        store.rows("order_files").filter { it.str("order_id") == o.str("order_id") && it.str("file_id") == type.str("id") }

    /** FileListResponse: every insurance file type with the files the order holds of it. */
    private fun typesWithFiles(o: JsonObject, types: List<JsonObject> = store.rows("insurance_types")): JsonObject =
        obj("insurance_types" to JsonArray().also { a ->
            types.forEach { t ->
                a.add(Orders.pick(t, "id", "display_name", "is_multiple", "type", "is_test", "created_at", "updated_at").apply {
                    add("file", JsonArray().also { f -> filesOf(o, t).forEach { f.add(Orders.pick(it, "id", "image_name", "images_url")) } })
                })
            }
        })

    private fun files(call: Call) = call.ok(typesWithFiles(insuranceOrder(call.need("order_id"))))

    /**
     * Keeps the picture sent as insuranceFile (the part with a file name; the app sends the bytes once
     * more without one) for the order's file type file_id: a type of one file (is_multiple 0) has it
     * replaced, a type of many gets it added. The bytes are kept as a storage object under images_url.
     */
    private fun upload(call: Call) {
        val o = insuranceOrder(call.param("order_id"))
        estimates.checkOpen(o)
        val type = store.find("insurance_types", "id", call.need("file_id")) ?: throw Fail(400, "Unknown file type ${call.param("file_id")}")
        val part = call.parts.firstOrNull { it.name == "insuranceFile" && !it.filename.isNullOrEmpty() }
            ?: throw Fail(400, "insuranceFile is required")
        if (part.bytes.isEmpty()) throw Fail(400, "insuranceFile is empty")
        val folder = "insurance/${o.str("order_id")}/${type.str("id")}/"
        if (type.int("is_multiple") != 1) filesOf(o, type).forEach { old ->
            store.objects.remove(old.str("images_url") + old.str("image_name"))
            store.list("order_files").remove(old)
        }
        store.objects[folder + part.filename] = (part.contentType ?: "image/jpeg") to part.bytes
        store.list("order_files").add(obj("id" to store.nextId("order_files"), "order_id" to o.str("order_id"), "file_id" to type.int("id"),
            "image_name" to part.filename, "images_url" to folder, "created_at" to Dates.iso(store.now())))
        call.ok(typesWithFiles(o, listOf(type)))
    }

    /** The part of [item] that the surveyor (or else the customer) pays, 0 to 1. */
    private fun share(item: JsonObject, surveyor: Boolean): BigDecimal {
        val accepted = item.str("surveyor_accepted") == "1"
        val pct = if (accepted) Tax.dec(item.str("surveyor_acceptance_pct"), Tax.HUNDRED).max(BigDecimal.ZERO).min(Tax.HUNDRED) else BigDecimal.ZERO
        val customer = if (accepted) Tax.HUNDRED - pct else if (item.str("owner_accepted") == "1") Tax.HUNDRED else BigDecimal.ZERO
        return (if (surveyor) pct else customer).divide(Tax.HUNDRED)
    }

    /**
     * One party's bill (OrderEstimateResponseModel, its lines as bill_data): each line's share as its
     * quantity and discount, taxed by Estimates at the tax type it was billed with. The order's flat
     * discount comes off the customer's bill.
     */
    private fun bill(call: Call, surveyor: Boolean) {
        val o = insuranceOrder(call.need("order_id"))
        val row = estimates.row(o.str("order_id"))
        val invoiced = !o.str("invoice_number").isNullOrEmpty()
        val source = if (invoiced) estimates.items(row, "bill_data") else estimates.items(row).filter { it.str("is_checked") != "0" }
        val lines = source.mapNotNull { item ->
            val share = share(item, surveyor)
            if (share.signum() == 0) return@mapNotNull null
            val igst = if (invoiced) item.str("is_igst") == "1" else estimates.isIgst(o)
            val part = item.deepCopy().apply {
                addProperty("quantity", (Tax.dec(item.str("quantity"), BigDecimal.ONE) * share).stripTrailingZeros().toPlainString())
                addProperty("discount", Tax.str(Tax.dec(item.str("discount")) * share))
            }
            estimates.model(o, part, igst) to estimates.line(part, igst)
        }
        val total = lines.fold(BigDecimal.ZERO) { s, (_, l) -> s + l.total }
        val itemised = lines.fold(BigDecimal.ZERO) { s, (_, l) -> s + l.discount }
        val flat = if (surveyor) BigDecimal.ZERO else Tax.dec(o.str("flat_discount")).min(total)
        call.ok(obj("discounted_amount" to Tax.str(total - flat), "total_amount" to Tax.str(total),
            "total_discount" to Tax.str(itemised + flat), "flat_discount" to Tax.str(flat), "itemised_discount" to Tax.str(itemised),
            "total_subscription_discount" to "0.00", "send_to_cr" to "0",
            "gstGarageEstimateItems" to JsonArray(), "gstGoMechEstimateItems" to JsonArray(),
            "bill_data" to JsonArray().also { a -> lines.forEach { a.add(it.first) } }))
    }
}
