/*
 * Shows the spare parts of one car order and lets the user edit, save and order them. It fetches
 * the order through SparesViewModel into dataList, which the adapter renders. Parts still to be
 * ordered (SearchedSkuModel) come before already ordered ones (Sku). Local edits change the items
 * in place, set needsUpdate and adjust the totals labels by parsing their own text. Saving or
 * ordering first uploads new photos to Firebase Storage one at a time, then sends the list through
 * the view model, and a successful result reloads everything. isLoading and the loader's
 * visibility keep requests from overlapping.
 */
package cyvirel.garage.fragments.views.spares

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import cyvirel.garage.R
import cyvirel.garage.api.request.ImageToBeUploaded
import cyvirel.garage.api.request.spares.CreatePartRequest
import cyvirel.garage.api.request.spares.OrderStatusChangeRequest
import cyvirel.garage.api.request.spares.PlaceOrUpdateSkuCarWiseOrder
import cyvirel.garage.api.request.spares.SkuToOrder
import cyvirel.garage.api.request.spares.SpareFilterModel
import cyvirel.garage.api.response.CarImage
import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.api.response.spares.Sku
import cyvirel.garage.api.response.spares.SkuBaseModel
import cyvirel.garage.api.response.spares.SkuOrdersForCarOrderResponseModel
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.DownloadEvent
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.eventbus.SearchedSkuClickedEvent
import cyvirel.garage.eventbus.SpareFilterSelectedEvent
import cyvirel.garage.eventbus.StartPlaceOrderFlowEvent
import cyvirel.garage.fragments.adapters.spares.SkuOrderedAndUnOrderedAdapter
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.fragments.eventbus.ButtonTwoPressedEvent
import cyvirel.garage.fragments.eventbus.DownloadSparesBillEvent
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.images.ImagePicker
import cyvirel.garage.interfaces.NewPhotoListener
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.CommonUtils.showToast
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_spares.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Receives row clicks from the adapter, photo deletions through NewPhotoListener, and EventBus
 * messages through onMessageEvent.
 */
class SparesFragment : BaseFragment(), RecyclerItemClickListener, NewPhotoListener, BaseActivity.ActivityEventsListener {


    /**
     * Marks unsaved local edits such as quantity, part type or new photos. While true, ordering is
     * refused until an update succeeds and clears it.
     */
    var needsUpdate = false
    private var orderId = ""
    private var carId = ""
    /**
     * Last fetched response, kept so the bill download can check ordered parts and partsRemaining.
     */
    private var sparesResponseModel: SkuOrdersForCarOrderResponseModel? = null
    private val sparesViewModel by viewModel<SparesViewModel>()
    /**
     * Shared backing list of the adapter, holding both SearchedSkuModel and Sku rows. Positions
     * from click callbacks index straight into it, so every insert or removal must be followed by
     * an adapter notify.
     */
    val dataList = arrayListOf<SkuBaseModel>()
    lateinit var dataAdapter: SkuOrderedAndUnOrderedAdapter
    private var baseStorageRef: StorageReference? = null
    private var photoBaseRef: StorageReference? = null
    /**
     * Queue of photos still to upload, consumed from index 0 by onCompleteListener until it is
     * empty.
     */
    private var imagesToBeUploaded = arrayListOf<ImageToBeUploaded>()

    /**
     * Row that a pending asynchronous result belongs to. The delete observer and onActivityResult
     * read it later, so the list must not be reordered while such a result is pending.
     */
    private var clickedItemPosition = -1
    private lateinit var onCompleteListener: OnCompleteListener<UploadTask.TaskSnapshot>
    private var imageUploadTask: UploadTask? = null
    private var imageUploadRef: StorageReference? = null
    private var selectedFilter = SpareFilterModel()

    /**
     * 1-based counter shown in the upload progress text, against imagesCountToBeUploaded as the
     * total.
     */
    private var imagesUploaded = 0
    private var imagesCountToBeUploaded = 0
    /**
     * Chooses, in placeOrUpdateOrder, between placing an order (true) and updating the saved list
     * (false).
     */
    private var wasPlaceOrderCalled = false
    /**
     * Only read when wasPlaceOrderCalled is true. It picks the single-part order with selectedUuid
     * over the full-order brand screen.
     */
    private var wasSingleItemPlaceOrderCalled = false
    /**
     * Guard against overlapping server calls. Each observer resets it, and apiCall sets it only
     * after its delay.
     */
    private var isLoading = false
    private lateinit var comparator: Comparator<SkuBaseModel>
    private val precision = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    /**
     * When true, adding parts, saving, ordering and bill checks are blocked or changed. It is
     * refreshed from every successful fetch.
     */
    private var isSpareOrderFrozen = false
    /**
     * Pending delayed fetch from apiCall. It is cancelled before a new one starts and when the
     * view is destroyed.
     */
    private var searchJob: Job? = null
    /**
     * uuid of the part sent with a single-part order.
     */
    private var selectedUuid: String? = ""

    override fun getLayoutRes(): Int {
        return R.layout.fragment_spares
    }

    /**
     * Dispatches on the clicked child view's id. Each branch casts the row to the type that row
     * kind holds, SearchedSkuModel for unordered parts and Sku for ordered ones.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        val item = dataList[position]
        when (view?.id) {
            // place the order for this single part
            2131361909 -> {
                // A single-part order sends the whole list, so pending edits must be saved first.
                if (needsUpdate) {
                    showToast(activity, getString(R.string.save_changes_before_ordering), isShortSize = false)
                    return
                }
                wasPlaceOrderCalled = true
                wasSingleItemPlaceOrderCalled = true
                // Image upload runs first. When the queue empties, placeOrUpdateOrder takes the
                // single-item branch using this uuid.
                selectedUuid = (item as SearchedSkuModel).uuid
                uploadAllImages()
            }
            R.id.ivCloseSpF -> {
                // Remembered so the delete observer can read this part's quantity and price and
                // remove the right row.
                clickedItemPosition = position
                val currentSearchedItem = (item as SearchedSkuModel)

                fragmentMaterialLoaderXSF.visibility = View.VISIBLE
                // Only photos already uploaded have an imageRef, so local-only photos are skipped
                // here.
                deleteAllImagesForPart(currentSearchedItem)
                isLoading = true
                // The row stays in the list until the delete result arrives, and the totals are
                // reduced then.
                sparesViewModel.deletePart(currentSearchedItem.uuid ?: "")
            }
            R.id.ivAddImageSpF -> {
                clickedItemPosition = position
                // Request code 125 is the one onActivityResult checks before attaching the picked
                // paths to clickedItemPosition.
                activity?.let { openImageGallery(it, true, 125) }

            }
            R.id.tvCancelItemSOF -> {
                val currentSparePart = (item as Sku)
                // Status changes on ordered parts are refused while another call is running. The
                // observer reloads the list on success.
                if (isLoading) {
                    CommonUtils.showToast(activity, "please wait until loading is finished", false)
                    return
                }
                showLoader()
                isLoading = true
                // A null uuid is sent as an empty string.
                sparesViewModel.cancelPart(
                    currentSparePart.uuid ?: "",
                    OrderStatusChangeRequest(60)
                )
            }
            R.id.rbOesRadio, R.id.rbOESSpF -> {
                // Part type changes only locally here and is sent with the next update or order.
                needsUpdate = true
                val currentSearchedItem = (item as SearchedSkuModel)
                currentSearchedItem.partType = "oes"
                dataAdapter.notifyItemChanged(position)
            }
            R.id.tvMarkReceivedItemSOF -> {
                val currentSparePart = (item as Sku)
                if (isLoading) {
                    CommonUtils.showToast(activity, "please wait until loading is finished", false)
                    return
                }
                showLoader()
                isLoading = true
                sparesViewModel.markPartReceived(
                    currentSparePart.uuid ?: "",
                    OrderStatusChangeRequest(90)
                )
            }
            R.id.rbOemRadio, R.id.rbOEMSpF -> {
                needsUpdate = true
                val currentSearchedItem = (item as SearchedSkuModel)
                currentSearchedItem.partType = "oem"
                dataAdapter.notifyItemChanged(position)
            }
            R.id.ivIncrementQuantitySOF -> {
                needsUpdate = true
                val currentSearchedItem = (item as SearchedSkuModel)
                // Quantity and totals change only on screen until the list is saved.
                currentSearchedItem.quantity += 1
                dataAdapter.notifyItemChanged(position)
                tvTotalPartsSF.apply {
                    // The count is read back from the label text after ":", so the total_parts
                    // string must keep exactly that shape. For example, a label ending ": 3"
                    // becomes 4.
                    val parts = text.toString().split(":")[1]
                    text = getString(R.string.total_parts,(parts.trim().toInt() + 1).toString())
                }
                tvTotalAmountSF.apply {
                    // Amount is parsed from the text after "Rs" and raised by one unit's
                    // lowestPrice. For example, Rs 100.00 plus "25.5" shows 125.50, and a missing
                    // price adds 0.0.
                    text = getString(R.string.total_amount,
                        precision.format(
                            text.toString().split("Rs")[1].trim().toDouble() + (
                                    currentSearchedItem.lowestPrice ?: "0.0"
                                    ).toDouble()
                        ))
                }
            }
            R.id.ivDecrementQuantitySOF -> {
                needsUpdate = true
                val currentSearchedItem = (item as SearchedSkuModel)
                // Quantity never drops to 0: decrementing a single unit deletes the part on the
                // server instead, the same way as the close button.
                if (currentSearchedItem.quantity == 1) {
                    fragmentMaterialLoaderXSF.visibility = View.VISIBLE
                    clickedItemPosition = position
                    deleteAllImagesForPart(currentSearchedItem)
                    isLoading = true
                    sparesViewModel.deletePart(currentSearchedItem.uuid ?: "")
                } else {
                    currentSearchedItem.quantity -= 1
                    dataAdapter.notifyItemChanged(position)
                    tvTotalPartsSF.apply {
                        val parts = text.toString().split(":")[1]
                        text = getString(R.string.total_parts,(parts.trim().toInt() - 1).toString())
                    }
                    tvTotalAmountSF.apply {
                        text = getString(R.string.total_amount,
                            precision.format(
                                text.toString().split("Rs")[1].trim().toDouble() - (
                                        currentSearchedItem.lowestPrice ?: "0.0"
                                        ).toDouble()
                            ))
                    }
                }
            }
        }
    }

    /**
     * Starts deletion of the stored files of a part's uploaded photos without waiting for the
     * result.
     */
    private fun deleteAllImagesForPart(currentSparePart: SearchedSkuModel) {
        currentSparePart.spareImages.forEach {
            it.imageRef?.delete()
        }
    }

    /**
     * Persists the identifiers, filter and frozen flag under the same keys that onViewCreated
     * reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putString("order_id", orderId)
            putString("car_id", carId)
            putParcelable("selected_filter", selectedFilter)
            putBoolean("is_frozen", isSpareOrderFrozen)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObserver()
        // Saved state takes priority over the fragment arguments. Missing values fall back to
        // empty strings, a fresh filter and not frozen.
        if (savedInstanceState != null) {
            orderId = savedInstanceState.getString("order_id", "")
            carId = savedInstanceState.getString("car_id", "")
            selectedFilter = savedInstanceState.getParcelable("selected_filter") ?: SpareFilterModel()
            isSpareOrderFrozen = savedInstanceState.getBoolean("is_frozen",false)
        } else {
            arguments?.run {
                orderId = getString("order_id", "")
                carId = getString("car_id", "")
                selectedFilter = getParcelable("selected_filter") ?: SpareFilterModel()
                isSpareOrderFrozen = getBoolean("is_frozen",false)
            }
        }
        // Totals start at 0 and are only filled in when the fetch succeeds.
        tvTotalPartsSF.apply {
            text = getString(R.string.total_parts,"0")
        }
        tvPartReceivedSF.apply {
            text = getString(R.string.part_received,"0")
        }
        tvTotalAmountSF.apply {
            text = getString(R.string.total_amount,"0")
        }

        // Root of the storage bucket. Fetched image paths are resolved against it, so they are
        // relative to the bucket root.
        baseStorageRef = FirebaseStorage.getInstance("gs://your-project-id.appspot.com").reference
        // Every upload for this order lands under this folder, inside a per-part subfolder named
        // "sku-id" plus the part's skuId.
        photoBaseRef = baseStorageRef?.child("cr_app_data/spares_images/order-$orderId/")
        // parts not yet ordered are listed before ordered ones
        comparator = Comparator { first, second ->
            when {
                // Collections.sort is stable, so within each group the server order is kept.
                first is SearchedSkuModel && second !is SearchedSkuModel -> -1
                first !is SearchedSkuModel && second is SearchedSkuModel -> 1
                else -> 0
            }
        }
        // The fragment is passed as the click listener and as the photo listener.
        dataAdapter = SkuOrderedAndUnOrderedAdapter(dataList, this, this)
        rvSpareOrdersSF?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = dataAdapter
        }

        // Completion handler shared by every upload in the chain. Each call handles the head of
        // imagesToBeUploaded and then starts the next upload, so only one upload runs at a time.
        onCompleteListener =
            OnCompleteListener { taskSnapshot ->
                if (taskSnapshot.isSuccessful) {
                    // The finished upload is always the queue head, because the next upload only
                    // starts after the head is removed.
                    val image = imagesToBeUploaded[0]
                    dataList.forEach {
                        if (it is SearchedSkuModel) {
                            if (it.skuId
                                    ?: "0" == image.imageType
                                    ?: "0"
                            ) {
                                for (spareImage in it.spareImages) {
                                    // Matches the part by skuId against imageType, both defaulting
                                    // to "0", and then the photo by the generated fileName.
                                    // Storing imageRef marks the photo uploaded and provides the
                                    // path sent with the order.
                                    if ((spareImage.fileName ?: "") == image.fileName) {
                                        spareImage.imageRef = imageUploadRef
                                        break
                                    }
                                }
                            }
                        }
                    }
                    dataAdapter.notifyDataSetChanged()
                    // Head is dropped only after its reference is stored, then the same upload
                    // steps run for the new head.
                    imagesToBeUploaded.removeAt(0)
                    if (imagesToBeUploaded.size > 0) {
                        pbText.text = getString(
                            R.string.uploading_placeholder,
                            ++imagesUploaded,
                            imagesCountToBeUploaded
                        )
                        val image = imagesToBeUploaded[0]
                        // Path: order folder, then "sku-id" plus the part id, then the generated
                        // file name.
                        imageUploadRef = photoBaseRef?.child("sku-id" + (image.imageType
                            ?: ""))?.child(image.fileName)
                        val imageUri = Uri.fromFile(File(image.filePath))
                        imageUploadTask = imageUploadRef?.putFile(imageUri)
                        imageUploadTask?.addOnCompleteListener(onCompleteListener)

                    } else {
                        Timber.tag("ImageUpload").d("We have no more images to upload")
                        fragmentMaterialLoaderXSF?.visibility = View.GONE
                        // With the queue empty, the save or order proceeds.
                        placeOrUpdateOrder()
                    }
                } else {
                    // Failed upload: the photo is retried once and dropped from its part on the
                    // second failure. The chain then continues, so one bad file does not stop the
                    // save.
                    val image = imagesToBeUploaded[0]
                    image.failedUploadCount++
                    if (image.failedUploadCount >= 2) {
                        dataList.forEach {
                            if (it is SearchedSkuModel) {
                                if (it.skuId
                                        ?: "0" == image.imageType
                                        ?: "0"
                                ) {
                                    // Iterator removal avoids modifying spareImages while looping
                                    // over it.
                                    val iterator = it.spareImages.iterator()
                                    while (iterator.hasNext()) {
                                        val current = iterator.next()
                                        if ((current.fileName ?: "") == image.fileName) {
                                            iterator.remove()
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        dataAdapter.notifyDataSetChanged()
                        imagesToBeUploaded.removeAt(0)
                        if (imagesToBeUploaded.size > 0) {
                            pbText.text =
                                getString(
                                    R.string.uploading_placeholder,
                                    ++imagesUploaded,
                                    imagesCountToBeUploaded
                                )
                            val image = imagesToBeUploaded[0]
                            imageUploadRef = photoBaseRef?.child("sku-id" + (image.imageType
                                ?: ""))?.child(image.fileName)
                            val imageUri = Uri.fromFile(File(image.filePath))
                            imageUploadTask = imageUploadRef?.putFile(imageUri)
                            imageUploadTask?.addOnCompleteListener(onCompleteListener)

                        } else {
                            Timber.tag("ImageUpload").d("We have no more images to upload")
                            fragmentMaterialLoaderXSF?.visibility = View.GONE
                            placeOrUpdateOrder()
                        }
                    } else {
                        // First failure: the same file is uploaded again to the same path and
                        // handled by this listener again.
                        imageUploadRef = photoBaseRef?.child("sku-id" + (image.imageType
                            ?: ""))?.child(image.fileName)
                        val imageUri = Uri.fromFile(File(image.filePath))
                        imageUploadTask = imageUploadRef?.putFile(imageUri)
                        imageUploadTask?.addOnCompleteListener(onCompleteListener)

                    }

                }
            }

        // Pull-to-refresh does nothing but stop the spinner while a call is running, so reloads
        // never overlap.
        sparesRefreshLayoutSF.setOnRefreshListener {
            if(isLoading) {
                sparesRefreshLayoutSF.isRefreshing = false
            }else{
                apiCall()
            }
        }
        tvAddPartServicesPackageSF.setOnClickListener(this)
        btnAddSpare.setOnClickListener(this)
        tryAgainButton.setOnClickListener(this)
    }


    /**
     * Announces the spares page on every resume.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.SPARES))
        // Fetches only when the list is empty, so returning from the search screen keeps the
        // unsaved local edits.
        if(dataList.isEmpty()) apiCall()
    }


    /**
     * Registers one observer for each view model result. EventObserver is used for every one of
     * them. Every observer hides the loader and clears isLoading before it looks at the outcome.
     */
    private fun setObserver() {
        // Fetch result: refreshes totals and the frozen flag, then appends both part groups to the
        // list that apiCall already cleared.
        sparesViewModel.getSkuOrdersForCarOrderStatus().observe(this, EventObserver {state->
            hideLoader()
            sparesRefreshLayoutSF.isRefreshing = false
            isLoading =false
            when (state) {
                is ResultState.Success -> {
                    errorView.isVisible = false
                    (state.data as? SkuOrdersForCarOrderResponseModel)?.let { res ->
                        sparesResponseModel = res
                        // A null value from the server counts as not frozen.
                        isSpareOrderFrozen = res.isSpareOrderFrozen ?: false
                        tvTotalPartsSF.apply {
                            text =
                                getString(R.string.total_parts, (res.totalParts ?: 0).toString())
                        }
                        tvPartReceivedSF.apply {
                            text =
                                getString(
                                    R.string.part_received, ((res.partsReceived ?: 0)).toString()
                                )
                        }
                        tvTotalAmountSF.apply {
                            text =
                                getString(
                                    R.string.total_amount,
                                    precision.format(res.totalAmount ?: 0.0)
                                )
                        }
                        // Non-empty stored image paths become storage references, so these photos
                        // count as uploaded and are not uploaded again.
                        res.skuToBeOrdered?.forEach { item ->
                            item.images?.forEach {
                                if (!(it.isEmpty())) {
                                    item.spareImages.add(
                                        CarImage(
                                            baseStorageRef?.child(it)
                                        )
                                    )
                                }
                            }
                        }
                        dataList.addAll(res.skuToBeOrdered ?: arrayListOf())
                        dataList.addAll(res.skusOrdered ?: arrayListOf())
                        // Unordered parts are moved before ordered ones, since the response lists
                        // are appended one after the other.
                        Collections.sort(dataList, comparator)
                        dataAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    // 204 is treated as no content, so the error view stays hidden and only the
                    // message is shown.
                    if (state.errorCode != 204){
                        errorView.isVisible = true
                    }
                    showToast(activity, state.errorMessage, isShortSize = true)
                }
                else -> {
                }
            }
        })
        // Mark-received and cancel results both reload the list on success, so the server's new
        // statuses and totals are shown.
        sparesViewModel.getMarkPartReceivedStatus().observe(this, EventObserver {state->
            hideLoader()
            isLoading =false
            when (state) {
                is ResultState.Success -> {
                    showToast(activity, getString(R.string.part_mark_received), isShortSize = false)
                    apiCall()
                }
                is ResultState.Failure -> {
                    showToast(activity, state.errorMessage, isShortSize = false)
                }
                else -> {
                }
            }
        })
        sparesViewModel.cancelPartStatus.observe(this, EventObserver {state->
            hideLoader()
            isLoading =false
            when (state) {
                is ResultState.Success -> {
                    showToast(activity, getString(R.string.part_cancelled), isShortSize = false)
                    apiCall()
                }
                is ResultState.Failure -> {
                    showToast(activity, state.errorMessage, isShortSize = false)
                }
                else -> {
                }
            }
        })
        // Placing an order, whole or single, reloads the list on success so the ordered parts move
        // into the ordered group.
        sparesViewModel.getPlaceOrderStatus().observe(this, EventObserver {state->
            fragmentMaterialLoaderXSF?.visibility =
                View.GONE
            isLoading =false
            when (state) {
                is ResultState.Success -> {
                    showToast(activity, getString(R.string.placed_order), isShortSize = false)
                    apiCall()
                }
                is ResultState.Failure -> {
                    showToast(activity, state.errorMessage, isShortSize = false)
                }
                else -> {
                }
            }
        })
        sparesViewModel.getPlaceSingleItemOrderStatus().observe(this, EventObserver {state->
            fragmentMaterialLoaderXSF?.visibility =
                View.GONE
            isLoading =false
            when (state) {
                is ResultState.Success -> {
                    showToast(activity, getString(R.string.placed_order), isShortSize = false)
                    apiCall()
                }
                is ResultState.Failure -> {
                    showToast(activity, state.errorMessage, isShortSize = false)
                }
                else -> {
                }
            }
        })
        // A successful update clears needsUpdate, which allows ordering again, and reloads from
        // the server.
        sparesViewModel.getUpdateOrderStatus().observe(this, EventObserver {state->
            fragmentMaterialLoaderXSF?.visibility =
                View.GONE
            isLoading =false
            when (state) {
                is ResultState.Success -> {
                    showToast(
                        activity, getString(R.string.updated_successfully), isShortSize = false
                    )
                    needsUpdate = false
                    apiCall()
                }
                is ResultState.Failure -> {
                    showToast(activity, state.errorMessage, isShortSize = false)
                }
                else -> {
                }
            }
        })
        // A newly created part is appended and the list re-sorted. The totals go up by one part
        // and one unit's lowestPrice, whatever quantity the model holds.
        sparesViewModel.getCreatePartStatus().observe(this, EventObserver {state->
            fragmentMaterialLoaderXSF?.visibility =
                View.GONE
            isLoading =false
            when (state) {
                is ResultState.Success -> {
                    (state.data as? SearchedSkuModel)?.let { model ->
                        tvTotalPartsSF.apply {
                            // Same label parsing as the quantity buttons: the text after ":" is
                            // taken as the count.
                            text = getString(
                                R.string.total_parts,
                                ((tvTotalPartsSF.text.toString().split(":")[1].trim()
                                    .toInt() + 1).toString())
                            )
                        }
                        tvTotalAmountSF.apply {
                            text = getString(
                                R.string.total_amount,
                                precision.format(
                                    (tvTotalAmountSF.text.split("Rs")[1].toString().trim()
                                        .toDouble() + (model.lowestPrice
                                        ?: "0.0").toDouble())
                                )
                            )
                        }
                        dataList.add(model)
                        Collections.sort(dataList, comparator)
                        dataAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    showToast(activity, state.errorMessage, isShortSize = false)
                }
                else -> {
                }
            }
        })
        // Delete result. The removed row is the one at clickedItemPosition, read before removal to
        // subtract its quantity and quantity times lowestPrice. For example, parts 5 with quantity
        // 2 gives 3, and Rs 500.00 minus 2 × 100.0 gives 300.00.
        sparesViewModel.getDeletePartStatus().observe(this, EventObserver {state->
            fragmentMaterialLoaderXSF?.visibility =
                View.GONE
            isLoading =false
            when(state){
                is ResultState.Success->{
                    tvTotalPartsSF.apply {
                        text = getString(
                            R.string.total_parts,
                            ((tvTotalPartsSF.text.toString().split(":")[1].trim()
                                .toInt() - (dataList[clickedItemPosition] as SearchedSkuModel).quantity).toString())
                        )
                    }
                    tvTotalAmountSF.apply {
                        text = getString(
                            R.string.total_amount,
                            precision.format(
                                (tvTotalAmountSF.text.split("Rs")[1].toString().trim()
                                    .toDouble() - ((dataList[clickedItemPosition] as SearchedSkuModel).lowestPrice
                                    ?: "0.0"
                                    ).toDouble() * (dataList[clickedItemPosition] as SearchedSkuModel).quantity)
                            )
                        )
                    }
                    dataList.removeAt(clickedItemPosition)
                    dataAdapter.notifyItemRemoved(clickedItemPosition)
                }
                is ResultState.Failure->{
                    // A 204 reply is handled exactly like success, so the row is removed and the
                    // totals reduced. Other failures leave the row in place.
                    if (state.errorCode == 204){
                        tvTotalPartsSF.apply {
                            text = getString(
                                R.string.total_parts,
                                ((tvTotalPartsSF.text.toString().split(":")[1].trim()
                                    .toInt() - (dataList[clickedItemPosition] as SearchedSkuModel).quantity).toString())
                            )
                        }
                        tvTotalAmountSF.apply {
                            text = getString(
                                R.string.total_amount,
                                precision.format(
                                    (tvTotalAmountSF.text.split("Rs")[1].toString().trim()
                                        .toDouble() - ((dataList[clickedItemPosition] as SearchedSkuModel).lowestPrice
                                        ?: "0.0"
                                        ).toDouble() * (dataList[clickedItemPosition] as SearchedSkuModel).quantity)
                                )
                            )
                        }
                        dataList.removeAt(clickedItemPosition)
                        dataAdapter.notifyItemRemoved(clickedItemPosition)
                    }else {
                        showToast(activity, state.errorMessage, isShortSize = false)
                    }
                }
                else->{}
            }
        })
    }

    /**
     * The cast assumes the host activity is a BaseActivity. The listener is removed again in
     * onDestroy.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let { (it as BaseActivity<*>).addActivityEventListener(this) }
    }

    override fun onDestroy() {
        activity?.let { (it as BaseActivity<*>).removeActivityEventListener(this) }
        super.onDestroy()
    }

    /**
     * Detaching the shared listener keeps an upload that finishes after the view is gone from
     * touching its views. A pending delayed fetch is also cancelled.
     */
    override fun onDestroyView() {
        imageUploadTask?.removeOnCompleteListener(onCompleteListener)
        searchJob?.cancel()
        super.onDestroyView()
    }

    /**
     * position is the photo's index within the part, and select is the part's row in dataList.
     * Only the positive button removes the photo, and only from the local list.
     */
    override fun deleteNewPhoto(position: Int, select: Int) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(getString(R.string.delete_image))
        builder.setMessage(getString(R.string.delete_image_dialogue_msg))
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                (dataList[select] as SearchedSkuModel).spareImages.removeAt(position)
                dataAdapter.notifyItemChanged(select)
            }
            dialog.dismiss()
        }
        builder.setPositiveButton(
            getString(R.string.delete),
            dialogClickListener
        )
        builder.setNeutralButton(
            getString(R.string.cancel),
            dialogClickListener
        )
        val alert = builder.create()
        alert.show()
    }

    /**
     * Reload: clears the list at once, then fetches after 500 ms. A new call within that window
     * cancels the pending one, so rapid triggers produce one request.
     */
    private fun apiCall() {
        if(!sparesRefreshLayoutSF.isRefreshing){
            showLoader()
        }
        // Clearing here is needed because the success observer appends to dataList and does not
        // replace it.
        dataList.clear()
        dataAdapter.notifyDataSetChanged()
        searchJob?.cancel()
        searchJob = lifecycle.coroutineScope.launch {
            delay(500L)
            // isLoading is set only once the delay has passed, so during the first 500 ms other
            // guards still see false.
            isLoading =true
            sparesViewModel.getSkuOrdersForCarOrder(
                orderId
            )
        }
    }

    /**
     * Handles the gallery result for the row in clickedItemPosition. Any exception, including a
     * bad position or a missing intent, ends handling with no change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            val searchSku = dataList[clickedItemPosition] as SearchedSkuModel
            if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
                var paths = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<*>
                if (paths.isNotEmpty()) {
                    // A part holds at most five photos. For example, 3 existing plus 3 picked
                    // gives 6, so nothing is added and the toast offers 5 − 3 = 2.
                    if (searchSku.spareImages.size + paths.size > 5) {
                        showToast(
                            activity,
                            getString(
                                R.string.max_five_images_validation,
                                5 - searchSku.spareImages.size
                            ),
                            isShortSize = false
                        )
                        return
                    }
                    // New photos carry no storage reference and only a local path, so the next
                    // save uploads them.
                    for (i in paths.indices) {
                        searchSku.spareImages.add(
                            CarImage(
                                null,
                                paths[i] as String
                            )
                        )
                    }
                    needsUpdate = true
                    dataAdapter.notifyItemChanged(clickedItemPosition)
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Both add buttons open the same search screen with the order, car and current filter, unless
     * the spare order is frozen.
     */
    override fun onClick(v: View) {
        when (v.id) {

            tvAddPartServicesPackageSF.id -> {
                if(isSpareOrderFrozen){
                    showToast(activity, getString(R.string.spare_order_frozen), isShortSize = false)
                    return
                }
                val extras = Bundle()
                extras.putString("order_id", orderId)
                extras.putString("car_id", carId)
                extras.putParcelable("selected_filter", selectedFilter)
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment(
                        "SEARCH_SPARES_FRAGMENT",
                        extras
                    ),
                    true,
                    R.id.fragmentContainer
                )
            }
            btnAddSpare.id->{
                if(isSpareOrderFrozen){
                    showToast(activity, getString(R.string.spare_order_frozen), isShortSize = false)
                    return
                }
                val extras = Bundle()
                extras.putString("order_id", orderId)
                extras.putString("car_id", carId)
                extras.putParcelable("selected_filter", selectedFilter)
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment(
                        "SEARCH_SPARES_FRAGMENT",
                        extras
                    ),
                    true,
                    R.id.fragmentContainer
                )
            }
            tryAgainButton.id->{
                apiCall()
            }
        }
    }

    /**
     * Collects every photo without a storage reference from unordered parts, gives each a file
     * name, and starts the sequential upload. With nothing to upload it goes straight to
     * placeOrUpdateOrder.
     */
    private fun uploadAllImages() {
        imagesUploaded = 0
        imagesCountToBeUploaded = 0
        dataList.forEachIndexed { arrayPosition, item ->
            if (item is SearchedSkuModel) {
                item.spareImages.forEachIndexed { imagePositionInArray, image ->
                    if (image.imageRef == null) {
                        val now = Calendar.getInstance()
                        // Name is current millis plus row index plus photo index. For example,
                        // millis T, row 2 and photo 1 give T followed by "21.jpg", so names stay
                        // distinct within one pass.
                        val imageFileName =
                            (now.timeInMillis.toString() + arrayPosition.toString()
                                    + imagePositionInArray.toString() + ".jpg")
                        image.fileName = imageFileName
                        dataAdapter.notifyItemChanged(arrayPosition)
                        val imageUploadObject =
                            ImageToBeUploaded(
                                item.skuId ?: "0",
                                imageFileName,
                                image.imageUri ?: ""
                            )
                        imagesToBeUploaded.add(imageUploadObject)
                    }

                }
            }
        }
        if (imagesToBeUploaded.size == 0) {
            placeOrUpdateOrder()
        } else {
            // Total is fixed here for the progress text, and the counter starts at 1 for the first
            // file.
            imagesCountToBeUploaded = imagesToBeUploaded.size
            fragmentMaterialLoaderXSF?.visibility = View.VISIBLE
            pbText.text =
                getString(R.string.uploading_placeholder, ++imagesUploaded, imagesCountToBeUploaded)
            val image = imagesToBeUploaded[0]
            imageUploadRef = photoBaseRef?.child("sku-id" + (image.imageType
                ?: ""))?.child(image.fileName)
            val imageUri = Uri.fromFile(File(image.filePath))
            imageUploadTask = imageUploadRef?.putFile(imageUri)
            imageUploadTask?.addOnCompleteListener(onCompleteListener)
        }

    }

    private fun placeOrUpdateOrder() {
        // Skipped while another call is running, with a toast asking the user to wait.
        if (isLoading) {
            showToast(activity, getString(R.string.wait_loading), isShortSize = false)
            return
        }
        fragmentMaterialLoaderXSF.visibility = View.VISIBLE
        if (wasPlaceOrderCalled) {
            pbText.text = getString(R.string.placing_order)
        } else {
            pbText.text = getString(R.string.updating_order)
        }
        isLoading = true
        // Request is built from unordered parts only. Ordered Sku rows are never sent, and null
        // fields get defaults such as "oem", "0.0" or "-1".
        val finail = PlaceOrUpdateSkuCarWiseOrder(orderId)
        val skuToOrder = arrayListOf<SkuToOrder>()
        dataList.forEach {
            if (it is SearchedSkuModel) {
                val current = SkuToOrder(
                    it.partName ?: ""
                )
                current.brandName = it.brandName ?: ""
                current.partNumber = it.partNumber ?: ""
                current.skuId = it.skuId ?: "-1"
                current.partType = it.partType ?: "oem"
                current.isStockOne = it.isStockOne ?: true
                current.uuid = it.uuid ?: ""
                current.mrp = it.lowestPrice ?: "0.0"
                current.quantity = it.quantity
                current.price = it.price ?: "0.0"
                current.costPrice = it.costPrice ?: "0.0"
                current.productType = it.productType ?: ""
                current.cgst = it.cgst ?: "0.0"
                current.sgst = it.sgst ?: "0.0"
                current.igst = it.igst ?: "0.0"
                current.cess = it.cess ?: "0.0"
                current.hsnCode = it.hsnCode ?: "0"
                if (it.spareImages.size > 0) {
                    val imageUrls = arrayListOf<String>()
                    val fileNames = arrayListOf<String>()
                    it.spareImages.forEach {
                        it.imageRef?.let {
                            it.path?.let {
                                // Storage paths begin with "/", so substring(1) gives a path
                                // relative to the bucket root, and the text after the last "/"
                                // gives the file name. For example, "/a/sku-id42/x.jpg" yields
                                // "a/sku-id42/x.jpg" and "x.jpg".
                                imageUrls.add(it.substring(1))
                                fileNames.add(it.substring(it.lastIndexOf("/") + 1))
                            }
                        }
                    }
                    current.imageUrls = imageUrls
                    current.imageNames = fileNames
                }
                skuToOrder.add(current)
            }
        }
        finail.skuToOrder = skuToOrder
        // Three outcomes: a single-part order, the brand selection screen for a full order, or an
        // update. An empty list stops each of them with a toast.
        if (wasPlaceOrderCalled) {
            if (skuToOrder.size == 0) {
                showToast(activity, getString(R.string.please_place_one_item), isShortSize = false)
                fragmentMaterialLoaderXSF.visibility = View.GONE
                isLoading = false
                return
            }
            if(wasSingleItemPlaceOrderCalled){
                sparesViewModel.placeSingleItemSkuOrder(finail,selectedUuid ?: "")
            }else {
                // The parts are shown with their brands first; its Done posts StartPlaceOrderFlowEvent,
                // which places the order.
                fragmentMaterialLoaderXSF.visibility = View.GONE
                isLoading = false
                // The list is handed to the brand screen as a parcelable list under
                // "sku_order_list".
                CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("SELECT_PART_BRAND_FRAGMENT",
                    Bundle().apply { putParcelableArrayList("sku_order_list", skuToOrder) }), true, R.id.fragmentContainer)
            }
        } else {
            if (skuToOrder.size == 0) {
                showToast(activity, getString(R.string.please_place_one_item_update), isShortSize = false)
                fragmentMaterialLoaderXSF.visibility = View.GONE
                isLoading = false
                return
            }
            // Update path, used by the save button. Its observer clears needsUpdate on success.
            sparesViewModel.updateOrder(finail)
        }
    }

    /**
     * Handles the page buttons, search picks, filter changes, the start of ordering and bill
     * downloads posted through EventBus.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is ButtonOnePressedEvent -> {
                // Save: blocked when the order is frozen or the loader shows an upload or request
                // in progress.
                if(isSpareOrderFrozen){
                    showToast(activity, getString(R.string.spare_order_frozen), isShortSize = false)
                    return
                }
                if (fragmentMaterialLoaderXSF.isVisible) {
                    return
                }
                // An update runs after uploads even if nothing changed locally.
                wasPlaceOrderCalled = false
                uploadAllImages()
            }

            is ButtonTwoPressedEvent -> {
                if(isSpareOrderFrozen){
                    showToast(activity, getString(R.string.spare_order_frozen), isShortSize = false)
                    return
                }
                if (fragmentMaterialLoaderXSF.isVisible) {
                    return
                }
                // Place order also needs all edits saved first, because it sends the server's view
                // of the list through the brand screen.
                if (needsUpdate) {
                    showToast(activity, getString(R.string.save_changes_before_ordering), isShortSize = false)
                    return
                }
                wasPlaceOrderCalled = true
                wasSingleItemPlaceOrderCalled =false
                uploadAllImages()
            }

            is SearchedSkuClickedEvent -> {
                // A picked part already in the unordered list, with the same skuId and the same
                // partName ignoring case, only gets its quantity raised locally. Otherwise it is
                // created on the server.
                var found = false
                for ((it2, currentSearchedSku) in dataList.withIndex()) {
                    if (currentSearchedSku is SearchedSkuModel) {
                        if (currentSearchedSku.skuId
                                ?: "-1" == event.searchedSku.skuId ?: "-1"
                            && (currentSearchedSku.partName ?: "").equals(
                                event.searchedSku.partName ?: "", true
                            )
                        ) {
                            // Counts as an unsaved change and moves the totals by one unit, like
                            // the increment button.
                            currentSearchedSku.quantity++
                            dataAdapter.notifyItemChanged(it2)
                            tvTotalPartsSF.apply {
                                text = getString(
                                    R.string.total_parts,
                                    ((tvTotalPartsSF.text.toString().split(":")[1].trim()
                                        .toInt() + 1).toString())
                                )
                            }
                            tvTotalAmountSF.apply {
                                text = getString(
                                    R.string.total_amount,
                                    precision.format(
                                        (tvTotalAmountSF.text.split("Rs")[1].toString().trim()
                                            .toDouble() + (currentSearchedSku.lowestPrice
                                            ?: "0.0").toDouble())
                                    )
                                )
                            }
                            found = true
                            needsUpdate = true
                            break
                        }
                    }
                }
                // New part: nothing is added locally until the create result arrives. The observer
                // then appends the model returned by the server.
                if (!found) {
                    fragmentMaterialLoaderXSF.visibility = View.VISIBLE
                    event.searchedSku.let { currentSearchedSku ->
                        val searchedItem = SkuToOrder(
                            currentSearchedSku.partName ?: ""
                        )
                        searchedItem.brandName = currentSearchedSku.brandName ?: ""
                        searchedItem.partNumber = currentSearchedSku.partNumber ?: ""
                        searchedItem.skuId = currentSearchedSku.skuId ?: "-1"
                        searchedItem.partType = currentSearchedSku.partType ?: "oem"
                        searchedItem.isStockOne = currentSearchedSku.isStockOne ?: true
                        searchedItem.uuid = currentSearchedSku.uuid ?: ""
                        searchedItem.mrp = currentSearchedSku.lowestPrice ?: "0.0"
                        searchedItem.quantity = currentSearchedSku.quantity
                        searchedItem.price = currentSearchedSku.price ?: "0.0"
                        searchedItem.costPrice =
                            currentSearchedSku.costPrice ?: "0.0"
                        searchedItem.productType = currentSearchedSku.productType ?: ""
                        searchedItem.cgst = currentSearchedSku.cgst ?: "0.0"
                        searchedItem.sgst = currentSearchedSku.sgst ?: "0.0"
                        searchedItem.igst = currentSearchedSku.igst ?: "0.0"
                        searchedItem.cess = currentSearchedSku.cess ?: "0.0"
                        searchedItem.hsnCode = currentSearchedSku.hsnCode ?: "0"

                        val request = CreatePartRequest()
                        request.orderId = orderId
                        request.skuToOrder = searchedItem
                        sparesViewModel.createPart(
                            request
                        )
                    }
                }

            }
            is SpareFilterSelectedEvent -> {
                // Stored so the next search screen opens with this filter and it survives
                // recreation.
                selectedFilter = event.selectedFilter
            }

            is StartPlaceOrderFlowEvent -> {
                // Final step of the full order flow, using the list chosen on the brand screen.
                fragmentMaterialLoaderXSF.visibility = View.VISIBLE
                pbText.text = getString(R.string.placing_order)
                isLoading = true
                sparesViewModel.placeOrder(PlaceOrUpdateSkuCarWiseOrder(orderId, event.skusToOrder))
            }

            is DownloadSparesBillEvent -> {
                // The bill is offered only when parts have been ordered, the order is frozen and
                // no parts remain. Without a fetched response a no-data toast is shown.
                sparesResponseModel?.let {
                    if (it.skusOrdered.isNullOrEmpty()) {
                        showToast(activity, getString(R.string.spare_bill_not_generated), isShortSize = false)
                        return
                    } else {

                        if (isSpareOrderFrozen.not()) {
                            showToast(
                                activity, getString(R.string.spare_bill_not_generated),
                                isShortSize = false
                            )
                            return
                        }

                        if ((it.partsRemaining ?: 0) > 0) {
                            showToast(
                                activity, getString(R.string.spare_bill_not_generated),
                                isShortSize = false
                            )
                            return
                        }
                        // The bill is requested with the first ordered part's skuOrderId, or an
                        // empty string if it is null.
                        EventBus.getDefault().post(
                            DownloadEvent(
                                6,
                                it.skusOrdered!![0].skuOrderId ?: ""
                            )
                        )

                    }
                } ?: showToast(activity, getString(R.string.no_data_found), isShortSize = false)
            }
        }

    }
}
