/*
 * Tests the insurance order SGM-1006 in OrderDetailsWrapperActivity. The tests cover its details
 * tab, whose pickers are CommonFilterFragment lists fed from the server or the Room cache, and its
 * claim-file uploads through ImagePicker. They also cover the surveyor's and the customer's bills.
 * open adds the is_insurance extra and selects the tab by title. pick and upload wrap the repeated
 * picker and gallery steps, and the tests compare the screens with rows in server.store. Each
 * wrapper is kept in opened and destroyed after the test.
 */
package cyvirel.garage.insurance

import cyvirel.garage.tapFor
import cyvirel.garage.tap
import cyvirel.garage.shown
import cyvirel.garage.laidOut
import cyvirel.garage.text
import cyvirel.garage.texts
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import cyvirel.executive.fragments.views.orders.CustomerBillFragment
import cyvirel.executive.fragments.views.orders.SurveyorBillFragment
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.fragments.views.createorder.CommonFilterFragment
import cyvirel.garage.fragments.views.order.OrderEstimateDetailFragment
import cyvirel.garage.fragments.views.order.insurance.FileListFragment
import cyvirel.garage.fragments.views.order.insurance.OrderDetailInsuranceFragment
import cyvirel.garage.images.ImagePicker
import cyvirel.garage.utils.AppENUM.OrderDetailPage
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stub.obj
import stub.str
import java.io.File

/** An insurance order's details with their pickers, its claim files, and the surveyor's and customer's bills. */
@RunWith(RobolectricTestRunner::class)
class InsuranceTest {
    @get:Rule
    val server = ServerRule(realSpinners = true)
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = ArrayList<ActivityController<OrderDetailsWrapperActivity>>()

    /** The event bus outlives the test: screens left open would still take the next test's events. */
    @After
    fun closeScreens() {
        // runCatching keeps one failing teardown from stopping the rest.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * Always the single insurance order, read from the store on each call.
     */
    private fun order(): JsonObject = server.store.find("orders", "order_id", "SGM-1006")!!

    /** Logs in and opens the insurance order as its list row does, on the tab named [page]. */
    private fun open(page: String, logIn: Boolean = true): OrderDetailsWrapperActivity {
        if (logIn) server.logIn()
        val intent = Intent(app, OrderDetailsWrapperActivity::class.java).putExtra("order_id", "SGM-1006").putExtra("is_insurance", true)
        val wrapper = Robolectric.buildActivity(OrderDetailsWrapperActivity::class.java, intent).also { opened.add(it) }.setup().get()
        val pager = wrapper.findViewById<ViewPager>(R.id.orderViewPager)
        server.waitUntil("the tabs") { (pager.adapter?.count ?: 0) > 0 }
        // first throws when no tab has the title page.
        pager.currentItem = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == page }
        return wrapper
    }

    /** The texts of [id] in the rows of a list. */
    private fun Fragment.view(id: Int): View = requireView().findViewById(id)

    /** Opens the picker behind [field], waits until it lists [expected] and picks [choice]; gives what it listed. */
    private fun pick(wrapper: OrderDetailsWrapperActivity, field: View, choice: String, expected: Int = -1): List<String> {
        tap(field)
        val list = wrapper.shown<CommonFilterFragment>().view(R.id.commonListFilter) as RecyclerView
        // With expected below zero (the default −1), the wait needs only choice to be listed.
        // Otherwise the list must also have exactly expected rows, so a list with a different
        // count is not read.
        server.waitUntil("the picker") { choice in list.texts(R.id.itemHeading) && (expected < 0 || list.texts(R.id.itemHeading).size == expected) }
        val shown = list.texts(R.id.itemHeading)
        // The row is found by choice's position among the listed texts, after laidOut is applied
        // to the list.
        list.laidOut().findViewHolderForAdapterPosition(shown.indexOf(choice))!!.itemView.performClick()
        // Idling lets the choice reach the field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the texts that were listed before the click.
        return shown
    }

    @Test
    fun theInsuranceDetailsArePickedAndSaved() {
        val wrapper = open(OrderDetailPage.ORDER_DETAIL)
        val details = wrapper.shown<OrderDetailInsuranceFragment>()
        assertEquals(listOf("Bharat General Insurance", "CLM-55120", "GST"),
            listOf(details.text(R.id.tvInsuranceCompanyODIF), details.text(R.id.etClaimNumberODIF), details.text(R.id.tvTaxTypeODIF)))
        // The company picker lists both insurers.
        assertEquals(listOf("Apex Assurance", "Bharat General Insurance"), pick(wrapper, details.view(R.id.tvInsuranceCompanyODIF), "Apex Assurance"))
        // the company's own addresses; one in another state makes the order IGST
        assertEquals(listOf("3 Brigade Road", "40 Anna Salai"), pick(wrapper, details.view(R.id.tvCompanyAddressODIF), "40 Anna Salai", 2))
        // The address chosen fills the company GSTIN and switches the tax type to IGST.
        assertEquals(listOf("33AAACA5678R1Z2", "IGST"), listOf(details.text(R.id.etCompanyGstinODIF), details.text(R.id.tvTaxTypeODIF)))
        pick(wrapper, details.view(R.id.tvBrokerODIF), "Anchor Insurance Brokers")
        pick(wrapper, details.view(R.id.tvCarBrandODIF), "Honda City Petrol")
        pick(wrapper, details.view(R.id.tvCarVariantODIF), "City")
        // Picking "Honda City Petrol" and then the City variant fills the brand Honda and the
        // model City.
        assertEquals(listOf("Honda", "City"), listOf(details.text(R.id.tvCarBrandODIF), details.text(R.id.tvCarModelODIF)))
        (details.view(R.id.etClaimNumberODIF) as EditText).setText("CLM-60001")
        // Saves with btnOne and waits for the order_details_saved message.
        tapFor(wrapper.findViewById(R.id.btnOne), app.getString(R.string.order_details_saved))
        val o = order()
        val surveyor = o.getAsJsonObject("surveyor_detail")
        // is_igst "1" follows from the IGST tax type, and claim_no holds the number typed.
        assertEquals(listOf("52", "62", "1", "72", "CLM-60001"),
            listOf(o.str("insurance_company_id"), o.str("insurance_address_id"), o.str("is_igst"), surveyor.str("broker_id"), surveyor.str("claim_no")))
        val car = server.store.find("cars", "id", o.str("car_id"))!!
        // Both car type fields of the order's car are set by the brand and variant picks.
        assertEquals(listOf("303", "3031"), listOf(car.str("car_type_id"), car.str("new_car_type_id")))
        // the tax type is also chosen by hand
        tap(details.view(R.id.tvTaxTypeODIF))
        // The GST item is chosen through the popup's shadow click listener.
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.menu_gst)) }
        // The tax type is stored without pressing btnOne.
        server.waitUntil("the tax type") { order().str("is_igst") == "0" }
    }

    @Test
    fun theDetailsAreRefusedUntilTheClaimAndTheInsurerAreGiven() {
        val wrapper = open(OrderDetailPage.ORDER_DETAIL)
        val details = wrapper.shown<OrderDetailInsuranceFragment>()
        val save = wrapper.findViewById<View>(R.id.btnOne)
        (details.view(R.id.etClaimNumberODIF) as EditText).setText("")
        // An empty claim number is the first refusal.
        tapFor(save, app.getString(R.string.enter_claim_number))
        (details.view(R.id.etClaimNumberODIF) as EditText).setText("CLM-60002")
        // choosing cashless again clears the insurer and its address
        val type = details.view(R.id.spInsuranceTypeODIF) as Spinner
        // Idling after each selection lets the spinner's listener run before the next step.
        type.setSelection(2); shadowOf(Looper.getMainLooper()).idle()
        type.setSelection(1); shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", details.text(R.id.tvCompanyAddressODIF))
        tapFor(save, app.getString(R.string.select_insurance_company))
        pick(wrapper, details.view(R.id.tvInsuranceCompanyODIF), "Bharat General Insurance")
        tapFor(save, app.getString(R.string.select_insurance_company_address))
        // Bharat General Insurance has a single address here.
        pick(wrapper, details.view(R.id.tvCompanyAddressODIF), "7 Residency Road", 1)
        // the server checks the surveyor's phone
        (details.view(R.id.etSurveyorPhoneODIF) as EditText).setText("98450")
        // This message comes back from the server, so the checks on the device passed.
        tapFor(save, "surveyor_phone must be 10 digits")
        // The refused save leaves the stored claim_no unchanged.
        assertEquals("CLM-55120", order().getAsJsonObject("surveyor_detail").str("claim_no"))
    }

    @Test
    fun thePickersReadTheListsTheCacheHolds() {
        val wrapper = open(OrderDetailPage.ORDER_DETAIL)
        val details = wrapper.shown<OrderDetailInsuranceFragment>()
        // The first pick lists the two brokers on the server.
        assertEquals(2, pick(wrapper, details.view(R.id.tvBrokerODIF), "SafeCover Brokers").size)
        // once cached, the brokers come from the cache: one added on the server since is not listed
        server.store.locked { server.store.list("insurance_brokers").add(obj("id" to 73, "name" to "Zenith Brokers")) }
        // The broker added to the store afterwards is missing, because the list comes from the
        // cache.
        assertEquals(listOf("Anchor Insurance Brokers", "SafeCover Brokers"), pick(wrapper, details.view(R.id.tvBrokerODIF), "SafeCover Brokers"))
        // addresses are cached by company: another company's are fetched, and replace the cached ones
        pick(wrapper, details.view(R.id.tvCompanyAddressODIF), "7 Residency Road", 1)
        server.store.locked { server.store.list("insurance_company_addresses").add(obj("id" to 64, "object_id" to 51, "object_type" to "IOBJ", "address_1" to "1 Park Street")) }
        // Worked trace: the address added for company 51 is not listed yet; the one cached address
        // is still shown.
        assertEquals(listOf("7 Residency Road"), pick(wrapper, details.view(R.id.tvCompanyAddressODIF), "7 Residency Road", 1))
        pick(wrapper, details.view(R.id.tvInsuranceCompanyODIF), "Apex Assurance")
        pick(wrapper, details.view(R.id.tvCompanyAddressODIF), "40 Anna Salai", 2)
        pick(wrapper, details.view(R.id.tvInsuranceCompanyODIF), "Bharat General Insurance")
        // After switching to Apex Assurance, whose two addresses replace the cache, and back,
        // Bharat's addresses are fetched again: now two, including "1 Park Street".
        assertEquals(listOf("1 Park Street", "7 Residency Road"), pick(wrapper, details.view(R.id.tvCompanyAddressODIF), "7 Residency Road", 2))
    }

    /** Taps file type [row] and picks a photo in the gallery; the picker hands its copy back to the order's screen. */
    private fun upload(wrapper: OrderDetailsWrapperActivity, files: RecyclerView, row: Int) {
        // Clearing the toasts makes sure the success toast waited for below comes from this
        // upload.
        ShadowToast.reset()
        tap(files.laidOut().findViewHolderForAdapterPosition(row)!!.itemView)
        // Tapping the row starts ImagePicker for a result; the request is only recorded, so the
        // picker is built from it by hand.
        val started = shadowOf(wrapper).nextStartedActivityForResult
        assertEquals(ImagePicker::class.java.name, started.intent.component?.className)
        val picker = Robolectric.buildActivity(ImagePicker::class.java, started.intent).setup().get()
        // A 40×30 blue JPEG in the cache dir is the photo picked.
        val photo = File(app.cacheDir, "claim.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The picker's own gallery request is answered with the photo's file Uri.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The picker's result code and intent are passed back to the order screen under the intent
        // that started the picker.
        shadowOf(wrapper).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        server.waitUntil("the upload") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.uploaded_successfully) }
    }

    /**
     * file_id is compared as text.
     */
    private fun filesOf(type: Int) = server.store.rows("order_files").filter { it.str("order_id") == "SGM-1006" && it.str("file_id") == "$type" }

    /**
     * The order's files are listed by type and each picture picked is uploaded. (The stored files are
     * left out of the list here: the app loads them from a fixed outside host, see FileListImagesAdapter.)
     */
    @Test
    fun theClaimFilesAreListedByTypeAndUploaded() {
        // Both permissions are granted before opening, so the app's checks find them granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val wrapper = open(OrderDetailPage.ORDER_FILES)
        val files = wrapper.shown<FileListFragment>().view(R.id.rv_file_list) as RecyclerView
        // Three file types are listed, one row each.
        server.waitUntil("the file types") { files.adapter!!.itemCount == 3 }
        assertEquals(listOf("Claim Form", "RC Copy", "Damage Photos"), files.texts(R.id.tv_name))
        // damage photos are many: each upload adds one; the RC copy is one: an upload replaces it
        upload(wrapper, files, 2)
        upload(wrapper, files, 2)
        upload(wrapper, files, 1)
        // Keeps the first RC copy to compare with its replacement.
        val first = filesOf(2).single()
        upload(wrapper, files, 1)
        // Both uploads to damage photos were kept.
        assertEquals(2, filesOf(3).size)
        val rc = filesOf(2).single()
        // The replacement has a new name, and the replaced object under images_url + image_name is
        // gone from the store.
        assertTrue(rc.str("image_name") != first.str("image_name") && first.str("images_url") + first.str("image_name") !in server.store.objects)
        // The second member of the stored pair holds the uploaded bytes.
        val bytes = server.store.objects.getValue(rc.str("images_url") + rc.str("image_name")).second
        val stored = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The uploaded bytes decode to the 40×30 picture.
        assertEquals(listOf(40, 30), listOf(stored.width, stored.height))
        // the row shows the picture just picked
        val picked = files.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rv_images_list)
        // One picture is listed: the one just picked.
        assertEquals(1, picked.adapter!!.itemCount)
    }

    private fun rows(f: Fragment) = f.view(R.id.servicesRv) as RecyclerView

    @Test
    fun theSurveyorAndTheCustomerEachPayTheirShare() {
        val wrapper = open(OrderDetailPage.ORDER_SURVEYOR_BILL)
        val surveyor = wrapper.shown<SurveyorBillFragment>()
        // The surveyor's bill totals 6490.00.
        server.waitUntil("the surveyor's bill") { surveyor.text(R.id.tvTotal) == app.getString(R.string.total_rs, "6490.00") }
        assertEquals(listOf("Front Bumper", "Headlamp Left"), rows(surveyor).texts(R.id.mechServiceName))
        // The quantities are formatted through estimate_qty.
        assertEquals(listOf("0.50", "1.00").map { app.getString(R.string.estimate_qty, it) }, rows(surveyor).texts(R.id.mechQuantity))

        // the customer pays the rest of the bumper and the wipers the surveyor refused; the order's flat discount is his
        wrapper.findViewById<ViewPager>(R.id.orderViewPager).currentItem = 6
        // The pager is moved by index here, not by title.
        val customer = wrapper.shown<CustomerBillFragment>()
        // Worked: 2950.00 for the bumper + 960.00 for the wipers = 3910.00.
        server.waitUntil("the customer's bill") { customer.text(R.id.tvTotal) == app.getString(R.string.total_rs, "3910.00") }
        assertEquals(listOf("Front Bumper", "Wiper Blades"), rows(customer).texts(R.id.mechServiceName))
        assertEquals(listOf("2950.00", "960.00").map { app.getString(R.string.estimate_total, it) }, rows(customer).texts(R.id.mechTotal))
        // The flat discount is changed on the stored order; tryAgainButton then reloads the bill.
        server.store.locked { order().addProperty("flat_discount", "100") }
        tap(customer.view(R.id.tryAgainButton))
        // Worked: 3910.00 − 100.00 = 3810.00 as the final amount.
        server.waitUntil("the customer's bill again") { customer.text(R.id.tvFinal) == app.getString(R.string.final_rs, "3810.00") }
        // The discount adds no line: still two rows.
        assertEquals(2, rows(customer).adapter!!.itemCount)

        // a line opens in the estimate's sheet, to be read only
        tap(rows(customer).laidOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.mechWrapper))
        // The sheet shows the wipers line it was opened from.
        assertEquals("Wiper Blades", wrapper.shown<OrderEstimateDetailFragment>().text(R.id.name))
    }
}
