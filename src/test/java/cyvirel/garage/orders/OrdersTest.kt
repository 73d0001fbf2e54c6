/*
 * Robolectric tests of the order list and its filter, of search by id, and of the order's tabbed
 * screen with its edits, calls, history and downloads, all against the ServerRule stub. orderList
 * or search sets main on first use. wrapper keeps the controller of each
 * OrderDetailsWrapperActivity, so earlier screens can be paused and stopped when a new one opens,
 * and closeScreens can shut them all. Before a tap, later moves the main looper on so that
 * debounced searches run and tap guards pass; server.waitUntil then polls for the server's answer.
 * Expected values are read from the store's rows, and a test changes a row only under
 * store.locked.
 */
package cyvirel.garage.orders

import cyvirel.garage.laidOut
import cyvirel.garage.pdfFile
import cyvirel.garage.pdfText
import cyvirel.garage.pdfViewer
import cyvirel.garage.started
import cyvirel.garage.row
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.fragments.views.createorder.CommonFilterFragment
import cyvirel.garage.fragments.views.order.AllOrderListFragment
import cyvirel.garage.fragments.views.order.OrderDetailFragment
import cyvirel.garage.fragments.views.order.OrderListFilterFragment
import cyvirel.garage.fragments.views.order.OrderMenuBottomSheetFragment
import cyvirel.garage.fragments.views.order.OrderSearchBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.android.controller.ActivityController
import androidx.lifecycle.Lifecycle
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stub.int
import stub.str
import java.io.File
import java.time.Duration
import java.time.LocalDate

/** The order list and its filter, search by id, the order's tabs, its edits, calls, history, downloads. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    @get:Rule
    val server = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by orderList or by search. search and closeScreens check isInitialized before using it.
     */
    private lateinit var main: MainActivity

    private fun string(id: Int) = app.getString(id)
    /**
     * The !! fails when the store has no order with that id.
     */
    private fun order(id: String) = server.store.find("orders", "order_id", id)!!
    /**
     * null while no toast has been shown since the last ShadowToast.reset.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Lets the app's clocks run on: debounced searches and the buttons that drop quick repeated taps. */
    private fun later(seconds: Long = 2) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The order list: the dashboard's order row opens the counts, whose order-list tab opens the list. */
    private fun orderList(): AllOrderListFragment {
        main = server.logIn()
        val dashboard = main.findViewById<RecyclerView>(R.id.rvDashBoardDBF)
        server.waitUntil("the dashboard") { (dashboard.adapter?.itemCount ?: 0) > 0 }
        // The last dashboard row is the one that opens the order counts.
        dashboard.row(dashboard.adapter!!.itemCount - 1).performClick()
        server.waitUntil("the counts") { main.findViewById<View>(R.id.tvOrderListOLLCF) != null }
        main.findViewById<View>(R.id.tvOrderListOLLCF).performClick()
        var list: AllOrderListFragment? = null
        server.waitUntil("the order list") {
            list = main.supportFragmentManager.fragments.filterIsInstance<AllOrderListFragment>().firstOrNull()
            // The count label starts with 0 until the first answer is in, so the wait holds until
            // it shows a real total.
            list?.view != null && !(list!!.requireView().findViewById<TextView>(R.id.tvOrderCountAOLF).text.startsWith("0"))
        }
        return list!!
    }

    private fun AllOrderListFragment.shown(): List<String> {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvOrderItemsAOLF).laidOut()
        // Each row shows its order id in tvCarNameLI.
        return (0 until rv.adapter!!.itemCount).map { rv.row(it).findViewById<TextView>(R.id.tvCarNameLI).text.toString() }
    }

    /** Taps a chip or applies a filter, then waits out the search delay and the answer. */
    private fun AllOrderListFragment.reload(action: () -> Unit): List<String> {
        // The order is: act, let the debounce run out, then wait for the loader to hide. Only then
        // are the rows read.
        action()
        later()
        server.waitUntil("the list") { main.findViewById<View>(R.id.materialLoader).visibility != View.VISIBLE }
        return shown()
    }

    /** The orders the list should show: the logged-in garage's, of that kind and arrival mode. */
    private fun expected(orderOf: String, arrival: Int) =
        server.store.rows("orders").filter {
            // Matches the garage, the kind and the arrival code, with no date bound. Callers
            // compare against it as a set, which ignores order.
            it.str("garage_id") == "101" && it.str("order_of") == orderOf && it.int("arrival_mode") == arrival
        }.map { it.str("order_id")!! }.toSet()

    /** Opens an order from the dashboard's search by id, as the user types its id. */
    private fun search(orderId: String): Intent? {
        // Reuses the activity a test has already logged into.
        if (!::main.isInitialized) main = server.logIn()
        // An earlier toast would otherwise end the wait below at once.
        ShadowToast.reset()
        main.findViewById<View>(R.id.btnSearchOrderDBF).performClick()
        var sheet: OrderSearchBottomSheetFragment? = null
        server.waitUntil("the search") { sheet = main.supportFragmentManager.fragments.filterIsInstance<OrderSearchBottomSheetFragment>().firstOrNull(); sheet?.view != null }
        sheet!!.requireView().findViewById<EditText>(R.id.remark).setText(orderId)
        sheet!!.requireView().findViewById<View>(R.id.btn_save).performClick()
        var next: Intent? = null
        // Ends on a started screen or on any toast. A refusal returns null.
        server.waitUntil("the order or the refusal") { next = started(main); next != null || toast() != null }
        return next
    }

    /**
     * Kept in the order the screens were opened, for the pausing in wrapper and the shutdown in
     * closeScreens.
     */
    private val wrappers = ArrayList<ActivityController<OrderDetailsWrapperActivity>>()

    /** Opens the order's screen over those opened before, which the system pauses and stops then. */
    private fun wrapper(intent: Intent): OrderDetailsWrapperActivity {
        // Only screens that are still resumed are paused and stopped, as the system does to the
        // screen underneath a new one.
        wrappers.filter { it.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }.forEach { it.pause().stop() }
        val w = Robolectric.buildActivity(OrderDetailsWrapperActivity::class.java, intent).setup().also { wrappers += it }.get()
        // The tabs come after the order loads, so an empty TabLayout means the screen is not
        // ready.
        server.waitUntil("the order's tabs") { w.findViewById<TabLayout>(R.id.orderDetailTabs).tabCount > 0 }
        return w
    }

    /**
     * The !! fails when the search was refused.
     */
    private fun open(orderId: String) = wrapper(search(orderId)!!)

    private fun OrderDetailsWrapperActivity.tabs() = findViewById<TabLayout>(R.id.orderDetailTabs).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    private fun OrderDetailsWrapperActivity.tab(title: String) {
        // An unknown title gives index -1, so getTabAt returns null and the !! fails. The idle
        // lets the new tab draw its buttons.
        findViewById<TabLayout>(R.id.orderDetailTabs).getTabAt(tabs().indexOf(title))!!.select()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A hidden button reads as an empty string, so a pair such as [Update, ""] compares directly.
     */
    private fun OrderDetailsWrapperActivity.label(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    private fun OrderDetailsWrapperActivity.tap(id: Int) {
        // later first, so the screen's tap guard doesn't drop the tap. The idle after runs the
        // work the click posted.
        later()
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun OrderDetailsWrapperActivity.details() = supportFragmentManager.fragments.filterIsInstance<OrderDetailFragment>().first()

    private fun pick(menuItem: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The shadow does not click menu items, so the menu's listener is called with the chosen
        // item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(menuItem))
    }

    private fun pickDate(day: LocalDate) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from zero, so March, monthValue 3, is passed as 2.
        dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        // The positive button passes the date to the screen's listener. The idle then lets the
        // field update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The order menu of the wrapper (menuItem): the call and download rows. */
    private fun OrderDetailsWrapperActivity.menu(): OrderMenuBottomSheetFragment {
        // tap waits out the guard before it opens the menu sheet.
        tap(R.id.menuItem)
        var sheet: OrderMenuBottomSheetFragment? = null
        server.waitUntil("the order menu") { sheet = supportFragmentManager.fragments.filterIsInstance<OrderMenuBottomSheetFragment>().firstOrNull(); sheet?.view != null }
        return sheet!!
    }

    private fun OrderMenuBottomSheetFragment.row(id: Int): TextView = requireView().findViewById(id)

    /** Taps a download row of the order menu and gives back the file the app saved and the viewer it started. */
    private fun OrderDetailsWrapperActivity.download(row: Int): Pair<File, Intent> {
        ShadowToast.reset()
        val sheet = menu()
        later()
        sheet.row(row).performClick()
        // The sheet is dismissed if still added, so the next menu() call doesn't pick up this
        // sheet first.
        val viewer = pdfViewer(this)
        if (sheet.isAdded) sheet.dismiss()
        return viewer.pdfFile() to viewer
    }

    /** The screens leave the (process-wide) event bus as they would on closing, so no later test reaches them. */
    @After
    fun closeScreens() {
        // Undoes aDownloadThatFailsShowsWhy's setting, under which starting an activity that
        // nothing resolves fails.
        shadowOf(app).checkActivities(false)
        // Resumed screens are paused, stopped and destroyed. main is only paused.
        wrappers.filter { it.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }.forEach { it.pause().stop().destroy() }
        if (::main.isInitialized && main.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(main)
    }

    @Test
    fun theOrderListWithItsChipsAndFilter() {
        val list = orderList()
        assertEquals(expected("cyvirel", 1), list.shown().toSet())
        // The list opens on pickup, and its label gives the count followed by "pickup".
        assertEquals("${expected("cyvirel", 1).size} pickup", list.requireView().findViewById<TextView>(R.id.tvOrderCountAOLF).text.toString())
        assertEquals(expected("cyvirel", 2), list.reload { list.requireView().findViewById<View>(R.id.tvWalkinAOLF).performClick() }.toSet())
        // Kept to compare with the list after Clear, so the garage walk-in selection must outlast
        // the filter.
        val garageWalkins = list.reload { list.requireView().findViewById<View>(R.id.tvSelfAOLF).performClick() }
        assertEquals(expected("garage", 2), garageWalkins.toSet())

        // The filter: retail, the "Completed" status, and a delivery window that holds SGM-1004's delivery.
        list.requireView().findViewById<View>(R.id.ivMainFilterAOLF).performClick()
        var filter: OrderListFilterFragment? = null
        server.waitUntil("the filter") { filter = main.supportFragmentManager.fragments.filterIsInstance<OrderListFilterFragment>().firstOrNull(); filter?.view != null }
        val f = filter!!.requireView()
        // Each filter section opens on a tap before its options can be reached.
        f.findViewById<View>(R.id.tvFilterByOrderTypeFOLF).performClick()
        f.findViewById<View>(R.id.rbRetailFOLF).performClick()
        val statuses = f.findViewById<RecyclerView>(R.id.rvOrderStatusFOLF)
        server.waitUntil("the statuses") { (statuses.adapter?.itemCount ?: 0) > 0 }
        // The Completed status is found by its row's text.
        val completed = (0 until statuses.adapter!!.itemCount).map { statuses.row(it).findViewById<TextView>(R.id.cbFilterItemLI) }
            .first { it.text == "Completed" }
        completed.performClick()
        f.findViewById<View>(R.id.tvFilterByDeliveryDateFOLF).performClick()
        // The delivery window runs from 15 days back to yesterday.
        f.findViewById<View>(R.id.tvFromDateFOLF).performClick(); pickDate(LocalDate.now().minusDays(15))
        f.findViewById<View>(R.id.tvToDateFOLF).performClick(); pickDate(LocalDate.now().minusDays(1))
        val filtered = list.reload { f.findViewById<View>(R.id.tvApplyFilterFOLF).performClick() }
        assertEquals(listOf("SGM-1004"), filtered)
        // The label reads walkin because the garage walk-in chips are still selected under the
        // filter.
        assertEquals("1 walkin", list.requireView().findViewById<TextView>(R.id.tvOrderCountAOLF).text.toString())

        // Clear brings the whole garage walk-in list back.
        list.requireView().findViewById<View>(R.id.ivMainFilterAOLF).performClick()
        // Matches any filter fragment that has a view, since the one used before may still be
        // listed.
        server.waitUntil("the filter") { main.supportFragmentManager.fragments.filterIsInstance<OrderListFilterFragment>().any { it.view != null } }
        val cleared = list.reload {
            main.supportFragmentManager.fragments.filterIsInstance<OrderListFilterFragment>().first().requireView()
                .findViewById<View>(R.id.tvClearFilterFOLF).performClick()
        }
        assertEquals(garageWalkins.toSet(), cleared.toSet())

        // A row opens its order.
        list.requireView().findViewById<RecyclerView>(R.id.rvOrderItemsAOLF).row(0).findViewById<View>(R.id.rowOrderLeadLI).performClick()
        val opened = started(main)!!
        assertEquals(OrderDetailsWrapperActivity::class.java.name, opened.component?.className)
        // The started screen is for the order in the first row after Clear.
        assertEquals(cleared[0], opened.getStringExtra("order_id"))
    }

    @Test
    fun aFilterThatMatchesNothingEmptiesTheList() {
        val list = orderList()
        list.requireView().findViewById<View>(R.id.ivMainFilterAOLF).performClick()
        var filter: OrderListFilterFragment? = null
        server.waitUntil("the filter") { filter = main.supportFragmentManager.fragments.filterIsInstance<OrderListFilterFragment>().firstOrNull(); filter?.view != null }
        val f = filter!!.requireView()
        f.findViewById<View>(R.id.tvFilterByDeliveryDateFOLF).performClick()
        // A delivery window from 60 to 30 days back that, per this test, holds no orders.
        f.findViewById<View>(R.id.tvFromDateFOLF).performClick(); pickDate(LocalDate.now().minusDays(60))
        f.findViewById<View>(R.id.tvToDateFOLF).performClick(); pickDate(LocalDate.now().minusDays(30))
        assertEquals(emptyList<String>(), list.reload { f.findViewById<View>(R.id.tvApplyFilterFOLF).performClick() })
        // This list was never switched from pickup, so the empty label reads "0 pickup".
        assertEquals("0 pickup", list.requireView().findViewById<TextView>(R.id.tvOrderCountAOLF).text.toString())
    }

    @Test
    fun searchAnOrderById() {
        // An unknown id starts nothing and shows no_data_found.
        val opened = search("SGM-9999")
        assertEquals(null, opened)
        assertEquals(string(R.string.no_data_found), toast())
        ShadowToast.reset()
        val found = search("SGM-1003")!!
        assertEquals(OrderDetailsWrapperActivity::class.java.name, found.component?.className)
        assertEquals("SGM-1003", found.getStringExtra("order_id"))
    }

    @Test
    fun theOrdersTabbedScreen() {
        val w = open("SGM-1001")
        // Trimmed, as the labels carry padding spaces.
        assertEquals("Maruti Suzuki Swift", w.label(R.id.tvCarBrandName).trim())
        assertEquals("Order Created SGM-1001", w.label(R.id.tvOrderStatusId).trim())
        // createdFromResId tells which stamp drawable the badge was given.
        assertEquals(R.drawable.cyvirel_stamp, shadowOf(w.findViewById<android.widget.ImageView>(R.id.ivBadgeStamp).drawable).createdFromResId)
        assertEquals(listOf("Details", "Inventory", "Job Card", "Estimate", "Spares", "Payment", "History"), w.tabs())
        // A Cyvirel order: Update only on its details; Update and Send to CR on its job card; nothing on payment.
        assertEquals(listOf(string(R.string.update), ""), listOf(w.label(R.id.btnOne), w.label(R.id.btnTwo)))
        // Switching the tab changes what both buttons say.
        w.tab("Job Card")
        assertEquals(listOf(string(R.string.update), string(R.string.send_to_cr)), listOf(w.label(R.id.btnOne), w.label(R.id.btnTwo)))
        w.tab("Payment")
        assertEquals(listOf("", ""), listOf(w.label(R.id.btnOne), w.label(R.id.btnTwo)))

        // An insurance order has its own tabs; a garage order its stamp and the Duplicate button.
        assertEquals(listOf("Details", "Inventory", "Files", "Job Card", "Estimate", "Surveyor Bill", "Customer Bill", "Spares", "Payment", "History"),
            open("SGM-1006").tabs())
        // A garage order is told apart by its stamp and by its buttons.
        val garage = open("SGM-1003")
        assertEquals(R.drawable.garge_stamp, shadowOf(garage.findViewById<android.widget.ImageView>(R.id.ivBadgeStamp).drawable).createdFromResId)
        assertEquals(listOf(string(R.string.update), string(R.string.duplicate)), listOf(garage.label(R.id.btnOne), garage.label(R.id.btnTwo)))
        garage.tab("Payment")
        assertEquals(listOf(string(R.string.add_payment), string(R.string.mark_complete)), listOf(garage.label(R.id.btnOne), garage.label(R.id.btnTwo)))
    }

    @Test
    fun aCompletedOrderRefusesChangesButMayBeMarkedDuplicate() {
        // This order is completed, so Update on Details and the second button on Payment are both
        // refused.
        val w = open("SGM-1004")
        w.tap(R.id.btnOne)
        assertEquals(string(R.string.cannot_modify_completed_order), toast())
        w.tab("Payment")
        ShadowToast.reset()
        w.tap(R.id.btnTwo)
        assertEquals(string(R.string.cannot_modify_completed_order), toast())
        w.tab("Details")
        // Duplicate on Details still opens its confirm dialog.
        w.tap(R.id.btnTwo)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun editTheOrdersDetailsAndSave() {
        val w = open("SGM-1001")
        val d = w.details().requireView()
        d.findViewById<EditText>(R.id.etNameODF).setText("Sneha K")
        // The arrival mode is chosen from a popup, and the date from today's date in the picker.
        d.findViewById<View>(R.id.tvArrivalModelODF).performClick(); pick(R.id.menu_walkin)
        d.findViewById<View>(R.id.tvPickUpDateODF).performClick(); pickDate(LocalDate.now())
        d.findViewById<View>(R.id.tvPickUpTimeODF).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val times = w.supportFragmentManager.fragments.filterIsInstance<CommonFilterFragment>().last().requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        // Picks the third time slot. Its text is read back from the field for the checks below.
        times.row(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val slot = d.findViewById<TextView>(R.id.tvPickUpTimeODF).text.toString()
        d.findViewById<View>(R.id.tvCarModelODF).performClick()
        var cars: RecyclerView? = null
        server.waitUntil("the cars") {
            // lastOrNull, since the time slot list may still be listed before the car list.
            cars = w.supportFragmentManager.fragments.filterIsInstance<CommonFilterFragment>().lastOrNull()?.view?.findViewById(R.id.commonListFilter)
            (cars?.adapter?.itemCount ?: 0) > 0
        }
        cars!!.row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val model = d.findViewById<TextView>(R.id.tvCarModelODF).text.toString()
        // The save restarts the order screen, so the wait ends on the Intent it started.
        w.tap(R.id.btnOne)
        var again: Intent? = null
        server.waitUntil("the save") { again = started(w); again != null }
        assertEquals(string(R.string.order_details_saved), toast())

        // The saved values come back with the order.
        val o = order("SGM-1001")
        // The store keeps walk-in as arrival code 2. The date is compared by its first 10
        // characters and the slot by its first 5.
        assertEquals(listOf("Sneha K", 2, LocalDate.now().toString(), slot.take(5)),
            listOf(o.str("name"), o.int("arrival_mode"), o.str("pick_date")!!.take(10), o.str("time_slot")!!.take(5)))
        // A new screen built from that Intent shows the saved values.
        val back = wrapper(again!!).details().requireView()
        assertEquals(listOf("Sneha K", "walkin", LocalDate.now().toString(), model),
            listOf(back.findViewById<TextView>(R.id.etNameODF).text.toString(), back.findViewById<TextView>(R.id.tvArrivalModelODF).text.toString(),
                back.findViewById<TextView>(R.id.tvPickUpDateODF).text.toString(), back.findViewById<TextView>(R.id.tvCarModelODF).text.toString()))

        // A garage order shows its GST number, which is saved the same way.
        val g = open("SGM-1003")
        // The GST number is saved from the details tab of a garage order.
        g.details().requireView().findViewById<EditText>(R.id.etGstODF).setText("29ABCDE1234F1Z9")
        g.tap(R.id.btnOne)
        server.waitUntil("the save") { started(g) != null }
        assertEquals("29ABCDE1234F1Z9", order("SGM-1003").str("garage_gstin"))
    }

    @Test
    fun switchTheTaxTypeToIgst() {
        val w = open("SGM-1001")
        // The tax type starts as GST. Choosing IGST saves it and reloads the screen.
        assertEquals("GST", w.details().requireView().findViewById<TextView>(R.id.tvTaxTypeODF).text.toString())
        w.details().requireView().findViewById<View>(R.id.tvTaxTypeODF).performClick()
        pick(R.id.menu_igst)
        var again: Intent? = null
        server.waitUntil("the reload") { again = started(w); again != null }
        // Saved as is_igst "1", and shown as IGST after the reload.
        assertEquals("1", order("SGM-1001").str("is_igst"))
        assertEquals("IGST", wrapper(again!!).details().requireView().findViewById<TextView>(R.id.tvTaxTypeODF).text.toString())
    }

    @Test
    fun markAGarageOrderAsDuplicate() {
        val w = open("SGM-1003")
        w.tap(R.id.btnTwo)
        // yesTV is in the confirm dialog's own layout.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.yesTV).performClick()
        server.waitUntil("the answer") { toast() != null }
        assertEquals(string(R.string.marked_duplicate), toast())
        // The order's status id now maps to the status named Duplicate.
        assertEquals("Duplicate", server.store.find("statuses", "id", order("SGM-1003").str("status_id"))!!.str("status_name"))
    }

    @Test
    fun callTheCustomerOrTheGarage() {
        val w = open("SGM-1001")
        // Each row tap comes after later, so the menu's guard lets it through. Both rows start a
        // dial Intent with a tel: URI.
        w.menu().row(R.id.tvCallUserBSF).let { later(); it.performClick() }
        started(w)!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:9811100005", it.dataString) }
        w.menu().row(R.id.tvCallGarageBSF).let { later(); it.performClick() }
        assertEquals("tel:9876543210", started(w)!!.dataString)

        // The garage's contact is removed, so the call row has no number to use.
        server.store.locked { server.store.find("garages", "id", "101")!!.remove("garage_contact") }
        val without = open("SGM-1001")
        without.menu().row(R.id.tvCallGarageBSF).let { later(); it.performClick() }
        assertEquals(string(R.string.phone_number_not_found), toast())
        // Without a number the app shows a toast and starts nothing.
        assertEquals(null, started(without))
    }

    @Test
    fun theOrdersHistory() {
        val w = open("SGM-1005")
        w.tab("History")
        val rows = w.findViewById<RecyclerView>(R.id.orderHistoryRv)
        // History loads when its tab opens, so the rows come after the answer.
        server.waitUntil("the history") { (rows.adapter?.itemCount ?: 0) > 0 }
        val history = server.store.rows("order_history").filter { it.str("order_id") == "SGM-1005" }
        assertEquals(history.size, rows.adapter!!.itemCount)
        // The History tab shows neither button.
        assertEquals(listOf("", ""), listOf(w.label(R.id.btnOne), w.label(R.id.btnTwo)))
        // The first row is taken to be the newest entry, found as the largest created_at string,
        // which orders by time only if the timestamps share one sortable format.
        assertEquals(history.maxByOrNull { it.str("created_at")!! }!!.str("created_by"),
            rows.row(0).findViewById<TextView>(R.id.orderHistoryCreatedBy).text.toString())
    }

    @Test
    fun downloadTheOrdersDocuments() {
        // An insurance order: job card, customer estimate and the surveyor's estimate and bill.
        server.store.locked { order("SGM-1006").addProperty("invoice_number", "INV/SGM/0099") }
        // Opened after the row change, so the screen loads the changed order.
        val ins = open("SGM-1006")
        // The menu is opened once to check its labels, then dismissed before the downloads.
        ins.menu().let {
            assertEquals(string(R.string.customer_estimate), it.row(R.id.tvDownloadEstimateBSF).text.toString())
            assertEquals(View.VISIBLE, it.row(R.id.tvDownloadSurveyorBillBSF).visibility)
            it.dismiss()
        }
        val (jobCard, viewer) = ins.download(R.id.tvDownloadJobCardBSF)
        // Saved under filesDir/jobcards, with the name built by car().
        assertEquals("jobcards/JobCard_${car("SGM-1006")}.pdf", jobCard.relativeTo(app.filesDir).path)
        // The viewer gets a content URI from the app's file provider, typed application/pdf.
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf", "content", "cyvirel.garage.provider"),
            listOf(viewer.action, viewer.type, viewer.data!!.scheme, viewer.data!!.authority))
        // Without read permission on the URI, the viewer could not open the file.
        assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // pdfText is searched for the file's header and for literal title strings in the PDF.
        assertTrue(pdfText(jobCard).startsWith("%PDF-1.4") && pdfText(jobCard).contains("(JOB CARD)") && pdfText(jobCard).contains("SGM-1006"))
        assertTrue(pdfText(ins.download(R.id.tvDownloadEstimateBSF).first).contains("(ESTIMATE)"))
        val surveyorEstimate = ins.download(R.id.tvDownloadSurveyorEstimateBSF).first
        assertTrue(surveyorEstimate.path, surveyorEstimate.path.contains("estimates/Surveyor_Estimate_") && pdfText(surveyorEstimate).contains("(SURVEYOR ESTIMATE)"))
        val surveyorBill = ins.download(R.id.tvDownloadSurveyorBillBSF).first
        assertTrue(surveyorBill.path.contains("bills/Surveyor_Bill_") && pdfText(surveyorBill).contains("(SURVEYOR BILL)"))

        // A garage order's bill; without GST the row is the proforma estimate.
        assertTrue(pdfText(open("SGM-1004").download(R.id.tvDownloadBillBSF).first).contains(order("SGM-1004").str("invoice_number")!!))
        server.store.locked { order("SGM-1003").addProperty("garage_gst_status", "0") }
        // With garage_gst_status "0", the bill row becomes a proforma estimate.
        val noGst = open("SGM-1003")
        noGst.menu().let { assertEquals(string(R.string.proforma_estimate), it.row(R.id.tvDownloadBillBSF).text.toString()); it.dismiss() }
        assertTrue(pdfText(noGst.download(R.id.tvDownloadBillBSF).first).contains("(PROFORMA ESTIMATE)"))
    }

    /** brand_model_registration of the order's car, as the saved files are named. */
    private fun car(orderId: String): String {
        // Follows the order to its car and the car to its type. Each !! fails where a link is
        // missing.
        val car = server.store.find("cars", "id", order(orderId).str("car_id"))!!
        val type = server.store.find("car_types", "id", car.str("car_type_id"))!!
        return "${type.getAsJsonObject("brand").str("name")}_${type.getAsJsonObject("model").str("name")}_${car.str("registration_no")}"
    }

    @Test
    fun aDownloadThatFailsShowsWhy() {
        // The server refuses a bill before the invoice: its message is shown.
        val w = open("SGM-1003")
        // This order has no invoice yet, so the server refuses its bill and the server's message
        // is shown.
        w.menu().row(R.id.tvDownloadBillBSF).let { later(); it.performClick() }
        server.waitUntil("the refusal") { toast() != null }
        assertEquals("Invoice not generated for order SGM-1003", toast())
        // No app on the device opens a PDF: the file is kept, and the app says it can't open it.
        shadowOf(app).checkActivities(true)
        ShadowToast.reset()
        w.menu().row(R.id.tvDownloadJobCardBSF).let { later(); it.performClick() }
        server.waitUntil("the refusal") { toast() != null }
        assertEquals(string(R.string.cant_open_pdf_file), toast())
        // The job card was written before the viewer failed, and it is the only file in that
        // folder.
        assertTrue(File(app.filesDir, "jobcards").listFiles()!!.single().readBytes().isNotEmpty())
    }
}
