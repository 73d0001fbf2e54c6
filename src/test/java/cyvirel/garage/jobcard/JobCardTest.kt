/*
 * Robolectric tests that drive the order details screen against the fake server from ServerRule
 * and then check what that server stored. Each test logs in, opens an order through open, which
 * builds the wrapper activity and selects a tab. It then taps views and waits with
 * server.waitUntil for the asynchronous loads before asserting on the store's rows and objects.
 * The helpers share the opened list: open pauses and stops the previously opened wrapper before
 * building the next one. sign, pickPhoto, findService and addWork each return only after the
 * screen they drive has settled, so a test can chain them.
 */
package cyvirel.garage.jobcard

import cyvirel.garage.tapFor
import cyvirel.garage.tap
import cyvirel.garage.laidOut
import cyvirel.garage.texts
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.kyanogen.signatureview.SignatureView
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.fragments.views.order.JobCardFragment
import cyvirel.garage.fragments.views.order.OrderInventoryFragment
import cyvirel.garage.fragments.views.order.OrderSearchPartServiceFragment
import cyvirel.garage.fragments.views.order.OrderSubPartServiceFragment
import cyvirel.garage.fragments.views.order.OrderInventoryTakeSignatureFragment
import cyvirel.garage.images.ImagePicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.io.File
import java.time.Duration

/** The check-in inventory, the job card, sending it to the CR, the parts and services search. */
@RunWith(RobolectricTestRunner::class)
class JobCardTest {
    /**
     * The rule supplies logIn, waitUntil and the store that every assertion on saved rows and
     * uploaded objects reads from.
     */
    @get:Rule
    val server = ServerRule()
    /**
     * A getter, so the application is looked up on each use rather than captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = ArrayList<ActivityController<OrderDetailsWrapperActivity>>()

    /** The screens of a test leave with it, so that no later test's bus events reach them. */
    @After
    fun closeOrders() = opened.forEachIndexed { i, order -> runCatching { if (i == opened.lastIndex) order.pause().stop(); order.destroy() } }

    /** Opens the order as its row in the order list does (the order open before goes to the back), and shows the tab at [tab]. */
    private fun open(main: MainActivity, orderId: String, tab: Int): OrderDetailsWrapperActivity {
        // The wrapper opened before goes to the back, as it would when another order is opened
        // from the list. On the first call there is none, so nothing happens.
        opened.lastOrNull()?.pause()?.stop()
        // setup() takes the activity through create, start and resume, with the order id passed in
        // the "order_id" extra.
        val controller = Robolectric.buildActivity(OrderDetailsWrapperActivity::class.java,
            Intent(main, OrderDetailsWrapperActivity::class.java).putExtra("order_id", orderId)).setup()
        opened.add(controller)
        val wrapper = controller.get()
        // The pager gets its adapter only once the order has loaded. Setting the tab before that
        // would leave it with no pages to select.
        server.waitUntil("the tabs") { wrapper.findViewById<ViewPager>(R.id.orderViewPager).adapter != null }
        wrapper.findViewById<ViewPager>(R.id.orderViewPager).currentItem = tab
        return wrapper
    }

    /**
     * Takes the first fragment of type T among the fragments the activity's manager holds
     * directly, and throws if there is none. Fragments nested as children are not searched.
     */
    private inline fun <reified T : Fragment> OrderDetailsWrapperActivity.screen(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** Taps row [position] of a list. */
    private fun RecyclerView.tap(position: Int) = laidOut().findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Resolves a string resource to its text so that tapFor and the toast assertions can compare
     * against the shown message.
     */
    private fun toast(id: Int) = app.getString(id)

    /** The customer signs in the signature dialog and saves it. */
    private fun sign(wrapper: OrderDetailsWrapperActivity, inventory: View) {
        // The dialog appears asynchronously, so the wait below holds until its fragment's view has
        // been laid out before the pad is used.
        inventory.findViewById<View>(R.id.takeSignatureBtn).performClick()
        server.waitUntil("the signature dialog") { wrapper.supportFragmentManager.fragments.any { it is OrderInventoryTakeSignatureFragment && it.view?.isLaidOut == true } }
        val dialog = wrapper.screen<OrderInventoryTakeSignatureFragment>().requireView()
        val pad = dialog.findViewById<SignatureView>(R.id.signature_view)
        // All three events share one down and event time. Only their action and position differ.
        val t = SystemClock.uptimeMillis()
        // A single stroke: down at (10, 5), move to (40, 20), up at (80, 40), since y is half of
        // x. This gives the pad something to save.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 80f).forEach { (action, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x / 2, 0))
        }
        // Saves the drawn signature.
        dialog.findViewById<View>(R.id.btnSave).performClick()
        // Runs the tasks the save posted on the main looper, so the signature is in place when
        // sign returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Taps [add] until the picker opens (it waits for the stored photos to be listed), and picks a photo
     * in the gallery: the picker gets it from the chooser and hands its copy back.
     */
    private fun pickPhoto(wrapper: OrderDetailsWrapperActivity, add: View) {
        // The tap sits inside the wait because the add button opens the picker only after the
        // stored photos are listed. peek leaves the started intent queued, so the next line can
        // take it.
        server.waitUntil("the picker") { tap(add); shadowOf(wrapper).peekNextStartedActivityForResult() != null }
        // Consumes the queued request so that a later pickPhoto sees only its own.
        val started = shadowOf(wrapper).nextStartedActivityForResult
        assertEquals(ImagePicker::class.java.name, started.intent.component?.className)
        // Builds the picker from the exact intent the wrapper sent. Its setup starts the chooser
        // whose request is read from the picker below.
        val picker = Robolectric.buildActivity(ImagePicker::class.java, started.intent).setup().get()
        // A real 40 by 30 red JPEG in the cache directory gives the picker a file it can decode
        // and copy.
        val photo = File(app.cacheDir, "gallery.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // Answers the picker's own chooser request with the file URI, using that request's intent
        // so the result matches it.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and data back to the wrapper as the answer to its
        // original request, as if the picker had returned.
        shadowOf(wrapper).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** The texts of [id] in the rows of a list. */
    private fun jobCard(wrapper: OrderDetailsWrapperActivity) = wrapper.screen<JobCardFragment>().requireView()

    /** From the job card, searches [text] and opens the result named [name]; gives the sub-part screen. */
    private fun findService(wrapper: OrderDetailsWrapperActivity, text: String, name: String): View {
        // Uses the shared tap helper on the job card's add button, which opens the search screen.
        tap(jobCard(wrapper).findViewById(R.id.addPackageServicesJobCard))
        server.waitUntil("the search") { wrapper.supportFragmentManager.fragments.any { it is OrderSearchPartServiceFragment && it.view != null } }
        val search = wrapper.screen<OrderSearchPartServiceFragment>().requireView()
        search.findViewById<EditText>(R.id.searchBar).setText(text)
        // Moves the main looper clock on by a second, so tasks posted with a delay after the text
        // changed get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val results = search.findViewById<RecyclerView>(R.id.partsServicesList)
        // Waits until the result named name is among the row texts. The index lookup on the next
        // line relies on this, since indexOf gives -1 for a missing name.
        server.waitUntil("the results for $text") { name in results.texts(R.id.tvPartName) }
        results.tap(results.texts(R.id.tvPartName).indexOf(name))
        server.waitUntil("the work of $name") { wrapper.supportFragmentManager.fragments.any { it is OrderSubPartServiceFragment && it.view != null } }
        return wrapper.screen<OrderSubPartServiceFragment>().requireView()
    }

    /** On the sub-part screen, ticks the work [work] and adds it. */
    private fun addWork(wrapper: OrderDetailsWrapperActivity, subPart: View, work: String) {
        // The work options shown on the sub-part screen.
        val list = subPart.findViewById<RecyclerView>(R.id.work_done_list)
        // The options load asynchronously, so the row lookup below waits for at least one.
        server.waitUntil("the work list") { list.adapter!!.itemCount > 0 }
        // The click goes to the name view inside the row whose name text equals work, not to the
        // row itself.
        list.laidOut().findViewHolderForAdapterPosition(list.texts(R.id.name).indexOf(work))!!.itemView.findViewById<View>(R.id.name).performClick()
        subPart.findViewById<View>(R.id.add).performClick()
        // When neither the search nor the sub-part fragment is left, control is back on the job
        // card. This holds even when the add was refused.
        server.waitUntil("the job card") { wrapper.supportFragmentManager.fragments.none { it is OrderSubPartServiceFragment || it is OrderSearchPartServiceFragment } }
    }

    /**
     * single throws unless exactly one inventory row exists for the order. That makes the count
     * check after a second save meaningful.
     */
    private fun inventoryOf(orderId: String) = server.store.rows("inventories").single { it.get("order_id").asString == orderId }

    @Test
    fun recordsTheCarsInventoryAtCheckIn() {
        // RECORD_AUDIO is granted here because the same test later records a voice note.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val main = server.logIn()
        val wrapper = open(main, "SGM-1001", 1)
        val inventory = wrapper.screen<OrderInventoryFragment>().requireView()
        // The safe call lets the wait pass if the wrapper has no loader view.
        server.waitUntil("the inventory") { wrapper.findViewById<View>(R.id.materialLoader)?.visibility != View.VISIBLE }
        // Signs first, though the later taps do not depend on it. The other test shows a missing
        // signature is the first thing the update refuses.
        sign(wrapper, inventory)
        inventory.findViewById<RecyclerView>(R.id.battery_info).tap(1)
        inventory.findViewById<RecyclerView>(R.id.carDoc).tap(0)
        inventory.findViewById<RecyclerView>(R.id.inventory).tap(0)
        // Child 6 of the fuel meter is saved as "6.0" in fuel_meter_reading.
        inventory.findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(6).performClick()
        // The typed count appears as "Floor Mats_4" in inventory_count. The other items there have
        // nothing after their underscore.
        inventory.findViewById<EditText>(R.id.floorMats).setText("4")
        inventory.findViewById<EditText>(R.id.otherRemarksET).setText("Brakes squeal")
        tapFor(wrapper.findViewById(R.id.btnOne), toast(R.string.updated_successfully))
        // The storage folder for this order is built from fleet, car and order. The signature,
        // photos and recording are uploaded below it.
        val folder = "cr_app_data/job_card_images/Fleet-1/Car-805/Order-SGM-1001"
        val saved = inventoryOf("SGM-1001")
        assertEquals(listOf("Amaron", "RC", "Stepney", "6.0", "Head Rest_,Floor Mats_4,Wheel Cap_,Mud Flap_", "Brakes squeal", "$folder/Signature.jpg"),
            listOf("battery_info", "inventory_documents", "inventory_items", "fuel_meter_reading", "inventory_count", "initial_problem", "signature_url").map { saved.get(it).asString })
        assertTrue("$folder/Signature.jpg" in server.store.objects)
        // Saving the inventory also changes the order's status_id to "10".
        assertEquals("10", server.store.rows("orders").first { it.get("order_id").asString == "SGM-1001" }.get("status_id").asString)

        // the saved inventory loads back (its signature, no recording yet): an old and a new photo from the gallery go up with the update of it
        server.waitUntil("the saved inventory") { inventory.findViewById<ImageView>(R.id.signatureIV).drawable != null &&
            !inventory.findViewById<View>(R.id.play).isEnabled && inventory.findViewById<View>(R.id.record).isEnabled }
        // One gallery photo goes to the old photos list and the next to the new photos list. After
        // the update each list has one object under its own sub-folder.
        pickPhoto(wrapper, inventory.findViewById(R.id.addPicOld))
        assertEquals(1, inventory.findViewById<RecyclerView>(R.id.carPhotosOld).adapter!!.itemCount)
        pickPhoto(wrapper, inventory.findViewById(R.id.addPic))
        assertEquals(1, inventory.findViewById<RecyclerView>(R.id.carPhotos).adapter!!.itemCount)
        tapFor(wrapper.findViewById(R.id.btnOne), toast(R.string.updated_successfully))
        assertEquals(listOf(1, 1), listOf("CarSnapshots", "NewCarSnapshots").map { sub -> server.store.objects.keys.count { it.startsWith("$folder/$sub/") } })
        // The second update changed the existing inventory row instead of adding another.
        assertEquals(1, server.store.rows("inventories").count { it.get("order_id").asString == "SGM-1001" })

        // the complaint as a voice note: the recorder writes its file, the app uploads it
        tap(inventory.findViewById(R.id.record))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The wait treats a hidden play button as the sign that recording has started.
        server.waitUntil("the recorder") { inventory.findViewById<View>(R.id.play).visibility == View.GONE }
        // Robolectric records no sound, so the test writes the file the app expects (64 bytes, 0
        // to 63) before stopping the recorder.
        File(wrapper.filesDir, "recording.3gp").writeBytes(ByteArray(64) { it.toByte() })
        // The second tap on record ends the recording, and the app uploads the file, confirmed by
        // the data_success toast.
        tapFor(inventory.findViewById(R.id.record), toast(R.string.data_success))
        assertTrue("cr_app_data/driver_recordings/Fleet-1/Car-805/Order-SGM-1001/recording.3gp" in server.store.objects)

        // opened again, the tab shows the saved inventory and its photo; a photo is deleted
        val again = open(main, "SGM-1001", 1)
        val reloaded = again.screen<OrderInventoryFragment>().requireView()
        val photos = reloaded.findViewById<RecyclerView>(R.id.carPhotosOld)
        server.waitUntil("the saved inventory") { photos.adapter!!.itemCount == 1 }
        assertEquals(listOf("4", "Brakes squeal"), listOf(R.id.floorMats, R.id.otherRemarksET).map { reloaded.findViewById<EditText>(it).text.toString() })
        // Deleting needs the confirmation dialog's positive button. The looper is then idled so
        // the list update runs before the count is checked.
        photos.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, photos.adapter!!.itemCount)
    }

    /**
     * Each tap of update must give the next refusal in a fixed order: signature, battery, battery
     * name, documents, items, then fuel. Each step supplies just enough to reach the following
     * check.
     */
    @Test
    fun theInventoryIsRefusedUntilEachPartIsGiven() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val wrapper = open(server.logIn(), "SGM-1007", 1)
        val inventory = wrapper.screen<OrderInventoryFragment>().requireView()
        val update = wrapper.findViewById<View>(R.id.btnOne)
        tapFor(update, toast(R.string.please_add_signature))
        sign(wrapper, inventory)
        tapFor(update, toast(R.string.please_select_battery))
        // Choosing row 6 of the battery list asks for a typed brand name. That name, "Varta", is
        // what battery_info ends up holding.
        inventory.findViewById<RecyclerView>(R.id.battery_info).tap(6)
        tapFor(update, toast(R.string.please_enter_battery_name))
        inventory.findViewById<EditText>(R.id.batteryOtherBrandsET).setText("Varta")
        tapFor(update, toast(R.string.please_select_documents))
        inventory.findViewById<RecyclerView>(R.id.carDoc).tap(0)
        inventory.findViewById<RecyclerView>(R.id.carDoc).tap(4)
        tapFor(update, toast(R.string.please_select_inventory_items))
        inventory.findViewById<RecyclerView>(R.id.inventory).tap(1)
        tapFor(update, toast(R.string.please_select_fuel))
        // Child 0 of the fuel meter still gets the fuel refusal. Child 3 is accepted and saved as
        // "3.0".
        inventory.findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(0).performClick()
        tapFor(update, toast(R.string.please_select_fuel))
        inventory.findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(3).performClick()
        tapFor(update, toast(R.string.updated_successfully))
        val saved = inventoryOf("SGM-1007")
        // the other battery goes by the name typed; "No Document" unticks the documents ticked before
        assertEquals(listOf("Varta", "No Document", "Jack", "3.0"),
            listOf("battery_info", "inventory_documents", "inventory_items", "fuel_meter_reading").map { saved.get(it).asString })
    }

    @Test
    fun buildsAndSavesTheJobCard() {
        // Tab 2 holds this order's job card.
        val wrapper = open(server.logIn(), "SGM-1003", 2)
        server.waitUntil("the job card") { wrapper.findViewById<View>(R.id.materialLoader)?.visibility != View.VISIBLE }
        // Each search-and-add adds one service row with the work chosen for it.
        addWork(wrapper, findService(wrapper, "brake", "Brake Pads (Front)"), "Replaced")
        addWork(wrapper, findService(wrapper, "align", "Wheel Alignment"), "Serviced")
        val services = jobCard(wrapper).findViewById<RecyclerView>(R.id.servicesRvJobCard)
        // The card shows "Brake Pads Front", without the brackets of the search result's name.
        assertEquals(listOf("Brake Pads Front", "Wheel Alignment"), services.texts(R.id.serviceNameJobCard))
        assertEquals(listOf("Replaced", "Serviced"), services.texts(R.id.workToBeDoneJobCard))
        // Cancelling row 0 drops the brake pads, so only the alignment is saved.
        services.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.serviceCancelJobCard).performClick()
        assertEquals(listOf("Wheel Alignment"), services.texts(R.id.serviceNameJobCard))
        tapFor(wrapper.findViewById(R.id.btnOne), toast(R.string.saved_job_card))
        val items = server.store.rows("job_card_items").filter { it.get("order_id").asString == "SGM-1003" }
        // The saved item is formatted as gm_num, work_done and is_labour separated by spaces, so
        // exactly one item with those values must exist.
        assertEquals(listOf("GM1005 6 1"), items.map { "${it.get("gm_num").asString} ${it.get("work_done").asInt} ${it.get("is_labour").asInt}" })
    }

    @Test
    fun aSavedJobCardComesBackOnReloadAndTakesNoDuplicate() {
        val main = server.logIn()
        var wrapper = open(main, "SGM-1002", 2)
        var card = jobCard(wrapper)
        // SGM-1002 starts with one saved service on its card, so the wait counts exactly one.
        server.waitUntil("the saved job card") { card.findViewById<RecyclerView>(R.id.servicesRvJobCard).adapter!!.itemCount == 1 }
        val subPart = findService(wrapper, "brake", "Brake Pads (Front)")
        // Clearing earlier toasts makes the latest toast the one caused by this add.
        ShadowToast.reset()
        addWork(wrapper, subPart, "Replaced")
        // The same service is refused as a duplicate. addWork still returns because the search and
        // sub-part screens close either way.
        assertEquals(toast(R.string.duplicate_items), ShadowToast.getTextOfLatestToast())
        tap(card.findViewById(R.id.addPackageServicesJobCard))
        server.waitUntil("the search") { wrapper.supportFragmentManager.fragments.any { it is OrderSearchPartServiceFragment && it.view != null } }
        // Picking the basic package places its inclusive services on the card.
        tap(wrapper.screen<OrderSearchPartServiceFragment>().requireView().findViewById(R.id.basicPackagePlaceholder))
        server.waitUntil("the package") { card.findViewById<RecyclerView>(R.id.packageInclusiveServicesRvJobCard).adapter!!.itemCount > 0 }
        tapFor(wrapper.findViewById(R.id.btnOne), toast(R.string.saved_job_card))

        // A fresh wrapper shows the package and the service as they were saved, not as they were
        // held in memory.
        wrapper = open(main, "SGM-1002", 2)
        card = jobCard(wrapper)
        val packageItems = card.findViewById<RecyclerView>(R.id.packageInclusiveServicesRvJobCard)
        server.waitUntil("the job card again") { packageItems.adapter!!.itemCount > 0 }
        assertEquals("Basic Service", card.findViewById<TextView>(R.id.packageNameJobCard).text.toString())
        assertEquals(listOf("Engine Oil", "Oil Filter", "Car Wash", "AC Gas"), packageItems.texts(R.id.serviceNameJobCard))
        assertEquals(listOf("Brake Pads Front"), card.findViewById<RecyclerView>(R.id.servicesRvJobCard).texts(R.id.serviceNameJobCard))
    }

    @Test
    fun sendsTheJobCardToTheCustomerRelation() {
        val main = server.logIn()
        var wrapper = open(main, "SGM-1001", 2)
        server.waitUntil("the job card") { wrapper.findViewById<View>(R.id.materialLoader)?.visibility != View.VISIBLE }
        // An empty job card is refused with a message that names the order.
        tapFor(wrapper.findViewById(R.id.btnTwo), "The job card of order SGM-1001 is empty")
        wrapper = open(main, "SGM-1002", 2)
        server.waitUntil("the job card") { jobCard(wrapper).findViewById<RecyclerView>(R.id.servicesRvJobCard).adapter!!.itemCount == 1 }
        // With a saved card the second button reads send_to_cr.
        assertEquals(app.getString(R.string.send_to_cr), wrapper.findViewById<TextView>(R.id.btnTwo).text.toString())
        tapFor(wrapper.findViewById(R.id.btnTwo), toast(R.string.sent_job_card))
        // The newest history row for the order carries send_status 1 after sending.
        val sent = server.store.rows("order_history").filter { it.get("order_id").asString == "SGM-1002" }.last()
        assertEquals(1, sent.get("send_status").asInt)
    }

    @Test
    fun searchesServicesPartsAndPackages() {
        val main = server.logIn()
        var wrapper = open(main, "SGM-1005", 2)
        val card = jobCard(wrapper)
        tap(card.findViewById(R.id.addPackageServicesJobCard))
        server.waitUntil("the search") { wrapper.supportFragmentManager.fragments.any { it is OrderSearchPartServiceFragment && it.view != null } }
        val search = wrapper.screen<OrderSearchPartServiceFragment>().requireView()
        // The search lists 14 entries before any text is typed.
        server.waitUntil("the services") { search.findViewById<RecyclerView>(R.id.partsServicesList).adapter!!.itemCount == 14 }
        // the Innova has no comprehensive package; the standard one comes to the job card, and is cleared again
        tapFor(search.findViewById(R.id.comprehensivePackagePlaceholder), toast(R.string.package_not_configured))
        // The search is opened again before the standard package is chosen.
        tap(card.findViewById(R.id.addPackageServicesJobCard))
        server.waitUntil("the search") { wrapper.supportFragmentManager.fragments.any { it is OrderSearchPartServiceFragment && it.view != null } }
        tap(wrapper.screen<OrderSearchPartServiceFragment>().requireView().findViewById(R.id.standardPackagePlaceholder))
        val packageItems = card.findViewById<RecyclerView>(R.id.packageInclusiveServicesRvJobCard)
        server.waitUntil("the package") { packageItems.adapter!!.itemCount > 0 }
        assertEquals("Standard Service", card.findViewById<TextView>(R.id.packageNameJobCard).text.toString())
        assertEquals(listOf("Engine Oil", "Oil Filter", "Air Filter", "Car Wash", "Wheel Alignment", "Wheel Balancing"), packageItems.texts(R.id.serviceNameJobCard))
        // Clearing the package empties its inclusive list at once, with no server round trip
        // awaited.
        card.findViewById<View>(R.id.clearPackageJobCard).performClick()
        assertEquals(0, packageItems.adapter!!.itemCount)

        // an insurance order searches the parts mapped to its car, under their insurance names
        wrapper = open(main, "SGM-1006", 3)
        // This order's job card is opened at tab 3.
        val subPart = findService(wrapper, "bumper", "Front Bumper")
        // The sub-part screen names the part "Bumper Assembly Front", while the search and the
        // card use "Front Bumper".
        assertEquals("Bumper Assembly Front", subPart.findViewById<TextView>(R.id.part_name).text.toString())
        addWork(wrapper, subPart, "Replaced")
        assertEquals(listOf("Front Bumper"), jobCard(wrapper).findViewById<RecyclerView>(R.id.servicesRvJobCard).texts(R.id.serviceNameJobCard))
    }
}
