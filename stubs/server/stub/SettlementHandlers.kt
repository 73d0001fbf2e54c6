// Part of the replacement server (stubs/server): the settlements between a garage and Cyvirel,
// derived from the invoiced orders: the list with its filters, approve, escalate, the bulk
// approval of approved rows for payout, and the garage and commission bills as PDFs (Pdf.kt).
// Per order: invoice_amount = the bill total, garage_amount = the garage's lines of it, commission =
// the garage's commission_pct of the invoice amount, collected_by_workshop / collected_by_gom = the
// successful payments the garage / Cyvirel took, and workshop_share = garage_amount - commission -
// collected_by_workshop: above 0 Cyvirel owes the garage, below 0 the garage owes Cyvirel. (Adding
// collected_by_gom would count the money Cyvirel took twice.)
// State on the order: settlement{recon: pending|approved|escalated, payment: pending|settled,
// escalate_remark, approved_at, settled_at}; an invoiced order without one is pending.
// Filters: recon, and payment: the payout's "settled", else the customer's payment_status
// (pending|partial|paid); the app's first chip asks for recon=pending&payment=paid.
package stub

import com.google.gson.JsonObject
import java.math.BigDecimal

class SettlementHandlers(private val store: Store) {
    private val orders = Orders(store)
    private val estimates = Estimates(store)

    /** Settlements answer the list filters by arrival mode and invoice date. */
    private val fields = ListFields(
        createdAt = { store.time(it, "created_at") },
        workshop = { it.str("garage_id") },
        arrival = { ListQuery.arrivalName(it.str("arrival_mode")) },
        rangeDate = { store.time(it, "invoice_date") })

    fun register(server: StubServer) {
        server.route("GET", "settlements/") { list(it) }
        server.route("POST", "workshops/{workshop_id}/settlements/approve/") { approve(it) }
        server.route("POST", "workshops/{workshop_id}/settlements/escalate/") { escalate(it) }
        server.route("POST", "workshops/{workshop_id}/settlements/bulk-approve/") { bulkApprove(it) }
        server.route("GET", "orders/bill/garage/") { call ->
            val o = invoiced(orders.find(call.need("order_id")))
            send(call, "garage_bill", garageBill(o))
        }
        server.route("GET", "orders/bill/commission/") { call ->
            val o = invoiced(orders.find(call.need("order_id")))
            send(call, "commission", commissionBill(o))
        }
    }

    private fun invoiced(o: JsonObject): JsonObject {
        if (o.str("invoice_number").isNullOrEmpty()) throw Fail(409, "Invoice not generated for order ${o.str("order_id")}")
        return o
    }

    /** The order's settlement state, created pending on first use. */
    private fun state(o: JsonObject): JsonObject = o.obj("settlement") ?: obj(
        "recon" to "pending", "payment" to "pending", "escalate_remark" to "", "approved_at" to "").also { o.add("settlement", it) }

    private fun recon(o: JsonObject) = state(o).str("recon") ?: "pending"

    /** "settled" once paid out, else how far the customer has paid. */
    private fun payment(o: JsonObject) =
        if (state(o).str("payment") == "settled") "settled" else o.str("payment_status") ?: "pending"

    /** The invoiced order [orderId] of the workshop in the path: 404 otherwise. */
    private fun settlement(call: Call, orderId: String?): JsonObject {
        val o = store.find("orders", "order_id", orderId)?.takeIf { it.str("garage_id") == call.need("workshop_id") }
            ?: throw Fail(404, "Order ${orderId ?: ""} not found")
        invoiced(o)
        estimates.rollUp(o)
        return o
    }

    private class Figures(val invoice: BigDecimal, val garage: BigDecimal, val commission: BigDecimal, val pct: BigDecimal,
                          val byWorkshop: BigDecimal, val byGom: BigDecimal) {
        val share: BigDecimal get() = garage - commission - byWorkshop
    }

    private fun figures(o: JsonObject): Figures {
        val invoice = Tax.dec(o.str("amount"))
        val pct = Tax.dec(store.find("garages", "id", o.str("garage_id"))?.str("commission_pct"))
        val paid = orders.payments(o)
        fun sum(l: List<JsonObject>) = l.fold(BigDecimal.ZERO) { s, p -> s + Tax.dec(p.str("transaction_amount")) }
        return Figures(invoice, Tax.dec(o.str("garage_amount"), invoice), Tax.money(invoice * pct / Tax.HUNDRED), pct,
            sum(paid.filter { !it.str("collected_by").isNullOrEmpty() }), sum(paid.filter { it.str("collected_by").isNullOrEmpty() }))
    }

    /** SettlementOrderResponse: amounts as strings, dates as local ISO times. */
    private fun row(o: JsonObject): JsonObject {
        val f = figures(o)
        fun date(k: String) = store.time(o, k)?.let { Dates.iso(it) } ?: ""
        return obj(
            "order_id" to o.str("order_id"), "customer_name" to (o.str("name") ?: ""),
            "registration_no" to (orders.car(o)?.str("registration_no") ?: ""),
            "pickup_date" to date("pick_date"), "delivery_date" to date("delivery_date"), "invoice_date" to date("invoice_date"),
            "invoice_amount" to Tax.str(f.invoice), "labour_cost" to Tax.str(Tax.dec(o.str("labour_cost"))),
            "material_cost" to Tax.str(Tax.dec(o.str("material_cost"))), "garage_amount" to Tax.str(f.garage),
            "collected_by_gom" to Tax.str(f.byGom), "collected_by_workshop" to Tax.str(f.byWorkshop), "workshop_share" to Tax.str(f.share))
    }

    /** The list rules (ListQuery) over the workshop's invoiced orders, then recon and payment; pages of 50 as the app reads them. */
    private fun list(call: Call) {
        val p = call.params
        val workshop = call.need("workshop_id")
        val rows = store.rows("orders").filter { it.str("garage_id") == workshop && !it.str("invoice_number").isNullOrEmpty() }
            .onEach { estimates.rollUp(it) }
            .filter { (p["recon"] == null || recon(it) == p["recon"]) && (p["payment"] == null || payment(it) == p["payment"]) }
        val matches = ListQuery(call, store.now()).matches(rows, fields, workshop, withStatus = false)
        val limit = (p["limit"]?.toIntOrNull() ?: 50).coerceIn(1, 100)
        val page = (p["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        call.ok(obj("count" to matches.size, "epoch" to (p["epoch"] ?: Dates.millis(store.now())),
            "orders" to matches.drop((page - 1) * limit).take(limit).map { row(it) }))
    }

    /** From pending, or escalated once the difference is sorted out: 409 from any other state. */
    private fun approve(call: Call) {
        val o = settlement(call, call.need("order_id"))
        val s = state(o)
        if (recon(o) !in setOf("pending", "escalated")) throw Fail(409, "Settlement of ${o.str("order_id")} is already ${recon(o)}")
        s.addProperty("recon", "approved")
        s.addProperty("approved_at", Dates.iso(store.now()))
        call.ok(obj("order_id" to o.str("order_id"), "recon" to "approved"))
    }

    /** Needs a remark (400); from pending or approved, not once paid out (409). */
    private fun escalate(call: Call) {
        val o = settlement(call, call.need("order_id"))
        val remark = call.param("garage_escalate_remark")?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw Fail(400, "garage_escalate_remark is required")
        if (recon(o) !in setOf("pending", "approved") || payment(o) == "settled")
            throw Fail(409, "Settlement of ${o.str("order_id")} can't be escalated: it is ${if (payment(o) == "settled") "settled" else recon(o)}")
        val s = state(o)
        s.addProperty("recon", "escalated")
        s.addProperty("escalate_remark", remark)
        s.addProperty("escalated_at", Dates.iso(store.now()))
        call.ok(obj("order_id" to o.str("order_id"), "recon" to "escalated"))
    }

    /**
     * The approved rows checked on the "approved" chip go for payout. Every id must be an invoiced order of
     * the workshop (else 404 and nothing changes); a row is settled when it is approved, not yet paid out and
     * fully paid by the customer, and skipped otherwise; 409 when none is.
     */
    private fun bulkApprove(call: Call) {
        val ids = call.json.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonArray("order_ids")?.map { it.asString }.orEmpty()
        if (ids.isEmpty()) throw Fail(400, "order_ids is required")
        val rows = ids.distinct().map { settlement(call, it) }
        val (ready, skipped) = rows.partition { recon(it) == "approved" && payment(it) == "paid" }
        if (ready.isEmpty()) throw Fail(409, "None of the selected settlements can be settled: ${skipped.joinToString { it.str("order_id")!! }}")
        val now = Dates.iso(store.now())
        ready.forEach { state(it).apply { addProperty("payment", "settled"); addProperty("settled_at", now) } }
        call.ok(obj("settled" to ready.map { it.str("order_id") }, "skipped" to skipped.map { it.str("order_id") }))
    }

    private fun header(o: JsonObject, title: String): List<String> {
        val g = store.find("garages", "id", o.str("garage_id"))
        val car = orders.car(o)
        return listOf(g?.str("billing_name") ?: g?.str("name") ?: "", "${g?.str("display_address") ?: ""}   GSTIN: ${g?.str("gstin") ?: ""}",
            title, "Order: ${o.str("order_id")}   Invoice: ${o.str("invoice_number")}   Date: ${Dates.day(store.time(o, "invoice_date"))}",
            "Customer: ${o.str("name") ?: ""}   Registration: ${car?.str("registration_no") ?: ""}", "")
    }

    /** The garage's own lines of the bill (not supplied by Cyvirel), with their taxes, and what settles it. */
    private fun garageBill(o: JsonObject): List<String> {
        val lines = estimates.items(estimates.row(o.str("order_id")), "bill_data")
            .filter { it.str("order_from_cyvirel") != "true" && it.str("is_stockone") != "true" }
            .map { (it.str("service_name") ?: it.str("gm_num") ?: "") to estimates.line(it, it.str("is_igst") == "1") }
        val out = header(o, "GARAGE BILL").toMutableList()
        if (lines.isEmpty()) out += "No garage items"
        lines.forEachIndexed { i, (name, l) -> out += "${i + 1}. $name   taxable ${Tax.rupees(l.taxable)}   tax ${Tax.rupees(l.tax)}   = ${Tax.rupees(l.total)}" }
        val f = figures(o)
        out += listOf("", "Garage amount: ${Tax.rupees(f.garage)}", "Commission: ${Tax.rupees(f.commission)}",
            "Collected by garage: ${Tax.rupees(f.byWorkshop)}   Collected by Cyvirel: ${Tax.rupees(f.byGom)}", "Garage share: ${Tax.rupees(f.share)}")
        return out
    }

    /** Cyvirel's commission on the invoice, with 18% GST on it: IGST for an IGST order, else CGST and SGST. */
    private fun commissionBill(o: JsonObject): List<String> {
        val f = figures(o)
        val gst = Tax.line(f.commission, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal(18), estimates.isIgst(o), inclusive = false)
        return header(o, "COMMISSION INVOICE") + listOf(
            "Invoice amount: ${Tax.rupees(f.invoice)}",
            "Commission @ ${f.pct.stripTrailingZeros().toPlainString()}%: ${Tax.rupees(f.commission)}",
            if (gst.igst) "IGST 18%: ${Tax.rupees(gst.igstAmount)}" else "CGST 9%: ${Tax.rupees(gst.cgst)}   SGST 9%: ${Tax.rupees(gst.sgst)}",
            "Total: ${Tax.rupees(gst.total)}")
    }

    private fun send(call: Call, kind: String, lines: List<String>) {
        val name = "${kind}_${call.need("order_id")}"
        if (call.param("is_pdf") == "0") call.bytes("text/plain; charset=utf-8", "$name.txt", lines.joinToString("\n").toByteArray())
        else call.bytes("application/pdf", "$name.pdf", Pdf.of(name, lines))
    }

}
