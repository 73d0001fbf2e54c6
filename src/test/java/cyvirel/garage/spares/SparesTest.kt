/*
 * Drives the garage app's spares flow under Robolectric against a local ServerRule whose store the
 * tests read and change directly: each test logs in, opens an order through the dashboard's
 * search, picks its Spares tab and then taps through the part search, filter, categories, brand
 * and tracking screens. Helpers such as tap, tapFor and waitFor move the main looper's clock on
 * and poll until a toast, a list or the loader shows the expected state, so assertions run only
 * after the app's delayed work and server answers have landed. Opened wrapper activities are kept
 * in wrappers so that later openings and closeScreens can pause, stop and destroy them.
 */
package cyvirel.garage.spares

import cyvirel.garage.waitFor
import cyvirel.garage.laidOut
import cyvirel.garage.pdfFile
import cyvirel.garage.pdfText
import cyvirel.garage.pdfViewer
import cyvirel.garage.started
import cyvirel.garage.row
import cyvirel.garage.text
import cyvirel.garage.texts
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.fragments.views.home.DashBoardFragment
import cyvirel.garage.fragments.views.order.OrderSearchBottomSheetFragment
import cyvirel.garage.fragments.views.spares.CompatibilityListFragment
import cyvirel.garage.fragments.views.spares.SearchSpareCategoriesFragment
import cyvirel.garage.fragments.views.spares.SearchSparesFragment
import cyvirel.garage.fragments.views.spares.SelectPartBrandFragment
import cyvirel.garage.fragments.views.spares.SparesFlterFragment
import cyvirel.garage.fragments.views.spares.SparesFragment
import cyvirel.garage.fragments.views.spares.SparesOrderTrackDetailFragment
import cyvirel.garage.fragments.views.spares.SparesOrderTrackFragment
import cyvirel.garage.images.ImagePicker
import cyvirel.garage.api.response.spares.Sku
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stub.int
import stub.str
import java.io.File
import java.time.Duration
import java.time.LocalDate

/** A car order's spares (search, choose, order, receive, cancel), the spares tracking lists and the spares bill. */
@RunWith(RobolectricTestRunner::class)
class SparesTest {
    @get:Rule
    val server = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private val wrappers = ArrayList<ActivityController<OrderDetailsWrapperActivity>>()

    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Throws on the !! when the store has no spare_items row with that uuid, so a test fails at
     * once on a missing line.
     */
    private fun line(uuid: String) = server.store.find("spare_items", "uuid", uuid)!!
    /**
     * Goes from the order to its sku_orders row and then to every spare_items row sharing that
     * row's spare_order_id; with no sku_orders row the id is null and the filter compares each
     * line's id with null.
     */
    private fun lines(orderId: String) = server.store.find("sku_orders", "order_id", orderId)?.str("spare_order_id")
        .let { id -> server.store.rows("spare_items").filter { it.str("spare_order_id") == id } }

    /** Waits while the app's clock runs on, past its debounces and delayed loads. */
    private fun waitFor(what: String, done: () -> Boolean) = waitFor(what, 600, done)

    /**
     * Runs the main looper's clock on 1600 ms before the click, so that delayed work posted
     * earlier has run, then idle() runs what the click itself posted.
     */
    private fun tap(v: View) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); v.performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Resetting first keeps an earlier toast with the same text from satisfying the wait at once.
     */
    private fun tapFor(v: View, text: String) { ShadowToast.reset(); tap(v); waitFor(text) { toast() == text } }

    private fun Fragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    /**
     * Waits until a fragment of type T has a view, then returns the last such fragment in the
     * manager's list, so a screen opened more than once gives its latest instance.
     */
    private inline fun <reified T : Fragment> FragmentActivity.screen(): T {
        waitFor(T::class.java.simpleName) { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    /** Opens the order through the dashboard's search and its Spares tab, and waits for the tab's load. */
    private fun spares(orderId: String): Pair<OrderDetailsWrapperActivity, SparesFragment> {
        // Logs in only once per test; a second order opened in the same test reuses the same
        // MainActivity.
        if (!::main.isInitialized) main = server.logIn()
        tap(main.findViewById(R.id.btnSearchOrderDBF))
        val sheet = main.screen<OrderSearchBottomSheetFragment>()
        sheet.requireView().findViewById<EditText>(R.id.remark).setText(orderId)
        sheet.requireView().findViewById<View>(R.id.btn_save).performClick()
        var next: Intent? = null
        // Polls until the main activity has started an activity and keeps that intent to build the
        // order screen from.
        waitFor("the order") { next = started(main); next != null }
        // Pauses and stops any wrapper still resumed, so when a test opens a second order only the
        // newest order screen is resumed.
        wrappers.filter { it.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }.forEach { it.pause().stop() }
        // Built from the intent MainActivity started and kept in wrappers for the next opening and
        // for closeScreens.
        val w = Robolectric.buildActivity(OrderDetailsWrapperActivity::class.java, next).setup().also { wrappers += it }.get()
        val tabs = w.findViewById<TabLayout>(R.id.orderDetailTabs)
        // The tabs fill after setup, so the wait comes before the Spares tab is looked up by its
        // text; first throws if no tab has that text.
        waitFor("the order's tabs") { tabs.tabCount > 0 }
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Spares" }.select()
        shadowOf(Looper.getMainLooper()).idle()
        val spares = w.screen<SparesFragment>()
        // A hidden loader is taken as the end of the tab's load.
        waitFor("the spares") { w.findViewById<View>(R.id.materialLoader).visibility != View.VISIBLE }
        return w to spares
    }

    /** Types in the part search and waits for its answer. */
    private fun SearchSparesFragment.find(text: String): List<String> {
        // Setting the text starts the search; the loader going away marks its answer, and the part
        // names are then read from the list.
        requireView().findViewById<EditText>(R.id.searchBar).setText(text)
        waitFor("the search") { requireActivity().findViewById<View>(R.id.materialLoader).visibility != View.VISIBLE }
        return list(R.id.partsServicesList).texts(R.id.tvPartNameSSF)
    }

    /**
     * Types [first] and, while its search is still out, [next]: the late first answer doesn't fill
     * the list, and the loader stays for the next search.
     */
    private fun lateAnswerIsDropped(bar: EditText, list: RecyclerView, first: String, next: String) {
        // Both texts are set while server.store.locked is held, with 1100 ms of looper clock
        // between them, so the first search goes out before the second text is typed.
        server.store.locked {
            bar.setText(first)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            bar.setText(next)
        }
        // Real sleeps give answers coming from other threads time to arrive, while idle() runs
        // only work already due and doesn't move the looper clock on, so nothing delayed after the
        // second text runs.
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // An empty list with the loader still shown means the first answer was not applied.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, bar.rootView.findViewById<View>(R.id.materialLoader).visibility)
    }

    private fun SparesFragment.search(w: OrderDetailsWrapperActivity): SearchSparesFragment {
        tap(requireView().findViewById(R.id.tvAddPartServicesPackageSF))
        return w.screen()
    }

    /** Picks a part in the search; the tab adds it once the server has it. */
    private fun SparesFragment.choose(w: OrderDetailsWrapperActivity, text: String, part: String) {
        // The chosen part must be among the found names: indexOf gives -1 otherwise and the row
        // lookup fails.
        val search = search(w)
        val found = search.find(text)
        val before = dataList.size
        search.list(R.id.partsServicesList).row(found.indexOf(part)).performClick()
        // The tab's list grows by exactly one once the server has added the part.
        waitFor("the chosen part") { dataList.size == before + 1 }
    }

    private fun SparesFragment.rowTap(i: Int, id: Int) = tap(list(R.id.rvSpareOrdersSF).row(i).findViewById(id))

    /** The filter screen: picks [value] on the tab [tab]. */
    private fun SparesFlterFragment.pick(tab: Int, value: String) {
        // The tab's values show only after the filter screen's own load, hence the first wait; the
        // value is then clicked on its row view rowSpareFilterSFF.
        waitFor("the filter") { requireActivity().findViewById<View>(R.id.materialLoader).visibility != View.VISIBLE }
        tap(requireView().findViewById(tab))
        waitFor(value) { list(R.id.rvSpareFilterItems).texts(R.id.tvNameSFF).contains(value) }
        list(R.id.rvSpareFilterItems).let { it.row(it.texts(R.id.tvNameSFF).indexOf(value)).findViewById<View>(R.id.rowSpareFilterSFF).performClick() }
    }

    /** The PDF [a] opened: the saved file's text. */
    private fun openedPdf(a: Activity): String {
        // The viewer intent must carry the PDF MIME type; the text returned is that of the file it
        // points to.
        val viewer = pdfViewer(a)
        assertEquals("application/pdf", viewer.type)
        return pdfText(viewer.pdfFile())
    }

    @After
    fun closeScreens() {
        // Only resumed wrappers are destroyed here; the main activity is just paused.
        wrappers.filter { it.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }.forEach { it.pause().stop().destroy() }
        if (::main.isInitialized && main.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) ShadowInstrumentation.getInstrumentation().callActivityOnPause(main)
    }

    @Test
    fun partsAreFoundForTheOrdersCarOrByTheFilterAndCustomPartsComeFromCategories() {
        val (w, spares) = spares("SGM-1001")
        // A fresh order starts with no spares on its tab.
        assertEquals(0, spares.dataList.size)
        val search = spares.search(w)
        // the order's car is a petrol Swift: the Creta's pads and wiper don't fit; engine oil fits every car
        assertEquals(listOf("Brake Pad Set Front"), search.find("brake"))
        // The part number field ends with the number after its last space, which is all that is
        // compared.
        assertEquals("BP-SW-0986", search.list(R.id.partsServicesList).texts(R.id.tvPartNumberSSF)[0].substringAfterLast(" "))
        lateAnswerIsDropped(search.requireView().findViewById(R.id.searchBar), search.list(R.id.partsServicesList), "filter", "oil")
        assertEquals(setOf("Oil Filter", "Engine Oil 5W-30 3.5L"), search.find("oil").toSet())
        // its compatibility: the two Swift variants
        tap(search.list(R.id.partsServicesList).row(0).findViewById(R.id.tvCompatibilitySF))
        // Two rows, one for each compatible variant.
        assertEquals(2, w.screen<CompatibilityListFragment>().list(R.id.rvDataList).laidOut().adapter!!.itemCount)
        // Popping the back stack and idling returns to the search screen before it is used again.
        w.supportFragmentManager.popBackStack(); shadowOf(Looper.getMainLooper()).idle()
        // filtered to a Hyundai Creta, the search finds that car's pads
        search.find("brake")
        tap(search.requireView().findViewById(R.id.ivMainFilterSPSF))
        val filter = w.screen<SparesFlterFragment>()
        filter.pick(R.id.tvFilterByCarBrand, "Hyundai")
        filter.pick(R.id.tvFilterByCarModel, "Creta")
        tap(filter.requireView().findViewById(R.id.tvApplyFilterSFF))
        // The filter applies asynchronously; the wait is for any rows before their numbers are
        // compared.
        waitFor("the filtered search") { search.list(R.id.partsServicesList).laidOut().adapter!!.itemCount > 0 }
        assertEquals(listOf("BP-CR-2211"), search.list(R.id.partsServicesList).texts(R.id.tvPartNumberSSF).map { it.substringAfterLast(" ") })
        // nothing matches: the categories offer a custom part
        assertEquals(emptyList<String>(), search.find("gasket"))
        // The refresh link under an empty result opens the categories screen.
        tap(search.requireView().findViewById(R.id.tvRefresh2))
        val categories = w.screen<SearchSpareCategoriesFragment>()
        lateAnswerIsDropped(categories.requireView().findViewById(R.id.searchBar), categories.list(R.id.partsServicesList), "brak", "fil")
        categories.requireView().findViewById<EditText>(R.id.searchBar).setText("filt")
        waitFor("the categories") { categories.list(R.id.partsServicesList).laidOut().adapter!!.itemCount > 0 }
        assertEquals(listOf("Filters"), categories.list(R.id.partsServicesList).texts(R.id.tvPartNameSSCF))
        categories.list(R.id.partsServicesList).row(0).performClick()
        waitFor("the custom part") { spares.dataList.size == 1 }
        val custom = lines("SGM-1001").single()
        // The custom line takes its description from the category name, is not a stock part and
        // carries status 0.
        assertEquals(listOf("Filters", "false", "0"), listOf(custom.str("sku_desc"), custom.str("is_stockone"), custom.str("si_status_id")))
        assertEquals("Total Parts: 1", spares.text(R.id.tvTotalPartsSF))
        // a custom part offers OEM and OES: the choice is saved with Update
        spares.rowTap(0, R.id.rbOESSpF)
        tapFor(w.findViewById(R.id.btnOne), app.getString(R.string.updated_successfully))
        assertEquals("oes", lines("SGM-1001").single().str("part_type"))
        // Waits for the tab to reload its list after the update.
        waitFor("the reload") { spares.dataList.size == 1 }
        // a chosen part is deleted again
        spares.rowTap(0, R.id.ivCloseSpF)
        waitFor("the delete") { spares.dataList.isEmpty() }
        assertEquals(emptyList<Any>(), lines("SGM-1001"))
        assertEquals("Total Parts: 0", spares.text(R.id.tvTotalPartsSF))
    }

    @Test
    fun chosenPartsAreUpdatedWithAPhotoAndOrderedOneOrAllThroughTheBrandScreen() {
        val (w, spares) = spares("SGM-1001")
        spares.choose(w, "brake", "Brake Pad Set Front")
        // One set at Rs 1380.00; the increment below makes it 2 x 1380.00 = 2760.00.
        assertEquals(listOf("Total Parts: 1", "Total Amount: Rs 1380.00"), listOf(spares.text(R.id.tvTotalPartsSF), spares.text(R.id.tvTotalAmountSF)))
        spares.rowTap(0, R.id.ivIncrementQuantitySOF)
        assertEquals("Total Amount: Rs 2760.00", spares.text(R.id.tvTotalAmountSF))
        // unsaved: ordering is refused
        tapFor(spares.list(R.id.rvSpareOrdersSF).row(0).findViewById(R.id.btnOrderSpF), app.getString(R.string.save_changes_before_ordering))
        // a photo from the gallery goes up with the update
        spares.rowTap(0, R.id.ivAddImageSpF)
        // Pulls started-for-result intents until the ImagePicker one, dropping any before it;
        // first throws if none is an ImagePicker request.
        val asked = generateSequence { shadowOf(w).nextStartedActivityForResult }.first { it.intent.component?.className == ImagePicker::class.java.name }
        val picker = Robolectric.buildActivity(ImagePicker::class.java, asked.intent).setup().get()
        val photo = File(app.cacheDir, "part.jpg").apply { outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // The picker's own gallery request is answered with the JPEG's file URI, then the picker's
        // result is passed back to the order screen as the answer to its request.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(w).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        tapFor(w.findViewById(R.id.btnOne), app.getString(R.string.updated_successfully))
        val pads = lines("SGM-1001").single()
        assertEquals(2, pads.int("quantity"))
        val image = pads.getAsJsonArray("image_urls").single().asString
        // The image path names the order and the sku, and its presence in server.store.objects
        // shows the photo was uploaded.
        assertTrue(image, image.startsWith("cr_app_data/spares_images/order-SGM-1001/sku-id9001/") && image in server.store.objects)
        // the single part is ordered: its stock goes down, and the row becomes an ordered one
        waitFor("the reload") { spares.dataList.size == 1 }
        tapFor(spares.list(R.id.rvSpareOrdersSF).row(0).findViewById(R.id.btnOrderSpF), app.getString(R.string.placed_order))
        // The ordered line moves to status 50 and the sku's stock reads 8 after ordering quantity
        // 2.
        assertEquals(listOf(50, 8), listOf(line(pads.str("uuid")!!).int("si_status_id"), server.store.find("skus", "id", "9001")!!.int("stock")))
        // Once ordered, the row's data is a Sku.
        waitFor("the ordered row") { spares.dataList.singleOrNull() is Sku }
        // two more parts, ordered together after the brand screen shows them
        spares.choose(w, "oil", "Oil Filter")
        spares.choose(w, "oil", "Engine Oil 5W-30 3.5L")
        // btnTwo orders all chosen parts together through the brand screen.
        tap(w.findViewById(R.id.btnTwo))
        val brands = w.screen<SelectPartBrandFragment>()
        assertEquals(listOf("Oil Filter", "Engine Oil 5W-30 3.5L"), brands.list(R.id.rvSkusToBeOrderedSPBF).texts(R.id.partNameSPB))
        // A brand row reads brand, quantity and price: Bosch, x1, Rs 299.00.
        assertEquals("Bosch  x1  Rs 299.00", brands.list(R.id.rvSkusToBeOrderedSPBF).texts(R.id.brandNameSPB)[0])
        ShadowToast.reset()
        tap(brands.requireView().findViewById(R.id.doneSPBF))
        waitFor("the order") { toast() == app.getString(R.string.placed_order) }
        // All three lines, the earlier pads included, are now at status 50.
        assertEquals(listOf(50, 50, 50), lines("SGM-1001").map { it.int("si_status_id") })
        waitFor("the reload") { spares.dataList.size == 3 }
        // Three lines give 4 here, as the pads line has quantity 2: 2 + 1 + 1.
        assertEquals("Total Parts: 4", spares.text(R.id.tvTotalPartsSF))
    }

    @Test
    fun aFrozenSpareOrderTakesNoNewPartsInTheAppNorOnTheServer() {
        val (_, frozen) = spares("SGM-1007")
        // This order's tab loads with its two existing parts.
        assertEquals(2, frozen.dataList.size)
        // Both ways to add parts, the add link and btnTwo, are refused with the same toast.
        tapFor(frozen.requireView().findViewById(R.id.tvAddPartServicesPackageSF), app.getString(R.string.spare_order_frozen))
        tapFor(wrappers.last().get().findViewById(R.id.btnTwo), app.getString(R.string.spare_order_frozen))
        // the invoice freezes an order after its tab has loaded: the server refuses the new part
        val (w, open) = spares("SGM-1002")
        // Freezing in the store after the tab loaded leaves the app unaware, so only the server's
        // answer can refuse the part.
        server.store.find("sku_orders", "spare_order_id", "7001")!!.addProperty("is_freezed", true)
        ShadowToast.reset()
        val search = open.search(w)
        search.find("wiper")
        search.list(R.id.partsServicesList).row(0).performClick()
        waitFor("the refusal") { toast() != null }
        assertEquals("The spare order 7001 is frozen: the order is invoiced", toast())
        // The refused part leaves the order with its two lines.
        assertEquals(2, lines("SGM-1002").size)
    }

    @Test
    fun aPartIsReceivedOnceDispatchedOrCancelledWhileOnlyPlaced() {
        val (w, spares) = spares("SGM-1002")
        val rows = spares.list(R.id.rvSpareOrdersSF)
        // with every part placed, a save has nothing to send, and the screen stays usable
        tapFor(w.findViewById(R.id.btnOne), app.getString(R.string.please_place_one_item_update))
        // the oil filter was placed two days ago and is on its way; the wipers were placed minutes ago
        assertEquals(listOf("Oil Filter", "Wiper Blade 24in"), rows.texts(R.id.tvOrderItemSOF))
        // Only the dispatched part (row 0) offers Received, and only the just placed one (row 1)
        // offers Cancel.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), (0..1).map { rows.row(it).findViewById<View>(R.id.tvMarkReceivedItemSOF).visibility })
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), (0..1).map { rows.row(it).findViewById<View>(R.id.tvCancelItemSOF).visibility })
        tapFor(rows.row(1).findViewById(R.id.tvCancelItemSOF), app.getString(R.string.part_cancelled))
        // Cancelling sets the line's status to 60, and sku 9007's stock reads 10 afterwards.
        assertEquals(listOf(60, 10), listOf(line("si-2").int("si_status_id"), server.store.find("skus", "id", "9007")!!.int("stock")))
        waitFor("the reload") { spares.dataList.size == 2 }
        tapFor(rows.row(0).findViewById(R.id.tvMarkReceivedItemSOF), app.getString(R.string.part_mark_received))
        assertEquals(90, line("si-1").int("si_status_id"))
        // Waits for the reload to show the received row's button text.
        waitFor("the reload") { spares.dataList.size == 2 && rows.texts(R.id.tvMarkReceivedItemSOF)[0] == "Received" }
        // a received part was dispatched: its row keeps the dispatch date, not the expected one
        assertEquals(app.getString(R.string.dispatched_date), rows.texts(R.id.lblExpDispatchDateItemSOF)[0])
        // The cancelled row's cancel field now reads Cancelled.
        assertEquals(listOf("Cancelled"), rows.texts(R.id.tvCancelItemSOF).drop(1))
        assertEquals("Parts Received: 1", spares.text(R.id.tvPartReceivedSF))
    }

    @Test
    fun theTrackingListsFilterByStatusDatesAndKindAndARowOpensItsDetail() {
        // This test starts from the dashboard itself, not through an order.
        main = server.logIn()
        tap(main.screen<DashBoardFragment>().requireView().findViewById(R.id.btnSparesOrdersDBF))
        val track = main.screen<SparesOrderTrackFragment>()
        val list = track.list(R.id.rvSpareOrderTrackItemSOTF)
        // Waits until the list's search job and load are both done, then keeps the text after the
        // label's ": ".
        fun shown(id: Int = R.id.tvOrderIdCBItem): List<String> {
            waitFor("the list") { track.searchJob?.isActive != true && !track.isLoading }
            return list.texts(id).map { it.substringAfter(": ") }
        }
        // Opens the status choice, then taps the given option.
        fun option(id: Int) { tap(track.requireView().findViewById(R.id.tvStatusSOTF)); tap(track.requireView().findViewById(id)) }
        // the last 28 days, pending: the garage's car order whose wipers are on the way (not the other garage's)
        assertEquals(listOf("7001"), shown())
        // Pending count 3 for order 7001.
        assertEquals(listOf("Pending parts: 3"), list.texts(R.id.tvPendingPartsCBItem))
        option(R.id.tvCompleteSOTF)
        assertEquals(listOf("7002"), shown())
        option(R.id.tvAllSOTF)
        assertEquals(listOf("7001", "7002"), shown())
        // from 60 days back the older order shows too
        tap(track.requireView().findViewById(R.id.tvFromDateSOTF))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).let { d ->
            LocalDate.now().minusDays(60).let { d.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals(listOf("7001", "7002", "7003"), shown())
        // A registration number narrows the list to the two orders of that car.
        track.requireView().findViewById<EditText>(R.id.etSearchByPhoneRegNoSOTF).setText("KA01AB1234")
        assertEquals(listOf("7002", "7003"), shown())
        // bulk orders
        tap(track.requireView().findViewById(R.id.tvBulkOrderSOTF))
        // Bulk rows carry their number in a different field.
        assertEquals(listOf("7004", "7005"), shown(R.id.tvOrderNoBOItem))
        option(R.id.tvPendingSOTF)
        // Pending narrows the bulk list to 7004.
        assertEquals(listOf("7004"), shown(R.id.tvOrderNoBOItem))
        // a row opens its detail; the pending bulk order has no bill yet
        tap(list.row(0).findViewById(R.id.rowOrderBulkBased))
        val detail = main.screen<SparesOrderTrackDetailFragment>()
        waitFor("the parts") { detail.list(R.id.rvSpareOrderTrackDetailItemSOTDF).laidOut().adapter!!.itemCount == 1 }
        // The bill is refused while parts are pending, with the count in the message.
        tapFor(detail.requireView().findViewById(R.id.btnDownloadBillSOTDF), "Spare bill not generated: 4 parts still pending")
        // once its part is received, the bill downloads
        tapFor(detail.list(R.id.rvSpareOrderTrackDetailItemSOTDF).row(0).findViewById(R.id.tvMarkReceivedItemSOTDF), app.getString(R.string.part_mark_received))
        assertEquals(90, line("si-6").int("si_status_id"))
        // The row's date label turning to the dispatched one marks the reload after receiving.
        waitFor("the received row") { detail.list(R.id.rvSpareOrderTrackDetailItemSOTDF).texts(R.id.lblExpDispatchDateItemSOTDF) == listOf(app.getString(R.string.dispatched_date)) }
        ShadowToast.reset()
        // Reset before the bill tap; the opened PDF is then checked for its header, title, spare
        // order number and total.
        tap(detail.requireView().findViewById(R.id.btnDownloadBillSOTDF))
        val bill = openedPdf(main)
        assertTrue(bill, bill.startsWith("%PDF-1.4") && bill.contains("(SPARES BILL)") && bill.contains("Spare order: 7004") && bill.contains("Total: Rs 9560.00"))
    }

    @Test
    fun theTabsMenuDownloadsTheSparesBillOnlyForAFrozenOrderWithNothingPending() {
        val (open, _) = spares("SGM-1002")
        tap(open.findViewById(R.id.moreOptions))
        ShadowToast.reset()
        // Calls the popup's click listener directly with the spare bill item instead of tapping
        // it.
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.menu_spare_bill)) }
        // SGM-1002 is not frozen, so no bill is made.
        assertEquals(app.getString(R.string.spare_bill_not_generated), toast())
        val (w, _) = spares("SGM-1007")
        tap(w.findViewById(R.id.moreOptions))
        ShadowToast.reset()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.menu_spare_bill)) }
        val bill = openedPdf(w)
        // The saved file is named by the spare order id, 7002, not by the car order SGM-1007.
        assertTrue(File(app.filesDir, "bills/Spares_Bill_7002.pdf").exists())
        assertTrue(bill, bill.contains("Order: SGM-1007") && bill.contains("Brake Pad Set Front") && bill.contains("cancelled") && bill.contains("Total: Rs 1380.00"))
    }
}
