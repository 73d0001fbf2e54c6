/*
 * These tests log in through ServerRule, reach a screen from the dashboard and drive it by
 * clicking its views. After each action they wait until the material loader is hidden, then check
 * the rows on screen as well as the JSON order records in server.store. open sets main, which
 * loading, the date and sheet lookups and the pause hook all read, so every test must call open
 * first. reload pairs any action with that wait and returns the order ids then in the list; chip,
 * walkIns and the date picks build on it.
 */
package cyvirel.garage.settlements

import cyvirel.garage.waitFor
import cyvirel.garage.pdfText
import cyvirel.garage.text
import cyvirel.garage.rows
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.fragments.views.business_metrics.BusinessMetricsFragment
import cyvirel.garage.fragments.adapters.settlement.SettlementOrdersAdapter
import cyvirel.garage.fragments.views.home.DashBoardFragment
import cyvirel.garage.fragments.views.settlements.SettlementsBottomSheetFragment
import cyvirel.garage.fragments.views.settlements.SettlementsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import stub.obj
import stub.str
import java.io.File
import java.time.LocalDate

/** The settlements of the invoiced orders (list, approve, escalate, bills) and the business metrics. */
@RunWith(RobolectricTestRunner::class)
class SettlementsTest {
    @get:Rule
    val server = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    /**
     * Finds the order record by order_id and returns its nested settlement object, whose recon,
     * payment and escalate_remark strings the tests check; the !! fails if the order is missing.
     */
    private fun settlement(id: String) = server.store.find("orders", "order_id", id)!!.getAsJsonObject("settlement")
    /**
     * Only the most recent toast is read, so a check sees the last message shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * A missing loader view gives null, which does not equal VISIBLE and so counts as not loading.
     */
    private fun loading() = main.findViewById<View>(R.id.materialLoader)?.visibility == View.VISIBLE

    /**
     * reified lets filterIsInstance pick the fragment by its class at runtime.
     */
    private inline fun <reified T : Fragment> open(button: Int): T {
        main = server.logIn()
        // The click waits until the dashboard has rows and its loader is hidden, so it lands on a
        // loaded dashboard.
        waitFor("the dashboard") { (main.findViewById<RecyclerView>(R.id.rvDashBoardDBF)?.adapter?.itemCount ?: 0) > 0 && !loading() }
        main.findViewById<View>(button).performClick()
        var f: T? = null
        // f is reassigned on every poll, and the wait ends only when the fragment has a view and
        // its loader is gone.
        waitFor(T::class.java.simpleName) { f = main.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull(); f?.view != null && !loading() }
        return f!!
    }

    private fun Fragment.list(id: Int): RecyclerView = rows(id)

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !! then
     * throws.
     */
    private fun Fragment.row(i: Int, id: Int): View = list(R.id.rvSettlementLidSF).findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id)

    /** The orders of the settlement rows on screen. */
    private fun SettlementsFragment.shown(): List<String> =
        (list(R.id.rvSettlementLidSF).adapter as SettlementOrdersAdapter).dataList.map { it.orderId!! }

    /** Does [action] on the screen, then waits for the list it reloads. */
    private fun SettlementsFragment.reload(action: () -> Unit): List<String> {
        action()
        waitFor("the settlements") { !loading() }
        return shown()
    }

    /**
     * Clicks the filter chip whose label equals the given string resource and waits for the reload
     * that follows.
     */
    private fun SettlementsFragment.chip(title: Int) = reload {
        // Every chip position must be bound to a holder, or the !! in the next line throws.
        val rv = list(R.id.rvFilterListSF)
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvFilterChipNameFI).text == app.getString(title) }.performClick()
    }

    private fun SettlementsFragment.walkIns() = reload {
        // The status control opens first; the walk-in option is clicked only after that.
        requireView().findViewById<View>(R.id.tvStatusSF).performClick()
        requireView().findViewById<View>(R.id.tvWalkinSF).performClick()
    }

    private fun pickDate(day: LocalDate) {
        // The cast fails unless the latest dialog shown is a date picker.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months run from 0 while monthValue runs from 1, so March (3) is passed
        // as 2.
        dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        // The positive button applies the date, which triggers the reload being waited on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The list screen outlives the test on the process-wide EventBus unless its activity pauses. */
    @After
    fun pause() {
        // A test that fails before open() never set main, so the check avoids pausing an activity
        // that does not exist.
        if (::main.isInitialized) ShadowInstrumentation.getInstrumentation().callActivityOnPause(main)
    }

    @Test
    fun theSettlementsListWithItsChipsArrivalModeAndDates() {
        val s = open<SettlementsFragment>(R.id.btnSettlementsDBF)
        // Approval pending, pickups: SGM-1007, paid in full to Cyvirel; 10% commission on 2950 is owed back to the garage.
        assertEquals(listOf("SGM-1007"), s.shown())
        // 2950 invoiced minus the 10% commission of 295 gives 2655.00 owed to the garage.
        assertEquals(app.getString(R.string.your_amount, "2655.00"), (s.row(0, R.id.tvYourAmountSL) as TextView).text.toString())
        assertEquals(app.getString(R.string.invoice_amount, "2950.00"), (s.row(0, R.id.tvInvoiceAmountSL) as TextView).text.toString())
        // The bulk action buttons stay hidden on the approval-pending list and show on the
        // approved one.
        assertEquals(View.GONE, s.requireView().findViewById<View>(R.id.bottomNavButtonsWrapper).visibility)
        assertEquals(listOf("SGM-1005"), s.chip(R.string.escalated))
        // SGM-1005: 5000 of 8260 paid, to the garage, which is still owed 8260 - 826 commission - 5000.
        assertEquals(app.getString(R.string.your_amount, "2434.00"), (s.row(0, R.id.tvYourAmountSL) as TextView).text.toString())
        // Switching the arrival mode from pickup to walk-in leaves no escalated row.
        assertEquals(emptyList<String>(), s.walkIns())
        assertEquals(listOf("SGM-1004"), s.chip(R.string.approved))
        assertEquals(View.VISIBLE, s.requireView().findViewById<View>(R.id.bottomNavButtonsWrapper).visibility)
        // The garage collected all of SGM-1004, so it owes Cyvirel the commission.
        assertEquals(app.getString(R.string.your_amount, "-472.00"), (s.row(0, R.id.tvYourAmountSL) as TextView).text.toString())
        // SGM-1004 was invoiced ten days ago: a range from five days back leaves it out.
        assertEquals(emptyList<String>(), s.reload {
            // The from-date view opens the picker that pickDate then fills in.
            s.requireView().findViewById<View>(R.id.tvFromDateSF).performClick()
            pickDate(LocalDate.now().minusDays(5))
        })
        // Moving the start back to fifteen days covers the ten-day-old invoice again.
        assertEquals(listOf("SGM-1004"), s.reload {
            s.requireView().findViewById<View>(R.id.tvFromDateSF).performClick()
            pickDate(LocalDate.now().minusDays(15))
        })
    }

    @Test
    fun approveOneRowThenRequestItsSettlementInBulk() {
        val s = open<SettlementsFragment>(R.id.btnSettlementsDBF)
        // The approved row leaves the pending list at once, so the reloaded list is empty.
        assertEquals(emptyList<String>(), s.reload { s.row(0, R.id.tvApproveSL).performClick() })
        assertEquals("approved", settlement("SGM-1007").str("recon"))
        assertEquals(listOf("SGM-1007"), s.chip(R.string.approved))
        (s.row(0, R.id.selectionBox) as CheckBox).isChecked = true
        s.reload { s.requireView().findViewById<View>(R.id.requestBulkSettlements).performClick() }
        // The bulk request settles the approved order in the store.
        assertEquals("settled", settlement("SGM-1007").str("payment"))
    }

    @Test
    fun theBulkRequestSkipsRowsNotReadyAndRefusesWhenNoneIs() {
        // The settlement is seeded inside the store's lock before open, so the first load already
        // sees SGM-1007 as approved.
        server.store.locked { server.store.find("orders", "order_id", "SGM-1007")!!.add("settlement", obj("recon" to "approved", "payment" to "pending")) }
        val s = open<SettlementsFragment>(R.id.btnSettlementsDBF)
        // An escalated row can be approved again; SGM-1005 is still partly unpaid by its customer.
        assertEquals(listOf("SGM-1005"), s.chip(R.string.escalated))
        // Approving the escalated SGM-1005 moves it out of the escalated list.
        assertEquals(emptyList<String>(), s.reload { s.row(0, R.id.tvApproveSL).performClick() })
        assertEquals(listOf("SGM-1005", "SGM-1007"), s.chip(R.string.approved))
        s.reload { s.requireView().findViewById<View>(R.id.requestBulkSettlements).performClick() }
        // A bulk request with no box ticked is refused with the select_one_item toast.
        assertEquals(app.getString(R.string.select_one_item), toast())
        (0..1).forEach { (s.row(it, R.id.selectionBox) as CheckBox).isChecked = true }
        s.reload { s.requireView().findViewById<View>(R.id.requestBulkSettlements).performClick() }
        // With both rows ticked only SGM-1007 settles; SGM-1005 stays pending because its customer
        // has not paid in full.
        assertEquals(listOf("pending", "settled"), listOf("SGM-1005", "SGM-1007").map { settlement(it).str("payment") })
        (s.row(0, R.id.selectionBox) as CheckBox).isChecked = true
        s.reload { s.requireView().findViewById<View>(R.id.requestBulkSettlements).performClick() }
        // Ticking only the unready row is refused, and the toast names that order.
        assertEquals("None of the selected settlements can be settled: SGM-1005", toast())
        assertEquals("pending", settlement("SGM-1005").str("payment"))
    }

    @Test
    fun escalateWithARemarkAndTheListReloads() {
        val s = open<SettlementsFragment>(R.id.btnSettlementsDBF)
        // Escalating row 0 opens the remark sheet that the next lines wait for.
        s.row(0, R.id.tvEscalateSL).performClick()
        var sheet: SettlementsBottomSheetFragment? = null
        waitFor("the remark sheet") { sheet = main.supportFragmentManager.fragments.filterIsInstance<SettlementsBottomSheetFragment>().firstOrNull(); sheet?.view != null }
        sheet!!.requireView().findViewById<View>(R.id.btn_save).performClick()
        // Saving an empty remark only shows a toast and leaves the sheet open.
        assertEquals(app.getString(R.string.please_enter_remark), toast())
        sheet!!.requireView().findViewById<EditText>(R.id.remark).setText("Labour billed twice")
        assertEquals(emptyList<String>(), s.reload {
            sheet!!.requireView().findViewById<View>(R.id.btn_save).performClick()
            // The wait for the sheet to close sits inside the action, so reload's loader check
            // runs only after the sheet is gone.
            waitFor("the sheet to close") { !sheet!!.isAdded }
        })
        // The store now holds the escalation and the remark text for SGM-1007.
        assertEquals(listOf("escalated", "Labour billed twice"), listOf("recon", "escalate_remark").map { settlement("SGM-1007").str(it) })
        assertEquals(listOf("SGM-1005", "SGM-1007"), s.chip(R.string.escalated))
    }

    @Test
    fun downloadTheCommissionGarageAndCustomerBills() {
        val s = open<SettlementsFragment>(R.id.btnSettlementsDBF)
        // choice is the index in the bill dialog: 0 commission invoice, 1 garage bill, 2 customer
        // tax invoice.
        fun download(choice: Int): String {
            s.row(0, R.id.tvDownloadBillSL).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            shadowOf(dialog).clickOnItem(choice)
            var viewer: Intent? = null
            // nextStartedActivity removes each intent it returns, so intents that are not a view
            // action are dropped while polling.
            waitFor("the PDF") { viewer = shadowOf(main).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }; viewer != null }
            // The PDF goes out through a FileProvider content URI with a PDF MIME type, not as a
            // raw file path.
            assertEquals(listOf("application/pdf", "cyvirel.garage.provider", "/files/bill/bill.pdf"), listOf(viewer!!.type, viewer!!.data!!.authority, viewer!!.data!!.path))
            // Every choice writes to the same bill/bill.pdf, so each read sees the latest
            // download.
            return pdfText(File(app.filesDir, "bill/bill.pdf"))
        }
        // The commission line is 10% of 2950, that is Rs 295.00.
        download(0).let { assertTrue(it.startsWith("%PDF-1.4") && it.contains("(COMMISSION INVOICE)") && it.contains("(Commission @ 10%: Rs 295.00)")) }
        // The garage share is 2950 minus 295, that is Rs 2655.00.
        download(1).let { assertTrue(it.contains("(GARAGE BILL)") && it.contains("(Garage share: Rs 2655.00)")) }
        download(2).let { assertTrue(it.contains("(TAX INVOICE)") && it.contains("SGM-1007")) }
    }

    @Test
    fun businessMetricsByKindAndPeriodAndBackToTheDashboard() {
        val m = open<BusinessMetricsFragment>(R.id.btnBusinessMetricsDBF)
        // Runs tap, waits for the metrics to reload, then returns the invoice total shown.
        fun invoices(tap: () -> Unit): String {
            tap(); waitFor("the metrics") { !loading() }
            return m.requireView().findViewById<TextView>(R.id.tvTotalInvoiceGenerateBMF).text.toString()
        }
        // Invoiced orders created in the last 30 days: SGM-1004 (the garage's), SGM-1005 and SGM-1007 (Cyvirel's).
        assertEquals("3", invoices {})
        // Payments made in the last 30 days: 4720 (SGM-1004), 5000 (SGM-1005), 2950 (SGM-1007).
        assertEquals("Payment collected: Rs 12670", m.text(R.id.tvTotalCollectioBMF))
        // Two of the three invoiced orders are not the garage's own.
        assertEquals("2", invoices { m.requireView().findViewById<View>(R.id.tvCyvirelOrderBMF).performClick() })
        // The garage's own orders hold one invoice, SGM-1004.
        assertEquals("1", invoices { m.requireView().findViewById<View>(R.id.tvOwnOrderBMF).performClick() })
        // No lead was received in this store.
        assertEquals("0", m.requireView().findViewById<TextView>(R.id.tvTotalLeadReceviedBMF).text.toString())
        // Last 7 days: of the garage's own, none; of all, SGM-1005 (SGM-1007 is eight days old).
        val chips = m.list(R.id.rvFiltersBMF)
        val week = (0 until chips.adapter!!.itemCount).map { chips.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvFilterChipNameFI).text == app.getString(R.string.last_7_days) }
        // The own-orders filter stays selected when the period changes, so the week shows none.
        assertEquals("0", invoices { week.performClick() })
        assertEquals("1", invoices { m.requireView().findViewById<View>(R.id.tvAllOrderBMF).performClick() })
        // 5000 + 2950 = 7950: SGM-1007's payment falls inside the week even though the order
        // itself does not.
        assertEquals("Payment collected: Rs 7950", m.text(R.id.tvTotalCollectioBMF))
        assertEquals(2131362683, R.id.tvBackBMF)
        m.requireView().findViewById<View>(R.id.tvBackBMF).performClick()
        // Back from the metrics puts the dashboard fragment back in fragment_container.
        waitFor("the dashboard") { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is DashBoardFragment }
    }
}
