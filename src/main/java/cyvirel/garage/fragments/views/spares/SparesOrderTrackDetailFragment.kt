/*
 * Shows the line items of one spares order, fetched by order id and a bulk flag, and lets the user
 * mark a part received, cancel a part or download the order's bill as a PDF. onViewCreated reads
 * the id and flag from saved state or arguments, then wires the list adapter, the storage root,
 * the observers and the click listeners. onResume then starts a delayed fetch through apiCall.
 * Each action calls a SparesViewModel method, and the matching observer in setObserver hides the
 * loader and either fills the list, shows a toast or, after a successful received or cancel,
 * refetches the whole order. The shared isLoading flag makes the refresh gesture, the retry button
 * and the item actions refuse a new request while one is pending.
 */
package cyvirel.garage.fragments.views.spares

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import cyvirel.garage.R
import cyvirel.garage.api.request.spares.OrderStatusChangeRequest
import cyvirel.garage.api.response.CarImage
import cyvirel.garage.api.response.spares.Sku
import cyvirel.garage.api.response.spares.SkuCarModel
import cyvirel.garage.api.response.spares.SkuOrderDetailsResponseModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.adapters.spares.SkuOrderDetailsAdapter
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.interfaces.NewPhotoListener
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as its own click listener for the header and error views, and as the adapter's item-click
 * and photo listener.
 */
class SparesOrderTrackDetailFragment : BaseFragment(), RecyclerItemClickListener, NewPhotoListener {

    override fun getLayoutRes(): Int = R.layout.fragment_spares_order_track_detail

    /**
     * Stays null until onViewCreated, becomes an empty string when the key is absent, and is sent
     * to the view model as an empty string when null.
     */
    private var skuOrderId: String? = null
    /**
     * Passed to every order fetch and bill download and to the adapter, so it must be known before
     * the adapter is built.
     */
    private var isBulkOrder: Boolean = false
    private var skuOrderDetailsAdapter: SkuOrderDetailsAdapter? = null
    /**
     * This same list instance is handed to the adapter, so it is cleared and refilled in place and
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter on the old
     * one.
     */
    private var dataList: ArrayList<Sku> = arrayListOf()

    private var baseStorageImageRef: StorageReference? = null

    /**
     * Holds the pending delayed fetch so that a newer apiCall or view destruction can cancel it.
     */
    private var searchJob: Job? = null
    /**
     * Becomes true when a delayed fetch actually fires or an item action starts, and is set back
     * to false by the details, received and cancel observers.
     */
    private var isLoading = false

    /**
     * The job runs on the fragment's lifecycle scope rather than the view's, so it is cancelled
     * here to stop a fetch from starting after the view is gone.
     */
    override fun onDestroyView() {
        searchJob?.cancel()
        super.onDestroyView()
    }

    private val sparesViewModel: SparesViewModel by viewModel()

    /**
     * Keeps the id and flag so a recreated fragment can restore them without relying on its
     * arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("sku_order_id", skuOrderId)
        outState.putBoolean("is_bulk_order", isBulkOrder)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state takes priority over arguments. With neither, the fragment pops itself off
        // the back stack.
        savedInstanceState?.let { restoredState ->

            skuOrderId = restoredState.getString("sku_order_id", "")
            isBulkOrder = restoredState.getBoolean("is_bulk_order", false)

        } ?: run {

            if (arguments != null) {
                skuOrderId = arguments?.getString("sku_order_id", "")
                isBulkOrder = arguments?.getBoolean("is_bulk_order", false) ?: false
            } else {
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        // Setup RV
        requireView().findViewById<RecyclerView>(R.id.rvSpareOrderTrackDetailItemSOTDF)?.apply {
            layoutManager =
                LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvSpareOrderTrackDetailItemSOTDF).context)
            // Built after the id and flag are read because the adapter receives isBulkOrder, and
            // it gets this fragment for both item clicks and photo callbacks.
            skuOrderDetailsAdapter =
                SkuOrderDetailsAdapter(dataList, this@SparesOrderTrackDetailFragment, this@SparesOrderTrackDetailFragment, isBulkOrder)
            adapter = skuOrderDetailsAdapter
        }

        // Root storage reference; the details observer resolves every image path as a child of it.
        baseStorageImageRef = FirebaseStorage.getInstance("gs://your-storage-bucket.example").reference

        // Observers
        setObserver()

        // On Refresh Listener
        requireView().findViewById<SwipeRefreshLayout>(R.id.sparesDetailRefreshLayout).setOnRefreshListener {
            // A pull while a load is pending only stops the spinner and does not queue a second
            // request.
            if (isLoading) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.sparesDetailRefreshLayout).isRefreshing =
                    false
            } else {
                apiCall()
            }
        }

        // On Click Listeners
        requireView().findViewById<AppCompatImageView>(R.id.ivBackSOTDF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.btnDownloadBillSOTDF)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, including the first display, so the list reflects changes
        // made on other screens.
        apiCall()
    }

    private fun apiCall() {
        // When the user pulled to refresh, the swipe spinner is already showing, so the
        // full-screen loader is skipped.
        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.sparesDetailRefreshLayout).isRefreshing)
            showLoader()

        // On New Search Clear previous Data
        dataList.clear()
        // Stale rows disappear at once instead of staying visible during the delay.
        skuOrderDetailsAdapter?.notifyDataSetChanged()
        searchJob?.cancel()
        // Because the previous job is cancelled first, calls made within one second of each other,
        // such as resume followed by a pull, collapse into a single request. isLoading only turns
        // true once the 1000 ms delay has passed.
        searchJob = lifecycle.coroutineScope.launch {
            delay(1000L)
            isLoading = true
            sparesViewModel.getSkuOrderDetails(isBulkOrder, skuOrderId ?: "")
        }
    }

    private fun setObserver() {
        // Observing for sku order details
        sparesViewModel.getSkuOrderDetailsStatus().observe(viewLifecycleOwner, EventObserver<ResultState> { state ->
            hideLoader()
            isLoading = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.sparesDetailRefreshLayout).isRefreshing =
                false
            when (state) {
                is ResultState.Success -> {
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                        View.GONE
                    // A payload of another type, or one without skus, falls to the else branch,
                    // which shows a toast and leaves the screen.
                    val data = state.data as? SkuOrderDetailsResponseModel
                    val skus = data?.skus
                    if (data != null && skus != null) {
                        skus.forEachIndexed { index, sku ->
                            // Only for the first item: creating SkuCarModel from the cars data
                            if (index == 0) {
                                // Only the first sku carries the order-level car and count
                                // summary. Missing car fields become empty strings, and a missing
                                // totalAmount becomes 0.0.
                                sku.skuCarModel = SkuCarModel(
                                    carBrand = data.cars?.carTbl?.brand ?: "",
                                    carName = data.cars?.carTbl?.model ?: "",
                                    carVariant = data.cars?.carTbl?.type ?: "",
                                    carImageUrl = data.cars?.carTbl?.carModel?.carImageUrl ?: "",
                                    carRegNo = data.cars?.registrationNo ?: "",
                                    totalParts = data.totalParts,
                                    partsReturned = data.partsReturned,
                                    partsCancelled = data.partsCancelled,
                                    partsDelivered = data.partsDelivered,
                                    totalAmount = (data.totalAmount ?: "0.0").toDouble()
                                )
                            }
                            // Each non-empty path becomes a CarImage whose name is the text after
                            // the last slash: "a/b/c.jpg" gives "c.jpg", and a path with no slash
                            // gives lastIndexOf -1, plus 1 is 0, so the whole path.
                            sku.images?.forEach {
                                if (it.isNotEmpty())
                                    sku.spareImages.add(
                                        CarImage(
                                            baseStorageImageRef?.child(it),
                                            "",
                                            it.substring(it.lastIndexOf("/").plus(1)),
                                            true
                                        )
                                    )
                            }
                        }
                        // Appends to the list that apiCall emptied, so repeated fetches do not
                        // duplicate rows.
                        dataList.addAll(skus)
                        skuOrderDetailsAdapter?.notifyDataSetChanged()

                        // Frozen order with no pending parts: show the detail card
                        if (data.isSpareOrderFrozen == true) {
                            val totalItemCount = data.totalParts ?: 0
                            val returnCount = data.partsReturned ?: 0
                            val cancelCount = data.partsCancelled ?: 0
                            val deliverCount = data.partsDelivered ?: 0
                            // Pending parts are total minus returned minus cancelled minus
                            // delivered, with null counted as 0. For example, 5 total, 1 returned,
                            // 1 cancelled and 3 delivered gives 0, so the card shows; with 2
                            // delivered it gives 1, so the card hides.
                            if ((totalItemCount.minus(returnCount).minus(cancelCount)
                                    .minus(deliverCount)) == 0
                            ) {
                                requireView().findViewById<CardView>(R.id.cvSpareDetailSF).visibility =
                                    View.VISIBLE

                            } else {
                                requireView().findViewById<CardView>(R.id.cvSpareDetailSF).visibility =
                                    View.GONE
                            }

                        }
                    } else {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                        activity?.supportFragmentManager?.popBackStack()
                    }
                }

                is ResultState.Failure -> {
                    // A failure with code 204 only shows the toast. Any other code reveals the
                    // error view with its retry button, which is hidden again only by a later
                    // success.
                    if (state.errorCode != 204) {
                        requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                            View.VISIBLE
                    }
                    CommonUtils.showToast(activity, state.errorMessage)
                }
            }
        })

        // Observing for download complete
        sparesViewModel.getDownloadBillStatus().observe(viewLifecycleOwner, EventObserver<ResultState> { state ->
            hideLoader()
            // Re-enables the button disabled in onClick whatever the outcome, so a failed download
            // can be retried.
            requireView().findViewById<AppCompatTextView>(R.id.btnDownloadBillSOTDF).isEnabled =
                true
            when (state) {
                is ResultState.Success -> {
                    val data = state.data
                    if (data != null) {
                        // Only a ResponseBody is written to disk, which is what savePdfFile's cast
                        // depends on.
                        if (data is ResponseBody) {
                            savePdfFile(data)
                        } else
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.no_data_found)
                            )
                    } else {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.sorry_error_occurred)
                        )
                    }

                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, state.errorMessage)
                }
            }
        })

        // Observing for mark part received
        sparesViewModel.getMarkPartReceivedStatus().observe(viewLifecycleOwner, EventObserver<ResultState> { state ->
            hideLoader()
            // A successful update triggers a full refetch, so the row's new status comes from the
            // server rather than being patched locally.
            isLoading = false
            when (state) {
                is ResultState.Success -> {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.part_mark_received)
                    )
                    apiCall()
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, state.errorMessage)
                }
            }
        })

        // Observing for cancel part
        sparesViewModel.cancelPartStatus.observe(viewLifecycleOwner, EventObserver<ResultState> { state ->
            hideLoader()
            // Clears the flag set in onRecyclerItemClicked before the refetch, so the user can act
            // again once the response arrives.
            isLoading = false
            when (state) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.part_cancelled))
                    apiCall()
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, state.errorMessage)
                }
            }
        })
    }

    /**
     * Does nothing when the fragment is detached, since the folder, the toasts and the viewer all
     * need the activity.
     */
    private fun savePdfFile(data: Any?) {
        activity?.let { activity ->
            val pdfFolder = File(activity.filesDir, "bills")
            // The current time in milliseconds makes each name distinct, for example SPARES
            // constant, order id, millis and "bill.pdf" joined by underscores, so earlier bills
            // for the same order stay on disk.
            val pdfFileName: String =
                AppENUM.OrderDetailPage.SPARES + "_" + (skuOrderId ?: "") + "_" + System.currentTimeMillis()
                    .toString() + "_" + "bill.pdf"
            val pdfFile = File(pdfFolder, pdfFileName)
            if (!pdfFolder.exists())
                pdfFolder.mkdirs()
            if (pdfFile.exists()) {
                pdfFile.delete()
            }

            // This cast relies on the caller having already checked that the payload is a
            // ResponseBody.
            val inputStream: InputStream = (data as ResponseBody).byteStream()
            val outputStream = FileOutputStream(pdfFile)
            try {
                // Copies in 4096-byte chunks until read returns -1, then flushes before stopping.
                val fileReader = ByteArray(4096)

                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) {
                        outputStream.flush()
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                }

            } catch (e: Exception) {
                CommonUtils.showToast(
                    activity, activity.getString(R.string.sorry_error_occurred)
                )
                // A copy error shows a toast and skips opening the viewer; the finally block below
                // still runs and closes both streams.
                return@let
            } finally {
                // Close errors are ignored so that one stream failing to close does not stop the
                // other from being closed.
                try {
                    inputStream.close()
                } catch (e: Exception) {
                }
                try {
                    outputStream.close()
                } catch (e: Exception) {
                }
            }
            try {
                val target = Intent(Intent.ACTION_VIEW)
                target.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                // FileProvider only resolves this authority if the app's manifest declares a
                // provider for packageName plus ".provider" that covers the bills folder under
                // filesDir.
                target.setDataAndType(
                    FileProvider.getUriForFile(
                        activity, "${activity.packageName}.provider", pdfFile
                    ), "application/pdf"
                )
                // The read grant lets the external PDF viewer open a file in app-private storage.
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(target)
            } catch (e: Exception) {
                // Shown when no viewer can handle the intent or the URI cannot be built.
                CommonUtils.showToast(
                    activity,
                    activity.getString(R.string.cant_open_pdf_file)
                )
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        // Matches the clicked view's id against the ids of the three views registered in
        // onViewCreated.
        if (id == requireView().findViewById<AppCompatImageView>(R.id.ivBackSOTDF).id) {
            activity?.supportFragmentManager?.popBackStack()
        } else if (id == requireView().findViewById<AppCompatTextView>(R.id.btnDownloadBillSOTDF).id) {
            showLoader()
            // Disabling the button blocks repeat taps until the download observer re-enables it.
            // Downloads do not check or set isLoading.
            requireView().findViewById<AppCompatTextView>(R.id.btnDownloadBillSOTDF).isEnabled =
                false
            sparesViewModel.downloadBill(isBulkOrder, skuOrderId ?: "")
        } else if (id == requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).id) {
            // A retry while a fetch is pending only shows a wait message.
            if (!isLoading)
                apiCall()
            else
                CommonUtils.showToast(activity, resources.getString(R.string.wait_loading))
        }
    }

    override fun onRecyclerItemClicked(v: View?, position: Int, requestCode: Any?) {
        // The position indexes dataList, the adapter's own list, so it matches the tapped row as
        // long as both stay in sync.
        val sku = dataList.get(position)
        when (v?.id) {
            R.id.tvMarkReceivedItemSOTDF -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, resources.getString(R.string.wait_loading))
                    return
                } else {
                    showLoader()
                    // Setting the flag here makes a second tap on any item, or a pull or retry,
                    // wait until the received observer clears it.
                    isLoading = true
                    // Sends a fixed status id with the part's uuid, using an empty string when the
                    // uuid is null.
                    sparesViewModel.markPartReceived(
                        sku.uuid ?: "", OrderStatusChangeRequest(siStatusId = 90)
                    )
                }
            }

            R.id.tvCancelItemSOTDF -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, resources.getString(R.string.wait_loading))
                    return
                } else {
                    showLoader()
                    isLoading = true
                    // Same guard and flow as marking received, but with a different fixed status
                    // id, and the cancel observer handles the result.
                    sparesViewModel.cancelPart(
                        sku.uuid ?: "", OrderStatusChangeRequest(siStatusId = 60)
                    )
                }
            }
        }
    }

    override fun deleteNewPhoto(position: Int, getSize: Int) {
    }
}
