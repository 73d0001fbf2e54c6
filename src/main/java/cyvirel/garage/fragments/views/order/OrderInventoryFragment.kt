/*
 * Shows and edits one order's vehicle inventory. The screen holds document, item and battery
 * checklists, item counts, a tappable fuel gauge, remarks, two photo grids, a signature and a
 * voice recording. The order from the arguments drives a view-model fetch, and setData spreads the
 * returned inventory over the lists, fields and gauge. Photos, signature and recording are read
 * straight from Firebase Storage paths built from the order's fleet, car and order ids. A
 * ButtonOnePressedEvent starts the save: local photos upload one by one through a completion
 * listener that re-registers itself, then the form is validated, the signature uploaded, and the
 * inventory posted or updated.
 */
package cyvirel.garage.fragments.views.order

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import cyvirel.driver.fragments.eventbus.SignatureEvent
import cyvirel.garage.R
import cyvirel.garage.api.request.ImageToBeUploaded
import cyvirel.garage.api.response.CarImage
import cyvirel.garage.api.response.Inventory
import cyvirel.garage.api.response.InventoryItemsModel
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseRecordFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.adapters.order.CarPhotoAdapter
import cyvirel.garage.fragments.adapters.order.ItemsViewAdapter
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.images.ImagePicker
import cyvirel.garage.interfaces.NewPhotoListener
import cyvirel.garage.state.ResultPositionState
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.GlideApp
import cyvirel.garage.utils.ManagePermissions
import cyvirel.garage.utils.setSafeOnClickListener
import cyvirel.garage.viewmodel.InventoryViewModel
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_order_inventory.*
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.util.Calendar

/**
 * Serves as click listener for the checklist adapters and the buttons, as the photo listener for
 * both photo grids, and as an activity event listener that receives bus events through
 * onMessageEvent.
 */
class OrderInventoryFragment : BaseRecordFragment(), NewPhotoListener,
    BaseActivity.ActivityEventsListener {

    private lateinit var managePermissions: ManagePermissions
    /**
     * setData copies the loaded inventory's battery text here before it rebuilds the battery
     * checklist.
     */
    private var batteryInfo: String = ""
    /**
     * Read from the "order_model" argument in onResume, so it is null until the first resume. Its
     * ids key the API calls and every storage path.
     */
    private var orderModel: OrderModel? = null
    /**
     * Used as the request code of the record-audio permission request.
     */
    private val readStoragePermission = 200
    /**
     * Stored fuel reading after setData has scaled it to the gauge's range.
     */
    private var fuelMeter: Double = 0.0
    private lateinit var newPhotosAdapter: CarPhotoAdapter
    private lateinit var oldPhotoAdapter: CarPhotoAdapter

    /**
     * Which grid the gallery pick belongs to: 1 for old photos, 2 for new, -1 before any pick.
     * onActivityResult reads it to choose the list. The same values come back as select in
     * deleteNewPhoto from the two photo adapters.
     */
    private var oldOrNewPicClick: Int = -1

    /**
     * Permissions handed to ManagePermissions at view creation and checked again before the
     * signature dialog opens.
     */
    val list: List<String> = listOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val permissionsRequestCode = 123

    /**
     * Both photo lists are handed by reference to their adapters in setAdapter, so they are
     * changed in place and never reassigned. An entry with imageRef set is already in storage. An
     * entry with only imageUri is a local pick still to upload.
     */
    private var oldCarPhotosList: MutableList<CarImage> = arrayListOf()
    private var newCarPhotosList: MutableList<CarImage> = arrayListOf()

    private val inventoryViewModel: InventoryViewModel by viewModel()

    /**
     * The order's folder in storage. The three refs below derive from it in onResume and stay null
     * until then.
     */
    private var photosRef: StorageReference? = null
    private var newPhotosRef: StorageReference? = null
    private var oldPhotosRef: StorageReference? = null


    private var signatureFileRef: StorageReference? = null


    /**
     * Inventory from the last successful fetch. Null means none is stored yet, and then the save
     * posts a new inventory instead of updating one.
     */
    private var inventoryModel: Inventory? = null

    private lateinit var adapterInventoryDocument: ItemsViewAdapter
    private lateinit var adapterInventoryItem: ItemsViewAdapter
    private lateinit var adapterBattery: ItemsViewAdapter

    /**
     * The checklist lists are also shared with their adapters, so setStaticData and setData clear
     * and refill them rather than replace them.
     */
    private var carDocumentsList: MutableList<InventoryItemsModel> = arrayListOf()
    private var inventoryList: MutableList<InventoryItemsModel> = arrayListOf()
    private val batteryList: ArrayList<InventoryItemsModel> = ArrayList()

    /**
     * These flags block picking photos for a grid while its stored photos are being listed. The
     * old flag starts true and is cleared when the listing ends or when the inventory fetch fails.
     */
    private var newImagesFetchingInProgress = false
    private var oldImagesFetchingInProgress = true


    /**
     * Progress counters for the upload loop: the total queued at the start and the ordinal of the
     * image in flight, both shown in the loader text.
     */
    private var imagesCountToBeUploaded = 0
    private var imagesUploaded = 0

    /**
     * Queue of pending uploads. The head is always the image in flight, and the completion
     * listener removes it before starting the next one.
     */
    private var imagesToBeUploaded: ArrayList<ImageToBeUploaded> = arrayListOf()

    private var file: File? = null
    /**
     * Signature bitmap, set from a SignatureEvent or from the stored signature. checkValidation
     * refuses to save while it is null.
     */
    private var bitmap: Bitmap? = null


    /**
     * Order matters: the adapters must exist before setStaticData notifies them, and the observers
     * must be in place before any fetch. When the view is rebuilt while an inventory is already
     * held, setData refills the screen without a new request. The retry button reissues the same
     * fetch from the error view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObserver()
        initPermission()
        setAdapter()
        setStaticData()
        initViews()
        inventoryModel?.let { setData(it) }
        tryAgainButton.setOnClickListener {
            showLoader()
            inventoryViewModel.getInventoryDetail(orderModel?.orderId.toString())
        }
    }

    /**
     * Index of the last dark gauge segment. Taps and setData set it, the save sends it, and 0
     * fails validation.
     */
    private var selectedFuelReading = 0

    /**
     * Announces the page, reloads the order from the arguments, and fetches the inventory only
     * while none is held, so returning to the page does not refetch. Missing ids become empty
     * strings in the paths; fleet 7, car 12 and order 99 give a folder ending
     * ".../Fleet-7/Car-12/Order-99".
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_INVENTORY))
        arguments?.apply {
            orderModel = getParcelable<Parcelable>("order_model") as OrderModel
        }
        if (inventoryModel == null) {
            showLoader()
            inventoryViewModel.getInventoryDetail(orderModel?.orderId.toString())
        }
        photosRef = storageRef?.child("cr_app_data/job_card_images/Fleet-${orderModel?.fleetId ?: ""}/Car-${orderModel?.carId ?: ""}/Order-${orderModel?.orderId ?: ""}")
        newPhotosRef = photosRef?.child("NewCarSnapshots")
        oldPhotosRef = photosRef?.child("CarSnapshots")
        signatureFileRef = photosRef?.child("Signature.jpg")


        // The recording path is built apart from the photo folder and names one recording file per
        // order.
        recordingRef = storageRef?.child("cr_app_data/driver_recordings//Fleet-${orderModel?.fleetId ?: ""}/Car-${orderModel?.carId ?: ""}/Order-${orderModel?.orderId ?: ""}/recording.3gp")

        // The next action moves focus from head rest to floor mats to wheel caps to mud flap,
        // placing the cursor at the end of the text each time. Returning false lets the default
        // editor action still run.
        headRest.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
                if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                    floorMats.requestFocus()
                    floorMats.setSelection(floorMats.text.toString().length)
                }
                return false
            }

        })

        floorMats.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
                if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                    wheelCaps.requestFocus()
                    wheelCaps.setSelection(wheelCaps.text.toString().length)
                }
                return false
            }

        })

        wheelCaps.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
                if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                    mudFlap.requestFocus()
                    mudFlap.setSelection(mudFlap.text.toString().length)
                }
                return false
            }

        })


    }

    /**
     * Fills all three checklists with every known name unchecked, so the grids show before any
     * inventory arrives. setData later replaces these entries with the stored states.
     */
    private fun setStaticData() {

        carDocumentsList.clear()
        batteryList.clear()
        inventoryList.clear()

        AppENUM.carDocuments.forEach {
            val carInfo = InventoryItemsModel(it, false)
            carDocumentsList.add(carInfo)
        }
        adapterInventoryDocument.notifyDataSetChanged()

        AppENUM.battryBrands.forEach {
            val item = InventoryItemsModel(itemName = it, checked = false)
            batteryList.add(item)
        }
        adapterBattery.notifyDataSetChanged()

        AppENUM.carInventoryItems.forEach {
            val item = InventoryItemsModel(itemName = it, checked = false)
            inventoryList.add(item)
        }
        adapterInventoryItem.notifyDataSetChanged()

    }

    /**
     * On API 23 and above the runtime permissions are checked at start. Below that, install-time
     * grants apply.
     */
    private fun initPermission() {
        managePermissions = ManagePermissions(activity!!, list, permissionsRequestCode)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            managePermissions.checkPermissions()
        }
    }

    /**
     * The storage root is set here, before onResume builds the order paths from it. addPic and
     * addPicOld go through the safe click wrapper and then into the shared onClick.
     */
    private fun initViews() {
        storageRef = FirebaseStorage.getInstance("gs://YOUR_PROJECT_ID.appspot.com").reference
        record.setOnClickListener(this)
        addPic.setSafeOnClickListener {  onClick(it)}
        takeSignatureBtn.setOnClickListener(this)
        play.setOnClickListener(this)
        stop.setOnClickListener(this)
        addPicOld.setSafeOnClickListener {  onClick(it)}
        setFuelMeterReadingUI()
    }


    /**
     * Applies a fetched inventory to the screen, then starts storage reads for old photos,
     * signature and recording. Each list field is matched against the fixed name lists in AppENUM,
     * so stored names outside those lists are dropped. The battery is the exception: an unmatched
     * value falls back to the free-text field.
     */
    private fun setData(model: Inventory?) {
        model?.apply {

            // Counts come as comma-separated "Name_count" pairs, the same shape saveInventory
            // writes. "Head Rest_2,Floor Mats_" sets head rest to 2 and floor mats to empty.
            // Unknown names are skipped.
            if (inventoryCount != null) {
                val array = inventoryCount?.split(",")
                array?.forEach { it ->
                    if (it.isNotEmpty()) {
                        val str = it.split("_")
                        val key = str[0].trim()
                        val count = str[1]
                        if (key.isNotEmpty()) {
                            when (key) {
                                "Floor Mats" -> floorMats.setText(count)
                                "Mud Flap" -> mudFlap.setText(count)
                                "Wheel Cap" -> wheelCaps.setText(count)
                                "Head Rest" -> headRest.setText(count)
                            }
                        }
                    }

                }
            }

            // Stored readings come on different scales and are brought to the gauge's 0 to 10
            // range: 0.5 becomes 5, 50 becomes 5, 7 stays 7. Segments 0 through the rounded value
            // are darkened, so 5 darkens six segments and sets selectedFuelReading to 5. A stored
            // 0 darkens only segment 0 and gives 0.
            fuelMeterReading?.apply {
                fuelMeter = fuelMeterReading!!.toDouble()
                if (fuelMeter < 1) {
                    fuelMeter = fuelMeter * 10
                } else if (fuelMeter > 10) {
                    fuelMeter = fuelMeter / 10
                }
                // show the user  previously selected fuel reading
                val reading = fuelMeter.roundToInt() + 1
                var context = activity
                for (i in 0 until reading) {
                    if (context != null) {
                        ((fuelmeter!!.getChildAt(i) as LinearLayout).getChildAt(1) as TextView).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_charcoal_grey
                            )
                        )
                        ((fuelmeter!!.getChildAt(i) as LinearLayout).getChildAt(0) as LinearLayout).background =
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.rounded_corners_charcol_gray
                            )
                    }


                }

                selectedFuelReading = fuelMeter.roundToInt()
            }

            // Rebuilds the battery checklist with the stored brand checked by case-insensitive
            // match. When nothing matches, entry 6 is checked and the free-text field shows the
            // stored text, so an unlisted brand lands in that field. Entry 6 is also the entry
            // whose selection reveals the field in onClick.
            batteryInfo?.apply {
                batteryList.clear()
                this@OrderInventoryFragment.batteryInfo = this
                var isMatchFound = false
                AppENUM.battryBrands.forEach { it ->
                    when {
                        this@OrderInventoryFragment.batteryInfo.equals(it, true) -> {
                            val item =
                                InventoryItemsModel(itemName = it, checked = true)
                            batteryList.add(item)
                            isMatchFound = true
                        }
                        else -> {
                            val item =
                                InventoryItemsModel(itemName = it, checked = false)
                            batteryList.add(item)
                        }
                    }
                }
                if (!batteryList[6].isChecked && isMatchFound) {
                    batteryOtherBrandsTIL.visibility = View.GONE
                } else {
                    batteryList[6].isChecked = true
                    batteryOtherBrandsTIL.visibility = View.VISIBLE
                    batteryOtherBrandsTIL?.editText?.setText(model?.batteryInfo ?: "")
                }
                adapterBattery.notifyDataSetChanged()
            }

            // Each known item is checked when its trimmed name appears in the stored comma list.
            // "A, B" checks A and B and leaves the rest unchecked.
            inventoryItems?.apply {
                inventoryList.clear()
                val items = inventoryItems?.split(",")
                    ?.map(String::trim)
                AppENUM.carInventoryItems.forEach {
                    when (items?.contains(it.trim())) {
                        false -> {
                            val item = InventoryItemsModel(itemName = it, checked = false)
                            inventoryList.add(item)
                        }
                        else -> {
                            val item = InventoryItemsModel(itemName = it, checked = true)
                            inventoryList.add(item)
                        }
                    }
                }
                adapterInventoryItem.notifyDataSetChanged()
            }
            // Documents are restored the same way as items, against the known document names.
            inventoryDocuments?.apply {
                carDocumentsList.clear()
                val doc = inventoryDocuments?.split(",")
                    ?.map(String::trim)
                AppENUM.carDocuments.forEach {
                    when (doc?.contains(it.trim())) {
                        false -> {
                            val item =
                                InventoryItemsModel(itemName = it, checked = false)
                            carDocumentsList.add(item)
                        }
                        else -> {
                            val item = InventoryItemsModel(itemName = it, checked = true)
                            carDocumentsList.add(item)
                        }
                    }
                }
                adapterInventoryDocument.notifyDataSetChanged()
            }
            // The two free-text fields are restored as stored.
            otherInventoryET.setText(others)
            otherRemarksET.setText(initialProblem)


            // Old photos already in storage replace those listed before. The fetch flag is
            // cleared on failure too, so the add button unlocks either way.
            oldPhotosRef?.listAll()?.addOnSuccessListener {
                oldImagesFetchingInProgress = false

                val items = it.items
                if (items.isNotEmpty()) {
                    try {
                        oldCarPhotosList.removeAll { it.imageRef != null }
                        for (item in items) {
                            oldCarPhotosList.add(CarImage(item, ""))
                        }
                        oldPhotoAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }

                }
            }?.addOnFailureListener {
                oldImagesFetchingInProgress = false
            }
            // The signature is displayed in signatureIV. The button switches to the update text as
            // soon as the request starts, before the load resolves. Exceptions thrown while
            // starting the load are swallowed, and the rest of setData still runs.
            activity?.let {
                val ref = signatureFileRef

                if (ref != null) {
                    try {
                        GlideApp.with(it)
                            .load(ref)
                            .listener(object : RequestListener<Drawable> {
                                // Returning false in both callbacks leaves Glide to put the
                                // drawable, or its failure handling, on signatureIV itself.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // keep the stored signature as a bitmap so it counts as already taken
                                    GlideApp.with(it).asBitmap().load(ref).into(finishTarget)
                                    return false
                                }
                            })
                            .into(signatureIV)
                        takeSignatureBtn.text = getString(R.string.text_update_signature)
                    } catch (e: Exception) {
                    }
                }
            }

            // Play controls stay disabled until the recording download ends. Success enables them;
            // failure leaves only the record layout.
            try {
                enablePlayLayout(false)
            } catch (ex: Exception) {
            }

            // The stored recording is downloaded into outputFile, the same file the play controls
            // use.
            var task = recordingRef
                ?.getFile(File(outputFile))?.addOnCompleteListener { task ->
                    try {
                        if (task.isSuccessful) {
                            enablePlayLayout(true)
                        } else {
                            enableOnlyRecordLayout()
                        }
                    } catch (ex: Exception) {
                    }
                }

            // Returns when a download was started. The default lists below are appended only when
            // model is null or no recording reference exists.
            if (task != null) return
        }
        AppENUM.carInventoryItems.forEach {
            val item = InventoryItemsModel(itemName = it, checked = false)
            inventoryList.add(item)
        }
        AppENUM.carDocuments.forEach {
            val carInfo = InventoryItemsModel(it, false)
            carDocumentsList.add(carInfo)
        }
    }

    /**
     * Three one-shot observers tied to the view lifecycle. Each hides the loader when its result
     * arrives.
     */
    private fun setObserver() {
        inventoryViewModel.getInventoryLiveData().observe(viewLifecycleOwner, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    errorView.visibility = View.GONE
                    // A success whose payload is not an Inventory is ignored, and the screen is
                    // left as it was.
                    val inventory = it.data as? Inventory ?: return@EventObserver
                    inventoryModel = inventory
                    setData(inventory)
                }
                is ResultState.Failure -> {
                    // Code 204 leaves the error view hidden, but the toast still shows. In every
                    // failure the old-photo button is unlocked, so photos can be added even with
                    // no stored inventory.
                    if (it.errorCode != 204)
                        errorView.visibility = View.VISIBLE
                    oldImagesFetchingInProgress = false
                    CommonUtils.showToast(activity, it.errorMessage, true)

                }
            }
        })

        // The returned position indexes newCarPhotosList, so it holds only while that list is
        // unchanged since the delete began.
        inventoryViewModel.getDeleteStatus().observe(viewLifecycleOwner, EventObserver {
            hideLoader()
            if (it is ResultPositionState.Success) {
                CommonUtils.showToast(activity, getString(R.string.delete_image_successfully))
                newCarPhotosList.removeAt(it.position)
                newPhotosAdapter.notifyDataSetChanged()
            }
        })


        // Answers both the post and the update calls made by saveInventory.
        inventoryViewModel.getInventorySave().observe(viewLifecycleOwner, EventObserver {
            hideLoader()
            if (it is ResultState.Success) {
                CommonUtils.showToast(activity, getString(R.string.updated_successfully))
                // a new inventory loads back, so that the next update goes under its id
                if (inventoryModel == null) inventoryViewModel.getInventoryDetail(orderModel?.orderId.toString())
            } else if (it is ResultState.Failure) {
                CommonUtils.showToast(activity, it.errorMessage, false)
            }
        })
    }

    /**
     * Every grid uses three columns. The lists passed in are the same instances the fragment
     * changes, so the notify calls elsewhere are enough to refresh them. The last CarPhotoAdapter
     * argument, 1 for old and 2 for new, returns as select in deleteNewPhoto.
     */
    private fun setAdapter() {
        adapterInventoryDocument = ItemsViewAdapter(
            inventoryItemsModelList = carDocumentsList,
            adapterInfo = AppENUM.InventoryAdapterENUM.CAR_DOC,
            clickListener = this
        )
        carDoc.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        carDoc.adapter = adapterInventoryDocument

        adapterInventoryItem = ItemsViewAdapter(
            inventoryItemsModelList = inventoryList,
            adapterInfo = AppENUM.InventoryAdapterENUM.INVETORY,
            clickListener = this
        )
        inventory.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        inventory.adapter = adapterInventoryItem


        adapterBattery = ItemsViewAdapter(
            inventoryItemsModelList = batteryList,
            adapterInfo = AppENUM.InventoryAdapterENUM.BATTTERY,
            clickListener = this
        )
        battery_info.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)

        battery_info.adapter = adapterBattery
        carPhotos.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        newPhotosAdapter = CarPhotoAdapter(newCarPhotosList, this, 2)
        carPhotos.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        carPhotos.adapter = newPhotosAdapter

        oldPhotoAdapter = CarPhotoAdapter(oldCarPhotosList, this, 1)
        carPhotosOld.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        carPhotosOld.adapter = oldPhotoAdapter


    }

    /**
     * Tapping segment i darkens segments 0 through i, lightens the rest, and records i. Tapping
     * index 3 darkens four segments and stores 3. Tapping index 0 stores 0, which checkValidation
     * treats as no reading.
     */
    private fun setFuelMeterReadingUI() {
        for (i in 0 until fuelmeter.childCount) {
            (fuelmeter!!.getChildAt(i) as LinearLayout).setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    for (index in 0 until fuelmeter.childCount) {
                        if (index > i) {
                            activity?.let {
                                ((fuelmeter!!.getChildAt(index) as LinearLayout).getChildAt(1) as TextView).setTextColor(
                                    ContextCompat.getColor(it, R.color.black_trans)
                                )
                                ((fuelmeter!!.getChildAt(index) as LinearLayout).getChildAt(0) as LinearLayout).background =
                                    ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                            }


                        } else {
                            activity?.let {
                                ((fuelmeter!!.getChildAt(index) as LinearLayout).getChildAt(1) as TextView).setTextColor(
                                    ContextCompat.getColor(it, R.color.color_charcoal_grey)
                                )

                                ((fuelmeter!!.getChildAt(index) as LinearLayout).getChildAt(0) as LinearLayout).background =
                                    ContextCompat.getDrawable(it, R.drawable.rounded_corners_charcol_gray)
                            }

                        }
                    }
                    selectedFuelReading = i
                }

            })
        }
    }

    /**
     * Asks for confirmation before removing a photo from the grid chosen by select: 1 means old,
     * any other value new. Only the local list changes here. Cancel shares the listener, which
     * acts only on the positive button.
     */
    override fun deleteNewPhoto(position: Int, select: Int) {
        val builder =
            AlertDialog.Builder(activity!!)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(getString(R.string.delete_image))
        builder.setMessage(getString(R.string.delete_image_dialogue_msg))
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (select == 1) {
                    oldCarPhotosList.removeAt(position)
                    oldPhotoAdapter.notifyDataSetChanged()
                } else {
                    newCarPhotosList.removeAt(position)
                    newPhotosAdapter.notifyDataSetChanged()
                }
            }
        }
        builder.setPositiveButton(getString(R.string.delete), dialogClickListener)
        builder.setNeutralButton(getString(R.string.cancel), dialogClickListener)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Dispatches by view id. Checklist cards carry their position and adapter type as tags.
     * Battery is a single choice, documents toggle with NO_DOCUMENT exclusive of the others, and
     * inventory items toggle freely.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.card && view.getTag(R.id.position) != null) {
            val pos = view.getTag(R.id.position) as Int
            val type = view.getTag(R.id.adapterInfo) as Int
            // Exactly one battery entry ends checked, the tapped one. The free-text brand field
            // shows only when that entry is entry 6.
            if (type == AppENUM.InventoryAdapterENUM.BATTTERY) {
                batteryList.forEachIndexed { index, inventoryItemsModel ->
                    inventoryItemsModel.isChecked = index == pos
                    batteryList[index] = inventoryItemsModel

                }
                adapterBattery.setList(batteryList)
                if (batteryList[pos].itemName == AppENUM.battryBrands[6]) {
                    batteryOtherBrandsTIL.visibility = View.VISIBLE
                } else
                    batteryOtherBrandsTIL.visibility = View.GONE

            } else if (type == AppENUM.InventoryAdapterENUM.CAR_DOC) {
                // Checking the NO_DOCUMENT entry unchecks every other document, and checking any
                // other document unchecks NO_DOCUMENT. Unchecking an entry changes nothing else.
                carDocumentsList[pos].isChecked = !carDocumentsList[pos].isChecked
                if (carDocumentsList[pos].isChecked) {
                    if ((carDocumentsList[pos].itemName ?: "").equals(AppENUM.NO_DOCUMENT, true)) {
                        for (item in carDocumentsList) {
                            if (!(item.itemName?:"").equals(AppENUM.NO_DOCUMENT, true)) {
                                item.isChecked = false
                            }
                        }
                    } else {
                        for (item in carDocumentsList) {
                            if ((item.itemName ?: "").equals(AppENUM.NO_DOCUMENT, true)) {
                                item.isChecked = false
                                break
                            }
                        }
                    }
                }
                adapterInventoryDocument.notifyDataSetChanged()
            } else {
                inventoryList[pos].isChecked = !inventoryList[pos].isChecked
                adapterInventoryItem.notifyItemChanged(pos)
            }
        } else if (view.id == R.id.takeSignatureBtn || view.id == R.id.signatureIV) {
            // On API 23 and above the dialog opens only when the permission check passes;
            // otherwise this tap opens nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (managePermissions.checkPermissions()) {
                    callSignatureFunction()
                }
            } else {
                callSignatureFunction()
            }
        } else if (view.id == R.id.addPic) {
            // The pick is marked as new (2) so onActivityResult adds it to the new grid. Request
            // code 123 is the only one onActivityResult accepts.
            if (newImagesFetchingInProgress) {
                CommonUtils.showToast(activity, getString(R.string.wait_images_being_fetched))
                return
            }
            oldOrNewPicClick = 2
            activity?.apply {
                openImageGallery(this, true, 123)
            }
        } else if (view.id == R.id.addPicOld) {
            if (oldImagesFetchingInProgress) {
                CommonUtils.showToast(activity, getString(R.string.wait_images_being_fetched))
                return
            }
            oldOrNewPicClick = 1
            activity?.apply {
                openImageGallery(this, true, 123)
            }
        } else if (view.id == R.id.play) {
            startPlaying()
        } else if (view.id == R.id.stop) {
            stopPlaying()
        } else if(view.id == R.id.record){
            // Without the audio permission the tap only asks for it, and recording needs another
            // tap. After that, isStart alternates the taps between starting and stopping, each
            // with a short vibration.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED) {
                requestRecordPermission()
                return
            }
            if (!isStart) {
                val v = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // Vibrate for 200 milliseconds
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    v.vibrate(200)
                }
                startRecording(orderModel?.orderId)
                isStart = true

            } else {
                val v = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // Vibrate for 200 milliseconds
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    v.vibrate(200)
                }
                stopRecording()
                isStart = false
            }
        }
    }

    /**
     * Shows the dialog registered under the signature key. The fragment takes signature bitmaps
     * only from a SignatureEvent in onMessageEvent.
     */
    private fun callSignatureFunction() {
        val fragment: BaseDialogFragment? = FragmentFactory.fragmentDialog("ORDER_INVENTORY_SIGNATURE", null)
        fragment?.show(
            fragmentManager!!,
            fragment.javaClass.name
        )
    }

    /**
     * Request code 200 from readStoragePermission is reused for the audio request.
     */
    private fun requestRecordPermission() {
        ActivityCompat.requestPermissions(
            activity!! as Activity,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            readStoragePermission
        )

    }

    /**
     * Joins the names of checked entries with commas and no spaces: each name gets a leading comma
     * and the first comma is dropped. Checked A and C give "A,C". Nothing checked gives "", which
     * checkValidation treats as no selection.
     */
    private fun getList(list: List<InventoryItemsModel?>): String {
        val builder = StringBuilder("")
        list.forEach {
            if (it?.isChecked == true) {
                builder.append(",")
                builder.append(it.itemName)
            }
        }
        return builder.apply {
            if (length > 0)
                deleteCharAt(0)
        }.toString()
    }

    /**
     * Registration with the host activity pairs with the removal in onDestroy. The cast needs a
     * BaseActivity host.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.apply {
            (activity as BaseActivity<*>).addActivityEventListener(this@OrderInventoryFragment)
        }
    }

    override fun onDestroy() {
        activity?.apply {
            (activity as BaseActivity<*>).removeActivityEventListener(this@OrderInventoryFragment)
        }
        super.onDestroy()
    }


    /**
     * Each local photo gets a file name of the current millis plus its list index, so time T and
     * index 2 give "T2.jpg". The name is stored on the photo so the completion listener can find
     * it later. The queue is not cleared first and starts from whatever the last run left,
     * normally nothing. With nothing queued, the save runs at once.
     */
    private fun uploadAllImages() {
        // queue every photo that has not been uploaded yet, then start with the first one
        imagesUploaded = 0
        imagesCountToBeUploaded = 0
        var currentTime: String
        var fileName: String

        oldCarPhotosList.forEachIndexed { index, photo ->
            currentTime = Calendar.getInstance().timeInMillis.toString() + index.toString()
            fileName = "$currentTime.jpg"
            if (photo.imageRef == null) {
                oldCarPhotosList[index].fileName = fileName
                oldPhotoAdapter.notifyItemChanged(index)
                imagesToBeUploaded.add(
                    ImageToBeUploaded(
                        imageType = "old",
                        fileName = fileName,
                        filePath = photo.imageUri ?: ""
                    )
                )
            }
        }
        newCarPhotosList.forEachIndexed { index, photo ->
            currentTime = Calendar.getInstance().timeInMillis.toString() + index.toString()
            fileName = "$currentTime.jpg"
            if (photo.imageRef == null) {
                newCarPhotosList[index].fileName = fileName
                newPhotosAdapter.notifyItemChanged(index)
                imagesToBeUploaded.add(
                    ImageToBeUploaded(
                        imageType = "new",
                        fileName = fileName,
                        filePath = photo.imageUri ?: ""
                    )
                )
            }
        }
        if (imagesToBeUploaded.size == 0) {
            saveInventory()
            return
        }

        // With 3 queued, progress shows image 1 of 3 now, then 2 and 3 as the listener advances.
        // The head's type picks the old or new storage folder.
        imagesCountToBeUploaded = imagesToBeUploaded.size
        fragmentMaterialLoaderX?.visibility = View.VISIBLE
        pbText.text =
            getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
        val currentImage = imagesToBeUploaded[0]
        if (currentImage.imageType == "old") {
            imageUploadRef = oldPhotosRef?.child(currentImage.fileName)
            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(currentImage.filePath!!)))
            imageUploadTask?.addOnCompleteListener(onCompleteListener)
        } else {
            imageUploadRef = newPhotosRef?.child(currentImage.fileName)
            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(currentImage.filePath!!)))
            imageUploadTask?.addOnCompleteListener(onCompleteListener)
        }
    }

    /**
     * Task and ref of the upload in flight. On success the listener reads imageUploadRef to tag
     * the matching photo.
     */
    private var imageUploadTask: UploadTask? = null
    private lateinit var onCompleteListener: OnCompleteListener<UploadTask.TaskSnapshot>
    private var imageUploadRef: StorageReference? = null

    /**
     * The listener lives in a field so it can attach itself to each next upload task and be
     * removed in onDestroyView. On success, the local photo with the same uri and file name and no
     * ref yet gets the upload ref. A failed head is retried once, and a second failure drops that
     * photo from its grid. Either way the head is then removed and the next upload starts. An
     * empty queue hides the loader and calls saveInventory.
     */
    init {
        onCompleteListener = OnCompleteListener { task ->
            if (task.isSuccessful) {
                val currentImage = imagesToBeUploaded[0]
                if (currentImage.imageType == "old") {
                    for (it in oldCarPhotosList) {
                        if (it.imageRef != null)
                            continue
                        if (it.imageUri == (currentImage.filePath
                                ?: "") && it.fileName == currentImage.fileName
                        ) {
                            // got the photo that was just uploaded
                            it.imageRef = imageUploadRef
                            break
                        }
                    }
                    oldPhotoAdapter.notifyDataSetChanged()
                    imagesToBeUploaded.removeAt(0)
                    if (imagesToBeUploaded.size > 0) {
                        pbText.text =
                            getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
                        val currentImage1 = imagesToBeUploaded[0]
                        if (currentImage1.imageType == "old") {
                            imageUploadRef = oldPhotosRef?.child(currentImage1.fileName)
                            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(currentImage1.filePath!!)))
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)
                        } else {
                            imageUploadRef = newPhotosRef?.child(currentImage1.fileName)
                            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(currentImage1.filePath!!)))
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)
                        }
                    } else {
                        fragmentMaterialLoaderX?.visibility = View.GONE
                        saveInventory()
                    }
                } else {
                    for (it in newCarPhotosList) {
                        if (it.imageRef != null)
                            continue
                        if (it.imageUri == (currentImage.filePath
                                ?: "") && it.fileName == currentImage.fileName
                        ) {
                            // got the photo that was just uploaded
                            it.imageRef = imageUploadRef
                            break
                        }
                    }
                    newPhotosAdapter.notifyDataSetChanged()
                    imagesToBeUploaded.removeAt(0)
                    if (imagesToBeUploaded.size > 0) {
                        pbText.text =
                            getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
                        val currentImage1 = imagesToBeUploaded[0]
                        if (currentImage1.imageType == "old") {
                            imageUploadRef = oldPhotosRef?.child(currentImage1.fileName)
                            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(currentImage1.filePath!!)))
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)
                        } else {
                            imageUploadRef = newPhotosRef?.child(currentImage1.fileName)
                            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(currentImage1.filePath!!)))
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)
                        }
                    } else {
                        fragmentMaterialLoaderX?.visibility = View.GONE
                        saveInventory()
                    }
                }
            } else {
                val currentImage = imagesToBeUploaded[0]
                // The first failure sets the count to 1 and retries the same file. The second sets
                // it to 2, removes the photo, and moves on; the progress ordinal still counts it.
                currentImage.failedUploadCount = currentImage.failedUploadCount + 1
                if (currentImage.failedUploadCount >= 2) {
                    // failed to upload this particular image
                    if (currentImage.imageType == "old") {
                        val itr = oldCarPhotosList.iterator()
                        while (itr.hasNext()) {
                            val item = itr.next()
                            if (item.imageRef != null)
                                continue
                            if (item.imageUri == (currentImage.filePath
                                    ?: "") && item.fileName == currentImage.fileName
                            ) {
                                // got the photo that failed to upload
                                itr.remove()
                                break
                            }
                        }
                        oldPhotoAdapter.notifyDataSetChanged()
                    } else {
                        val newCarPhotoitr = newCarPhotosList.iterator()
                        while (newCarPhotoitr.hasNext()) {
                            val item = newCarPhotoitr.next()
                            if (item.imageRef != null)
                                continue
                            if (item.imageUri == (currentImage.filePath
                                    ?: "") && item.fileName == currentImage.fileName
                            ) {
                                // got the photo that failed to upload
                                newCarPhotoitr.remove()
                                break
                            }
                        }
                        newPhotosAdapter.notifyDataSetChanged()
                        newPhotosAdapter.notifyDataSetChanged()
                    }
                    imagesToBeUploaded.removeAt(0)
                    if (imagesToBeUploaded.size > 0) {
                        pbText.text =
                            getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
                        val currentImage1 = imagesToBeUploaded[0]
                        if (currentImage1.imageType == "old") {
                            imageUploadRef = oldPhotosRef?.child(currentImage1.fileName)
                            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(currentImage1.filePath!!)))
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)
                        } else {
                            imageUploadRef = newPhotosRef?.child(currentImage1.fileName)
                            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(currentImage1.filePath!!)))
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)
                        }
                    } else {
                        fragmentMaterialLoaderX?.visibility = View.GONE
                        saveInventory()
                    }
                } else {
                    if (currentImage.imageType == "old") {
                        imageUploadRef = oldPhotosRef?.child(currentImage.fileName)
                        imageUploadTask =
                            imageUploadRef?.putFile(Uri.fromFile(File(currentImage.filePath!!)))
                        imageUploadTask?.addOnCompleteListener(onCompleteListener)
                    } else {
                        imageUploadRef = newPhotosRef?.child(currentImage.fileName)
                        imageUploadTask =
                            imageUploadRef?.putFile(Uri.fromFile(File(currentImage.filePath!!)))
                        imageUploadTask?.addOnCompleteListener(onCompleteListener)
                    }
                }
            }
        }
    }


    /**
     * Detaching the listener keeps a running upload from reaching views that are gone. The upload
     * itself is not cancelled, and the queue keeps its remaining entries.
     */
    override fun onDestroyView() {
        imageUploadTask?.removeOnCompleteListener(onCompleteListener)
        super.onDestroyView()
    }

    /**
     * Accepts only request 123 with RESULT_OK. Each grid is capped at 20 photos: 18 old photos
     * plus 3 picked makes 21, so a toast says 2 more are allowed and none of the picks are added.
     * Accepted paths become CarImage entries with no ref, to be uploaded on save. Any exception,
     * such as missing data, is swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            try {
                val images = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<String>
                if (images.isNotEmpty()) {
                    if (oldOrNewPicClick == 1) {
                        // old Images
                        if ((oldCarPhotosList.size + images.size) > 20) {
                            CommonUtils.showToast(
                                activity, "${getString(R.string.pre_car_image_validation)}${
                                    (20 - oldCarPhotosList.size)
                                }${getString(R.string.more_images)}"
                            )
                            return
                        }
                        for (element in images) {
                            oldCarPhotosList.add(CarImage(null, element))
                        }
                        oldPhotoAdapter.notifyDataSetChanged()
                    } else {
                        // New Images
                        if ((newCarPhotosList.size + images.size) > 20) {
                            CommonUtils.showToast(
                                activity, "${getString(R.string.post_car_image_validation)}${
                                    (20 - newCarPhotosList.size)
                                }${getString(R.string.more_images)}"
                            )
                            return
                        }
                        for (element in images) {
                            newCarPhotosList.add(CarImage(null, element))
                        }
                        newPhotosAdapter.notifyDataSetChanged()
                    }

                }
            } catch (ex: Exception) {
            }
        }
    }


    /**
     * A signature event sets the bitmap that validation checks and the save writes to a file. The
     * save button event is ignored while the upload loader is visible, so only one upload run goes
     * at a time.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is SignatureEvent && event.str == "Signature Image") {
            takeSignatureBtn.text = getString(R.string.text_update_signature)
            bitmap = event.signature
            signatureIV.setImageBitmap(event.signature)
        } else if (event is ButtonOnePressedEvent) {
            if (fragmentMaterialLoaderX.visibility == View.VISIBLE) return
            uploadAllImages()
        }
    }

    /**
     * Runs once uploads finish. It validates, then builds multipart fields from the screen;
     * checked items A and C become inventory_items "A,C". fleet_id is sent only when the order has
     * one.
     */
    private fun saveInventory() {
        if (!checkValidation()) return
        orderModel?.apply {

            val requestModel = HashMap<String, RequestBody>()
            fleetId?.apply {
                requestModel["fleet_id"] = CommonUtils.createPartFromString(fleetId!!)
            }
            requestModel["car_id"] = CommonUtils.createPartFromString(carId.toString())
            requestModel["order_id"] = CommonUtils.createPartFromString(orderId.toString())
            requestModel["inventory_items"] =
                CommonUtils.createPartFromString(getList(inventoryList))
            requestModel["others"] =
                CommonUtils.createPartFromString(otherInventoryET.text.toString())

            requestModel["initial_problem"] =
                CommonUtils.createPartFromString(otherRemarksET.text.toString())

            requestModel["from_garage"] =
                CommonUtils.createPartFromString("1")

            // When entry 6 is the checked battery, the typed brand is sent instead of the list
            // name.
            if (getList(batteryList) == AppENUM.battryBrands[6])
                if (batteryOtherBrandsET.text.toString().trim().isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_battery_name))
                    return
                } else {
                    requestModel["battery_info"] =
                        CommonUtils.createPartFromString(batteryOtherBrandsET.text.toString()
                            .trim())
                }
            else
                requestModel["battery_info"] =
                    CommonUtils.createPartFromString(getList(batteryList))

            // Sent as a decimal string: segment 5 gives "5.0".
            requestModel["fuel_meter_reading"] =
                CommonUtils.createPartFromString(selectedFuelReading.toDouble().toString())


            requestModel["inventory_documents"] =
                CommonUtils.createPartFromString(getList(carDocumentsList))
            // Counts of "0" are sent empty. Head rest 2 and floor mats 0 give "Head Rest_2,Floor
            // Mats_,Wheel Cap_…,Mud Flap_…", the same shape setData parses.
            val inventoryCountString =
                java.lang.StringBuilder().append("Head Rest_").append(if (headRest.text.toString() == "0") "" else headRest.text.toString())
                    .append(",").append("Floor Mats_")
                    .append(if (floorMats.text.toString() == "0") "" else floorMats.text.toString())
                    .append(",").append("Wheel Cap_")
                    .append(if (wheelCaps.text.toString() == "0") "" else wheelCaps.text.toString())
                    .append(",").append("Mud Flap_")
                    .append(if (mudFlap.text.toString() == "0") "" else mudFlap.text.toString())
                    .toString()

            requestModel["inventory_count"] =
                CommonUtils.createPartFromString(inventoryCountString)

            // The signature bitmap is written to a file. Only when a file comes back are the
            // loader shown and the requests sent.
            file = CommonUtils.saveSignature(activity, bitmap)

            file?.apply {

                showLoader()

                // A loaded inventory is updated under its id; without one the inventory is new.
                val save = { if (inventoryModel == null) inventoryViewModel.postInventory(requestModel, otherRemarksET.text.toString(), otherInventoryET.text.toString()) else inventoryViewModel.updateInventory(requestModel, inventoryModel?.id, otherRemarksET.text.toString(), otherInventoryET.text.toString()) }
                // The inventory save runs after the signature upload ends, whether it succeeded or
                // failed.
                val uploadTask = signatureFileRef?.putFile(Uri.fromFile(this))
                uploadTask?.addOnSuccessListener {
                    save()
                }?.addOnFailureListener {
                    save()
                }

            }
        }

    }

    /**
     * Checks in this order and stops at the first failure with its own toast: signature, battery
     * choice, typed name for entry 6, documents, items, and a fuel segment above 0.
     */
    private fun checkValidation(): Boolean {
        if (bitmap == null) {
            CommonUtils.showToast(activity, getString(R.string.please_add_signature))
            return false
        }

        if (getList(batteryList) == "") {
            CommonUtils.showToast(activity, getString(R.string.please_select_battery))
            return false
        }

        if (getList(batteryList) == AppENUM.battryBrands[6])
            if (batteryOtherBrandsET.text.toString().trim().isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.please_enter_battery_name))
                return false
            }

        if (getList(carDocumentsList) == "") {
            CommonUtils.showToast(activity, getString(R.string.please_select_documents))
            return false
        }

        if (getList(inventoryList) == "") {
            CommonUtils.showToast(activity, getString(R.string.please_select_inventory_items))
            return false
        }

        if (selectedFuelReading == 0) {
            CommonUtils.showToast(activity, getString(R.string.please_select_fuel))
            return false
        }

        return true
    }

    override fun getLayoutRes() = R.layout.fragment_order_inventory
    /**
     * Receives the bitmap form of the stored signature loaded in setData, so validation sees a
     * signature without a new drawing. It needs the fragment's view to still exist.
     */
    private val finishTarget = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            bitmap = resource
            view!!.findViewById<AppCompatImageView>(R.id.signatureIV).setImageBitmap(bitmap)
        }
    }
}
