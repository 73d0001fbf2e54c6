/*
 * Drives the inventory form for one bike order: a documents checklist, an inventory-items
 * checklist, a tap-to-set fuel meter, a mud flap count, an old and a new photo grid, a customer
 * signature and a voice recording. A view-model fetch fills the form through setData, and remote
 * photos, the signature and the recording are pulled from Firebase Storage under a folder built
 * from the order id in onResume. When a ButtonOnePressedEvent arrives, locally picked photos are
 * queued and uploaded one at a time by onCompleteListener. After that the signature is uploaded
 * and the inventory is posted or updated. The lists behind the adapters are mutated in place and
 * followed by notify calls, so the grids always show the current list contents.
 */
package cyvirel.garage.fragments.views.order

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.StorageTask
import com.google.firebase.storage.UploadTask

import cyvirel.driver.fragments.eventbus.SignatureEvent
import cyvirel.garage.R
import cyvirel.garage.api.request.ImageToBeUploaded
import cyvirel.garage.api.response.CarImage
import cyvirel.garage.api.response.InventoryItemsModel
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.api.response.bikes.InventoryResponseModel
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseRecordFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.adapters.order.CarPhotoAdapter
import cyvirel.garage.fragments.adapters.order.ItemsViewAdapter
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.images.ImagePicker
import cyvirel.garage.interfaces.NewPhotoListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.GlideApp
import cyvirel.garage.utils.ManagePermissions
import cyvirel.garage.utils.setSafeOnClickListener
import cyvirel.garage.viewmodel.OrderBikeViewModel

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import kotlin.math.roundToInt

import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the click listener for its own views and for the adapter rows, as the NewPhotoListener
 * for photo deletion, and as an activity events listener that receives the signature and
 * save-button events in onMessageEvent; registration happens in onActivityCreated and removal in
 * onDestroy.
 */
class BikeOrderInventoryFragment : BaseRecordFragment(), NewPhotoListener, BaseActivity.ActivityEventsListener {
    /**
     * Receives the file that saveInventory writes from the signature bitmap; it is the file
     * uploaded to signatureFileRef.
     */
    private var file: File? = null
    /**
     * Signature bitmap, set from the Glide load in setData, from a SignatureEvent or from
     * finishTarget; checkValidation refuses to save while it is null.
     */
    private var bitmap: Bitmap? = null
    /**
     * Index of the last lit fuel meter segment; 0 fails validation, and the value is sent as a
     * double, so 4 goes out as "4.0".
     */
    private var selectedFuelReading: Int = 0
    /**
     * Read from the fragment arguments in onResume, which runs after onViewCreated; until then
     * orderId.toString() on a null model yields the text "null".
     */
    private var orderModel: OrderBikeListItemModel? = null
    /**
     * Server fuel reading scaled onto the meter's segment range in setData.
     */
    private var fuelMeter: Double = 0.0

    /**
     * Order folder in storage, rebuilt on every resume; newPhotosRef, oldPhotosRef and
     * signatureFileRef are children of it.
     */
    private var photosRef: StorageReference? = null
    private var newPhotosRef: StorageReference? = null
    private var oldPhotosRef: StorageReference? = null
    private lateinit var newPhotosAdapter: CarPhotoAdapter
    private lateinit var oldPhotoAdapter: CarPhotoAdapter
    private lateinit var adapterInventoryItem: ItemsViewAdapter
    private lateinit var managePermissions: ManagePermissions
    /**
     * Backs oldPhotoAdapter; an entry with a null imageRef is a locally picked image still waiting
     * to be uploaded, and one with an imageRef already exists in storage.
     */
    private var oldCarPhotosList: MutableList<CarImage> = ArrayList<CarImage>()
    /**
     * Backs newPhotosAdapter with the same pending/uploaded rule as oldCarPhotosList.
     */
    private var newCarPhotosList: MutableList<CarImage> = ArrayList<CarImage>()
    private lateinit var adapterInventoryDocument: ItemsViewAdapter
    /**
     * Backs adapterInventoryDocument; the adapter holds this same instance, so it is cleared and
     * refilled rather than reassigned.
     */
    private var carDocumentsList: MutableList<InventoryItemsModel> = ArrayList()
    /**
     * Backs adapterInventoryItem, shared with the adapter in the same way as carDocumentsList.
     */
    private var inventoryList: MutableList<InventoryItemsModel> = ArrayList()
    /**
     * Used as the request code when asking for the RECORD_AUDIO permission.
     */
    private val readStoragePermission: Int = 200
    /**
     * Shared by ManagePermissions and the image gallery request; onActivityResult accepts picked
     * images only when the result comes back with this code.
     */
    private val permissionsRequestCode: Int = 123
    
    private var signatureFileRef: StorageReference? = null
    /**
     * Set to 1 for the old grid or 2 for the new grid just before the gallery opens;
     * onActivityResult treats any value other than 1 as the new grid.
     */
    private var oldOrNewPicClick = -1
    /**
     * Storage reference of the upload in flight; onCompleteListener copies it onto the matched
     * CarImage, so only one upload may run at a time for the match to be right.
     */
    private var imageUploadRef: StorageReference? = null
    /**
     * Kept so that onDestroyView can detach onCompleteListener from the running upload.
     */
    private var imageUploadTask: UploadTask? = null
    /**
     * Total queued images for the progress text; imagesUploaded is the one-based number of the
     * image currently uploading.
     */
    private var imagesCountToBeUploaded: Int = 0
    private var imagesUploaded: Int = 0
    private val inventoryViewModel: OrderBikeViewModel by viewModel()

    /**
     * Null until a fetch succeeds; a null value makes onResume fetch again and makes saving a post
     * instead of an update.
     */
    private var inventoryModel: InventoryResponseModel? = null
    /**
     * Blocks the new-photo picker while true; it starts false.
     */
    private var newImagesFetchingInProgress = false
    /**
     * Starts true so the old-photo picker stays blocked until the old-photo listing in setData
     * finishes or the inventory fetch fails.
     */
    private var oldImagesFetchingInProgress = true
    /**
     * FIFO queue of pending uploads; the head is always the image whose upload is in flight, and
     * onCompleteListener removes it once that image is done or dropped.
     */
    private var imagesToBeUploaded = ArrayList<ImageToBeUploaded>()

    /**
     * Glide target that stores a loaded bitmap as the signature and shows it in signatureIV.
     */
    private val finishTarget = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            bitmap = resource
            requireView().findViewById<AppCompatImageView>(R.id.signatureIV).setImageBitmap(bitmap)
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_bike_inventory

    /**
     * The order matters: the observer is registered before any fetch can answer, setAdapter must
     * run before setStaticData because setStaticData notifies the adapters, and initViews sets
     * storageRef before onResume derives child references from it. If this fragment still holds an
     * inventoryModel when its view is recreated, the form is refilled from it without another
     * fetch.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObserver()
        initPermission()
        setAdapter()
        setStaticData()
        initViews()
        inventoryModel?.let { setData(it) }

        view.findViewById<AppCompatTextView>(R.id.carDocTV).text = getString(R.string.bike_doc)
        view.findViewById<AppCompatTextView>(R.id.carPhotosOldTV).text = getString(R.string.old_bike_photos)
        view.findViewById<AppCompatTextView>(R.id.carPhotosTV).text = getString(R.string.new_bike_photos)

        // Retry from the error view; the result arrives through the observer set in setObserver,
        // which also hides the loader.
        view.findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener {
            showLoader()
            inventoryViewModel.getInventoryDetail(orderModel?.orderId.toString())
        }
    }

    /**
     * Resets both checklists to one unchecked row per AppENUM entry, so the grids show something
     * before or without a fetched inventory.
     */
    private fun setStaticData() {
        carDocumentsList.clear()
        inventoryList.clear()
        for (l in AppENUM.bikeDocuments) {
            val inventoryItemsModel = InventoryItemsModel(l, false)
            carDocumentsList.add(inventoryItemsModel)
        }
        adapterInventoryDocument.notifyDataSetChanged()

        for (l in AppENUM.InventoryItemsBikes) {
            val inventoryItemsModel = InventoryItemsModel(l, false)
            inventoryList.add(inventoryItemsModel)
        }
        adapterInventoryItem.notifyDataSetChanged()
    }

    val list: List<String> = listOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Runtime permission checks exist only from Marshmallow on, so older devices skip the check.
     */
    private fun initPermission() {
        managePermissions = ManagePermissions(activity!!, list, this.permissionsRequestCode)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) managePermissions.checkPermissions()
    }

    /**
     * Wires the record, picture, signature and playback controls to onClick; both add-picture
     * buttons go through setSafeOnClickListener, which the other controls do not use.
     */
    private fun initViews() {
        storageRef = FirebaseStorage.getInstance("gs://app-bucket.example").reference
        requireView().findViewById<AppCompatImageView>(R.id.record).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.addPic).setSafeOnClickListener { onClick(it) }
        requireView().findViewById<AppCompatButton>(R.id.takeSignatureBtn).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.play).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.stop).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.addPicOld).setSafeOnClickListener { onClick(it) }
        setFuelMeterReadingUI()
    }

    /**
     * Runs on every resume: it announces the inventory page, rereads the order from the arguments,
     * fetches only while no inventory is held, and rebuilds the storage references. For order id
     * 57, the new photos live under "cr_app_data/bikes/job_card_images/Order-57/NewCarSnapshots".
     */
    override fun onResume() {
        super.onResume()

        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_INVENTORY))
        arguments?.let {
            orderModel = it.getParcelable<OrderBikeListItemModel>("order_model")
        }

        if (inventoryModel == null) {
            showLoader()
            inventoryViewModel.getInventoryDetail(orderModel?.orderId.toString())
        }

        photosRef = storageRef?.child("cr_app_data/bikes/job_card_images/Order-" + (orderModel?.orderId ?: ""))
        newPhotosRef = this.photosRef?.child("NewCarSnapshots")
        oldPhotosRef = this.photosRef?.child("CarSnapshots")
        signatureFileRef = photosRef?.child("Signature.jpg")
        recordingRef = storageRef?.child("cr_app_data/bikes/driver_recordings//Order-" + (orderModel?.orderId ?: "") + "/recording.3gp")
    }

    /**
     * Fills the form from a fetched inventory and starts the storage reads for old photos, the
     * signature and the recording.
     */
    private fun setData(inventoryModel: InventoryResponseModel?) {
        // inventoryCount is a comma list of name_value pairs; "Mud Flap_3" splits into key "Mud
        // Flap" and value "3", which goes into mudFlap. Any other key is ignored, and empty
        // elements between commas are skipped.
        inventoryModel?.inventoryCount?.let { inventoryCount: String ->
            val keyValue = inventoryCount.split(",").toTypedArray()
            for (element in keyValue) {
                if (element.isNotEmpty()) {
                    val temp = element.split("_").toTypedArray()
                    val key = temp[0].trim()
                    val value = temp[1]
                    if (key.isNotEmpty()) {
                        when (key) {
                            "Mud Flap" -> requireView().findViewById<AppCompatEditText>(R.id.mudFlap).setText(value)
                        }
                    }
                }
            }
        }

        // Brings the reading onto the meter scale: 0.5 becomes 5, 40 becomes 4, and 7 stays 7.
        inventoryModel?.fuelMeterReading?.let {
            fuelMeter = it.toDouble()
            if (fuelMeter < 1) fuelMeter *= 10
            else if (fuelMeter > 10) fuelMeter /= 10

            // The range is inclusive, so a reading of 5 darkens segments 0 through 5, six segments
            // in all; selectedFuelReading then becomes 5, the same index a tap on the sixth
            // segment would give.
            for (i in 0..fuelMeter.roundToInt()) {
                activity?.let {
                    (((((requireView().findViewById<LinearLayout>(R.id.fuelmeter)).getChildAt(i) as LinearLayout).getChildAt(1)) as TextView).setTextColor(ContextCompat.getColor(it, R.color.color_charcoal_grey)))
                    ((requireView().findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(i) as LinearLayout).getChildAt(0) as LinearLayout).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_charcol_gray)
                }
            }
            selectedFuelReading = fuelMeter.roundToInt()
        }

        // Rebuilds the item rows in AppENUM order and checks a row when its trimmed name appears
        // in the server list, so "A, B" checks rows A and B; names the enum lacks are not shown.
        inventoryModel?.inventoryItems?.let {
            inventoryList.clear()
            val inventoryItemsList = it.split(",").map { it.trim() }
            for (l in AppENUM.InventoryItemsBikes) {
                val selectedFlag = inventoryItemsList.contains(l.trim())
                val inventoryItemsModel = InventoryItemsModel(l, selectedFlag)
                this.inventoryList.add(inventoryItemsModel)
            }
            adapterInventoryItem.notifyDataSetChanged()
        }

        // Rebuilds the document rows in the same way from the server's document list.
        inventoryModel?.inventoryDocuments?.let {
            carDocumentsList.clear()
            val carDocumentsFitList = it.split(",").map { it.trim() }
            for (l in AppENUM.bikeDocuments) {
                val selectedFlag = carDocumentsFitList.contains(l.trim())
                val inventoryItemsModel = InventoryItemsModel(l, selectedFlag)
                this.carDocumentsList.add(inventoryItemsModel)
            }
            adapterInventoryDocument.notifyDataSetChanged()
        }

        // Stays null when no inventory was given or no recording reference exists, which selects
        // the fallback at the end of this method.
        var recordingDownload: StorageTask<FileDownloadTask.TaskSnapshot>? = null
        if (inventoryModel != null) {
            requireView().findViewById<AppCompatEditText>(R.id.otherInventoryET).setText(inventoryModel.others ?: "")
            requireView().findViewById<AppCompatEditText>(R.id.otherRemarksET).setText(inventoryModel.initialProblem ?: "")

            // Only entries that already have an imageRef are replaced, so images picked locally
            // but not yet uploaded survive a refresh; each remote item is added with an empty uri.
            // Success or failure both unblock the old-photo picker.
            this.oldPhotosRef?.listAll()?.addOnSuccessListener { listResult ->
                oldImagesFetchingInProgress = false
                if (listResult.items.isNotEmpty()) {
                    try {
                        this.oldCarPhotosList.removeAll { it.imageRef != null }
                        for (item in listResult.items) {
                            this.oldCarPhotosList.add(CarImage(item, ""))
                        }
                        oldPhotoAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                }
            }?.addOnFailureListener {
                oldImagesFetchingInProgress = false
            }

            // The listener keeps the loaded drawable's bitmap in bitmap, so an existing signature
            // passes checkValidation without signing again; returning false lets Glide still put
            // the image into signatureIV. The button text changes as soon as the load is
            // requested, not when it succeeds.
            activity?.let { fragmentActivity ->
                signatureFileRef?.let { signature ->
                    try {
                        GlideApp.with(fragmentActivity).load(signature).listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                bitmap = (resource as? BitmapDrawable)?.bitmap
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                return false
                            }
                        }).into(requireView().findViewById<AppCompatImageView>(R.id.signatureIV))

                        val btn = (requireView().findViewById(R.id.takeSignatureBtn)) as AppCompatButton
                        btn.text = getString(R.string.text_update_signature)
                    } catch (e: Exception) {
                    }
                }
            }
            // Playback stays disabled while the recording downloads into outputFile; afterwards a
            // successful download enables playback, and anything else leaves only the record
            // controls.
            try {
                enablePlayLayout(false)
            } catch (e: Exception) {
            }
            recordingDownload = recordingRef?.getFile(File(outputFile))?.addOnCompleteListener { task: Task<FileDownloadTask.TaskSnapshot> ->
                try {
                    if (task.isSuccessful) enablePlayLayout(true)
                    else enableOnlyRecordLayout()
                } catch (e: Exception) {
                }
            }
        }

        // Appends unchecked default rows to both checklists when no recording download was
        // started.
        if(recordingDownload == null){
            for (l in AppENUM.InventoryItemsBikes) {
                val inventoryItemsModel = InventoryItemsModel(l, false)
                inventoryList.add(inventoryItemsModel)
            }

            for (l in AppENUM.bikeDocuments) {
                val inventoryItemsModel = InventoryItemsModel(l, false)
                carDocumentsList.add(inventoryItemsModel)
            }
        }
    }

    /**
     * Inventory fetch results: success hides the error view, stores the model and fills the form.
     * Failure shows the error view for any code except 204, unblocks the old-photo picker and
     * shows the message in a toast.
     */
    private fun setObserver() {
        inventoryViewModel.getInventoryLiveData().observe(viewLifecycleOwner, EventObserver<ResultState> {
            hideLoader()
            when (it) {
                is ResultState.Success -> run {
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE
                    (it.data as? InventoryResponseModel)?.let {
                        inventoryModel = it
                        setData(it)
                    }

                }
                is ResultState.Failure -> run {
                    if(it.errorCode != 204) requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.VISIBLE
                    oldImagesFetchingInProgress = false
                    CommonUtils.showToast(activity, it.errorMessage, true)
                }
            }
        })

        // Save results from both postInventory and updateInventory end up here, and this observer
        // hides the loader that saveInventory showed.
        inventoryViewModel.getInventorySave().observe(viewLifecycleOwner, EventObserver<ResultState> {
            hideLoader()
            when (it) {
                is ResultState.Success -> run {
                    CommonUtils.showToast(activity, getString(R.string.updated_successfully))
                    // a new inventory loads back, so that the next update goes under its id
                    if (inventoryModel == null) inventoryViewModel.getInventoryDetail(orderModel?.orderId.toString())
                }
                is ResultState.Failure -> run { CommonUtils.showToast(activity, it.errorMessage) }
            }
        })
    }

    /**
     * Three-column grids; each adapter gets the same list instance this fragment mutates, and the
     * old adapter gets 1 while the new one gets 2, the same values deleteNewPhoto tells apart.
     */
    private fun setAdapter() {
        adapterInventoryDocument = ItemsViewAdapter(carDocumentsList, AppENUM.InventoryAdapterENUM.CAR_DOC, this)
        requireView().findViewById<RecyclerView>(R.id.carDoc).layoutManager = GridLayoutManager(activity as? Context, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.carDoc).adapter = adapterInventoryDocument

        adapterInventoryItem = ItemsViewAdapter(inventoryList, AppENUM.InventoryAdapterENUM.INVETORY, this)
        requireView().findViewById<RecyclerView>(R.id.inventory).layoutManager = GridLayoutManager(activity as? Context, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.inventory).adapter = adapterInventoryItem

        requireView().findViewById<RecyclerView>(R.id.carPhotos).layoutManager = GridLayoutManager(activity as? Context, 3, GridLayoutManager.VERTICAL, false)
        newPhotosAdapter = CarPhotoAdapter(newCarPhotosList, this, 2)
        requireView().findViewById<RecyclerView>(R.id.carPhotos).layoutManager = GridLayoutManager(activity as? Context, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.carPhotos).adapter = newPhotosAdapter

        oldPhotoAdapter = CarPhotoAdapter(oldCarPhotosList, this, 1)
        requireView().findViewById<RecyclerView>(R.id.carPhotosOld).layoutManager = GridLayoutManager(activity as? Context, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.carPhotosOld).adapter = oldPhotoAdapter
    }

    /**
     * Each segment's click lights segments 0..i and dims the rest, then stores i. Tapping index 3
     * of ten lights 0–3, dims 4–9 and stores 3; tapping the first segment stores 0, which
     * validation rejects.
     */
    private fun setFuelMeterReadingUI() {
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.fuelmeter).childCount) {
            (requireView().findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(i) as LinearLayout).setOnClickListener {
                for (j in 0 until requireView().findViewById<LinearLayout>(R.id.fuelmeter).childCount) {
                    if (j <= i) activity?.let {
                        ((((requireView().findViewById<LinearLayout>(R.id.fuelmeter)).getChildAt(j) as LinearLayout).getChildAt(1)) as TextView).setTextColor(ContextCompat.getColor(it, R.color.color_charcoal_grey))
                        ((requireView().findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(j) as LinearLayout).getChildAt(0) as LinearLayout).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_charcol_gray)
                    } else activity?.let {
                        ((((requireView().findViewById<LinearLayout>(R.id.fuelmeter)).getChildAt(j) as LinearLayout).getChildAt(1)) as TextView).setTextColor(ContextCompat.getColor(it, R.color.black_trans))
                        ((requireView().findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(j) as LinearLayout).getChildAt(0) as LinearLayout).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)

                    }
                }
                selectedFuelReading = i
            }
        }
    }

    /**
     * Asks before removing a photo at the given position; only the list entry and its grid change
     * here, with no storage call, and Cancel does nothing.
     */
    override fun deleteNewPhoto(position: Int, select: Int) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(getString(R.string.delete_image))
        builder.setMessage(getString(R.string.delete_image_dialogue_msg))
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // select 1 is the old photos adapter, otherwise the new photos adapter
                    if (select == 1) {
                        oldCarPhotosList.removeAt(position)
                        oldPhotoAdapter.notifyDataSetChanged()
                    } else {
                        newCarPhotosList.removeAt(position)
                        newPhotosAdapter.notifyDataSetChanged()
                    }
                }
                DialogInterface.BUTTON_NEUTRAL -> {
                }
            }
        }
        with(builder) {
            setPositiveButton(getString(R.string.delete), dialogClickListener)
            setNeutralButton(getString(R.string.cancel), dialogClickListener)
            show()
        }
    }

    /**
     * Rows of both checklists are views with id card tagged with their position and their adapter
     * type; the other branches are the fragment's own buttons.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.card && v.getTag(R.id.position) != null) {
            val mPosition = v.getTag(R.id.position) as Int
            if ((v.getTag(R.id.adapterInfo) as Int) == AppENUM.InventoryAdapterENUM.CAR_DOC) {
                carDocumentsList[mPosition].isChecked = !carDocumentsList[mPosition].isChecked

                // Keeps "no document" exclusive: checking it unchecks every other document, and
                // checking any other document unchecks the first "no document" row. Unchecking a
                // row changes nothing else.
                if (carDocumentsList[mPosition].isChecked && (carDocumentsList[mPosition].itemName
                        ?: "").equals(AppENUM.NO_DOCUMENT, true)) {
                    for (k in carDocumentsList) {
                        if (!(k.itemName ?: "").equals(AppENUM.NO_DOCUMENT, true)) {
                            k.isChecked = false
                        }
                    }
                } else if (carDocumentsList[mPosition].isChecked) {
                    for (k in carDocumentsList) {
                        if ((k.itemName ?: "").equals(AppENUM.NO_DOCUMENT, true)) {
                            k.isChecked = false
                            break
                        }
                    }
                }
                // A document toggle can change many rows, so the whole list is refreshed; an item
                // toggle changes one row, so only that row is.
                adapterInventoryDocument.notifyDataSetChanged()
            } else {
                inventoryList[mPosition].isChecked = !inventoryList[mPosition].isChecked
                adapterInventoryItem.notifyItemChanged(mPosition)
            }
        } else if ((v.id == R.id.signatureIV) or (v.id == R.id.takeSignatureBtn)) {
            // On Marshmallow and later the signature dialog opens only when checkPermissions
            // reports the storage permission as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (managePermissions.checkPermissions()) callSignatureFunction()
            } else callSignatureFunction()
        } else if (v.id == R.id.addPic) {
            // Picking is blocked while a fetch of that grid's photos runs, so the listing in
            // setData does not race new local entries; the grid choice is stored before the
            // gallery opens for onActivityResult to read.
            if (newImagesFetchingInProgress) {
                CommonUtils.showToast(activity, getString(R.string.wait_images_being_fetched))
                return
            }
            oldOrNewPicClick = 2
            activity?.let { openImageGallery(it, true, permissionsRequestCode) }
        } else if (v.id == R.id.addPicOld) {
            if (oldImagesFetchingInProgress) {
                CommonUtils.showToast(activity, getString(R.string.wait_images_being_fetched))
                return
            }
            oldOrNewPicClick = 1
            activity?.let { openImageGallery(it, true, permissionsRequestCode) }
        } else if (v.id == R.id.play) {
            startPlaying()
        } else if (v.id == R.id.stop) {
            stopPlaying()
        } else if (v.id == R.id.record) {
            // Without the audio permission the tap only requests it, and the user must tap again.
            // Otherwise isStart toggles between starting and stopping, each preceded by a 200 ms
            // vibration that uses VibrationEffect on Oreo and later.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) requestRecordPermission()
            else {
                if (!isStart) {
                    val v2 = (activity!!.getSystemService(Context.VIBRATOR_SERVICE)) as Vibrator

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) v2.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
                    else v2.vibrate(200L)

                    startRecording(orderModel?.orderId)
                    isStart = true
                } else {
                    val v2 = (activity!!.getSystemService(Context.VIBRATOR_SERVICE)) as Vibrator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) v2.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
                    else v2.vibrate(200L)
                    stopRecording()
                    isStart = false
                }
            }
        }
    }

    /**
     * Opens the signature dialog; its bitmap comes back as a SignatureEvent handled in
     * onMessageEvent.
     */
    private fun callSignatureFunction() {
        FragmentFactory.fragmentDialog("BIKE_ORDER_INVENTORY_SIGNATURE", null)?.let { it.show(fragmentManager!!, it.javaClass.name) }
    }

    private fun requestRecordPermission() {
        ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.RECORD_AUDIO), readStoragePermission)
    }

    /**
     * Joins the checked names with commas, then drops the leading comma: checked A and C give
     * ",A,C" and then "A,C". With nothing checked the result is "", which checkValidation treats
     * as missing.
     */
    private fun getList(list: List<InventoryItemsModel>): String {
        val builder = StringBuilder("")
        for (k in list) {
            if (k.isChecked) {
                builder.append(",")
                builder.append(k.itemName)
            }
        }

        if (builder.isNotEmpty()) builder.deleteCharAt(0)
        return builder.toString()
    }

    /**
     * Registers for activity events so that onMessageEvent receives signature and save-button
     * events; the cast requires the host activity to be a BaseActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let { (it as BaseActivity<*>).addActivityEventListener(this) }
    }

    /**
     * Unregisters the listener that onActivityCreated added.
     */
    override fun onDestroy() {
        activity?.let { (it as BaseActivity<*>).removeActivityEventListener(this) }
        super.onDestroy()
    }

    /**
     * Queues every pending photo, old grid first, then new, and names each one with the current
     * time in milliseconds plus its index, so time T and index 2 give "T2.jpg". The name is stored
     * on the CarImage too, because onCompleteListener finds the image again by path and name. With
     * nothing queued it saves straight away; otherwise it shows the loader with "1 of N" and
     * starts uploading the queue head.
     */
    private fun uploadAllImages() {
        imagesUploaded = 0
        imagesCountToBeUploaded = 0

        var count = 0
        for (image in oldCarPhotosList) {
            val calendar = Calendar.getInstance()
            val fileName = calendar.timeInMillis.toString() + count.toString() + ".jpg"

            if (image.imageRef == null) {
                oldCarPhotosList[count].fileName = fileName
                oldPhotoAdapter.notifyItemChanged(count)
                imagesToBeUploaded.add(ImageToBeUploaded("old", fileName, image.imageUri ?: ""))
            }

            count++
        }

        count = 0
        for (image in newCarPhotosList) {
            val calendar = Calendar.getInstance()
            val fileName = calendar.timeInMillis.toString() + count.toString() + ".jpg"

            if (image.imageRef == null) {
                newCarPhotosList[count].fileName = fileName
                newPhotosAdapter.notifyItemChanged(count)
                imagesToBeUploaded.add(ImageToBeUploaded("new", fileName, image.imageUri ?: ""))
            }

            count++
        }

        if (imagesToBeUploaded.size == 0) {
            saveInventory()
        } else {
            imagesCountToBeUploaded = imagesToBeUploaded.size

            requireView().findViewById<View>(R.id.fragmentMaterialLoaderX)?.visibility = View.VISIBLE
            // The pre-increment turns the reset 0 into 1, so the first upload reads as 1 of N.
            requireView().findViewById<TextView>(R.id.pbText).text = getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
            val imageInAction = imagesToBeUploaded[0]

            when (imageInAction.imageType) {
                "old" -> {
                    imageUploadRef = oldPhotosRef?.child(imageInAction.fileName)
                    imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(imageInAction.filePath))) ?: null
                    imageUploadTask?.addOnCompleteListener(onCompleteListener)
                }
                else -> {
                    imageUploadRef = newPhotosRef?.child(imageInAction.fileName)
                    imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(imageInAction.filePath))) ?: null
                    imageUploadTask?.addOnCompleteListener(onCompleteListener)
                }
            }
        }
    }

    /**
     * Lazy, so every upload and removeOnCompleteListener in onDestroyView use the same listener
     * instance. On success it marks the first pending image with matching path and file name as
     * uploaded by giving it imageUploadRef, pops the queue, then starts the next upload or hides
     * the loader and saves. With three queued images the text goes 1/3, 2/3, 3/3.
     */
    private val onCompleteListener: OnCompleteListener<UploadTask.TaskSnapshot> by lazy { OnCompleteListener { task ->
        if (task.isSuccessful) {
            val lastImageUploaded = imagesToBeUploaded[0]
            when (lastImageUploaded.imageType) {
                "old" -> {
                    for (image in oldCarPhotosList) {
                        if (image.imageRef != null) continue
                        if (image.imageUri == (lastImageUploaded.filePath ?: "") && image.fileName == lastImageUploaded.fileName) {
                            image.imageRef = imageUploadRef
                            break
                        }
                    }

                    oldPhotoAdapter.notifyDataSetChanged()
                    imagesToBeUploaded.removeAt(0)
                    if (imagesToBeUploaded.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.pbText).text = getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
                        val nextImageToBeUploaded = imagesToBeUploaded[0]

                        when (nextImageToBeUploaded.imageType) {
                            "old" -> {
                                imageUploadRef = oldPhotosRef?.child(nextImageToBeUploaded.fileName)
                                imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(nextImageToBeUploaded.filePath))) ?: null
                                imageUploadTask?.addOnCompleteListener(onCompleteListener)
                            }
                            else -> {
                                imageUploadRef = newPhotosRef?.child(nextImageToBeUploaded.fileName)
                                imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(nextImageToBeUploaded.filePath))) ?: null
                                imageUploadTask?.addOnCompleteListener(onCompleteListener)
                            }
                        }
                    } else {
                        requireView().findViewById<View>(R.id.fragmentMaterialLoaderX)?.visibility = View.GONE
                        saveInventory()
                    }
                }
                else -> {
                    for (image in newCarPhotosList) {
                        if (image.imageRef != null) continue
                        if (image.imageUri == (lastImageUploaded.filePath ?: "") && image.fileName == lastImageUploaded.fileName) {
                            image.imageRef = imageUploadRef
                            break
                        }
                    }

                    newPhotosAdapter.notifyDataSetChanged()
                    imagesToBeUploaded.removeAt(0)
                    if (imagesToBeUploaded.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.pbText).text = getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
                        val nextImageToBeUploaded = imagesToBeUploaded[0]

                        when (nextImageToBeUploaded.imageType) {
                            "old" -> {
                                imageUploadRef = oldPhotosRef?.child(nextImageToBeUploaded.fileName)
                                imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(nextImageToBeUploaded.filePath))) ?: null
                                imageUploadTask?.addOnCompleteListener(onCompleteListener)
                            }
                            else -> {
                                imageUploadRef = newPhotosRef?.child(nextImageToBeUploaded.fileName)
                                imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(nextImageToBeUploaded.filePath))) ?: null
                                imageUploadTask?.addOnCompleteListener(onCompleteListener)
                            }
                        }
                    } else {
                        requireView().findViewById<View>(R.id.fragmentMaterialLoaderX)?.visibility = View.GONE
                        saveInventory()
                    }
                }
            }
        } else {    //Failed to upload
            // On failure the head entry's failedUploadCount goes up; below 2 the same file is sent
            // again to the same name, and once it reaches 2 the photo is removed from its grid and
            // the queue moves on, so a photo that cannot upload does not stop the inventory from
            // saving.
            var lastImageUploaded = imagesToBeUploaded[0]
            lastImageUploaded.failedUploadCount++
            if (lastImageUploaded.failedUploadCount >= 2) {
                when (lastImageUploaded.imageType) {
                    "old" -> {
                        var iterator = oldCarPhotosList.iterator()
                        while (iterator.hasNext()) {
                            val image = iterator.next()
                            if (image.imageRef != null) continue
                            if (image.imageUri == (lastImageUploaded.filePath
                                            ?: "") && image.fileName == lastImageUploaded.fileName) {
                                iterator.remove()
                                break
                            }
                        }

                        oldPhotoAdapter.notifyDataSetChanged()
                    }
                    else -> {
                        var iterator = newCarPhotosList.iterator()
                        while (iterator.hasNext()) {
                            val image = iterator.next()
                            if (image.imageRef != null) continue
                            if (image.imageUri == (lastImageUploaded.filePath
                                            ?: "") && image.fileName == lastImageUploaded.fileName) {
                                iterator.remove()
                                break
                            }
                        }

                        newPhotosAdapter.notifyDataSetChanged()
                        newPhotosAdapter.notifyDataSetChanged()
                    }
                }

                imagesToBeUploaded.removeAt(0)
                if (imagesToBeUploaded.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.pbText).text = getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
                    val nextImageToBeUploaded = imagesToBeUploaded[0]

                    when (nextImageToBeUploaded.imageType) {
                        "old" -> {
                            imageUploadRef = oldPhotosRef?.child(nextImageToBeUploaded.fileName)
                            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(nextImageToBeUploaded.filePath))) ?: null
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)
                        }
                        else -> {
                            imageUploadRef = newPhotosRef?.child(nextImageToBeUploaded.fileName)
                            imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(nextImageToBeUploaded.filePath))) ?: null
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)
                        }
                    }
                } else {
                    requireView().findViewById<View>(R.id.fragmentMaterialLoaderX)?.visibility = View.GONE
                    saveInventory()
                }
            } else {
                when (lastImageUploaded.imageType) {
                    "old" -> {
                        imageUploadRef = oldPhotosRef?.child(lastImageUploaded.fileName)
                        imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(lastImageUploaded.filePath))) ?: null
                        imageUploadTask?.addOnCompleteListener(onCompleteListener)
                    }
                    else -> {
                        imageUploadRef = newPhotosRef?.child(lastImageUploaded.fileName)
                        imageUploadTask = imageUploadRef?.putFile(Uri.fromFile(File(lastImageUploaded.filePath))) ?: null
                        imageUploadTask?.addOnCompleteListener(onCompleteListener)
                    }
                }
            }
        }
    } }

    /**
     * Detaches the completion listener so a finishing upload does not call requireView after the
     * view is gone; the upload itself keeps running.
     */
    override fun onDestroyView() {
        imageUploadTask?.removeOnCompleteListener(onCompleteListener)
        super.onDestroyView()
    }

    //------------------------------Image Choosing Section---------------------------------//

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Adds the gallery picks to the grid chosen in onClick, all or nothing, capped at 20
        // photos per grid. With 15 photos already present, picking 8 gives 23, so nothing is added
        // and the toast reports 5 more allowed.
        if (requestCode == permissionsRequestCode && resultCode == Activity.RESULT_OK) {
            val list = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<*>
            if (list.isEmpty()) return
            if (oldOrNewPicClick == 1) {
                if (oldCarPhotosList.size + list.size > 20) {
                    CommonUtils.showToast(activity, getString(R.string.pre_car_image_validation) + (20 - oldCarPhotosList.size) + getString(R.string.more_images))
                    return
                }

                for (item in list) oldCarPhotosList.add(CarImage(null, item as String))
                oldPhotoAdapter.notifyDataSetChanged()
            } else {
                if (newCarPhotosList.size + list.size > 20) {
                    CommonUtils.showToast(activity, getString(R.string.post_car_image_validation) + (20 - newCarPhotosList.size) + getString(R.string.more_images))
                    return
                }

                for (item in list) newCarPhotosList.add(CarImage(null, item as String))
                newPhotosAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A SignatureEvent with the text "Signature Image" becomes the new signature. A
     * ButtonOnePressedEvent starts the upload-then-save chain unless the upload loader is already
     * visible, which prevents two chains sharing one queue.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is SignatureEvent && event.str == "Signature Image") {
            (requireView().findViewById(R.id.takeSignatureBtn) as AppCompatButton).text = getString(R.string.text_update_signature)
            bitmap = event.signature
            requireView().findViewById<AppCompatImageView>(R.id.signatureIV).setImageBitmap(event.signature)
        } else if (event is ButtonOnePressedEvent) {
            if (requireView().findViewById<View>(R.id.fragmentMaterialLoaderX).visibility == View.VISIBLE) return
            uploadAllImages()
        }
    }

    /**
     * Runs only after validation and only with an order. It builds the multipart fields, sending
     * the bike id as car_id, the checked names as comma lists, the fuel index as a double, and the
     * mud flap as "Mud Flap_3", or "Mud Flap_" when the field holds "0". Then it writes the
     * signature to a file and uploads it to Signature.jpg. If no file is produced, nothing is sent
     * and no message appears.
     */
    private fun saveInventory() {
        if (checkValidation()) {
            orderModel?.let { order ->
                val body = HashMap<String, RequestBody>()
                body["car_id"] = CommonUtils.createPartFromString(order.bikeId.toString())
                body["order_id"] = CommonUtils.createPartFromString(order.orderId.toString())
                body["inventory_items"] = CommonUtils.createPartFromString( getList(inventoryList))
                body["others"] = CommonUtils.createPartFromString(requireView().findViewById<AppCompatEditText>(R.id.otherInventoryET).text.toString())
                body["initial_problem"] = CommonUtils.createPartFromString(requireView().findViewById<AppCompatEditText>(R.id.otherRemarksET).text.toString())
                body["from_garage"] = CommonUtils.createPartFromString("1")
                body["fuel_meter_reading"] = CommonUtils.createPartFromString(selectedFuelReading.toDouble().toString())
                body["inventory_documents"] = CommonUtils.createPartFromString( getList(carDocumentsList))

                val inventoryCount = StringBuilder()
                inventoryCount.append("Mud Flap_" + (if (requireView().findViewById<AppCompatEditText>(R.id.mudFlap).text.toString() == "0")  "" else {(requireView().findViewById(R.id.mudFlap) as AppCompatEditText).text.toString()}))
                body["inventory_count"] = CommonUtils.createPartFromString(inventoryCount.toString())

                file = CommonUtils.saveSignature(activity, bitmap)
                file?.also {
                    showLoader()
                    // Posts when no inventory was fetched and otherwise updates the fetched one by
                    // its uuid; the signature upload's success or failure both lead here, so the
                    // form is saved either way.
                    val save = { if (inventoryModel == null) inventoryViewModel.postInventory(body) else inventoryViewModel.updateInventory(body, inventoryModel?.inventoryUuid) }
                    signatureFileRef?.putFile(Uri.fromFile(it))?.addOnSuccessListener { save() }?.addOnFailureListener { save() }
                }
            }
        }
    }

    /**
     * Checks in a fixed order, signature, documents, items, then fuel, and shows the toast for the
     * first missing one only.
     */
    private fun checkValidation(): Boolean {
        if (bitmap == null) {
            CommonUtils.showToast(activity, getString(R.string.please_add_signature))
            return false
        } else if (getList(carDocumentsList) == "") {
            CommonUtils.showToast(activity, getString(R.string.please_select_documents))
            return false
        } else if (getList(inventoryList) == "") {
            CommonUtils.showToast(activity, getString(R.string.please_select_inventory_items))
            return false
        } else if (selectedFuelReading == 0) {
            CommonUtils.showToast(activity, getString(R.string.please_select_fuel))
            return false
        }
        return true
    }

}
