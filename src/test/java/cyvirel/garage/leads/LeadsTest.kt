/*
 * Drives the main activity under Robolectric against the stub server that ServerRule holds,
 * covering the dashboard, the lead and order count screens, their bucket lists and the actions on
 * a lead. Each test logs in through the rule and then walks the fragment stack with small helpers.
 * reach waits for a fragment to be on top with its view, dashboard and counts tap rows by their
 * shown title, and openBucket opens a list and waits out the loader. Expected figures are not
 * fixed: they are worked out from the store's rows for garage 101, with creation times measured
 * from today, so they follow the seed data. A test that changes the store does so before the
 * screen asks the server again.
 */
package cyvirel.garage.leads

import cyvirel.garage.waitFor
import cyvirel.garage.remoteConfigFetched
import cyvirel.garage.rows
import cyvirel.garage.text
import cyvirel.garage.texts
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.fragments.views.business_metrics.BusinessMetricsFragment
import cyvirel.garage.fragments.views.createorder.CreateOrderActivity
import cyvirel.garage.fragments.views.home.DashBoardFragment
import cyvirel.garage.fragments.views.order.AllOrderListFragment
import cyvirel.garage.fragments.views.order.OrderSearchBottomSheetFragment
import cyvirel.garage.fragments.views.order_leads.OrderLeadCountFragment
import cyvirel.garage.fragments.views.order_leads.OrderLeadListFragment
import cyvirel.garage.fragments.views.settlements.SettlementsFragment
import cyvirel.garage.fragments.views.spares.SparesOrderTrackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stub.Dates
import stub.int
import stub.str
import java.time.Duration
import java.time.LocalDate

/** The dashboard, the counts and lists of leads and orders, drivers. */
@RunWith(RobolectricTestRunner::class)
class LeadsTest {
    @get:Rule
    val server = ServerRule()
    /**
     * A getter rather than a stored value, so every use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The fragment now in the main container, or null before the first one is added. reach and the
     * helpers treat it as the screen on top.
     */
    private fun MainActivity.top(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Polls until the container holds a T whose view has been created, then returns it, so the
     * cast after the wait can't fail. reified lets the check test T at run time.
     */
    private inline fun <reified T : Fragment> MainActivity.reach(): T {
        waitFor(T::class.java.simpleName) { (top() as? T)?.view != null }
        return top() as T
    }

    /** Taps a row as a user does, a moment after the screen came (lead rows drop taps within 1.5 s of the last one). */
    private fun RecyclerView.tap(position: Int) {
        // Moving the main looper on by 1.5 s lets the row's tap guard pass. Without it, a tap
        // right after the previous one is dropped and the following reach times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // Only rows the RecyclerView has bound have a view holder, so the !! fails for a position
        // that was never laid out.
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
    /**
     * Taps the row whose view id shows exactly text. With header texts [NEW LEADS, NEW ORDERS],
     * "NEW ORDERS" taps position 1, and a missing text fails the check, which lists the texts it
     * saw.
     */
    private fun RecyclerView.tap(id: Int, text: String) = tap(texts(id).indexOf(text).also { check(it >= 0) { "no row $text in ${texts(id)}" } })
    /**
     * The id must be in this fragment's own view, and requireView throws once that view is gone.
     */
    private fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    /** The dashboard, once its rows are in; a row by its title opens the counts. */
    private fun dashboard(main: MainActivity): RecyclerView {
        // The header rows come in asynchronously after the fragment shows, so this waits for at
        // least one.
        val rows = main.reach<DashBoardFragment>().rows(R.id.rvDashBoardDBF)
        waitFor("the dashboard rows") { rows.adapter!!.itemCount > 0 }
        // Looked up again after the wait, so the caller gets the list of the fragment on top at
        // that moment.
        return main.reach<DashBoardFragment>().rows(R.id.rvDashBoardDBF)
    }

    /** The counts the dashboard row [title] opens, once they are in. */
    private fun counts(main: MainActivity, title: String): OrderLeadCountFragment {
        // Matches the title against each dashboard row's header text.
        dashboard(main).tap(R.id.tvHeaderItemDA, title)
        // The counts load after the fragment appears, so an empty bucket map means their answer is
        // not in yet.
        return main.reach<OrderLeadCountFragment>().also { c -> waitFor("the counts") { c.buckets().isNotEmpty() } }
    }

    /**
     * Pairs each bucket title with its count by row position: titles [A, B] and counts ["3", "0"]
     * give {A=3, B=0}. zip stops at the shorter list, a repeated title keeps its last count, and
     * the map keeps the rows' order.
     */
    private fun OrderLeadCountFragment.buckets(): Map<String, String> = rows(R.id.rvOrderLeadItemsOLLCF).let { r ->
        r.texts(R.id.tvItemTitleLI).zip(r.texts(R.id.tvItemCountLI)).toMap()
    }

    /** Taps the chip [title] of the chip row [list]. */
    private fun Fragment.chip(list: Int, title: String) = rows(list).tap(R.id.tvFilterChipNameFI, title)

    /**
     * Needs both conditions, because buckets that are already filled don't show whether a request
     * started by a chip has ended. Only the hidden loader shows that.
     */
    private fun OrderLeadCountFragment.settle() = waitFor("the counts") { buckets().isNotEmpty() && !loading() }
    /**
     * The loader belongs to the activity's layout, not the fragment's. When the layout has no
     * loader, this counts as not loading.
     */
    private fun Fragment.loading() = activity!!.findViewById<View>(R.id.materialLoader)?.visibility == View.VISIBLE

    /** A bucket of the counts opens its list; waits for the list's first answer. */
    private fun openBucket(main: MainActivity, counts: OrderLeadCountFragment, bucket: String): OrderLeadListFragment {
        // Looks the bucket up by the title shown on its row.
        counts.rows(R.id.rvOrderLeadItemsOLLCF).tap(R.id.tvItemTitleLI, bucket)
        val list = main.reach<OrderLeadListFragment>()
        // Waits on the loader instead of on rows, because a bucket may rightly be empty.
        waitFor("the list") { !list.loading() }
        return list
    }

    /**
     * The label's string is lowercased and passed with n into filter_count, which is how the
     * screens build their count line. It works for any n, including zero.
     */
    private fun total(n: Int, label: Int) = app.getString(R.string.filter_count, app.getString(label).lowercase(), n)

    /** Cyvirel retail orders of the first garage, by arrival code, created since the start of the day [days] back. */
    private fun cyvirelOrders(arrival: Int, days: Long) = server.store.rows("orders").filter {
        // A row counts only if its creation time is not before midnight, days days back. With days
        // = 30, an order created at 00:00 thirty days ago is included, because isBefore is strict.
        // The !! fails for a row without created_at.
        it.str("garage_id") == "101" && it.str("order_of") == "cyvirel" && it.str("order_type") == "101" && it.int("arrival_mode") == arrival &&
            !server.store.time(it, "created_at")!!.isBefore(LocalDate.now().minusDays(days).atStartOfDay())
    }

    /** How many of [rows] are in the order bucket [name]. */
    private fun inBucket(rows: List<JsonObject>, name: String): String {
        // Finds the order status group with that name; first throws if there is none. Its
        // status_ids are read as strings so they compare with str("status_id").
        val ids = server.store.rows("status_groups").first { it.str("kind") == "order" && it.str("status_name") == name }
            .getAsJsonArray("status_ids").map { it.asString }
        // Returned as text so it compares directly with the count strings from buckets().
        return rows.count { it.str("status_id") in ids }.toString()
    }

    /**
     * Checks the first three dashboard headers and the lead subheader, made from today's pickup
     * and walk-in leads. It then checks the month total and that the NEW LEADS row opens the lead
     * counts.
     */
    @Test
    fun theDashboardShowsTodayAndTheMonthAndALeadRowOpensTheLeadCounts() {
        val main = server.logIn()
        val rows = dashboard(main)
        val titles = rows.texts(R.id.tvHeaderItemDA)
        assertEquals(listOf("NEW LEADS", "NEW ORDERS", "CAR RECEIVED"), titles.take(3))
        // Today's leads are those of garage 101 created on the current local date, whatever their
        // type.
        val today = server.store.rows("leads").filter { it.str("garage_id") == "101" && server.store.time(it, "created_at")!!.toLocalDate() == LocalDate.now() }
        assertEquals(app.getString(R.string.pickup_and_walking, today.count { it.str("arrival_mode") == "pickup" }.toString(),
            today.count { it.str("arrival_mode") == "walkin" }.toString()), rows.texts(R.id.tvSubHeaderItemDA)[0])
        // The month count covers every garage 101 order from 00:00 on the first of this month
        // onward.
        val month = server.store.rows("orders").count { it.str("garage_id") == "101" &&
            !server.store.time(it, "created_at")!!.isBefore(LocalDate.now().withDayOfMonth(1).atStartOfDay()) }
        // Only the start is compared, because the label carries more text after the count.
        assertTrue(main.reach<DashBoardFragment>().text(R.id.tvMonthDBF).startsWith("This month: $month orders"))

        val counts = counts(main, "NEW LEADS")
        assertEquals(app.getString(R.string.cyvirel_lead), counts.text(R.id.tvTitleOLLCF))
        assertEquals(listOf("Lead Assigned", "Driver Assigned", "Picked Up", "Converted", "Cancelled"), counts.buckets().keys.toList())
        // The lead counts' label covers only retail pickup leads, so these are the filters the
        // screen opens with.
        val pickups = today.filter { it.str("arrival_mode") == "pickup" && it.str("lead_type") == "retail" }
        assertEquals(total(pickups.size, R.string.leads_label), counts.text(R.id.tvFilterCountOLLCF))
    }

    @Test
    fun withBikesLiveOnTheConfigServerTheSwitchShowsTheBikeDashboardAndARowOpensTheBikeCounts() {
        // Makes the config fetch report bikes as live before any screen starts.
        remoteConfigFetched()
        // This garage sees the bike switch. The default login in
        // theDashboardOpensTheScreensOnlyItReaches does not, even with the same config.
        val main = server.logIn("9123456780")
        dashboard(main)
        val switch = main.findViewById<SwitchCompat>(R.id.switchBikeDBF)
        assertEquals(View.VISIBLE, switch.visibility)
        switch.performClick()
        // The dashboard is fetched again on each poll, because the switch reloads its rows with
        // the bike titles.
        waitFor("the bike dashboard") { dashboard(main).texts(R.id.tvHeaderItemDA).first() == "NEW BOOKINGS" }
        assertEquals(listOf("NEW BOOKINGS", "IN SERVICE", "READY FOR DELIVERY", "DELIVERED", "CANCELLED"), dashboard(main).texts(R.id.tvHeaderItemDA))
        val counts = counts(main, "IN SERVICE")
        assertEquals(listOf("New Bookings", "In Service", "Ready For Delivery", "Delivered", "Cancelled"), counts.buckets().keys.toList())
    }

    /**
     * Checks that the bike switch stays hidden and that each dashboard button opens its own
     * screen. Back returns to the dashboard before the next button is tapped.
     */
    @Test
    fun theDashboardOpensTheScreensOnlyItReaches() {
        // Bikes are live on the config server, but this garage doesn't see them.
        remoteConfigFetched()
        val main = server.logIn()
        val dash = main.reach<DashBoardFragment>()
        assertEquals(View.GONE, dash.requireView().findViewById<View>(R.id.switchBikeDBF).visibility)
        dash.tap(R.id.btnSearchOrderDBF)
        // The search sheet is not placed in the container, so it is found by its tag, which is its
        // class name.
        waitFor("the search sheet") { main.supportFragmentManager.findFragmentByTag(OrderSearchBottomSheetFragment::class.java.name) != null }
        dash.tap(R.id.btnSettlementsDBF)
        main.reach<SettlementsFragment>()
        // Pops the settlements screen so that the dashboard's buttons are on screen again.
        main.onBackPressed()
        dash.tap(R.id.btnBusinessMetricsDBF)
        main.reach<BusinessMetricsFragment>()
        main.onBackPressed()
        dash.tap(R.id.btnSparesOrdersDBF)
        main.reach<SparesOrderTrackFragment>()
    }

    @Test
    fun theUpdateCheckRunsAndTheMainScreenStays() {
        val main = server.logIn()
        dashboard(main)
        assertFalse(main.isFinishing)
        // The start asks for its permissions; no update flow is started without a store.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        // After the permission request nothing else was started, so no update screen was opened.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun aNewLeadNotificationOpensItsListAndBackGoesThroughTheCountsToTheDashboard() {
        server.logIn("9123456780")
        // A fresh MainActivity gets the extras a new-lead notification carries. The login above
        // has already stored the session it needs.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("fromNotification", true).putExtra("order_type", "retail").putExtra("arrival_mode", "pickup")
            .putExtra("selected_filter", "11")).setup().get()
        val list = main.reach<OrderLeadListFragment>()
        waitFor("the leads") { list.rows(R.id.rvOrderLeadItemsOLLF).adapter!!.itemCount > 0 }
        // The notification's filter opens the list with a single lead, L2002, and its first chip
        // reads Lead Assigned.
        assertEquals(listOf("L2002"), list.rows(R.id.rvOrderLeadItemsOLLF).texts(R.id.tvCrNameLI))
        assertEquals(listOf("Lead Assigned"), list.rows(R.id.rvFiltersOLLF).texts(R.id.tvFilterChipNameFI).take(1))
        // Back goes from the list to the counts, and then to the dashboard.
        main.onBackPressed()
        main.reach<OrderLeadCountFragment>()
        main.onBackPressed()
        main.reach<DashBoardFragment>()
    }

    @Test
    fun countsFollowTheChipsAndPullToRefreshAndComeBackOnRetryAfterAFailure() {
        val main = server.logIn()
        val counts = counts(main, "NEW ORDERS")
        assertEquals(app.getString(R.string.cyvirel_orders), counts.text(R.id.tvTitleOLLCF))
        // Last month in the date chips: with the default pickup filter, the total is of arrival
        // code 1 orders since 30 days back.
        counts.chip(R.id.rvDateFilter, app.getString(R.string.last_month))
        counts.settle()
        assertEquals(total(cyvirelOrders(1, 30).size, R.string.order_label), counts.text(R.id.tvFilterCountOLLCF))
        // The walk-in chip switches the counts to arrival code 2.
        counts.chip(R.id.rvFiltersOLLCF, "WALKIN")
        counts.settle()
        val walkins = cyvirelOrders(2, 30)
        assertEquals(total(walkins.size, R.string.order_label), counts.text(R.id.tvFilterCountOLLCF))
        // Kept as a string, both to compare with the bucket and for the after-refresh check below.
        val estimates = inBucket(walkins, "Estimate Sent")
        assertEquals(estimates, counts.buckets()["Estimate Sent"])

        // Pull to refresh asks again: an order that moved on shows in its new bucket.
        server.store.rows("orders").first { it.str("order_id") == "SGM-1002" }.addProperty("status_id", 30)
        // Worked out again after SGM-1002 changed status, so the expected buckets follow the
        // change.
        val moved = cyvirelOrders(2, 30)
        // A pull can't be replayed here. The test sets the spinner on and calls the layout's
        // listener, read by reflection from SwipeRefreshLayout's private mListener field.
        val srl = counts.requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshCountOLCF)
        srl.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The wait ends once Work In Progress has the count that includes the moved order.
        waitFor("the refreshed counts") { counts.buckets()["Work In Progress"] == inBucket(moved, "Work In Progress") }
        assertEquals(inBucket(moved, "Estimate Sent"), counts.buckets()["Estimate Sent"])
        // Fewer estimates than before shows that the order left Estimate Sent and was not counted
        // twice.
        assertTrue(inBucket(moved, "Estimate Sent").toInt() < estimates.toInt())
        // The refresh has to turn the spinner off again once its answer is in.
        assertFalse(srl.isRefreshing)

        // The session ends on the server: the error view and the message; back again, retry fills the counts.
        val tokens = HashMap(server.store.tokens)
        // With its tokens gone, the server refuses the current session. The copy is kept so the
        // session can be restored.
        server.store.tokens.clear()
        counts.chip(R.id.rvDateFilter, app.getString(R.string.last_7_days))
        val error = counts.requireView().findViewById<View>(R.id.errorView)
        waitFor("the error view") { error.visibility == View.VISIBLE }
        assertEquals("Session expired, please log in again", ShadowToast.getTextOfLatestToast())
        // The session is restored before the retry, so the retry's request succeeds.
        server.store.tokens.putAll(tokens)
        counts.tap(R.id.tryAgainButton)
        counts.settle()
        assertEquals(View.GONE, error.visibility)
        // The walk-in chip is still on, so the total is of arrival code 2 orders since 7 days
        // back.
        assertEquals(total(cyvirelOrders(2, 7).size, R.string.order_label), counts.text(R.id.tvFilterCountOLLCF))
    }

    /**
     * Each side panel entry reloads the counts in place, so every wait checks the title and the
     * bucket count together: 8 buckets for the order views and 5 for leads.
     */
    @Test
    fun theSidePanelSwitchesBetweenLeadsCyvirelOrdersGarageOrdersAndTheOrderList() {
        val main = server.logIn()
        val counts = counts(main, "NEW LEADS")
        counts.tap(R.id.tvOpenNavDialogOLLCF)
        assertEquals(View.VISIBLE, counts.requireView().findViewById<View>(R.id.cvFilterMainOLLCF).visibility)
        counts.tap(R.id.tvGMOrdersOLLCF)
        // view != null is checked first, because the fragment may be between views while it
        // reloads.
        waitFor("the Cyvirel orders") { counts.view != null && counts.text(R.id.tvTitleOLLCF) == app.getString(R.string.cyvirel_orders) && counts.buckets().size == 8 }
        counts.tap(R.id.tvSelfOrdersOLLCF)
        waitFor("the garage orders") { counts.view != null && counts.text(R.id.tvTitleOLLCF) == app.getString(R.string.garage_orders) && counts.buckets().size == 8 }
        // Garage orders offer just one arrival chip.
        assertEquals(listOf("Walkin"), counts.rows(R.id.rvFiltersOLLCF).texts(R.id.tvFilterChipNameFI))
        counts.tap(R.id.tvGMLeadOLLCF)
        waitFor("the leads") { counts.view != null && counts.text(R.id.tvTitleOLLCF) == app.getString(R.string.cyvirel_lead) && counts.buckets().size == 5 }
        counts.tap(R.id.tvOrderListOLLCF)
        main.reach<AllOrderListFragment>()
    }

    /**
     * Adds 55 copies of SGM-1001, so the New Orders bucket holds more than one page of 50 rows.
     */
    @Test
    fun aBucketListsItsOrdersFollowsItsChipsAndPages() {
        val seed = server.store.rows("orders").first { it.str("order_id") == "SGM-1001" }
        repeat(55) { i ->
            server.store.list("orders").add(seed.deepCopy().apply {
                // %03d gives SGM-9000 for i = 0 up to SGM-9054 for i = 54. Each copy is created i
                // + 1 minutes before the store's clock, so all of them fall within the last month.
                addProperty("order_id", "SGM-9%03d".format(i)); addProperty("created_at", Dates.iso(server.store.now().minusMinutes(i + 1L)))
            })
        }
        val main = server.logIn()
        val counts = counts(main, "NEW ORDERS")
        counts.chip(R.id.rvDateFilter, app.getString(R.string.last_month))
        counts.settle()
        val list = openBucket(main, counts, "New Orders")
        // The test takes New Orders to be the orders with status_id 5 among last month's pickup
        // orders.
        val news = cyvirelOrders(1, 30).filter { it.str("status_id") == "5" }
        assertEquals(total(news.size, R.string.order_label), list.text(R.id.tvFilterCountOLLF))
        // A page holds 50 rows; scrolling to the last one asks for the next page.
        val rows = list.requireView().findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLF)
        // Only the first page of 50 rows has come in.
        assertEquals(50, rows.adapter!!.itemCount)
        // Robolectric does not lay this RecyclerView out by itself. After it is measured and laid
        // out at 1080 by 2000, scrollBy can reach the last row, and that loads the next page.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 2000)
        rows.scrollBy(0, 1_000_000)
        // After the second page, the adapter holds every New Orders row, copies included.
        waitFor("the next page") { rows.adapter!!.itemCount == news.size }

        list.chip(R.id.rvFiltersOLLF, "Delivered")
        // Fewer than 50 rows shows that the Delivered answer replaced the full first page.
        waitFor("the delivered orders") { !list.loading() && list.rows(R.id.rvOrderLeadItemsOLLF).adapter!!.itemCount < 50 }
        val delivered = cyvirelOrders(1, 30).filter { it.str("status_id") == "60" }.map { it.str("order_id") }
        // The list shows order ids in tvCarNameLI, in the same order as the store's rows.
        assertEquals(delivered, list.rows(R.id.rvOrderLeadItemsOLLF).texts(R.id.tvCarNameLI))
        list.chip(R.id.rvDateFilterOLLF, app.getString(R.string.last_3_days))
        val recent = cyvirelOrders(1, 3).filter { it.str("status_id") == "60" }
        // Makes sure the 3-day chip really narrows the list, so the next wait can't pass on the
        // old total.
        assertTrue(recent.size < delivered.size)
        waitFor("the last 3 days") { !list.loading() && list.text(R.id.tvFilterCountOLLF) == total(recent.size, R.string.order_label) }
        assertEquals(recent.size, list.rows(R.id.rvOrderLeadItemsOLLF).adapter!!.itemCount)
    }

    @Test
    fun anOrderRowOpensTheOrder() {
        val main = server.logIn()
        val counts = counts(main, "NEW ORDERS")
        counts.chip(R.id.rvDateFilter, app.getString(R.string.last_7_days))
        counts.settle()
        val list = openBucket(main, counts, "New Orders")
        list.rows(R.id.rvOrderLeadItemsOLLF).tap(R.id.tvCarNameLI, "SGM-1001")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(OrderDetailsWrapperActivity::class.java.name, intent.component?.className)
        assertEquals("SGM-1001", intent.getStringExtra("order_id"))
        // The default is true, so the check also fails when the extra is missing.
        assertFalse(intent.getBooleanExtra("is_insurance", true))
    }

    @Test
    fun aPickupLeadStartsItsOrderOrGetsADriverAndLeavesTheBucket() {
        val main = server.logIn("9123456780")
        val list = openBucket(main, counts(main, "NEW LEADS"), "Lead Assigned")
        val rows = list.rows(R.id.rvOrderLeadItemsOLLF)
        rows.tap(R.id.tvCrNameLI, "L2002")
        // Tapping a pickup lead opens a popup menu, not a screen.
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Assign Driver", "Open Order"), (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
        // The menu's listener is called directly. The same popup is used again below for Assign
        // Driver.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.open_order))
        val create = shadowOf(main).nextStartedActivity
        assertEquals(CreateOrderActivity::class.java.name, create.component?.className)
        assertEquals("L2002", create.getParcelableExtra<LeadModel>("selected_lead")!!.leadId)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_assign_driver))
        // The driver list comes from the server, so the dialog appears only after that answer.
        waitFor("the drivers") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(listOf("Senthil Kumar"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        // Picks the single driver offered.
        shadowOf(dialog).clickOnItem(0)
        waitFor("the assignment") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.driver_assigned) }
        val lead = server.store.rows("leads").first { it.str("lead_id") == "L2002" }
        // The assignment is written to the store with the driver and the lead's next status id.
        assertEquals("903", lead.str("driver_id"))
        assertEquals("12", lead.str("status_id"))
        // Once the list reloads, L2002 no longer belongs to Lead Assigned.
        waitFor("the reloaded list") { !list.loading() && list.rows(R.id.rvOrderLeadItemsOLLF).texts(R.id.tvCrNameLI).none { it == "L2002" } }
    }

    @Test
    fun aWalkInLeadWithoutAnOrderStartsCreatingOne() {
        val main = server.logIn("9123456780")
        val counts = counts(main, "NEW LEADS")
        counts.chip(R.id.rvFiltersOLLCF, "WALKIN")
        counts.settle()
        val list = openBucket(main, counts, "Lead Assigned")
        list.rows(R.id.rvOrderLeadItemsOLLF).tap(R.id.tvCrNameLI, "L2003")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CreateOrderActivity::class.java.name, intent.component?.className)
        assertEquals("cyvirel", intent.getStringExtra("ORDER_OF"))
        assertEquals(1, intent.getIntExtra("ORDER_FROM", 0))
        assertEquals("L2003", intent.getParcelableExtra<LeadModel>("selected_lead")!!.leadId)
    }
}
