/*
 * Shows a workshop's settlement orders in a paged list, filtered by a date range, an arrival mode
 * (pickup or walk-in) and a status chip, and lets the user approve orders one at a time or in
 * bulk, escalate them, or download bills as PDF. Filter changes, pull-to-refresh, event-bus
 * messages and successful approvals all reset the same way: they clear the list, set page to 1 and
 * epoch to empty, then call apiCall. apiCall builds the query map from the fragment's fields and
 * launches SettlementViewModel.getSettlement. Results arrive through LiveData observers registered
 * once in onCreate; they append pages, track hasMoreData and step the page counter back on
 * failure.
 */
package cyvirel.garage.fragments.views.settlements

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.garage.R
import cyvirel.garage.api.request.BulkApproveSettlementRequest
import cyvirel.garage.api.request.SettlementFilterChipModel
import cyvirel.garage.api.settlements.SettlementOrderResponse
import cyvirel.garage.api.settlements.SettlementsListResponse
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.EscalationMarkedEvent
import cyvirel.garage.fragments.adapters.settlement.SettlementFilterChipAdapter
import cyvirel.garage.fragments.adapters.settlement.SettlementOrdersAdapter
import cyvirel.garage.fragments.eventbus.UpdateDateEvent
import cyvirel.garage.fragments.viewmodel.SettlementViewModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.DateUtil
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderViewModel

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.HashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as the click listener for its own views through the onClick override, and as the
 * RecyclerItemClickListener for both the order adapter and the filter chip adapter, so each
 * handler dispatches on the view id.
 */
class SettlementsFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Supplies the settlement list request, single and bulk approval requests with their LiveData,
     * and the stored workshop id.
     */
    private val viewModel: SettlementViewModel by viewModel()
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Used only for the three bill downloads; its download status LiveData feeds the PDF writer in
     * setObserver.
     */
    internal val orderViewModel: OrderViewModel by viewModel()
    private lateinit var settlementOrdersAdapter: SettlementOrdersAdapter
    private lateinit var settlementFilterChipAdapter: SettlementFilterChipAdapter

    /**
     * Sent as start_date and end_date. They are set to the default window in onActivityCreated and
     * afterwards are only copied from the date TextViews when the matching UpdateDateEvent
     * arrives, so picking a date alone does not change the query.
     */
    private var startDateString = ""
    private var endDateString = ""
    /**
     * Sent as arrival_mode; the two options in the filter card switch it between "pickup" and
     * "walkin".
     */
    private var arrivalMode = "pickup"

    /**
     * page is the 1-based page last requested. It goes up before the next page is loaded and down
     * when a request fails, so a failed page is requested again on the next trigger.
     */
    private var page = 1
    /**
     * Taken from the first response after a reset and sent with every later page of that listing;
     * it is emptied on every reset.
     */
    private var epoch = ""
    /**
     * Stops the scroll trigger once a short page or a 204 with a message arrives; apiCall sets it
     * back to true whenever page is 1.
     */
    private var hasMoreData = true

    /**
     * Both lists are handed by reference to the adapters, so they are changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private var settlementOrderList: ArrayList<SettlementOrderResponse> = arrayListOf()
    private var settlementFilterItemList: ArrayList<SettlementFilterChipModel> = arrayListOf()

    /**
     * Read from shared preferences in onActivityCreated. apiCall and the approve requests read it,
     * so none of them may run before that assignment.
     */
    private lateinit var workshopId: String

    override fun getLayoutRes(): Int {
        return R.layout.fragment_settlements
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered once per fragment instance, with the fragment itself as the
        // lifecycle owner, so a recreated view does not add them a second time.
        setObserver()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Every view registered here is handled in onClick below.
        requireView().findViewById<AppCompatImageView>(R.id.tvBackSF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvStatusSF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvToDateSF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvPickupSF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvWalkinSF).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSF).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivCloseFilterSF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.requestBulkSettlements).setOnClickListener(this)

        // Pull-to-refresh swaps the blocking loader for the swipe spinner: apiCall sees
        // isRefreshing and skips showLoader, and the observers clear the spinner when the result
        // arrives. Paging is reset so the first page is fetched again with a fresh epoch.
        requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).setOnRefreshListener {
            hideLoader()
            settlementOrderList.clear()
            settlementOrdersAdapter.notifyDataSetChanged()
            settlementFilterChipAdapter.notifyDataSetChanged()
            page = 1
            epoch = ""
            apiCall()
        }

        // Must be read before the first apiCall below, which sends it as workshop_id.
        workshopId = viewModel.getStringSharedPreference("workshop_id")

        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        settlementOrdersAdapter = SettlementOrdersAdapter(settlementOrderList, this)
        requireView().findViewById<RecyclerView>(R.id.rvSettlementLidSF).adapter = settlementOrdersAdapter

        requireView().findViewById<RecyclerView>(R.id.rvSettlementLidSF).layoutManager = linearLayoutManager

        // The chip row scrolls horizontally and uses its own adapter, which reports taps to
        // onRecyclerItemClicked.
        requireView().findViewById<RecyclerView>(R.id.rvFilterListSF).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        settlementFilterChipAdapter = SettlementFilterChipAdapter(settlementFilterItemList, this)
        requireView().findViewById<RecyclerView>(R.id.rvFilterListSF).adapter = settlementFilterChipAdapter

        // The default range ends now and starts 28 days earlier. Calendar.add moves the same
        // instance back, so toDate has to be captured before the add, as it is here.
        val instance = Calendar.getInstance()
        val toDate = instance.time
        instance.add(Calendar.DATE, -28)
        val fromDate = instance.time
        endDateString = DateUtil.getUtcDateFromLocalDate("dd-MM-yyyy", toDate)
        startDateString = DateUtil.getUtcDateFromLocalDate("dd-MM-yyyy", fromDate)

        requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSF).text = startDateString
        requireView().findViewById<AppCompatTextView>(R.id.tvToDateSF).text = endDateString

        // The chip ids 1, 3 and 4 are the values chipSelected holds and the bulk-button check
        // compares against. Only the first chip starts selected, which matches chipSelected = 1.
        // The string arguments supply the payment and recon values that apiCall sends.
        settlementOrderList.clear()
        settlementFilterItemList.clear()
        page = 1
        epoch = ""
        chipSelected = 1
        settlementFilterItemList.add(SettlementFilterChipModel(getString(R.string.approval_pending), true, "pending", "paid", 1))
        settlementFilterItemList.add(SettlementFilterChipModel(getString(R.string.approved), false, "approved", "", 3))
        settlementFilterItemList.add(SettlementFilterChipModel(getString(R.string.escalated), false, "escalated", "", 4))

        apiCall()

        // The check runs on each scroll-state change, not on each scroll offset.
        requireView().findViewById<RecyclerView>(R.id.rvSettlementLidSF).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (linearLayoutManager != null) {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).isRefreshing) {
                        return
                    }

                    // Ignoring scroll when list is empty
                    if (settlementOrderList.size == 0) {
                        return
                    }

                    if (hasMoreData) {
                        // Pages hold 50 orders; load the next one once the last item of the current page is fully visible
                        val visibleItemToTrigger = (50 * page) - 1
                        // On page 1, position 49 must be the last fully visible item. After page 2
                        // arrives the list holds 100 items and the trigger moves to 99. The test
                        // is exact equality, so it only fires when that exact position is the last
                        // fully visible one at a state change.
                        if (visibleItemToTrigger == linearLayoutManager!!.findLastCompletelyVisibleItemPosition()) {
                            page += 1
                            apiCall()
                        }
                    }
                }
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.tvBackSF -> popBackStackAndHideKeyboard()
            // Opens the filter card over a dim overlay. The option matching the current
            // arrivalMode is set in bold and the other in the regular font; a font that fails to
            // load leaves the typeface unchanged.
            R.id.tvStatusSF -> {
                if (activity != null) {
                    val font = ResourcesCompat.getFont(activity!!, R.font.roboto_bold)
                    val lightFont = ResourcesCompat.getFont(activity!!, R.font.roboto_regular)

                    if (arrivalMode.equals("pickup", true)) {
                        font?.let {
                            requireView().findViewById<AppCompatTextView>(R.id.tvPickupSF).typeface = it
                        }
                        lightFont?.let {
                            requireView().findViewById<AppCompatTextView>(R.id.tvWalkinSF).typeface = it
                        }
                    } else {
                        font?.let {
                            requireView().findViewById<AppCompatTextView>(R.id.tvWalkinSF).typeface = it
                        }
                        lightFont?.let {
                            requireView().findViewById<AppCompatTextView>(R.id.tvPickupSF).typeface = it
                        }
                    }

                    requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSF).visibility = View.VISIBLE
                    requireView().findViewById<CardView>(R.id.cvFilterSF).visibility = View.VISIBLE
                }
            }

            // Tapping the overlay or the close icon hides both views without changing any filter.
            R.id.ivCloseFilterSF, R.id.flFilterDialogBackgroundSF -> {
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSF).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.cvFilterSF).visibility = View.GONE
            }

            // Choosing pickup closes the card, updates the status label and reloads from the first
            // page. The selected chip and the dates are kept.
            R.id.tvPickupSF -> {
                requireView().findViewById<CardView>(R.id.cvFilterSF).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSF).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvStatusSF).text = getString(R.string.pickup)

                arrivalMode = "pickup"
                settlementOrderList.clear()
                settlementOrdersAdapter.notifyDataSetChanged()
                page = 1
                epoch = ""
                apiCall()
            }

            // Same as pickup, but for walk-in orders.
            R.id.tvWalkinSF -> {
                requireView().findViewById<CardView>(R.id.cvFilterSF).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSF).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvStatusSF).text = getString(R.string.walkin)

                arrivalMode = "walkin"
                settlementOrderList.clear()
                settlementOrdersAdapter.notifyDataSetChanged()
                page = 1
                epoch = ""
                apiCall()
            }

            // The From picker uses the current To date as its upper bound. The dd-MM-yyyy text
            // split on '-' gives day, month and year. Calendar months are 0-based, hence the -1
            // (month text 1 becomes index 0). Text that splits into fewer than three parts opens
            // no picker.
            R.id.tvFromDateSF -> {
                val calendar = Calendar.getInstance()
                val date = requireView().findViewById<AppCompatTextView>(R.id.tvToDateSF).text

                val calender = date.split("-")
                if (calender.isNotEmpty() && calender.size >= 3) {
                    calendar[calender[2].toInt(), calender[1].toInt() - 1] = calender[0].toInt()

                    CommonUtils.selectedToDatePicker(act = WeakReference(activity), outDateFormat = "dd-MM-yyyy", textView = WeakReference(requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSF)), endCalendar = calendar, minCalendar = null)
                }
            }

            // Mirrors the From case: the From date is passed as minCalendar for the To picker. The
            // result is written only to the To TextView.
            R.id.tvToDateSF -> {
                val calendar = Calendar.getInstance()
                val date = requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSF).text

                val calender = date.split("-")

                if (calender.isNotEmpty() && calender.size >= 3) {
                    calendar[calender[2].toInt(), calender[1].toInt() - 1] = calender[0].toInt()

                    CommonUtils.selectedToDatePicker(act = WeakReference(activity), outDateFormat = "dd-MM-yyyy", textView = WeakReference(requireView().findViewById<AppCompatTextView>(R.id.tvToDateSF)), endCalendar = null, minCalendar = calendar)
                }
            }

            // A failed first page leaves page at 0, so it is raised back to 1 before retrying.
            R.id.tryAgainButton -> {
                if (page < 1) page = 1
                apiCall()
            }

            // Collects the ids of orders the adapter has flagged with isChecked; an order with a
            // null id is sent as an empty string. Nothing is sent when none are checked. The
            // reload after success happens in the bulk approval observer.
            R.id.requestBulkSettlements -> {
                var approveSettlementRequest = BulkApproveSettlementRequest()

                val endPoints = ArrayList<String>()

                for (item in settlementOrderList) {
                    if (item.isChecked) {
                        endPoints.add(item.orderId ?: "")
                    }
                }

                if (endPoints.size == 0) {
                    CommonUtils.showToast(activity, getString(R.string.select_one_item))
                } else {
                    approveSettlementRequest.order_ids = endPoints

                    showLoader()
                    viewModel.bulkApproveSettlements(workshopId, approveSettlementRequest)
                }
            }
        }
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)

        // Only an UpdateDateEvent with exactly this text applies the dates shown in the two
        // TextViews; any other UpdateDateEvent is ignored.
        if (event is UpdateDateEvent && event.str == "Update date view in settlement") {
            startDateString = requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSF).text.toString()
            endDateString = requireView().findViewById<AppCompatTextView>(R.id.tvToDateSF).text.toString()

            settlementOrderList.clear()
            settlementOrdersAdapter.notifyDataSetChanged()
            page = 1
            epoch = ""
            apiCall()
        } else if (event is EscalationMarkedEvent) {
            page = 1
            epoch = ""
            settlementOrderList.clear()
            settlementOrdersAdapter.notifyDataSetChanged()

            apiCall()
        }
    }

    /**
     * Builds the query from the current fields and never clears the list. Callers that want a
     * fresh listing reset page, epoch and the list first, while the scroll path only raises page,
     * so its results are appended.
     */
    private fun apiCall() {
        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).isRefreshing) {
            showLoader()
        }

        val params = HashMap<String, Any?>()
        params["start_date"] = startDateString
        params["end_date"] = endDateString
        params["workshop_id"] = workshopId

        // Only the selected chip's payment and recon are sent. If several chips were selected, the
        // last one in list order would win; with none selected, both keys are left out.
        for (chip in settlementFilterItemList) {
            if (chip.isSelected) {
                params["payment"] = chip.payment
                params["recon"] = chip.recon
            }
        }

        // The first page after a reset goes out without epoch; the success observer then fills it
        // from the response.
        if (epoch.isNotEmpty()) {
            params["epoch"] = epoch
        }

        // A negative page is sent as 0. hasMoreData is reset only when a first page is requested.
        params["page"] = if (page >= 0) page else 0
        if (page == 1) hasMoreData = true
        params["arrival_mode"] = arrivalMode

        // Cancelling the previous job keeps only the most recently launched request running. The
        // launch uses the fragment's lifecycle scope, not the view's.
        searchJob?.cancel()
        searchJob = lifecycle.coroutineScope.launch { viewModel.getSettlement(params as HashMap<String, Any>) }
    }

    private fun setObserver() {
        viewModel.getSettlementLiveData().observe(this, EventObserver {
            when(it) {
                is ResultState.Success -> {
                    hideLoader()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).isRefreshing = false
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE

                    // A list response with orders appends them, and fewer than 50 orders marks the
                    // last page (for example, 37 orders on page 2 stops further paging). A
                    // non-null response that is not a list, or has null orders, empties the list.
                    // Null data leaves the list as it is.
                    val settlementOrders = it.data as? SettlementsListResponse
                    if (settlementOrders?.orders != null) {
                        if (settlementOrders.orders!!.size < 50) {
                            hasMoreData = false
                        }
                        // Keeps the epoch from the first response, so later pages are requested
                        // against that same value.
                        if (epoch.isEmpty()) {
                            epoch = settlementOrders.epoch ?: ""
                        }

                        settlementOrderList.addAll(settlementOrders.orders!!)

                        // Passes the current chip id to the adapter before redrawing.
                        settlementOrdersAdapter.setChipView(chipSelected)
                        settlementOrdersAdapter.notifyDataSetChanged()
                    } else if (it.data != null) {
                        settlementOrderList.clear()
                        settlementOrdersAdapter.notifyDataSetChanged()
                    }
                }

                is ResultState.Failure -> {
                    // Code 204 with a non-empty message is treated as no more results: paging
                    // stops and page steps back to the last loaded page, with no toast and no
                    // error view. With an empty message nothing changes, not even the loader.
                    if (it.errorCode == 204) {
                        if(it.errorMessage.isNotEmpty()){
                            hideLoader()
                            requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).isRefreshing = false
                            hasMoreData = false
                            page -= 1
                        }
                    } else {
                        // Other failures show the full error view only when nothing has been
                        // loaded yet; otherwise the list stays and a toast appears. page is
                        // decremented in both cases, so the same page is requested next time.
                        hideLoader()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).isRefreshing = false

                        if (settlementOrderList.size == 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.VISIBLE
                        }

                        page -= 1

                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })

        // Any result ends the loader. A successful single approval reloads the current filter from
        // page 1.
        viewModel.approveSettlementLiveDataStatus().observe(this, EventObserver {
            hideLoader()
            requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).isRefreshing = false

            when(it) {
                is ResultState.Success -> {
                    page = 1
                    epoch = ""
                    settlementOrderList.clear()
                    settlementOrdersAdapter.notifyDataSetChanged()

                    apiCall()
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
            }
        })

        // Handled the same way as a single approval, but for the bulk request.
        viewModel.bulkApproveSettlementsLiveDataStatus().observe(this, EventObserver {
            hideLoader()
            requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).isRefreshing = false

            when(it) {
                is ResultState.Success -> {
                    page = 1
                    epoch = ""
                    settlementOrderList.clear()
                    settlementOrdersAdapter.notifyDataSetChanged()

                    apiCall()
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
            }
        })

        // Writes a downloaded bill body to a file and opens it in a PDF viewer. A null body, or a
        // detached fragment with no activity, only shows an error toast.
        orderViewModel.getDownloadBillStatus().observe(this, EventObserver {
            hideLoader()
            requireView().findViewById<SwipeRefreshLayout>(R.id.settlementsSwipeRefresh).isRefreshing = false

            when(it) {
                is ResultState.Success -> {
                    val body = it.data as? ResponseBody
                    val act = activity
                    if (body != null && act != null) {
                        act.apply {
                            // Every bill is written to the same bill/bill.pdf in app-private
                            // storage and replaces the previous one, so only the latest download
                            // stays on disk.
                            val pdfDir = File(filesDir, "bill")
                            if (!pdfDir.exists()) pdfDir.mkdirs()
                            val pdfFile = File(pdfDir, "bill.pdf")

                            if (pdfFile.exists()) {
                                pdfFile.delete()
                            }
                            // Copies the body in 4096-byte chunks until read returns -1. A failure
                            // shows a toast and skips opening the file; the finally block still
                            // closes both streams.
                            val inputStream = body.byteStream()
                            val outputStream = FileOutputStream(pdfFile)

                            try {
                                val data = ByteArray(4096)
                                var count = 0
                                while (inputStream.read(data).also { count = it } != -1) outputStream.write(data, 0, count)
                                outputStream.flush()
                            } catch (e: Exception) {
                                CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                                return@apply
                            } finally {
                                try {
                                    inputStream.close()
                                } catch (e: Exception) { }

                                try {
                                    outputStream.close()
                                } catch (e: Exception) { }
                            }

                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                // The file is shared through a FileProvider under packageName plus
                                // ".provider" with a read grant, because another app cannot read a
                                // plain path in app-private storage.
                                val path = FileProvider.getUriForFile(this, "$packageName.provider", pdfFile)
                                intent.setDataAndType(path, "application/pdf")
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                // If no installed app can show a PDF, the exception is caught
                                // below and a toast is shown.
                                this@SettlementsFragment.startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                CommonUtils.showToast(this, getString(R.string.sorry_could_not_open_pdf))
                            }
                        }
                    } else {
                        CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                    }
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
            }
        })
    }

    /**
     * Holds the last list request; it is cancelled when the view is destroyed.
     */
    private var searchJob: Job? = null
    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    /**
     * Holds the id of the selected chip (1, 3 or 4), not its position in the row.
     */
    private var chipSelected = 1
    private var clickedOrderId = ""

    /**
     * Both adapters report clicks here. The view id tells which control was tapped, and for order
     * rows data carries the SettlementOrderResponse; anything else is ignored.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, data: Any?) {

        when(view?.id) {
            // Opens the settlement bottom sheet with the order id. The list is reloaded only when
            // an EscalationMarkedEvent arrives. If the factory returns null, nothing is shown.
            R.id.tvEscalateSL -> {
                if (data != null) {
                    val order = data as? SettlementOrderResponse ?: return

                    val bundle = Bundle()
                    bundle.putString("order_id", order.orderId ?: "")

                    activity?.let {
                        FragmentFactory.fragmentBottomSheet("SETTLEMENT_BOTTOM_FRAGMENT", bundle)?.let { fragment ->
                            fragment.show(it.supportFragmentManager, fragment.javaClass.name)
                        }
                    }
                }
            }
            // Approves a single order; the loader stays up until the approval observer gets a
            // result.
            R.id.tvApproveSL -> {
                if (data != null) {
                    val order = data as? SettlementOrderResponse ?: return
                    showLoader()
                    val params = HashMap<String, Any?>()
                    params["order_id"] = order.orderId ?: ""
                    viewModel.approveSettlement(workshopId, params as HashMap<String, Any>)
                }
            }
            R.id.tvDownloadBillSL -> {
                if (data == null) return
                val order = data as? SettlementOrderResponse ?: return
                clickedOrderId = order.orderId ?: ""

                // Options are matched by their text, so these labels and the checks below must
                // stay identical. Any option other than the first two, which is Customer Bill,
                // falls into the else branch, the only one that also sends estimate_flag 0.
                val options = arrayOf<CharSequence>("Commission Bill", "Garage Bill", "Customer Bill")

                activity?.let {
                    val builder = AlertDialog.Builder(it)
                    builder.setTitle(getString(R.string.choose_bill))
                    // -1 leaves no option preselected. Tapping an option starts its download and
                    // closes the dialog at once.
                    builder.setSingleChoiceItems(options, -1) { dialog, item ->
                        when {
                            options[item] == "Commission Bill" -> {
                                showLoader()
                                val params = HashMap<String, Any?>()
                                params["order_id"] = order.orderId
                                params["is_pdf"] = 1
                                orderViewModel.downloadCommissionBill(params as HashMap<String, Any>)
                            }
                            options[item] == "Garage Bill" -> {
                                showLoader()
                                val params = HashMap<String, Any?>()
                                params["order_id"] = order.orderId
                                params["is_pdf"] = 1
                                orderViewModel.downloadGarageBill(params as HashMap<String, Any>)
                            }
                            else -> {
                                showLoader()
                                val params = HashMap<String, Any?>()
                                params["order_id"] = order.orderId
                                params["is_pdf"] = 1
                                params["estimate_flag"] = 0
                                orderViewModel.downloadBill(params as HashMap<String, Any>)
                            }
                        }
                        dialog.dismiss()
                    }

                    builder.setNegativeButton(getString(R.string.media_picker_cancel)) { dialog , _ ->
                        dialog.cancel()
                    }

                    builder.create().show()
                }
            }
            // position is the tapped chip's index. The loop marks that chip selected, clears the
            // others and records its id; for example, tapping the second chip sets chipSelected to
            // 3. The listing then reloads from page 1 under the new chip.
            R.id.rowFilterChipLI -> {
                var i = 0
                for (chip in settlementFilterItemList) {
                    if (i == position) {
                        chipSelected = chip.id
                        chip.isSelected = true
                    } else {
                        chip.isSelected = false
                    }

                    i += 1
                }

                // Bulk approval buttons only show for the "approved" chip
                requireView().findViewById<ConstraintLayout>(R.id.bottomNavButtonsWrapper).visibility = if (chipSelected != 3) View.GONE else View.VISIBLE

                settlementFilterChipAdapter.notifyDataSetChanged()
                settlementOrderList.clear()
                settlementOrdersAdapter.notifyDataSetChanged()
                page = 1
                epoch = ""
                apiCall()
            }
        }
    }
}
