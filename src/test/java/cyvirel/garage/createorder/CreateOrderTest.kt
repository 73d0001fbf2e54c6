/*
 * Drives the create-order flow end to end under Robolectric, against the server that ServerRule
 * provides. createOrder logs in, walks the dashboard and lead lists to the walk-in lead L2003, and
 * captures the intent its tap starts. It then builds CreateOrderActivity from that intent. Each
 * test steps through the car, user and save fragments, finding each with reach and acting on it
 * with tap and type. It checks both what the screens show and the rows written to server.store.
 * Every controller built goes into opened, so that closeScreens can tear it down after the test.
 */
package cyvirel.garage.createorder

import cyvirel.garage.waitFor
import cyvirel.garage.rows
import cyvirel.garage.text
import cyvirel.garage.texts
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.fragments.views.createorder.AddUserFragment
import cyvirel.garage.fragments.views.createorder.CarDetailsFragment
import cyvirel.garage.fragments.views.createorder.CommonFilterFragment
import cyvirel.garage.fragments.views.createorder.CreateOrderActivity
import cyvirel.garage.fragments.views.createorder.RegistrationNumberFilter
import cyvirel.garage.fragments.views.createorder.SaveOrderFragment
import cyvirel.garage.fragments.views.createorder.UserDetailsFragment
import cyvirel.garage.fragments.views.home.DashBoardFragment
import cyvirel.garage.fragments.views.order_leads.OrderLeadCountFragment
import cyvirel.garage.fragments.views.order_leads.OrderLeadListFragment
import cyvirel.garage.utils.AppENUM
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stub.str
import java.time.Duration
import java.time.LocalDate

/** A lead without an order becomes one through car details, the customer and the save step. */
@RunWith(RobolectricTestRunner::class)
class CreateOrderTest {
    @get:Rule
    val server = ServerRule()
    /**
     * A getter, so each read returns the application Robolectric set up for the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Only controllers added here are paused, stopped and destroyed by closeScreens.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Advances the paused main looper by virtual time, 1500 ms unless told otherwise. Posted and
     * delayed main-thread work due within that span runs before the caller goes on.
     */
    private fun later(ms: Long = 1500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The last fragment of type [T] the activity holds (screens and dialogs alike), once its view is there. */
    private inline fun <reified T : Fragment> androidx.fragment.app.FragmentActivity.reach(): T {
        // Only the last matching fragment is checked. A newer instance still without a view keeps
        // the wait going, even when an older one has its view.
        waitFor(T::class.java.simpleName) { supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.view != null }
        // Uses the same filter as the wait; last() throws if no fragment of type T is left by now.
        return supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    /**
     * requireView throws while the fragment has no view; casting the result is left to the
     * callers.
     */
    private fun Fragment.view(id: Int): View = requireView().findViewById(id)
    /**
     * A view at that id that is not an EditText fails the cast.
     */
    private fun Fragment.type(id: Int, text: String) = (view(id) as EditText).setText(text)
    /**
     * Runs pending main-thread work first, so the click lands on a screen that has caught up with
     * earlier actions.
     */
    private fun Fragment.tap(id: Int) { later(); view(id).performClick() }

    private fun RecyclerView.tap(id: Int, text: String) {
        later()
        // The row is found by the position of text among the column's texts. check fails, listing
        // those texts, when the text is absent. The !! fails when that position has no laid-out
        // view holder.
        findViewHolderForAdapterPosition(texts(id).indexOf(text).also { check(it >= 0) { "no row $text in ${texts(id)}" } })!!.itemView.performClick()
    }

    /** The walk-in lead L2003 (no order yet) tapped in its bucket opens the create-order screen with its extras. */
    private fun createOrder(): CreateOrderActivity {
        // The activity returned here hosts the dashboard and the lead screens in
        // fragment_container.
        val main = server.logIn("9123456780")
        // Returns the container's fragment only when it is of the given type and already has its
        // view, and null otherwise. This lets the waits below poll it while fragment transactions
        // are still pending.
        fun <T : Fragment> top(type: Class<T>): T? = type.cast(main.supportFragmentManager.findFragmentById(R.id.fragment_container)?.takeIf { type.isInstance(it) && it.view != null })
        waitFor("the dashboard") { top(DashBoardFragment::class.java)?.let { it.rows(R.id.rvDashBoardDBF).adapter!!.itemCount > 0 } == true }
        // Opens the new-leads section from the dashboard row with that header.
        top(DashBoardFragment::class.java)!!.rows(R.id.rvDashBoardDBF).tap(R.id.tvHeaderItemDA, "NEW LEADS")
        waitFor("the counts") { top(OrderLeadCountFragment::class.java)?.let { it.rows(R.id.rvOrderLeadItemsOLLCF).adapter!!.itemCount > 0 } == true }
        val counts = top(OrderLeadCountFragment::class.java)!!
        counts.rows(R.id.rvFiltersOLLCF).tap(R.id.tvFilterChipNameFI, "WALKIN")
        // The counts list already has rows before the filter is applied, so the wait also needs
        // the loader hidden; otherwise the unfiltered rows could be tapped next.
        waitFor("the walk-in counts") { main.findViewById<View>(R.id.materialLoader)?.visibility != View.VISIBLE && counts.rows(R.id.rvOrderLeadItemsOLLCF).adapter!!.itemCount > 0 }
        counts.rows(R.id.rvOrderLeadItemsOLLCF).tap(R.id.tvItemTitleLI, "Lead Assigned")
        // The wait ends only when L2003 is among the listed lead names, not merely when the list
        // has rows.
        waitFor("the walk-in leads") { top(OrderLeadListFragment::class.java)?.let { "L2003" in it.rows(R.id.rvOrderLeadItemsOLLF).texts(R.id.tvCrNameLI) } == true }
        top(OrderLeadListFragment::class.java)!!.rows(R.id.rvOrderLeadItemsOLLF).tap(R.id.tvCrNameLI, "L2003")
        // Robolectric only records started activities, so the create-order screen is built by hand
        // from the captured intent.
        val intent = started(main)
        // setup takes the activity through create, start and resume; adding it to opened lets
        // closeScreens destroy it.
        return Robolectric.buildActivity(CreateOrderActivity::class.java, intent).setup().also { opened += it }.get()
    }

    /** The next screen [activity] starts (the permission requests aside). */
    private fun started(activity: android.app.Activity): Intent {
        var next: Intent? = null
        // Each poll drains nextStartedActivity until it returns an intent with a component, or
        // null. Component-less intents, such as permission requests, are consumed and dropped, so
        // a later call cannot see them.
        waitFor("the next screen") { next = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }; next != null }
        return next!!
    }

    /**
     * Looked up on every call, so each call returns what the store holds for L2003 at that moment.
     */
    private fun lead() = server.store.rows("leads").first { it.str("lead_id") == "L2003" }

    @Test
    fun aLeadBecomesAnOrderThroughItsCarItsCustomerAndTheSaveStep() {
        val create = createOrder()
        // Step 1: the lead fills the car; next goes on to the car's users.
        val car = create.reach<CarDetailsFragment>()
        // The registration number and the odometer reading are already filled in when the car step
        // opens.
        assertEquals(listOf("TN10CD8844", "23000"), listOf(car.text(R.id.regNo), car.text(R.id.odometerReading)))
        // The car line is car_name_db formatted with the brand, model and fuel names.
        assertEquals(app.getString(R.string.car_name_db, "Maruti Suzuki", "Swift", "Petrol"), car.text(R.id.carDetails))
        car.tap(R.id.nextButton)
        // Step 2: the server knows no user of this car, so the add-user dialog comes, filled from the lead.
        val users = create.reach<UserDetailsFragment>()
        // The add-user dialog is waited for as a fragment of its own, shown over the users list.
        val add = create.reach<AddUserFragment>()
        assertEquals(listOf("Karthik Raman", "9811100008"), listOf(add.text(R.id.userName), add.text(R.id.userPhone)))
        add.tap(R.id.createOrderAddUser)
        // The list fills only after the tap's request is answered, so the store is read only after
        // this wait.
        waitFor("the saved user") { users.rows(R.id.userList).adapter!!.itemCount > 0 }
        val customer = server.store.find("customers", "mobile", "9811100008")!!
        val newCar = server.store.find("cars", "registration_no", "TN10CD8844")!!
        // The new car is linked to the new customer's id; car_type_id and fleet_id are checked
        // against the stored values.
        assertEquals(listOf(customer.str("id"), "301", "2"), listOf(newCar.str("user_id"), newCar.str("car_type_id"), newCar.str("fleet_id")))
        assertEquals(listOf("Karthik Raman"), users.rows(R.id.userList).texts(R.id.carUserName))
        users.tap(R.id.next)
        // Step 3: the customer and car are shown; the time slot dialog and the GST popup set the rest.
        val save = create.reach<SaveOrderFragment>()
        assertEquals(listOf("Karthik Raman", "9811100008", "TN10CD8844"), listOf(save.text(R.id.tilName), save.text(R.id.tilPhone), save.text(R.id.etRegNoSOF)))
        assertEquals(AppENUM.timeSlotList[14], save.text(R.id.tilPickupTime))
        // Confirming the date dialog without moving it keeps today, which the field shows in
        // LocalDate.toString form (yyyy-MM-dd).
        save.tap(R.id.tilPickupDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LocalDate.now().toString(), save.text(R.id.tilPickupDate))
        save.tap(R.id.tilPickupTime)
        // The time-slot list opens as a CommonFilterFragment, and its "2 PM to 4 PM" row is
        // tapped.
        create.reach<CommonFilterFragment>().rows(R.id.commonListFilter).tap(R.id.itemHeading, "2 PM to 4 PM")
        assertEquals("2 PM to 4 PM", save.text(R.id.tilPickupTime))
        save.tap(R.id.tilGstDisplay)
        val gst = ShadowPopupMenu.getLatestPopupMenu()
        // The popup item is chosen through its shadow's click listener with the menu_no item, as a
        // real tap on that item would do.
        shadowOf(gst).onMenuItemClickListener.onMenuItemClick(gst.menu.findItem(R.id.menu_no))
        save.tap(R.id.saveOrderButton)
        // The order is made from the lead, which carries it; its screen opens and this one closes.
        val next = started(create)
        assertEquals(OrderDetailsWrapperActivity::class.java.name, next.component?.className)
        // The new order's id arrives as the order_id extra of the intent the save started.
        val order = server.store.find("orders", "order_id", next.getStringExtra("order_id"))!!
        assertTrue(create.isFinishing)
        // Worked trace: the slot "2 PM to 4 PM" is stored as time_slot "14:00:00", its start time.
        // pick_date is checked on the next line, by day only.
        assertEquals(listOf("L2003", "102", customer.str("id"), newCar.str("id"), "2", "cyvirel", "5", "14:00:00", "0", "32"),
            listOf("lead_id", "garage_id", "user_id", "car_id", "arrival_mode", "order_of", "status_id", "time_slot", "garage_gst_status", "cr_id").map { order.str(it) })
        assertEquals(LocalDate.now(), server.store.time(order, "pick_date")!!.toLocalDate())
        // The lead now carries the new order's id.
        assertEquals(listOf(order.str("order_id"), "14"), listOf(lead().str("order_id"), lead().str("status_id")))
        // The order screen is built from the same intent, to check what it shows for the new
        // order.
        val screen = Robolectric.buildActivity(OrderDetailsWrapperActivity::class.java, next).setup().also { opened += it }.get()
        waitFor("the order's tabs") { screen.findViewById<TabLayout>(R.id.orderDetailTabs).tabCount > 0 }
        assertEquals("Order Created ${order.str("order_id")}", screen.findViewById<TextView>(R.id.tvOrderStatusId).text.toString().trim())
        assertEquals("Maruti Suzuki Swift", screen.findViewById<TextView>(R.id.tvCarBrandName).text.toString().trim())
    }

    /**
     * Builds the expected car line from a car_types row, using the brand, model and car_type names
     * nested in it; !! fails if no row has typeId.
     */
    private fun carName(typeId: String) = server.store.find("car_types", "id", typeId)!!.let { t ->
        app.getString(R.string.car_name_db, t.getAsJsonObject("brand").str("name"), t.getAsJsonObject("model").str("name"), t.getAsJsonObject("car_type").str("name"))
    }

    @Test
    fun theRegistrationSearchGoesOnWithAnUnknownNumberAndFillsAKnownCarWithItsUsers() {
        val create = createOrder()
        val car = create.reach<CarDetailsFragment>()
        // The search icon opens RegistrationNumberFilter as its own fragment.
        car.tap(R.id.searchRegNo)
        val search = create.reach<RegistrationNumberFilter>()
        // No car has this number: the screen says so and keeps the number typed.
        search.type(R.id.regNoFilter, "ZZ99")
        waitFor("no match") { car.text(R.id.regNo) == "ZZ99" }
        assertEquals(app.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast())
        // A known car, found by part of its number, fills the car; next lists the people who brought it.
        search.type(R.id.regNoFilter, "tn 09")
        waitFor("the matches") { search.rows(R.id.regNoList).adapter!!.itemCount > 0 }
        assertEquals(listOf("TN09GH6543"), search.rows(R.id.regNoList).texts(R.id.regNumberItem))
        search.rows(R.id.regNoList).tap(R.id.regNumberItem, "TN09GH6543")
        // Picking the known car fills its odometer and its car line from the stored car_types row
        // 303.
        assertEquals(listOf("TN09GH6543", "9000", carName("303")), listOf(car.text(R.id.regNo), car.text(R.id.odometerReading), car.text(R.id.carDetails)))
        car.tap(R.id.nextButton)
        val users = create.reach<UserDetailsFragment>()
        // This car already has users on the server, so the list fills from there and no add-user
        // dialog is awaited.
        waitFor("the car's users") { users.rows(R.id.userList).adapter!!.itemCount > 0 }
        assertEquals(listOf("Vikram Iyer"), users.rows(R.id.userList).texts(R.id.carUserName))
        // Tapping a user goes straight on to the save step, which is prefilled from that user and
        // car.
        users.rows(R.id.userList).tap(R.id.carUserName, "Vikram Iyer")
        val save = create.reach<SaveOrderFragment>()
        assertEquals(listOf("Vikram Iyer", "9811100006", "TN09GH6543"), listOf(save.text(R.id.tilName), save.text(R.id.tilPhone), save.text(R.id.etRegNoSOF)))
    }

    @Test
    fun eachStepRefusesAMissingFieldAndTheSaveALeadThatGotItsOrderMeanwhile() {
        val create = createOrder()
        val car = create.reach<CarDetailsFragment>()
        // An empty odometer reading is the missing field for the car step.
        car.type(R.id.odometerReading, "")
        car.tap(R.id.nextButton)
        // The refusal is set as the EditText's error, not shown as a toast.
        assertEquals(app.getString(R.string.enter_odometer_reading), (car.view(R.id.odometerReading) as EditText).error?.toString())
        later()
        // After idling, no users step exists, so next stopped at the car step.
        assertTrue(create.supportFragmentManager.fragments.none { it is UserDetailsFragment })
        car.type(R.id.odometerReading, "23100")
        car.tap(R.id.nextButton)
        val users = create.reach<UserDetailsFragment>()
        val add = create.reach<AddUserFragment>()
        // Nine digits, one short of a valid mobile.
        add.type(R.id.userPhone, "981110000")
        add.tap(R.id.createOrderAddUser)
        assertEquals(app.getString(R.string.enter_valid_phone_short), (add.view(R.id.userPhone) as EditText).error?.toString())
        // The short number is refused before any customer row is written.
        assertNull(server.store.find("customers", "mobile", "981110000"))
        add.type(R.id.userPhone, "9811100008")
        add.tap(R.id.createOrderAddUser)
        waitFor("the saved user") { users.rows(R.id.userList).adapter!!.itemCount > 0 }
        users.tap(R.id.next)
        val save = create.reach<SaveOrderFragment>()
        // The count is taken before both refused saves, so it can be compared at the end.
        val orders = server.store.rows("orders").size
        // Another hand made the lead's order meanwhile: the server refuses a second one and the button comes back.
        lead().addProperty("order_id", "CAC-1001")
        save.tap(R.id.saveOrderButton)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Lead L2003 already has order CAC-1001" }
        assertTrue(save.view(R.id.saveOrderButton).isEnabled)
        // Without the customer's name nothing is sent.
        save.type(R.id.tilName, "")
        save.tap(R.id.saveOrderButton)
        // This refusal happens on the device: the toast is read straight after the tap, with no
        // wait.
        assertEquals(app.getString(R.string.enter_customer_name), ShadowToast.getTextOfLatestToast())
        assertTrue("the corrected form can be sent again", save.view(R.id.saveOrderButton).isEnabled)
        later()
        // After idling, the order count is unchanged, so neither refused save added an order.
        assertEquals(orders, server.store.rows("orders").size)
        // Nothing with a component was started; a null intent or a component-less one passes.
        assertTrue(shadowOf(create).nextStartedActivity.let { it == null || it.component == null })
    }
}
