/*
 * Drives a bike garage's orders through the app's real screens under Robolectric, against the
 * in-process server that ServerRule starts, and checks both what the screens show and the rows the
 * server's store keeps. Most tests open one order in OrderDetailsWrapperActivity on a given tab,
 * going through `main`, which logs the bike garage in on first use. They act on that tab's
 * fragments and sheets by taps and typed text, then read back totals, toasts and stored rows. Each
 * opened controller is recorded in `opened`, so that the previous screen is paused before the next
 * one opens and every screen is torn down after the test. Taps are preceded by `later` so that the
 * buttons' 1.5 s guard against repeated taps does not drop them.
 */
package cyvirel.garage.bikes

import cyvirel.garage.waitFor
import cyvirel.garage.remoteConfigFetched
import cyvirel.garage.laidOut
import cyvirel.garage.pdfText
import cyvirel.garage.pdfFile
import cyvirel.garage.row
import cyvirel.garage.text
import cyvirel.garage.texts
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.kyanogen.signatureview.SignatureView
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.fragments.views.bike_orders.BikeJobCardFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderAddPaymentFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderDetailFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderEstimateDetailFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderEstimateFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderGSTAndIGSTUpdateFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderInventoryTakeSignatureFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderPaymentAddRemarkFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderPaymentFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderSearchPartServiceFragment
import cyvirel.garage.fragments.views.home.DashBoardFragment
import cyvirel.garage.fragments.views.order.BikeOrderInventoryFragment
import cyvirel.garage.fragments.views.order.BikeUpgradeListFragment
import cyvirel.garage.fragments.views.order.OrderMenuBottomSheetFragment
import cyvirel.garage.fragments.views.order_leads.OrderLeadCountFragment
import cyvirel.garage.fragments.views.order_leads.OrderLeadListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.str
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The bike orders of a garage that has bikes: list, details, inventory, job card, estimate, payments, bill. */
@RunWith(RobolectricTestRunner::class)
class BikesTest {
    /**
     * With realSpinners, a spinner selects on layout with its row's view, as on a device; the mode
     * that pay sets through setSelection goes through that path.
     */
    @get:Rule
    val server = ServerRule(realSpinners = true)
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller that open(Intent) builds, in opening order; open pauses the last one, and
     * closeScreens tears all of them down.
     */
    private val opened = ArrayList<ActivityController<OrderDetailsWrapperActivity>>()

    /** The screens leave the process-wide event bus with the test. */
    @After
    fun closeScreens() {
        // Pause is called only on a screen that is still resumed, since open has already paused
        // and stopped earlier ones; runCatching lets one failing teardown leave the rest to run.
        opened.forEach { c -> runCatching { if (c.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) c.pause(); c.stop().destroy() } }
    }

    /**
     * Reads the store's live row at call time, so asserts see the server's latest writes; the `!!`
     * fails the test when no bike order has that id.
     */
    private fun order(id: String): JsonObject = server.store.find("bike_orders", "order_id", id)!!
    /**
     * The app's text for a string resource, used to compare against toast texts.
     */
    private fun toast(id: Int) = app.getString(id)
    /**
     * Moves the main looper's clock on by 1600 ms by default, past the 1.5 s window in which
     * buttons drop a repeated tap, and runs any timers due in that span.
     */
    private fun later(ms: Long = 1600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens a bike order as its list row does, on the tab at [tab]. */
    private fun open(intent: Intent, tab: Int = 0): OrderDetailsWrapperActivity {
        // Only one order screen stays in front; a screen the app has already paused itself is left
        // as it is.
        opened.lastOrNull()?.let { if (it.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) it.pause().stop() }
        // setup runs create, start and resume; the controller is kept so closeScreens can destroy
        // it.
        val c = Robolectric.buildActivity(OrderDetailsWrapperActivity::class.java, intent).setup().also { opened += it }
        val w = c.get()
        // ViewPager ignores setCurrentItem while it has no adapter, so the tab would stay at 0
        // without this wait.
        server.waitUntil("the tabs") { w.findViewById<ViewPager>(R.id.orderViewPager).adapter != null }
        w.findViewById<ViewPager>(R.id.orderViewPager).currentItem = tab
        // Idling lets the pager create and attach the chosen tab's fragment.
        shadowOf(Looper.getMainLooper()).idle()
        return w
    }

    /** The garage with bikes logs in; its orders open from there. */
    private val main: MainActivity by lazy { server.logIn("9123456780") }

    /**
     * Builds the intent that a bike list row sends: order_id plus is_bike set to true. The first
     * call logs in through `main`.
     */
    private fun open(orderId: String, tab: Int) =
        open(Intent(main, OrderDetailsWrapperActivity::class.java).putExtra("order_id", orderId).putExtra("is_bike", true), tab)

    /**
     * Unlike the shared shown, this picks the most recently added instance that has a view,
     * resumed or not, so a freshly opened sheet wins over an older one of the same type; waitFor
     * moves the clock on while it polls.
     */
    private inline fun <reified T : Fragment> OrderDetailsWrapperActivity.shown(): T {
        var f: T? = null
        waitFor(T::class.java.simpleName) { f = supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.view != null }; f != null }
        return f!!
    }

    /**
     * Finds the row whose [id] text equals [text] and taps it; a missing text fails with the texts
     * found. For example, with texts ["Standard Service", "Foam Wash"], tapping "Foam Wash" clicks
     * row 1.
     */
    private fun RecyclerView.tap(id: Int, text: String) { later(); row(texts(id).indexOf(text).also { check(it >= 0) { "no $text in ${texts(id)}" } }).performClick() }

    /** Taps [view] a moment after the last tap and waits for the toast [text]. */
    private fun tapFor(view: View, text: String) {
        // Clears earlier toasts, so one with the same text can't end the wait before this tap has
        // had any effect.
        ShadowToast.reset()
        later()
        view.performClick()
        // Uses waitFor rather than waitUntil, so debounces and delayed loads run while the test
        // waits for the toast.
        waitFor(text) { ShadowToast.getTextOfLatestToast() == text }
    }

    @Test
    fun theBikeSwitchListsTheBikeOrdersAndARowOpensItsTabs() {
        // The remote config is left fetched and active, as an earlier start of the app would leave
        // it, before the dashboard opens.
        remoteConfigFetched()
        // Logs in directly rather than through `main`, so the dashboard that this login opens is
        // where the test starts.
        val main = server.logIn("9123456780")
        // Whichever fragment fills the container at this moment; each tap below replaces it.
        fun top() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
        waitFor("the dashboard") { (top() as? DashBoardFragment)?.view != null }
        main.findViewById<SwitchCompat>(R.id.switchBikeDBF).performClick()
        val dash = (top() as DashBoardFragment).requireView().findViewById<RecyclerView>(R.id.rvDashBoardDBF)
        // The switch turns the dashboard to bike headers; the wait holds until the first header
        // reads NEW BOOKINGS.
        waitFor("the bike dashboard") { dash.adapter!!.itemCount > 0 && dash.texts(R.id.tvHeaderItemDA).first() == "NEW BOOKINGS" }
        dash.tap(R.id.tvHeaderItemDA, "NEW BOOKINGS")
        // In Kotlin, elvis binds tighter than `>`, so a missing fragment, view or adapter counts
        // as 0 rows.
        waitFor("the counts") { (top() as? OrderLeadCountFragment)?.view?.findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLCF)?.adapter?.itemCount ?: 0 > 0 }
        (top() as OrderLeadCountFragment).requireView().findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLCF).tap(R.id.tvItemTitleLI, "New Bookings")
        waitFor("the bike list") { (top() as? OrderLeadListFragment)?.view?.findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLF)?.adapter?.itemCount ?: 0 > 0 }
        val rows = (top() as OrderLeadListFragment).requireView().findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLF)
        assertEquals(listOf("BK-2001"), rows.texts(R.id.tvCarRegLI))
        // the row's dates, which the bike API sends in UTC
        fun day(key: String) = LocalDateTime.ofInstant(server.store.time(order("BK-2001"), key)!!.atZone(ZoneId.systemDefault()).toInstant(), ZoneOffset.UTC)
            .format(DateTimeFormatter.ofPattern("EEE, dd MMM yy", Locale.ENGLISH))
        // The expected dates use the row's own placeholders, with day() taking the stored local
        // time to UTC before formatting; in a zone at UTC+5:30, a stored 02:00 reads as the
        // previous day.
        assertEquals(listOf(app.getString(R.string.created_at_placeholder, day("craeted_at")), app.getString(R.string.updated_at_placeholder, day("updated_at"))),
            listOf(rows.texts(R.id.tvCreatedAtLI).single(), rows.texts(R.id.tvUpdatedAtLI).single()))
        rows.tap(R.id.tvCarRegLI, "BK-2001")
        // The row starts the wrapper screen from main, and its intent must carry is_bike.
        val intent = shadowOf(main).nextStartedActivity
        assertTrue(intent.getBooleanExtra("is_bike", false))

        // Reopened through open(intent), so that this screen is recorded for teardown.
        val w = open(intent)
        // Five tabs: details 0, inventory 1, job card 2, estimate 3 and payments 4, as the tests
        // below open them.
        assertEquals(5, w.findViewById<ViewPager>(R.id.orderViewPager).adapter!!.count)
        val details = w.shown<BikeOrderDetailFragment>()
        assertEquals(listOf("TN09BK1001", "Bajaj", "Pulsar 150", "pickup", "9811100006"),
            listOf(R.id.etRegistrationNoODF, R.id.tvBikeBrandODF, R.id.tvBikeModelODF, R.id.tvArrivalModelODF, R.id.etPhoneNumberODF).map { details.text(it) })
        assertEquals(false, details.requireView().findViewById<View>(R.id.etNameODF).isEnabled)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.btnOne, R.id.btnTwo).map { w.findViewById<View>(it).visibility })
    }

    @Test
    fun theBikesInventoryIsSignedAndSaved() {
        // Granted up front, so that the signature and its save don't halt at a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val w = open("BK-2001", 1)
        val inventory = w.shown<BikeOrderInventoryFragment>().requireView()
        // The safe call allows for a screen that has no loader view.
        waitFor("the inventory") { w.findViewById<View>(R.id.materialLoader)?.visibility != View.VISIBLE }
        // Saving before any signature is refused with a toast, which checks that guard first.
        tapFor(w.findViewById(R.id.btnOne), toast(R.string.please_add_signature))
        inventory.findViewById<View>(R.id.takeSignatureBtn).performClick()
        val pad = w.shown<BikeOrderInventoryTakeSignatureFragment>().requireView()
        val t = SystemClock.uptimeMillis()
        // One stroke at a single event time: down at (10, 5), move to (40, 20), up at (80, 40),
        // with y at half of x.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 80f).forEach { (action, x) ->
            pad.findViewById<SignatureView>(R.id.signature_view).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x / 2, 0))
        }
        pad.findViewById<View>(R.id.btnSave).performClick()
        // Lets the saved signature reach the inventory before its rows are tapped.
        shadowOf(Looper.getMainLooper()).idle()
        inventory.findViewById<RecyclerView>(R.id.carDoc).row(0).performClick()
        inventory.findViewById<RecyclerView>(R.id.inventory).row(1).performClick()
        // The fourth fuel step is saved as fuel_meter_reading "4.0", as the assert below reads.
        inventory.findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(4).performClick()
        inventory.findViewById<EditText>(R.id.otherRemarksET).setText("Chain noise")
        tapFor(w.findViewById(R.id.btnOne), toast(R.string.updated_successfully))
        // single fails if the save left no row, or more than one row, for this order.
        val saved = server.store.rows("bike_inventories").single { it.str("order_id") == "BK-2001" }
        assertEquals(listOf("41", "4.0", "Chain noise", "cr_app_data/bikes/job_card_images/Order-BK-2001/Signature.jpg"),
            listOf("car_id", "fuel_meter_reading", "initial_problem", "signature_url").map { saved.str(it) })
        // Saving the inventory moves the order's status_id to 202.
        assertEquals("202", order("BK-2001").str("status_id"))
        // the saved inventory loads back, so that a correction updates it
        waitFor("the saved inventory") { !inventory.findViewById<View>(R.id.play).isEnabled && inventory.findViewById<View>(R.id.record).isEnabled }
        // Step 6 then saves as "6.0"; single() on the next line proves that this save updated the
        // row rather than adding a second one.
        inventory.findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(6).performClick()
        tapFor(w.findViewById(R.id.btnOne), toast(R.string.updated_successfully))
        assertEquals("6.0", server.store.rows("bike_inventories").single { it.str("order_id") == "BK-2001" }.str("fuel_meter_reading"))
    }

    @Test
    fun theJobCardTakesAPackageWithItsUpgradeAndAService() {
        // Tab 2 is the job card.
        val w = open("BK-2001", 2)
        val card = w.shown<BikeJobCardFragment>().requireView()
        val services = card.findViewById<RecyclerView>(R.id.servicesRvJobCard)
        waitFor("the job card") { w.findViewById<View>(R.id.materialLoader)?.visibility != View.VISIBLE }
        // Opens the catalogue, waits for its rows and taps [name]; the idle lets the pick reach
        // the job card.
        fun add(name: String) {
            later(); card.findViewById<View>(R.id.addPackageServicesJobCard).performClick()
            val list = w.shown<BikeOrderSearchPartServiceFragment>().requireView().findViewById<RecyclerView>(R.id.partsServicesList)
            waitFor("the catalogue") { list.adapter!!.itemCount > 0 }
            list.tap(R.id.tvNameSFF, name)
            shadowOf(Looper.getMainLooper()).idle()
        }
        add("Standard Service")
        // Picking Standard Service opens the upgrade list next, and one upgrade has to be chosen
        // there.
        val upgrades = w.shown<BikeUpgradeListFragment>().requireView().findViewById<RecyclerView>(R.id.rvDataList)
        upgrades.tap(R.id.tvNameULF, "Castrol Power1 Full Synthetic")
        // Both pickers have to be gone before the next add opens a fresh catalogue.
        waitFor("the job card") { services.adapter!!.itemCount == 1 && w.supportFragmentManager.fragments.none { it is BikeOrderSearchPartServiceFragment || it is BikeUpgradeListFragment } }
        add("Foam Wash")
        add("Brake Shoe Replacement")
        assertEquals(listOf("Standard Service", "Foam Wash", "Brake Shoe Replacement"), services.texts(R.id.tvNameBJF))
        // Removes row 1, Foam Wash, before saving.
        services.row(1).findViewById<View>(R.id.btnCancelItemBJF).performClick()
        tapFor(w.findViewById(R.id.btnOne), toast(R.string.saved_job_card))
        val items = server.store.find("bike_job_cards", "order_id", "BK-2001")!!.getAsJsonArray("items").map { it.asJsonObject }
        // A line without upgrade_selected prints "null" through the safe call, so the saved lines
        // read Standard Service with up-102 and Brake Shoe Replacement with none.
        assertEquals(listOf("Standard Service up-102", "Brake Shoe Replacement null"), items.map { "${it.str("name")} ${it.getAsJsonObject("upgrade_selected")?.str("id")}" })
        assertEquals(listOf("Standard Service", "Brake Shoe Replacement"), services.texts(R.id.tvNameBJF))
    }

    /**
     * Waits until the estimate's final line shows [final] in the final_rs format, then returns the
     * fragment.
     */
    private fun estimate(w: OrderDetailsWrapperActivity, final: String): BikeOrderEstimateFragment {
        val f = w.shown<BikeOrderEstimateFragment>()
        waitFor("the estimate") { f.text(R.id.tvFinal) == app.getString(R.string.final_rs, final) }
        return f
    }

    @Test
    fun theEstimateTakesAServiceAndIsSaved() {
        val w = open("BK-2002", 3)
        // Adding Foam Wash takes BK-2002 from 1449.00 to 1648.00, so that line costs 199.00.
        val f = estimate(w, "1449.00")
        later(); f.requireView().findViewById<View>(R.id.addPackageServicesJobCard).performClick()
        val list = w.shown<BikeOrderSearchPartServiceFragment>().requireView().findViewById<RecyclerView>(R.id.partsServicesList)
        waitFor("the catalogue") { list.adapter!!.itemCount > 0 }
        list.tap(R.id.tvNameSFF, "Foam Wash")
        waitFor("the new line") { f.text(R.id.tvFinal) == app.getString(R.string.final_rs, "1648.00") }
        tapFor(w.findViewById(R.id.btnOne), toast(R.string.estimate_updated))
        assertEquals(1648.0, order("BK-2002").get("total").asDouble, 0.001)
        // The due is 1648.00 less the 500.00 that BK-2002 has already paid, which gives 1148.00.
        assertEquals("1148.00", order("BK-2002").str("total_due"))
    }

    @Test
    fun aChangedEstimateLineChangesTheTotalAndTheGstScreenOpensFromTheEstimate() {
        val w = open("BK-2001", 3)
        // a pickup order: its estimate holds the pickup charge
        val f = estimate(w, "150.00")
        // Gives BK-2001 an estimate built from a deep copy of BK-2002's lines, under the store's
        // lock, so that edits to it leave BK-2002 untouched.
        server.store.locked { server.store.list("bike_estimates").add(stub.obj("order_id" to "BK-2001", "items" to
            server.store.find("bike_estimates", "order_id", "BK-2002")!!.getAsJsonArray("items").deepCopy())) }
        f.requireView().findViewById<View>(R.id.tryAgainButton).performClick()
        // After the reload, the total is BK-2002's 1449.00 plus the 150.00 pickup charge, which
        // gives 1599.00.
        estimate(w, "1599.00")
        val rows = f.requireView().findViewById<RecyclerView>(R.id.servicesRv)
        rows.tap(R.id.tvNameBJF, "Brake Shoe Replacement")
        val sheet = w.shown<BikeOrderEstimateDetailFragment>().requireView()
        sheet.findViewById<EditText>(R.id.quantity).setText("2")
        sheet.findViewById<EditText>(R.id.price).setText("500")
        sheet.findViewById<View>(R.id.btn_save).performClick()
        // The brake line goes from 1 × 450 to 2 × 500: 1599 − 450 + 1000 = 2149.
        waitFor("the new total") { f.text(R.id.tvFinal) == app.getString(R.string.final_rs, "2149.00") }
        tapFor(w.findViewById(R.id.btnOne), toast(R.string.estimate_updated))
        assertEquals(2149.0, order("BK-2001").get("total").asDouble, 0.001)
        // the saved estimate loads back with the same total
        f.requireView().findViewById<View>(R.id.tryAgainButton).performClick()
        // The reload shows the two saved lines.
        waitFor("the reload") { rows.adapter!!.itemCount == 2 }
        assertEquals(app.getString(R.string.final_rs, "2149.00"), f.text(R.id.tvFinal))
        // a quantity of 0 is kept as 1 by the sheet; the server refuses a service it doesn't offer
        server.store.locked { server.store.find("bike_services", "service_id", "5f10a1c2e7b3a90011bk0001")!!.addProperty("service_id", "gone") }
        tapFor(w.findViewById(R.id.btnOne), "Line 2: unknown service 5f10a1c2e7b3a90011bk0001")
        // the line of two is taken off whole
        later(); rows.row(1).findViewById<View>(R.id.btnCancelItemBJF).performClick()
        // 2149 − 2 × 500 = 1149.
        assertEquals(app.getString(R.string.final_rs, "1149.00"), f.text(R.id.tvFinal))

        // moreOptions opens the GST/IGST screen: the estimated delivery is picked and saved, and the bike order opens again
        assertEquals(View.VISIBLE, w.findViewById<View>(R.id.moreOptions).visibility)
        later(); w.findViewById<View>(R.id.moreOptions).performClick()
        val gst = w.shown<BikeOrderGSTAndIGSTUpdateFragment>().requireView()
        gst.findViewById<View>(R.id.estimateddelivery_date_et).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val picked = gst.findViewById<TextView>(R.id.estimateddelivery_date_et).text.toString()
        later(); gst.findViewById<View>(R.id.btn_save).performClick()
        var again: Intent? = null
        // Drains the intents this screen started until it finds the wrapper screen; other intents
        // are skipped.
        waitFor("the order again") { again = generateSequence { shadowOf(w).nextStartedActivity }.firstOrNull { it.component?.className == OrderDetailsWrapperActivity::class.java.name }; again != null }
        assertEquals(listOf("BK-2001", "true"), listOf(again!!.getStringExtra("order_id"), again!!.getBooleanExtra("is_bike", false).toString()))
        // The stored delivery is the text that the field showed after both pickers.
        assertEquals(picked, order("BK-2001").str("estimated_delivery"))
    }

    private fun payments(w: OrderDetailsWrapperActivity, due: String): BikeOrderPaymentFragment {
        val f = w.shown<BikeOrderPaymentFragment>()
        // Waits until the payments tab shows [due] as its due amount.
        waitFor("the due $due") { f.text(R.id.total_due_amount) == due }
        return f
    }

    /** The Add payment sheet: mode at [mode] of its list (1 cash), [amount]. */
    private fun pay(w: OrderDetailsWrapperActivity, mode: Int, amount: String) {
        later(); w.findViewById<View>(R.id.btnOne).performClick()
        val sheet = w.shown<BikeOrderAddPaymentFragment>().requireView()
        sheet.findViewById<Spinner>(R.id.select_type_sp).setSelection(mode)
        shadowOf(Looper.getMainLooper()).idle()
        sheet.findViewById<EditText>(R.id.amount_et).setText(amount)
        sheet.findViewById<View>(R.id.save_tv).performClick()
    }

    /**
     * Taps Mark complete, confirms the dialog's yes, and waits for [toast].
     */
    private fun markComplete(w: OrderDetailsWrapperActivity, toast: String) {
        ShadowToast.reset()
        later(); w.findViewById<View>(R.id.btnTwo).performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.yesTV).performClick()
        waitFor(toast) { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun paymentsLowerTheDueTakeARemarkAndCompleteThePaidOrder() {
        val w = open("BK-2002", 4)
        // The due is 1449.00 − 500.00 paid, which gives 949.00.
        val f = payments(w, "949.00")
        assertEquals(listOf("1449.0", "500.0", "partial"), listOf(f.text(R.id.total_amount), f.text(R.id.total_paid_amount), f.text(R.id.payment_status)))
        // more than is due stays on the sheet; completing with money due is refused
        pay(w, 1, "1000")
        assertEquals(toast(R.string.paying_amount_should_less_than_amount), ShadowToast.getTextOfLatestToast())
        w.shown<BikeOrderAddPaymentFragment>().dismiss()
        // Completing while money is still due is refused with "Payment pending".
        markComplete(w, "Payment pending")
        pay(w, 1, "400")
        // 949 − 400 = 549.
        waitFor("the new due") { f.text(R.id.total_due_amount) == "549.00" }
        // drop(1) skips the first stored payment row, which stood in the store before this test;
        // only the new cash payment follows it.
        assertEquals(listOf("BK-2002 400.00 3 102"), server.store.rows("bike_payments").drop(1).map {
            "${it.str("order_id")} ${it.str("transaction_amount")} ${it.str("type")} ${it.str("collected_by")}" })

        later(); f.requireView().findViewById<View>(R.id.add_remark).performClick()
        val remark = w.shown<BikeOrderPaymentAddRemarkFragment>().requireView()
        remark.findViewById<EditText>(R.id.remark_et).setText("Rest on delivery")
        remark.findViewById<View>(R.id.add_remark).performClick()
        waitFor("the remark") { f.text(R.id.add_remark) == "Rest on delivery" }
        assertEquals("Rest on delivery", order("BK-2002").str("payment_remark"))

        // Paying the remaining 549 leaves 0.00, so the order can now be completed.
        pay(w, 1, "549")
        waitFor("nothing due") { f.text(R.id.total_due_amount) == "0.00" }
        markComplete(w, toast(R.string.marked_complete))
        // Completing moves status_id to 206, and the screen starts the same bike order again.
        assertEquals("206", order("BK-2002").str("status_id"))
        val reopened = shadowOf(w).nextStartedActivity
        assertEquals(listOf("BK-2002", "true"), listOf(reopened.getStringExtra("order_id"), reopened.getBooleanExtra("is_bike", false).toString()))
    }

    @Test
    fun theBillDownloadsFromTheOrdersMenu() {
        val w = open("BK-2002", 0)
        later(); w.findViewById<View>(R.id.menuItem).performClick()
        val menu = w.shown<OrderMenuBottomSheetFragment>()
        later(); menu.requireView().findViewById<View>(R.id.tvDownloadBillBSF).performClick()
        var viewer: Intent? = null
        // Waits for the ACTION_VIEW intent of the PDF viewer, skipping any other intents started
        // on the way.
        waitFor("the bill") { viewer = generateSequence { shadowOf(w).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }; viewer != null }
        val pdf = viewer!!.pdfFile()
        // The bill's file name holds the bike's brand, model and registration.
        assertEquals("bills/Bike_Bill_TVS_Apache RTR 160_TN09BK1002.pdf", pdf.relativeTo(app.filesDir).path)
        val text = pdfText(pdf)
        assertTrue(text.startsWith("%PDF-1.4") && text.contains("(BILL BK-2002)") && text.contains("(Due: 949.00)"))
        // The brake line's taxable 381.36 plus GST of 68.64 (18% of 381.36, which is 68.6448)
        // makes 450.00.
        assertTrue(text.contains("(Brake Shoe Replacement x 1: taxable 381.36, GST 18% 68.64, total 450.00)"))
    }
}
