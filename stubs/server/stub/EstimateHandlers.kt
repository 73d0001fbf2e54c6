// Part of the replacement server (stubs/server): an order's estimate and bill:
// get, calculate (nothing kept), save, and the invoice that freezes the bill. The lines keep what the app
// sent; their taxable value, CGST/SGST or IGST (by the order's is_igst), tax and total come from Tax on
// every answer. A garage order's lines are answered as gstGarageEstimateItems, any other's as
// gstGoMechEstimateItems: the estimate screen shows the one list of its order's kind and saves it back.
// seed-estimate.json: "estimates": [{order_id, items: [line], bill_data: [line with is_igst]}].
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal

/** The estimate lines of the orders, their taxes and the order's figures rolled up from them; the payments use them too. */
class Estimates(private val store: Store) {
    private val statuses = Statuses(store)

    fun row(orderId: String?): JsonObject? = store.find("estimates", "order_id", orderId)

    private fun rowFor(o: JsonObject): JsonObject = row(o.str("order_id")) ?: obj(
        "order_id" to o.str("order_id"), "items" to JsonArray(), "bill_data" to JsonArray()).also { store.list("estimates").add(it) }

    fun items(row: JsonObject?, key: String = "items"): List<JsonObject> =
        row?.getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()

    fun isIgst(o: JsonObject): Boolean = o.str("is_igst") == "1"

    /** A line counts unless the app sent it unchecked. */
    private fun counted(item: JsonObject): Boolean = item.str("is_checked") != "0"

    fun closed(o: JsonObject): Boolean = statuses.stage(o.str("status_id")) in setOf("completed", "duplicate", "cancelled")

    fun checkOpen(o: JsonObject) {
        if (closed(o)) throw Fail(409, "Order ${o.str("order_id")} is ${statuses.name(o.str("status_id"))} and can't be changed")
    }

    /** The GST rate of a line in %: its IGST rate, else CGST + SGST; a line sent without rates takes its catalogue rate, else 18. */
    fun rate(item: JsonObject): BigDecimal {
        val rates = listOf("igst_rate", "cgst_rate", "sgst_rate").map { item.str(it)?.trim().orEmpty() }
        if (rates.all { it.isEmpty() }) return catalogueRate(item) ?: BigDecimal(18)
        val igst = Tax.dec(rates[0])
        return if (igst.signum() > 0) igst else Tax.dec(rates[1]) + Tax.dec(rates[2])
    }

    /** The catalogue's rate (seed-catalog.json) for the line's part and work, or null. */
    private fun catalogueRate(item: JsonObject): BigDecimal? {
        val works = existing("catalog_services").firstOrNull { it.str("gm_num") == item.str("gm_num") }
            ?.getAsJsonArray("work")?.map { it.asJsonObject } ?: return null
        return (works.firstOrNull { it.str("work_done_id") == item.str("work_done") } ?: works.firstOrNull())?.str("tax_rate")?.toBigDecimalOrNull()
    }

    /** The rows of a collection that another area's seed may hold, without creating it. */
    private fun existing(name: String): List<JsonObject> =
        store.data.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()

    fun line(item: JsonObject, igst: Boolean): Tax.Line =
        Tax.line(Tax.dec(item.str("price")), Tax.dec(item.str("quantity"), BigDecimal.ONE), Tax.dec(item.str("discount")), rate(item), igst)

    /** A line as sent, checked: 400 names what is wrong with it. Only the request item's keys are kept. */
    fun accept(e: JsonElement, n: Int): JsonObject {
        if (!e.isJsonObject) throw Fail(400, "Line ${n + 1} is not an item")
        val sent = e.asJsonObject
        val item = JsonObject()
        LINE_KEYS.forEach { k -> sent.get(k)?.takeUnless { it.isJsonNull }?.let { item.add(k, it.deepCopy()) } }
        val name = listOf("service_name", "gm_num").mapNotNull { item.str(it)?.takeIf(String::isNotBlank) }.firstOrNull()
        if (name.isNullOrBlank()) throw Fail(400, "Line ${n + 1} has no service")
        fun amount(k: String, default: BigDecimal = BigDecimal.ZERO) = item.str(k)?.trim()?.takeIf { it.isNotEmpty() }
            ?.let { it.toBigDecimalOrNull() ?: throw Fail(400, "$name: $k '$it' is not a number") } ?: default
        if (amount("quantity", BigDecimal.ONE).signum() <= 0) throw Fail(400, "$name: quantity must be above 0")
        val price = amount("price")
        if (price.signum() < 0) throw Fail(400, "$name: price can't be negative")
        val discount = amount("discount")
        if (discount.signum() < 0 || discount > price * amount("quantity", BigDecimal.ONE)) throw Fail(400, "$name: discount must lie between 0 and the line's price")
        listOf("cgst_rate", "sgst_rate", "igst_rate").forEach { if (amount(it) !in BigDecimal.ZERO..Tax.HUNDRED) throw Fail(400, "$name: $it must lie between 0 and 100") }
        return item
    }

    fun accept(list: JsonElement?, field: String): List<JsonObject> {
        if (list == null || !list.isJsonArray) throw Fail(400, "$field is required")
        return list.asJsonArray.mapIndexed { n, e -> accept(e, n) }
    }

    /** A line as the app reads it (SelectedServiceModel), with its taxes worked out for the order. */
    fun model(o: JsonObject, item: JsonObject, igst: Boolean = isIgst(o)): JsonObject {
        val l = line(item, igst)
        val m = item.deepCopy()
        val rate = l.rate.stripTrailingZeros().toPlainString()
        val half = l.rate.divide(BigDecimal(2)).stripTrailingZeros().toPlainString()
        m.addProperty("discount", Tax.str(l.discount))
        m.addProperty("tax_rate", rate)
        m.addProperty("igst_rate", if (igst) rate else "0")
        m.addProperty("cgst_rate", if (igst) "0" else half)
        m.addProperty("sgst_rate", if (igst) "0" else half)
        m.addProperty("taxable_amount", Tax.str(l.taxable))
        m.addProperty("cgst_amount", Tax.str(l.cgst))
        m.addProperty("sgst_amount", Tax.str(l.sgst))
        m.addProperty("igst_amount", Tax.str(l.igstAmount))
        m.addProperty("tax_amount", Tax.str(l.tax))
        m.addProperty("total", Tax.str(l.total))
        m.addProperty("is_igst", if (igst) "1" else "0")
        m.addProperty("inclusive_of_tax", "1")
        m.addProperty("is_checked", item.str("is_checked")?.takeIf { it.isNotEmpty() } ?: "1")
        m.addProperty("order_from_cyvirel", bool(item, "order_from_cyvirel"))
        m.addProperty("is_stockone", bool(item, "is_stockone"))
        val subscribed = item.str("subscribed_service") ?: "0"
        m.addProperty("subscribed_service", subscribed)
        m.addProperty("subscription_discount", if (subscribed == "1") Tax.str(l.discount) else "0")
        val workDone = existing("work_done_types").firstOrNull { it.str("id") == item.str("work_done") }
        m.addProperty("work_done_name", item.str("work_done_name") ?: workDone?.str("name") ?: "")
        m.add("work_done_detail", workDone?.let { Orders.pick(it, "id", "name", "desc", "is_labour", "created_at", "updated_at") })
        return m
    }

    private fun bool(item: JsonObject, key: String): Boolean = item.str(key).let { it == "true" || it == "1" }

    /** The estimate as the app reads it (OrderEstimateResponseModel) for [items] of order [o]. */
    fun response(o: JsonObject, items: List<JsonObject>, bill: List<JsonObject>): JsonObject {
        val igst = isIgst(o)
        val lines = items.filter(::counted).map { line(it, igst) to it }
        val itemised = lines.fold(BigDecimal.ZERO) { s, (l, _) -> s + l.discount }
        val subscription = lines.filter { (_, i) -> i.str("subscribed_service") == "1" }.fold(BigDecimal.ZERO) { s, (l, _) -> s + l.discount }
        val total = lines.fold(BigDecimal.ZERO) { s, (l, _) -> s + l.total }
        val flat = Tax.dec(o.str("flat_discount"))
        val models = JsonArray().also { a -> items.forEach { a.add(model(o, it, igst)) } }
        val garage = o.str("order_of").equals("garage", true)
        return obj(
            "discounted_amount" to Tax.str((total - flat).max(BigDecimal.ZERO)), "total_amount" to Tax.str(total),
            "total_discount" to Tax.str(itemised + flat), "flat_discount" to Tax.str(flat), "itemised_discount" to Tax.str(itemised),
            "total_subscription_discount" to Tax.str(subscription), "send_to_cr" to (if (sentToCR(o)) "1" else "0"),
            "gstGarageEstimateItems" to (if (garage) models else JsonArray()),
            "gstGoMechEstimateItems" to (if (garage) JsonArray() else models),
            "bill_data" to JsonArray().also { a -> bill.forEach { a.add(model(o, it, it.str("is_igst") == "1")) } })
    }

    /** Whether the estimate went to the customer relation (a history row of send_status 2) after it was last saved. */
    fun sentToCR(o: JsonObject): Boolean {
        val sent = Orders(store).history(o.str("order_id")!!).filter { it.int("send_status") == 2 }.mapNotNull { store.time(it, "created_at") }.maxOrNull()
        val saved = row(o.str("order_id"))?.let { store.time(it, "saved_at") }
        return sent != null && (saved == null || !sent.isBefore(saved))
    }

    /** The discount on an order of [amount]: its flat discount and its coupon's (a percent of what remains, or a flat sum). */
    fun discount(o: JsonObject, amount: BigDecimal): BigDecimal {
        val flat = Tax.dec(o.str("flat_discount")).min(amount)
        val coupon = store.find("coupons", "id", o.str("coupon_id"))?.let { c ->
            val d = Tax.dec(c.str("discount"))
            if (c.str("discount_type") == "percent") Tax.money((amount - flat) * d / Tax.HUNDRED) else d
        } ?: BigDecimal.ZERO
        return Tax.money(flat + coupon.min(amount - flat))
    }

    /**
     * The order's figures from its bill, or from its estimate while it has none: labour and material
     * (taxable values), tax with its tax_items, amount, the garage's part, the discount and the payment
     * status. An order with neither keeps the figures it has.
     */
    fun rollUp(o: JsonObject) {
        val row = row(o.str("order_id")) ?: return
        val bill = items(row, "bill_data")
        val lines = if (bill.isNotEmpty()) bill.map { line(it, it.str("is_igst") == "1") to it }
            else items(row).filter(::counted).map { line(it, isIgst(o)) to it }
        fun sum(of: List<Pair<Tax.Line, JsonObject>>, f: (Tax.Line) -> BigDecimal) = of.fold(BigDecimal.ZERO) { s, (l, _) -> s + f(l) }
        val amount = sum(lines) { it.total }
        o.addProperty("labour_cost", Tax.str(sum(lines.filter { it.second.str("is_labour") == "1" }) { it.taxable }))
        o.addProperty("material_cost", Tax.str(sum(lines.filter { it.second.str("is_labour") != "1" }) { it.taxable }))
        o.addProperty("tax_amount", Tax.str(sum(lines) { it.tax }))
        o.addProperty("amount", Tax.str(amount))
        o.addProperty("garage_amount", Tax.str(sum(lines.filter { !bool(it.second, "order_from_cyvirel") }) { it.total }))
        o.addProperty("discount_amount", Tax.str(discount(o, amount)))
        val taxes = LinkedHashMap<Pair<String, BigDecimal>, Pair<BigDecimal, BigDecimal>>()
        lines.forEach { (l, _) ->
            val parts = if (l.igst) listOf("IGST" to l.igstAmount) else listOf("CGST" to l.cgst, "SGST" to l.sgst)
            val pct = if (l.igst) l.rate else l.rate.divide(BigDecimal(2))
            parts.forEach { (name, tax) ->
                val key = name to pct.stripTrailingZeros()
                val (taxable, sum) = taxes[key] ?: (BigDecimal.ZERO to BigDecimal.ZERO)
                taxes[key] = (taxable + l.taxable) to (sum + tax)
            }
        }
        o.add("tax_items", JsonArray().also { a ->
            taxes.entries.forEachIndexed { n, (k, v) ->
                a.add(obj("tax_name" to k.first, "tax_percentage" to k.second.toPlainString(), "taxable_amount" to Tax.str(v.first),
                    "tax_calculated_amount" to Tax.str(v.second), "tax_sequence" to n + 1))
            }
        })
        settle(o)
    }

    /** The order's payment status: paid, partial or pending, from its successful payments against what is due. */
    fun settle(o: JsonObject) {
        val orders = Orders(store)
        o.addProperty("payment_status", when {
            orders.paid(o) <= 0.0 -> "pending"
            orders.totalDue(o) <= 0.005 -> "paid"
            else -> "partial"
        })
    }

    /** Keeps [items] as the estimate of [o] and rolls the order's figures up from them. */
    fun save(o: JsonObject, items: List<JsonObject>) {
        rowFor(o).apply { add("items", JsonArray().also { a -> items.forEach { a.add(it) } }); addProperty("saved_at", Dates.iso(store.now())) }
        rollUp(o)
    }

    /** Freezes [items] as the bill of [o], with its tax type of now (each bill line keeps is_igst). */
    fun freezeBill(o: JsonObject, items: List<JsonObject>) {
        rowFor(o).add("bill_data", JsonArray().also { a -> items.forEach { a.add(it.deepCopy().apply { addProperty("is_igst", if (isIgst(o)) "1" else "0") }) } })
        rollUp(o)
    }

    companion object {
        /** The keys of a request line (ServiceModel) that a stored line keeps. */
        val LINE_KEYS = ("gm_num service_name package_id package_name hsn_code quantity cgst_rate sgst_rate igst_rate price " +
            "work_done work_done_name discount is_labour is_checked order_from_cyvirel sku_code sku_id is_stockone uuid sku_desc " +
            "sku_brand gm_wd_pk mrp sku_price sku_cost_price sku_product_type sku_cgst sku_sgst sku_igst sku_cess sku_hsn_code " +
            "subscribed_service surveyor_acceptance_pct surveyor_accepted owner_accepted purchase_item_id purchase_name").split(" ")
    }
}

class EstimateHandlers(private val store: Store) {
    private val orders = Orders(store)
    private val estimates = Estimates(store)

    fun register(server: StubServer) {
        server.route("GET", "orders/estimate/") { get(it) }
        server.route("POST", "orders/estimate/calculate/") { calculate(it) }
        server.route("POST", "orders/estimate/") { save(it) }
        server.route("POST", "orders/generate-invoice/") { invoice(it) }
    }

    private fun orderOf(call: Call): JsonObject =
        orders.find(call.param("order_id") ?: call.json.asJsonObject.let { it.str("order_id") } ?: throw Fail(400, "order_id is required"))

    private fun get(call: Call) {
        val o = orderOf(call)
        val row = estimates.row(o.str("order_id"))
        call.ok(estimates.response(o, estimates.items(row), estimates.items(row, "bill_data")))
    }

    /** The estimate the lines would make: the lines sent, less deleted_items, plus added_items (same gm_num, package and uuid). */
    private fun calculate(call: Call) {
        val o = orderOf(call)
        val body = call.json.asJsonObject
        val current = estimates.accept(body.get("gst_estimate_items"), "gst_estimate_items")
        val deleted = body.get("deleted_items")?.takeIf { it.isJsonArray }?.let { estimates.accept(it, "deleted_items") } ?: emptyList()
        val added = body.get("added_items")?.takeIf { it.isJsonArray }?.let { estimates.accept(it, "added_items") } ?: emptyList()
        fun key(i: JsonObject) = listOf(i.str("gm_num") ?: "", i.str("package_id")?.takeUnless { it == "0" } ?: "", i.str("uuid") ?: "")
        val gone = deleted.map(::key).toSet()
        call.ok(estimates.response(o, current.filter { key(it) !in gone } + added, estimates.items(estimates.row(o.str("order_id")), "bill_data")))
    }

    /**
     * Keeps gst_estimate_items as the order's estimate (not once it went to the customer relation); an
     * order not yet that far moves on to estimate sent.
     */
    private fun save(call: Call) {
        val o = orderOf(call)
        estimates.checkOpen(o)
        if (estimates.sentToCR(o)) throw Fail(409, "The estimate of order ${o.str("order_id")} was sent to the customer relation and can't be changed")
        val items = estimates.accept(call.json.asJsonObject.get("gst_estimate_items"), "gst_estimate_items")
        estimates.save(o, items)
        orders.advance(o, "estimate_sent", orders.actor(call))
        o.addProperty("updated_at", Dates.iso(store.now()))
        val row = estimates.row(o.str("order_id"))
        call.ok(estimates.response(o, estimates.items(row), estimates.items(row, "bill_data")))
    }

    /**
     * Freezes gst_bill_items as the order's bill and gives it the next invoice number of its garage
     * (INV/<garage_code>/<yyyy>/<seq>); the order moves on to invoice generated and its spare order is frozen.
     */
    private fun invoice(call: Call) {
        val o = orderOf(call)
        estimates.checkOpen(o)
        if (!o.str("invoice_number").isNullOrEmpty()) throw Fail(409, "Invoice ${o.str("invoice_number")} is already generated")
        val items = estimates.accept(call.json.asJsonObject.get("gst_bill_items"), "gst_bill_items")
        if (items.isEmpty()) throw Fail(400, "gst_bill_items is required")
        val code = store.find("garages", "id", o.str("garage_id"))?.str("garage_code") ?: o.str("garage_id")
        val prefix = "INV/$code/${store.now().year}/"
        val seq = store.rows("orders").mapNotNull { it.str("invoice_number")?.takeIf { n -> n.startsWith(prefix) }?.removePrefix(prefix)?.toIntOrNull() }.maxOrNull() ?: 0
        estimates.freezeBill(o, items)
        o.addProperty("invoice_number", prefix + "%04d".format(seq + 1))
        o.addProperty("invoice_date", Dates.iso(store.now()))
        orders.advance(o, "invoiced", orders.actor(call))
        store.rows("sku_orders").filter { it.str("order_id") == o.str("order_id") }.forEach { it.addProperty("is_freezed", true) }
        o.addProperty("updated_at", Dates.iso(store.now()))
        call.ok(obj("order_id" to o.str("order_id"), "invoice_number" to o.str("invoice_number"), "amount" to o.str("amount")))
    }
}
