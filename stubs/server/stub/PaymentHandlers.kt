// Part of the replacement server (stubs/server): an order's payments: the list
// with the order's total, paid and due; recording or updating a payment; the payment remark with its
// coupon. Payments are kept in the "payments" collection; transaction_status 300 is a successful one,
// and only those count as paid. Due = the order's amount (its bill, or its estimate before the bill)
// less its discount (flat and coupon) less what is paid.
package stub

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.math.BigDecimal

class PaymentHandlers(private val store: Store) {
    private val orders = Orders(store)
    private val estimates = Estimates(store)

    fun register(server: StubServer) {
        server.route("GET", "orders/payments/") { list(it) }
        server.route("POST", "orders/payments/") { pay(it) }
        server.route("PUT", "orders/payment-remark/") { remark(it) }
    }

    private fun payments(o: JsonObject): List<JsonObject> =
        store.rows("payments").filter { it.str("order_id") == o.str("order_id") }

    private fun due(o: JsonObject): BigDecimal =
        Tax.dec(o.str("amount")) - Tax.dec(o.str("discount_amount")) - BigDecimal.valueOf(orders.paid(o))

    /** PaymentDataModel: discount_amount, the order's figures, and its payments, newest first. */
    private fun list(call: Call) {
        val o = orders.find(call.need("order_id"))
        estimates.rollUp(o)
        estimates.settle(o)
        val amount = Tax.dec(o.str("amount"))
        val discount = Tax.dec(o.str("discount_amount"))
        val garage = Tax.dec(o.str("garage_amount"), amount)
        call.ok(obj(
            "discount_amount" to discount.toDouble(),
            "order" to obj(
                "order_id" to o.str("order_id"), "amount" to Tax.str(amount), "total_amount" to Tax.str(amount - discount),
                "total_paid" to Tax.str(BigDecimal.valueOf(orders.paid(o))), "total_due" to Tax.str(due(o)),
                "garage_total_amount" to Tax.str(garage), "gomech_total_amount" to Tax.str(amount - garage),
                "payment_status" to o.str("payment_status"), "payment_remark" to (o.str("payment_remark") ?: "")),
            "payment" to payments(o).sortedByDescending { store.time(it, "created_at") }.map { model(it) }))
    }

    /**
     * Records a payment (gm_transaction_id absent) or updates the order's payment of that id: a known
     * type, an amount above 0 and not above what is due, a cheque's number and bank. collected_by is the
     * garage that took it; empty, Cyvirel took it.
     */
    private fun pay(call: Call) {
        val p = call.params
        val o = orders.find(call.need("order_id"))
        estimates.checkOpen(o)
        val amount = call.need("transaction_amount").toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
            ?: throw Fail(400, "transaction_amount must be an amount above 0")
        val type = call.need("type").toIntOrNull()?.takeIf { it in MODES } ?: throw Fail(400, "Unknown payment type ${p["type"]}")
        val status = p["transaction_status"] ?: "300"
        if (status !in STATUSES) throw Fail(400, "Unknown transaction_status $status")
        if (type == 4 && (p["transaction_id"].isNullOrBlank() || p["bank_name"].isNullOrBlank()))
            throw Fail(400, "A cheque needs its number and bank")
        val collectedBy = p["collected_by"] ?: ""
        if (collectedBy.isNotEmpty() && store.find("garages", "id", collectedBy) == null) throw Fail(400, "Unknown garage $collectedBy")
        val existing = p["gm_transaction_id"]?.let { id ->
            payments(o).firstOrNull { it.str("gm_transaction_id") == id } ?: throw Fail(404, "Payment $id not found")
        }
        estimates.rollUp(o)
        val before = if (existing?.str("transaction_status") == "300") Tax.dec(existing.str("transaction_amount")) else BigDecimal.ZERO
        if (status == "300" && amount > due(o) + before) throw Fail(400, "The amount is more than the ${Tax.str(due(o) + before)} due")
        val now = Dates.iso(store.now())
        val row = existing ?: obj(
            "id" to store.nextId("payments").toString(), "order_id" to o.str("order_id"),
            "gm_transaction_id" to "GMT" + store.nextId("payments", "gm_transaction_id"), "created_at" to now).also { store.list("payments").add(it) }
        row.addProperty("transaction_amount", Tax.str(amount))
        row.addProperty("transaction_status", status)
        row.addProperty("type", type)
        row.addProperty("channel", p["channel"] ?: "2")
        row.addProperty("collected_by", collectedBy)
        row.addProperty("transaction_id", p["transaction_id"] ?: "")
        row.addProperty("bank_name", p["bank_name"] ?: "")
        row.addProperty("transaction_date", now)
        row.addProperty("updated_at", now)
        estimates.settle(o)
        o.addProperty("updated_at", now)
        call.ok(model(row))
    }

    /** Keeps the payment remark and applies coupon_id: the coupon's discount goes into the order's discount. */
    private fun remark(call: Call) {
        val o = orders.find(call.need("order_id"))
        estimates.checkOpen(o)
        val remark = call.need("payment_remark").trim().takeIf { it.isNotEmpty() } ?: throw Fail(400, "payment_remark is required")
        call.param("coupon_id")?.takeIf { it != "-1" }?.let { id ->
            o.addProperty("coupon_id", store.find("coupons", "id", id)?.int("id") ?: throw Fail(400, "Unknown coupon $id"))
        }
        o.addProperty("payment_remark", remark)
        estimates.rollUp(o)
        estimates.settle(o)
        o.addProperty("updated_at", Dates.iso(store.now()))
        call.ok(obj("order_id" to o.str("order_id"), "payment_remark" to remark, "discount_amount" to o.str("discount_amount")))
    }

    /** A payment as the app reads it (PaymentListingModel). */
    private fun model(p: JsonObject): JsonObject {
        val m = Orders.pick(p, "id", "order_id", "gm_transaction_id", "transaction_id", "bank_transaction_id", "bank_name",
            "transaction_amount", "transaction_status", "channel", "collected_by", "remark")
        m.addProperty("type", p.int("type") ?: -1)
        m.addProperty("payment_mode", p.int("type")?.let { MODES[it] } ?: "")
        listOf("created_at", "updated_at", "transaction_date").forEach { k -> m.addProperty(k, store.time(p, k)?.let { Dates.iso(it) } ?: "") }
        val garage = store.find("garages", "id", p.str("collected_by"))
        m.add("collected_by_garage", garage?.let { Orders.pick(it, "id", "name", "garage_code") } ?: JsonNull.INSTANCE)
        m.add("collected_by_gomech", if (garage == null) JsonObject() else JsonNull.INSTANCE)
        m.add("order_detail", JsonNull.INSTANCE)
        return m
    }

    companion object {
        /** The payment types (the app's list of modes). */
        val MODES = mapOf(1 to "Paytm Gateway", 2 to "Paytm", 3 to "Cash", 4 to "Cheque", 5 to "PayUMoney Gateway", 6 to "Instamojo Gateway",
            7 to "Debit/Credit Card", 8 to "Mobikwik", 9 to "DO Received", 10 to "GoApp Money", 12 to "Razorpay")

        /** 300 successful, 280 initiated, 285 opened, 290 cancelled, 325 tampered, 350 unsuccessful. */
        val STATUSES = setOf("300", "280", "285", "290", "325", "350")
    }
}
