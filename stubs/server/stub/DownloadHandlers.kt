// Part of the replacement server (stubs/server): the documents the order menu downloads (job card,
// estimate, bill, proforma estimate, surveyor estimate and bill), each written as a PDF (Pdf.kt) from the
// order's current state: garage, customer, car, the estimate or bill lines with their taxes (Estimates,
// Tax), the job card items and the check-in. is_pdf=0 gives the same lines as text. An unknown order, or
// a document the order doesn't have yet, is a JSON envelope error that the app shows.
package stub

import com.google.gson.JsonObject
import java.math.BigDecimal

class DownloadHandlers(private val store: Store) {
    private val orders = Orders(store)
    private val statuses = Statuses(store)
    private val estimates = Estimates(store)

    fun register(server: StubServer) {
        server.route("GET", "orders/job-card/download/") { send(it, "job_card", jobCard(orders.find(it.need("order_id")))) }
        server.route("GET", "orders/estimate/download/") { call ->
            val o = orders.find(call.need("order_id"))
            send(call, "estimate", document(o, "ESTIMATE", estimate(o)))
        }
        server.route("GET", "orders/bill/proforma/") { call ->
            val o = orders.find(call.need("order_id"))
            send(call, "proforma", listOf("PROFORMA - NOT A TAX INVOICE") + document(o, "PROFORMA ESTIMATE", estimate(o)))
        }
        server.route("GET", "orders/bill/") { send(it, "bill", bill(orders.find(it.need("order_id")))) }
        server.route("GET", "orders/bill/surveyor/") { surveyor(it, orders.find(it.need("order_id"))) }
    }

    /** A line of a document: its name and the amounts Tax gives it; [share] of it for the surveyor's part. */
    private inner class Line(val item: JsonObject, igst: Boolean, share: BigDecimal = BigDecimal.ONE) {
        val name = item.str("service_name") ?: item.str("gm_num") ?: ""
        val quantity = Tax.dec(item.str("quantity"), BigDecimal.ONE) * share
        val price = Tax.dec(item.str("price"))
        val tax = Tax.line(price, quantity, Tax.dec(item.str("discount")) * share, estimates.rate(item), igst)
    }

    private fun row(o: JsonObject) = estimates.row(o.str("order_id"))

    /** The estimate's lines that count (not sent unchecked), at the order's tax type of now. */
    private fun estimate(o: JsonObject): List<Line> =
        estimates.items(row(o)).filter { it.str("is_checked") != "0" }.map { Line(it, estimates.isIgst(o)) }

    /** The frozen bill lines, each at the tax type it was billed with. */
    private fun billLines(o: JsonObject): List<Line> {
        if (o.str("invoice_number").isNullOrEmpty()) throw Fail(409, "Invoice not generated for order ${o.str("order_id")}")
        return estimates.items(row(o), "bill_data").map { Line(it, it.str("is_igst") == "1") }
    }

    /** The bill: the invoice's lines and taxes (or, for a bill kept without lines, the order's figures), paid and due. */
    private fun bill(o: JsonObject): List<String> {
        val items = billLines(o)
        val lines = document(o, "TAX INVOICE", items).toMutableList()
        if (items.isEmpty()) lines += listOf(
            "Labour: ${money(o.str("labour_cost"))}   Material: ${money(o.str("material_cost"))}   Tax: ${money(o.str("tax_amount"))}",
            "Total: ${money(o.str("amount"))}")
        lines += "Discount: ${money(o.str("discount_amount"))}   Paid: ${money(orders.paid(o).toString())}   " +
            "Due: ${money(orders.totalDue(o).coerceAtLeast(0.0).toString())}"
        return lines
    }

    /** The surveyor's share of an insurance order: the accepted lines at their acceptance %; estimate_flag=1 over the estimate, else the bill. */
    private fun surveyor(call: Call, o: JsonObject) {
        if (o.int("order_type") != 103) throw Fail(400, "Order ${o.str("order_id")} is not an insurance order")
        val isEstimate = call.param("estimate_flag") == "1"
        val source = if (isEstimate) estimate(o) else billLines(o)
        val items = source.filter { it.item.str("surveyor_accepted") == "1" }.map {
            Line(it.item, it.tax.igst, Tax.dec(it.item.str("surveyor_acceptance_pct"), Tax.HUNDRED).divide(Tax.HUNDRED))
        }
        val s = o.obj("surveyor_detail")
        val lines = document(o, if (isEstimate) "SURVEYOR ESTIMATE" else "SURVEYOR BILL", items).toMutableList()
        lines.add(6, "Insurer: ${store.find("insurance_companies", "id", o.str("insurance_company_id"))?.str("company_name") ?: ""}" +
            "   Claim: ${s?.str("claim_no") ?: ""}   Policy: ${s?.str("policy_no") ?: ""}   Surveyor: ${s?.str("surveyor_name") ?: ""}")
        send(call, if (isEstimate) "surveyor_estimate" else "surveyor_bill", lines)
    }

    /** The job card: the car's check-in and the work recorded for it. */
    private fun jobCard(o: JsonObject): List<String> {
        val inventory = store.find("inventories", "order_id", o.str("order_id"))
        val items = store.rows("job_card_items").filter { it.str("order_id") == o.str("order_id") }
        val lines = header(o, "JOB CARD").toMutableList()
        lines += "Initial problem: ${inventory?.str("initial_problem") ?: o.str("initial_problem") ?: ""}"
        if (inventory != null) lines += "Fuel: ${inventory.str("fuel_meter_reading") ?: ""}   Battery: ${inventory.str("battery_info") ?: ""}" +
            "   Inventory: ${inventory.str("inventory_items") ?: ""}"
        lines += ""
        if (items.isEmpty()) lines += "No work recorded yet"
        items.forEachIndexed { i, it ->
            lines += "${i + 1}. ${it.str("service_name") ?: ""} - ${it.str("work_done_name") ?: ""}" +
                (it.str("description")?.takeIf { d -> d.isNotBlank() }?.let { d -> " ($d)" } ?: "")
        }
        return lines
    }

    /** The head of every document: the garage, the title, the order, customer and car. */
    private fun header(o: JsonObject, title: String): List<String> {
        val g = store.find("garages", "id", o.str("garage_id"))
        val car = orders.car(o)
        return listOf(
            g?.str("billing_name") ?: g?.str("name") ?: "",
            "${g?.str("display_address") ?: ""}   GSTIN: ${o.str("garage_gstin")?.takeIf { it.isNotEmpty() } ?: g?.str("gstin") ?: ""}",
            title,
            "Order: ${o.str("order_id")}   Status: ${statuses.name(o.str("status_id"))}   Date: ${Dates.day(store.now())}" +
                (o.str("invoice_number")?.takeIf { it.isNotEmpty() }?.let { "   Invoice: $it" } ?: ""),
            "Customer: ${o.str("name") ?: ""}   Phone: ${o.str("phone") ?: ""}",
            "Car: ${orders.carName(orders.carType(car))}   Registration: ${car?.str("registration_no") ?: ""}   Odometer: ${o.str("odometer_reading") ?: ""}")
    }

    /** Header, a line per item, then taxable value, the taxes (CGST and SGST, or IGST), total, flat discount, payable. */
    private fun document(o: JsonObject, title: String, items: List<Line>): List<String> {
        val lines = header(o, title).toMutableList()
        lines += ""
        if (items.isEmpty()) lines += "No items"
        items.forEachIndexed { i, l ->
            lines += "${i + 1}. ${l.name}${if (l.item.str("is_labour") == "1") " (labour)" else ""}   " +
                "${l.quantity.stripTrailingZeros().toPlainString()} x ${Tax.rupees(l.price)}" +
                (if (l.tax.discount.signum() > 0) "   less ${Tax.rupees(l.tax.discount)}" else "") + "   = ${Tax.rupees(l.tax.total)}"
        }
        if (items.isEmpty()) return lines
        fun sum(f: (Tax.Line) -> BigDecimal) = items.fold(BigDecimal.ZERO) { s, l -> s + f(l.tax) }
        val total = sum { it.total }
        val flat = Tax.dec(o.str("flat_discount"))
        lines += ""
        lines += "Taxable: ${Tax.rupees(sum { it.taxable })}"
        lines += if (items.any { it.tax.igst }) "IGST: ${Tax.rupees(sum { it.igstAmount })}" else "CGST: ${Tax.rupees(sum { it.cgst })}   SGST: ${Tax.rupees(sum { it.sgst })}"
        lines += "Total: ${Tax.rupees(total)}"
        if (flat.signum() > 0) lines += "Flat discount: ${Tax.rupees(flat)}"
        lines += "Payable: ${Tax.rupees((total - flat).max(BigDecimal.ZERO))}"
        return lines
    }

    private fun send(call: Call, kind: String, lines: List<String>) {
        val name = "${kind}_${call.need("order_id")}"
        if (call.param("is_pdf") == "0") call.bytes("text/plain; charset=utf-8", "$name.txt", lines.joinToString("\n").toByteArray())
        else call.bytes("application/pdf", "$name.pdf", Pdf.of(name, lines))
    }

    private fun money(v: String?) = Tax.rupees(Tax.dec(v))
}
