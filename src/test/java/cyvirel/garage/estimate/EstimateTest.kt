/*
 * Tests an order's estimate, delivery options, invoice and payments inside
 * OrderDetailsWrapperActivity, against the store behind ServerRule. open logs in, builds the
 * wrapper with the order_id extra, and moves its pager to the tab whose title matches. The tests
 * act on fragments found with shown and use server.waitUntil until the screens or the stored rows
 * match. reopened catches the restarts the app makes after some saves, and every wrapper is
 * destroyed after the test through opened.
 */
package cyvirel.garage.estimate

import cyvirel.garage.tap
import cyvirel.garage.pdfFile
import cyvirel.garage.pdfText
import cyvirel.garage.pdfViewer
import cyvirel.garage.shown
import cyvirel.garage.rows
import cyvirel.garage.text
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.fragments.views.order.OrderAddPaymentFragment
import cyvirel.garage.fragments.views.order.OrderEstimateDetailFragment
import cyvirel.garage.fragments.views.order.OrderEstimateFragment
import cyvirel.garage.fragments.views.order.OrderGSTAndIGSTUpdateFragment
import cyvirel.garage.fragments.views.order.OrderPaymentDeliveredFragment
import cyvirel.garage.fragments.views.order.OrderPaymentFragment
import cyvirel.garage.fragments.views.orders.OrderPaymentAddRemarkFragment
import cyvirel.garage.utils.AppENUM.OrderDetailPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.str
import java.time.LocalDate

/** An order's estimate, its delivery details and bill, the invoice, and its payments. */
@RunWith(RobolectricTestRunner::class)
class EstimateTest {
    @get:Rule
    val server = ServerRule(realSpinners = true)

    /**
     * Filled by open, so that closeScreens can end every wrapper built in the test.
     */
    private val opened = ArrayList<ActivityController<OrderDetailsWrapperActivity>>()

    /** The event bus outlives the test: screens left open would still take the next test's events. */
    @After
    fun closeScreens() {
        opened.forEach { it.pause().stop().destroy() }
    }

    /**
     * Reads the stored order row; !! fails if no order has that id.
     */
    private fun order(id: String): JsonObject = server.store.find("orders", "order_id", id)!!

    /** Logs in and opens the order as its list row does, on the tab named [page]. */
    private fun open(orderId: String, page: String, logIn: Boolean = true): OrderDetailsWrapperActivity {
        // With logIn false, a second order opens in the session already started.
        if (logIn) server.logIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailsWrapperActivity::class.java).putExtra("order_id", orderId)
        val wrapper = Robolectric.buildActivity(OrderDetailsWrapperActivity::class.java, intent).also { opened.add(it) }.setup().get()
        val pager = wrapper.findViewById<ViewPager>(R.id.orderViewPager)
        // Right after setup the adapter may be missing or empty, so the wait covers both before
        // the titles are read.
        server.waitUntil("the tabs") { (pager.adapter?.count ?: 0) > 0 }
        // first throws when no tab carries the title page.
        pager.currentItem = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == page }
        return wrapper
    }

    /** The order's screen as the app starts it again (other starts, such as a permission request, are passed over). */
    private fun reopened(wrapper: OrderDetailsWrapperActivity): Intent {
        var next: Intent? = null
        server.waitUntil("the order reopened") {
            // Each poll takes one started intent and keeps only that one; intents for other
            // screens are consumed and lost.
            next = shadowOf(wrapper).nextStartedActivity; next?.component?.className == OrderDetailsWrapperActivity::class.java.name
        }
        return next!!
    }

    private fun rows(f: OrderEstimateFragment): RecyclerView = f.rows(R.id.servicesRv)

    private fun estimate(wrapper: OrderDetailsWrapperActivity, lines: Int): OrderEstimateFragment {
        val f = wrapper.shown<OrderEstimateFragment>()
        // Both conditions must hold: the line count alone could pass while the total still reads
        // "Total: Rs 0.0".
        server.waitUntil("the estimate") { f.servicesList.size == lines && f.text(R.id.tvTotal) != "Total: Rs 0.0" }
        return f
    }

    /** Opens line [n] of the estimate in its sheet, sets its discount a unit and its GST slab, and saves the line. */
    private fun editLine(wrapper: OrderDetailsWrapperActivity, f: OrderEstimateFragment, n: Int, discount: String, slab: Int) {
        // Line n must be laid out, or the !! fails.
        tap(rows(f).findViewHolderForAdapterPosition(n)!!.itemView.findViewById(R.id.mechWrapper))
        val sheet = wrapper.shown<OrderEstimateDetailFragment>()
        sheet.requireView().findViewById<EditText>(R.id.discount).setText(discount)
        // slab is the view id of the GST rate to tap, such as tvEighteenEDF or tvTwentyEightEDF.
        tap(sheet.requireView().findViewById(slab))
        tap(sheet.requireView().findViewById(R.id.btn_save))
    }

    /**
     * The items array of the order's stored estimate, each entry as a JsonObject.
     */
    private fun savedLines(orderId: String) = server.store.find("estimates", "order_id", orderId)!!.getAsJsonArray("items").map { it.asJsonObject }

    @Test
    fun anEditedLineIsSavedAndTheTotalsAreTheServers() {
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_ESTIMATE)
        val f = estimate(wrapper, 2)
        // Before any edit, the two lines add up to Rs 1550.00.
        assertEquals(listOf("Services", "Total: Rs 1550.00"), listOf(f.text(R.id.servicePlaceholderCheck), f.text(R.id.tvTotal)))
        editLine(wrapper, f, 1, "40", R.id.tvEighteenEDF)
        // btnOne sends the edited estimate; the total changes only after the server answers.
        tap(wrapper.findViewById(R.id.btnOne))
        // Worked: 1550.00 − 80.00 = 1470.00. The 40 typed as the unit discount shows up as an
        // 80.00 discount on the line.
        server.waitUntil("the saved estimate") { f.text(R.id.tvTotal) == "Total: Rs 1470.00" }
        assertEquals("Itemised discount: Rs 80.00", f.text(R.id.tvItemised))
        val wipers = savedLines("SGM-1003")[1]
        // At the 18% slab, CGST and SGST each get half the rate: 9.0 and 9.0.
        assertEquals(listOf("80.0", "9.0", "9.0"), listOf(wipers.str("discount"), wipers.str("cgst_rate"), wipers.str("sgst_rate")))
        // The line's total falls from 960.00 to 960.00 − 80.00 = 880.00.
        assertEquals("880.00", f.servicesList[1].total)
    }

    @Test
    fun aSubscriptionOrdersLineIsRemovedByTheServersCalculation() {
        // Set before opening, so the screen loads the order as a subscription.
        order("SGM-1003").addProperty("is_subscription", "1")
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_ESTIMATE)
        val f = estimate(wrapper, 2)
        // Cancels the first line with its serviceCancel button.
        tap(rows(f).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.serviceCancel))
        server.waitUntil("the recalculated estimate") { f.servicesList.size == 1 }
        assertEquals("Wiper Blades", f.servicesList[0].serviceName)
        // Only Wiper Blades remains. The removed line was worth 1550.00 − 960.00 = 590.00.
        assertEquals("Total: Rs 960.00", f.text(R.id.tvTotal))
        // The stored estimate still has both lines, so the removal only recalculated and saved
        // nothing.
        assertEquals(2, savedLines("SGM-1003").size)
    }

    @Test
    fun theDeliveryDateRemarkAndDiscountAreSaved() {
        // Set before opening, so the sheet reads this delivery time.
        order("SGM-1003").addProperty("delivery_time", "22:30:00")
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_ESTIMATE)
        estimate(wrapper, 2)
        tap(wrapper.findViewById(R.id.moreOptions))
        val gst = wrapper.shown<OrderGSTAndIGSTUpdateFragment>()
        // the delivery time keeps its slot
        assertEquals("10 PM to 11 PM", gst.text(R.id.edtDeliveryTime))
        tap(gst.requireView().findViewById(R.id.edtDeliveryDate))
        val day = LocalDate.now().plusDays(2)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months count from zero, hence monthValue − 1.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        gst.requireView().findViewById<EditText>(R.id.remark).setText("Wipers replaced, alignment done")
        gst.requireView().findViewById<EditText>(R.id.discount).setText("100")
        // After saving, the app starts the order screen again with open_estimate set.
        tap(gst.requireView().findViewById(R.id.btn_save))
        assertTrue(reopened(wrapper).getBooleanExtra("open_estimate", false))
        val o = order("SGM-1003")
        // Only the date part and hh:mm of the stored values are compared.
        assertEquals(listOf("$day", "22:30", "Wipers replaced, alignment done", "100"),
            listOf(o.str("delivery_date")!!.take(10), o.str("delivery_time")!!.take(5), o.str("remark"), o.str("flat_discount")))
    }

    @Test
    fun generateBillGivesTheOrderItsInvoiceAndOpensTheBill() {
        order("SGM-1003").addProperty("remark", "Ready")
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_ESTIMATE)
        estimate(wrapper, 2)
        // The invoice number expected for this order's first invoice, in the current year.
        val invoice = "INV/SGM/${LocalDate.now().year}/0001"
        /** Taps Generate Bill and gives back the text of the bill that opens. */
        fun generateBill(): String {
            // Clears the recorded toasts, so the count checked after the second tap covers that
            // tap alone.
            ShadowToast.reset()
            tap(wrapper.findViewById(R.id.moreOptions))
            tap(wrapper.shown<OrderGSTAndIGSTUpdateFragment>().requireView().findViewById(R.id.tv_generate_bill))
            return pdfText(pdfViewer(wrapper, "Invoice generated").pdfFile())
        }
        assertTrue(generateBill().contains(invoice))
        assertTrue(ShadowToast.showedToast("Invoice generated"))
        val o = order("SGM-1003")
        // The amount stored on the order is the estimate total, 1550.00.
        assertEquals(listOf(invoice, "50", "1550.00"), listOf(o.str("invoice_number"), o.str("status_id"), o.str("amount")))
        // bill_data holds one entry for each of the two estimate lines.
        assertEquals(2, server.store.find("estimates", "order_id", "SGM-1003")!!.getAsJsonArray("bill_data").size())
        // A later tap only fetches the bill.
        assertTrue(generateBill().contains(invoice))
        // No toast after the second tap: no new invoice was generated, and the existing bill still
        // carries the same number.
        assertEquals(0, ShadowToast.shownToastCount())
    }

    private fun payments(wrapper: OrderDetailsWrapperActivity, due: String): OrderPaymentFragment {
        val f = wrapper.shown<OrderPaymentFragment>()
        // Returns only once the due amount reads due, so the callers can check the other totals at
        // once.
        server.waitUntil("the payments") { f.text(R.id.total_due_amount) == due }
        return f
    }

    /** Adds a payment through the Add payment sheet: mode at [mode] of the list, [amount]. */
    private fun pay(wrapper: OrderDetailsWrapperActivity, mode: Int, amount: String, cheque: String? = null) {
        // btnOne on the payment tab opens the Add payment sheet.
        tap(wrapper.findViewById(R.id.btnOne))
        val sheet = wrapper.shown<OrderAddPaymentFragment>().requireView()
        sheet.findViewById<Spinner>(R.id.select_type_sp).setSelection(mode)
        // Spinner selection callbacks go through the main looper. Idling lets the sheet react to
        // the chosen mode before the cheque number and amount are typed.
        shadowOf(Looper.getMainLooper()).idle()
        // A null cheque leaves the cheque field untouched.
        cheque?.let { sheet.findViewById<EditText>(R.id.cheque_no_et).setText(it) }
        sheet.findViewById<EditText>(R.id.amount_et).setText(amount)
        sheet.findViewById<View>(R.id.save_tv).performClick()
    }

    @Test
    fun thePaymentsShowTheOrdersTotalPaidAndDue() {
        // Worked: due 3260.00 = total 8260.00 − paid 5000.00, with the status "partial".
        val f = payments(open("SGM-1005", OrderDetailPage.ORDER_PAYMENT), "3260.00")
        assertEquals(listOf("8260.00", "5000.00", "partial"),
            listOf(f.text(R.id.total_amount), f.text(R.id.total_paid_amount), f.text(R.id.payment_status)))
        // The one payment already stored for SGM-1005 is listed.
        assertEquals(1, f.requireView().findViewById<RecyclerView>(R.id.recycle_view).adapter!!.itemCount)
    }

    @Test
    fun aRecordedPaymentLowersTheDue() {
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_PAYMENT)
        val f = payments(wrapper, "1550.00")
        pay(wrapper, 1, "500")
        // Worked: 1550.00 − 500.00 = 1050.00 due.
        server.waitUntil("the new due") { f.text(R.id.total_due_amount) == "1050.00" }
        assertEquals("500.00", f.text(R.id.total_paid_amount))
        // The newest payments row is the one this payment added.
        val paid = server.store.rows("payments").last()
        assertEquals(listOf("SGM-1003", "500.00", "3", "101"),
            listOf(paid.str("order_id"), paid.str("transaction_amount"), paid.str("type"), paid.str("collected_by")))
    }

    @Test
    fun aRemarkOnThePaymentsIsKeptAndShown() {
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_PAYMENT)
        val f = payments(wrapper, "1550.00")
        tap(f.requireView().findViewById(R.id.add_remark))
        val dialog = wrapper.shown<OrderPaymentAddRemarkFragment>().requireView()
        dialog.findViewById<EditText>(R.id.remark_et).setText("Customer pays the rest on delivery")
        tap(dialog.findViewById(R.id.add_remark))
        // Once saved, the remark replaces the add_remark button's text.
        server.waitUntil("the remark") { f.text(R.id.add_remark) == "Customer pays the rest on delivery" }
        assertEquals("Customer pays the rest on delivery", order("SGM-1003").str("payment_remark"))
    }

    @Test
    fun aPaidInvoicedOrderIsMarkedComplete() {
        // Set before opening, so the screen loads the order with this order_of.
        order("SGM-1007").addProperty("order_of", "garage")
        val wrapper = open("SGM-1007", OrderDetailPage.ORDER_PAYMENT)
        payments(wrapper, "0.00")
        // btnTwo asks to complete the order, and the yes option of the AlertDialog confirms.
        tap(wrapper.findViewById(R.id.btnTwo))
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.yesTV).performClick()
        // The app restarts the order screen with open_payment set.
        assertTrue(reopened(wrapper).getBooleanExtra("open_payment", false))
        assertEquals("Order marked complete", ShadowToast.getTextOfLatestToast())
        assertEquals("90", order("SGM-1007").str("status_id"))
    }

    @Test
    fun afterAPaymentTheOrderIsMarkedDelivered() {
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_PAYMENT)
        payments(wrapper, "1550.00")
        // Paying the whole 1550 due brings up the delivered dialog.
        pay(wrapper, 1, "1550")
        val dialog = wrapper.shown<OrderPaymentDeliveredFragment>()
        tap(dialog.requireView().findViewById(R.id.btn_yes))
        server.waitUntil("the delivered order") { order("SGM-1003").str("status_id") == "60" }
        // The dialog is no longer added once the status change is done.
        server.waitUntil("the dialog closed") { !dialog.isAdded }
        assertEquals("paid", order("SGM-1003").str("payment_status"))
    }

    @Test
    fun gstSplitsInHalvesIgstTakesItAllAndTheDiscountComesOffBeforeTax() {
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_ESTIMATE)
        val f = estimate(wrapper, 2)
        f.servicesList[1].apply {
            assertEquals(listOf("750.00", "105.00", "105.00", "0.00", "960.00"), listOf(taxableAmount, cgstAmount, sgstAmount, igstAmount, total))
        }
        // Set on the stored order while the screen is open, so the next save is calculated as
        // IGST.
        order("SGM-1003").addProperty("is_igst", "1")
        editLine(wrapper, f, 1, "40", R.id.tvTwentyEightEDF)
        tap(wrapper.findViewById(R.id.btnOne))
        server.waitUntil("the saved estimate") { f.text(R.id.tvTotal) == "Total: Rs 1470.00" }
        f.servicesList[1].apply {
            // Worked: 960.00 − 80.00 = 880.00 total; 880.00 / 1.28 = 687.50 taxable, and IGST
            // takes the whole 28%, which is 192.50.
            assertEquals(listOf("80.00", "687.50", "0.00", "0.00", "192.50", "880.00"),
                listOf(discount, taxableAmount, cgstAmount, sgstAmount, igstAmount, total))
        }
    }

    @Test
    fun aChequeNeedsItsNumberAndAPaymentCannotExceedTheDue() {
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_PAYMENT)
        val f = payments(wrapper, "1550.00")
        // Mode 2 with an empty cheque number is refused, and the toast is waited for.
        pay(wrapper, 2, "500", cheque = "")
        server.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "A cheque needs its number and bank" }
        // 2000 is more than the 1550 due; the refusal is read at once, without a wait.
        pay(wrapper, 1, "2000")
        assertEquals("The paid amount must not exceed the amount due", ShadowToast.getTextOfLatestToast())
        assertEquals("1550.00", f.text(R.id.total_due_amount))
        // Neither refused attempt stored a payment for SGM-1003.
        assertTrue(server.store.rows("payments").none { it.str("order_id") == "SGM-1003" })
    }

    @Test
    fun aCompletedOrderIsNotChangedAndOnlyAPaidInvoicedOneCompletes() {
        val wrapper = open("SGM-1003", OrderDetailPage.ORDER_PAYMENT)
        payments(wrapper, "1550.00")
        // Completing the order before it has an invoice is refused.
        tap(wrapper.findViewById(R.id.btnTwo))
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.yesTV).performClick()
        server.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Invoice not generated" }
        // Completed elsewhere while this screen was open: the server refuses the change.
        order("SGM-1003").apply { addProperty("invoice_number", "INV/SGM/0100"); addProperty("status_id", 90) }
        // The open screen still holds the old state, so this payment reaches the server, which
        // refuses it for the completed order.
        pay(wrapper, 1, "100")
        server.waitUntil("the server's refusal") { ShadowToast.getTextOfLatestToast() == "Order SGM-1003 is Order Completed and can't be changed" }
        // The session is still logged in, so logging in again is skipped.
        val completed = open("SGM-1004", OrderDetailPage.ORDER_PAYMENT, logIn = false)
        payments(completed, "0.00")
        // On a completed order btnOne is refused on the device, and no payment sheet opens.
        tap(completed.findViewById(R.id.btnOne))
        assertEquals("A completed order cannot be modified", ShadowToast.getTextOfLatestToast())
        assertNull(completed.supportFragmentManager.fragments.filterIsInstance<OrderAddPaymentFragment>().firstOrNull())
    }
}
