/*
 * Shows a workshop's spare-part orders, filtered by status, date range and search text, as a paged
 * list that switches between car-based and bulk orders. Every load goes through a cancellable
 * coroutine that waits, marks loading and asks the view model for one page of 50. The observers
 * registered in onCreate append each page, close the loader and set the paging flags. Scrolling,
 * pull-to-refresh, filter changes, the search box and date events all reset or advance the shared
 * paging state (page, epoch, hasMoreData, skuOrderList) before they trigger a load.
 */
package cyvirel.garage.fragments.views.spares

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.BulkBasedSkuOrdersListResponseModel
import cyvirel.garage.api.response.spares.BulkSkuOrdersListingModel
import cyvirel.garage.api.response.spares.CarBasedSkuOrdersListResponseModel
import cyvirel.garage.api.response.spares.CarBasedSkuOrdersListingModel
import cyvirel.garage.api.response.spares.SkuOrdersBaseListingModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.adapters.spares.SparesTrackingListingAdapter
import cyvirel.garage.fragments.eventbus.UpdateDateEvent
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.DateUtil
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Screen controller that also acts as the click listener for its own views and as the row-click
 * listener for the adapter, so onClick and onRecyclerItemClicked receive every tap.
 */
class SparesOrderTrackFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Supplied by Koin and shared by both order kinds: it holds the requests and exposes one
     * status stream per order kind.
     */
    val viewModel by viewModel<SparesViewModel>()
    lateinit var skuOrdersAdapter: SparesTrackingListingAdapter
    /**
     * Set in onActivityCreated from shared preferences, so any request built before that point
     * would fail on the uninitialised lateinit.
     */
    lateinit var workshopId: String
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Both dates are in dd-MM-yyyy form. They are sent as start_date and end_date and they mirror
     * the two date labels.
     */
    var startDateString = ""
    var endDateString = ""
    /**
     * Kept in lowercase ("pending", "complete" or "all") and sent as order_type. It starts as
     * "pending", matching the filter the screen opens with.
     */
    var orderStatus = "pending"
    /**
     * One-based page number sent with each request. Scrolling raises it, failure handlers lower
     * it, and every reset puts it back to 1.
     */
    var page = 1
    /**
     * Empty until the first successful page of a listing. After that it holds the epoch that page
     * returned and is sent with every later page, until a reset clears it.
     */
    var epoch = ""
    /**
     * Turns false once a page returns fewer than 50 orders or a 204 with a message arrives. The
     * scroll listener then stops asking for more.
     */
    var hasMoreData = true
    /**
     * True from the moment a request is actually sent until either observer receives a result.
     * While it is set, scroll paging, date pickers, the status filter, retry and tab switches are
     * refused.
     */
    var isLoading = false
    /**
     * Backing list handed to the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged. It holds car-based or bulk entries depending on the selected tab.
     */
    val skuOrderList = ArrayList<SkuOrdersBaseListingModel>()
    /**
     * 1 selects the car-based endpoint and row type. Any other value, set to 2 by the bulk tab,
     * selects the bulk endpoint.
     */
    var chipSelected = 1
    /**
     * Single job shared by apiCall and the search watcher. Starting either one cancels whatever
     * the other left waiting in its delay.
     */
    var searchJob: Job? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_spares_order_track
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered here with the fragment as lifecycle owner, so they exist before
        // onActivityCreated sends the first request.
        setObserver()
    }

    /**
     * Wires the clicks, builds the list, sets the default 28-day range and sends the first load.
     * The scroll and search listeners are attached after that load has been queued.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.ivBackSOTF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvStatusSOTF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSOTF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvToDateSOTF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvAllSOTF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvPendingSOTF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvCompleteSOTF).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSOTF).setOnClickListener(
            this
        )
        requireView().findViewById<AppCompatImageView>(R.id.ivCloseFilterSOTF).setOnClickListener(
            this
        )
        requireView().findViewById<AppCompatTextView>(R.id.tvCarBasedSOTF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvBulkOrderSOTF).setOnClickListener(this)

        // Pull-to-refresh drops everything loaded and starts again from page 1 with no epoch,
        // keeping the current filters and search text.
        requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF)
            .setOnRefreshListener {
                // While the swipe indicator is spinning, apiCall skips showLoader. Hiding any
                // loader still on screen leaves the swipe spinner as the only progress shown.
                hideLoader()
                skuOrderList.clear()
                skuOrdersAdapter.notifyDataSetChanged()
                page = 1
                epoch = ""
                hasMoreData = true
                apiCall()
            }

        workshopId = viewModel.getStringSharedPreference("workshop_id")

        val rvSpareOrderList =
            requireView().findViewById<RecyclerView>(R.id.rvSpareOrderTrackItemSOTF)

        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // The adapter gets this fragment as its item listener, which routes row taps to
        // onRecyclerItemClicked.
        skuOrdersAdapter = SparesTrackingListingAdapter(skuOrderList, this)

        rvSpareOrderList.adapter = skuOrdersAdapter
        rvSpareOrderList.layoutManager = linearLayoutManager

        val date_n = Calendar.getInstance().time
        val prevDate_n = Calendar.getInstance().run {
            // The default range runs from 28 days ago up to today. Both ends come from the device
            // clock at the moment the view is set up.
            add(Calendar.DAY_OF_MONTH, -28)
            time
        }

        // Both ends go through DateUtil with the same pattern the date labels and the picker use,
        // so the labels and the request fields agree.
        endDateString = DateUtil.getUtcDateFromLocalDate("dd-MM-yyyy", date_n)
        startDateString = DateUtil.getUtcDateFromLocalDate("dd-MM-yyyy", prevDate_n)

        requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSOTF).text = startDateString
        requireView().findViewById<AppCompatTextView>(R.id.tvToDateSOTF).text = endDateString

        // First load for the default tab (car-based), the default status (pending) and the default
        // range.
        apiCall()

        requireView().findViewById<RecyclerView>(R.id.rvSpareOrderTrackItemSOTF)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Paging only advances when the scroll state changes. A list that never scrolls,
                // such as one with 50 rows that all fit on screen, stays on page 1.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    linearLayoutManager?.let {
                        // Skip paging while a refresh, a request or an empty list is in progress.
                        // Otherwise a fling during reload could request page 2 of data that is
                        // being replaced.
                        if (requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing)
                            return

                        if (isLoading) return

                        if (skuOrderList.size == 0) return

                        // Load the next page once the last item of the current page is fully visible
                        if (hasMoreData && (page * 50) - 1 == it.findLastCompletelyVisibleItemPosition()) {
                            // Example: on page 1 the trigger position is 1*50-1 = 49, the 50th
                            // row. After this increment page is 2, so the next trigger is row 99.
                            page += 1
                            apiCall()
                        }
                    }
                }
            })

        requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Any edit to the search box restarts the listing from page 1. This includes the
                // setText("") calls made by the tab handlers, which is how switching tabs reloads.
                override fun afterTextChanged(searchString: Editable?) {
                    skuOrderList.clear()
                    skuOrdersAdapter.notifyDataSetChanged()
                    page = 1
                    epoch = ""
                    hasMoreData = true

                    if (!requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing) {
                        showLoader()
                    }
                    // The request map is built now, before the delay, so it captures the filters
                    // and text as they are at this keystroke. A newer keystroke cancels this job
                    // rather than changing its map.
                    val map = HashMap<String, Any>()
                    map.put("start_date", startDateString)
                    map.put("end_date", endDateString)
                    map.put("workshop_id", workshopId)
                    map.put("search_string", searchString.toString())
                    // epoch was cleared a few lines above, so a search request never carries an
                    // epoch and always starts a fresh listing.
                    if (epoch.isNotEmpty()) {
                        map.put("epoch", epoch)
                    }
                    map.put("limit", 50)
                    map.put("page", page)
                    map.put("order_type", orderStatus)

                    // Cancelling during the delay means only the last of several fast keystrokes
                    // reaches the view model. Each keystroke has already cleared the list and
                    // shown the loader.
                    searchJob?.cancel()
                    searchJob = lifecycle.coroutineScope.launch {
                        // Wait for the user to stop typing before searching
                        delay(1000)
                        // isLoading is set only after the wait, so a cancelled search never leaves
                        // the flag stuck. The field is disabled until an observer re-enables it.
                        isLoading = true
                        requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF).isEnabled = false

                        // The branch is chosen when the delay ends, using chipSelected at that
                        // moment. The map, however, was filled when the text changed.
                        if (chipSelected == 1) {
                            viewModel.getAllCarBasedSkuOrders(map)
                        } else {
                            viewModel.getAllBulkBasedSkuOrders(map)
                        }
                    }
                }
            })
    }

    /**
     * Builds one page request from the current fields and sends it after a short wait. The page
     * sent is whatever page holds now, so a retry or a scroll reuses the value left by the last
     * success or rollback.
     */
    private fun apiCall() {
        // While the swipe indicator is showing, the full-screen loader is skipped so that only one
        // progress indicator is visible.
        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing) {
            showLoader()
        }
        val map = HashMap<String, Any>()
        map.put("start_date", startDateString)
        map.put("end_date", endDateString)
        map.put("workshop_id", workshopId)
        // The current search text is included, so paging and refreshes keep honouring an active
        // search.
        map.put(
            "search_string",
            requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF).text.toString()
        )
        if (epoch.isNotEmpty()) {
            map.put("epoch", epoch)
        }
        // The limit must stay equal to the 50 used by the scroll trigger and the hasMoreData
        // checks, or paging would stop early or ask for pages too soon.
        map.put("limit", 50)
        // Both failure handlers roll page back. An error stops at the first page; a 204 with a
        // message can leave 0 or less, which is sent as 0.
        map.put("page", if (page >= 0) page else 0)
        map.put("order_type", orderStatus)

        // A pending search or earlier apiCall that is still in its delay is dropped, so only the
        // newest request is sent.
        searchJob?.cancel()
        searchJob = lifecycle.coroutineScope.launch {

            // Anything still waiting when onDestroyView runs is cancelled, so the requireView
            // calls below never run after the view is gone.
            delay(500)

            // Marks the request in flight only now, so a job cancelled while waiting leaves
            // isLoading false.
            isLoading = true
            requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF).isEnabled = false
            if (chipSelected == 1) {
                viewModel.getAllCarBasedSkuOrders(map)
            } else {
                viewModel.getAllBulkBasedSkuOrders(map)
            }
        }
    }

    /**
     * Two observers with the same logic, one per order kind. Whichever endpoint was called, its
     * observer clears isLoading, re-enables search and applies the result to the shared list and
     * paging fields.
     */
    private fun setObserver() {
        viewModel.getAllCarBasedSkuOrdersStatus().observe(this, EventObserver {
            // Cleared for every result, success or failure, so the screen never stays locked after
            // a response.
            isLoading = false
            requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF).isEnabled =
                true
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing =
                        false
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                        View.GONE

                    // A success with null data changes nothing else in the list. The loader and
                    // error view have already been reset above.
                    it.data?.let {
                        (it as? CarBasedSkuOrdersListResponseModel)?.let {
                            // A short page marks the end. For example, 37 orders on page 3 sets
                            // hasMoreData false and stops further scroll loads.
                            if ((it.skuOrders ?: listOf()).size < 50) {
                                hasMoreData = false
                            }
                            // Only the first page's epoch is kept. Later pages keep sending that
                            // same value until a reset clears it.
                            if (epoch.isEmpty()) {
                                epoch = it.epoch ?: ""
                            }
                            // Pages are appended in arrival order, because each reset clears the
                            // list before page 1 is requested.
                            skuOrderList.addAll(it.skuOrders ?: listOf())
                            skuOrdersAdapter.notifyDataSetChanged()
                        } ?: run {
                            // Data of an unexpected type empties the list instead of mixing kinds
                            // in the shared adapter.
                            skuOrderList.clear()
                            skuOrdersAdapter.notifyDataSetChanged()
                        }
                    }
                }
                is ResultState.Failure -> {
                    // Any failure code other than 204 is treated as an error: loaders stop and the
                    // message is shown as a toast.
                    if (it.errorCode != 204) {
                        hideLoader()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing =
                            false

                        // The full error view with its retry button only replaces an empty list.
                        // With rows already shown, the toast alone reports a failed later page.
                        if (skuOrderList.size == 0) {

                            requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                                View.VISIBLE
                        }

                        // Rolls page back so the next scroll to the end asks for the same page
                        // again. The first page stays at 1, so a retry asks for it again.
                        if (page > 1) page -= 1
                        // The server's message is shown whether or not the error view appeared.
                        CommonUtils.showToast(activity, it.errorMessage)
                    } else {
                        // A 204 with a message means no further page, so paging stops and page
                        // steps back one. A 204 without a message changes nothing here, and the
                        // loader keeps showing.
                        if (it.errorMessage.isNotEmpty()) {
                            hideLoader()
                            requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing =
                                false
                            // Example: page 4 answered with 204 leaves page 3 and hasMoreData
                            // false, so scrolling no longer requests anything.
                            hasMoreData = false
                            page -= 1
                        }
                    }
                }
            }
        })
        // Mirror of the car-based observer for bulk results. The only difference is the response
        // type it expects.
        viewModel.getAllBulkBasedSkuOrdersStatus().observe(this, EventObserver {
            isLoading = false
            requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF).isEnabled =
                true
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing =
                        false
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                        View.GONE

                    it.data?.let {
                        (it as? BulkBasedSkuOrdersListResponseModel)?.let {
                            if ((it.skuOrders ?: listOf()).size < 50) {
                                hasMoreData = false
                            }
                            if (epoch.isEmpty()) {
                                epoch = it.epoch ?: ""
                            }
                            skuOrderList.addAll(it.skuOrders ?: listOf())
                            skuOrdersAdapter.notifyDataSetChanged()
                        } ?: run {
                            skuOrderList.clear()
                            skuOrdersAdapter.notifyDataSetChanged()
                        }
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode != 204) {
                        hideLoader()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing =
                            false

                        if (skuOrderList.size == 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                                View.VISIBLE
                        }

                        // Same rollback as the car-based handler: a failed page 3 returns page to
                        // 2, so the next scroll trigger at row 99 requests page 3 again.
                        if (page > 1) page -= 1
                        CommonUtils.showToast(activity, it.errorMessage)
                    } else {
                        // Same 204 handling as the car-based observer: stop paging, hide the
                        // loaders and step page back.
                        if (it.errorMessage.isNotEmpty()) {
                            hideLoader()
                            requireView().findViewById<SwipeRefreshLayout>(R.id.sparesRefreshLayoutSOTF).isRefreshing =
                                false
                            hasMoreData = false
                            page -= 1
                        }
                    }
                }
            }
        })
    }

    /**
     * Cancels any request still waiting in its delay, because its requireView call would throw
     * once the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    /**
     * Date changes arrive as events, not through the picker call itself, so this handler reads the
     * new range straight from the two labels.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        if (event is UpdateDateEvent) {
            // Only an UpdateDateEvent with exactly this text triggers a reload. Any other text is
            // ignored.
            if (event.str.equals("Update date view in settlement")) {
                startDateString =
                    requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSOTF).text.toString()
                endDateString =
                    requireView().findViewById<AppCompatTextView>(R.id.tvToDateSOTF).text.toString()
                // A new range restarts paging from page 1 with no epoch, the same reset that
                // filters and refresh perform.
                skuOrderList.clear()
                skuOrdersAdapter.notifyDataSetChanged()
                page = 1
                epoch = ""
                hasMoreData = true
                apiCall()
            }
        }
    }

    /**
     * Taps that would change the query while a request is in flight are refused with a toast. The
     * choices inside the open filter card are not checked.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        v.also {
            when (it.id) {
                R.id.ivBackSOTF -> {
                    popBackStackAndHideKeyboard()
                }
                // Opens the status filter card and bolds the option that matches the current
                // orderStatus.
                R.id.tvStatusSOTF -> {
                    if (isLoading) {
                        CommonUtils.showToast(activity, getString(R.string.wait_loading))
                        return
                    }
                    activity?.apply {
                        val fontRobotoBold = ResourcesCompat.getFont(this, R.font.roboto_bold)
                        val fontRobotoRegular =
                            ResourcesCompat.getFont(this, R.font.roboto_regular)

                        // The comparison ignores case because orderStatus is stored lowercased,
                        // for example "all". Any value other than all or pending bolds the
                        // complete option.
                        if (orderStatus.equals("All", true)) {
                            fontRobotoBold?.let {
                                requireView().findViewById<AppCompatTextView>(R.id.tvAllSOTF).typeface =
                                    it
                                // For any language code other than "en", the Roboto faces just set
                                // are replaced with the system default bold or normal typeface.
                                if (viewModel.getStringSharedPreference("language_code") != "en") {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvAllSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.BOLD)
                                }
                            }
                            fontRobotoRegular?.let {
                                requireView().findViewById<AppCompatTextView>(R.id.tvPendingSOTF).typeface =
                                    it
                                requireView().findViewById<AppCompatTextView>(R.id.tvCompleteSOTF).typeface =
                                    it
                                if (viewModel.getStringSharedPreference("language_code") != "en") {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvPendingSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.NORMAL)
                                    requireView().findViewById<AppCompatTextView>(R.id.tvCompleteSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.NORMAL)
                                }
                            }
                        } else if (orderStatus.equals("Pending", true)) {
                            fontRobotoBold?.let {
                                requireView().findViewById<AppCompatTextView>(R.id.tvPendingSOTF).typeface =
                                    it
                                if (viewModel.getStringSharedPreference("language_code") != "en") {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvPendingSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.BOLD)
                                }
                            }
                            fontRobotoRegular?.let {
                                requireView().findViewById<AppCompatTextView>(R.id.tvAllSOTF).typeface =
                                    it
                                requireView().findViewById<AppCompatTextView>(R.id.tvCompleteSOTF).typeface =
                                    it
                                if (viewModel.getStringSharedPreference("language_code") != "en") {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvAllSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.NORMAL)
                                    requireView().findViewById<AppCompatTextView>(R.id.tvCompleteSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.NORMAL)
                                }
                            }
                        } else {
                            fontRobotoBold?.let {
                                requireView().findViewById<AppCompatTextView>(R.id.tvCompleteSOTF).typeface =
                                    it
                                if (viewModel.getStringSharedPreference("language_code") != "en") {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvCompleteSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.BOLD)
                                }
                            }
                            fontRobotoRegular?.let {
                                requireView().findViewById<AppCompatTextView>(R.id.tvAllSOTF).typeface =
                                    it
                                requireView().findViewById<AppCompatTextView>(R.id.tvPendingSOTF).typeface =
                                    it
                                if (viewModel.getStringSharedPreference("language_code") != "en") {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvAllSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.NORMAL)
                                    requireView().findViewById<AppCompatTextView>(R.id.tvPendingSOTF).typeface =
                                        Typeface.defaultFromStyle(Typeface.NORMAL)
                                }
                            }
                        }
                        // The card and its dimmed background are shown together, and the close
                        // button or a tap on the background hides both.
                        requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSOTF).visibility =
                            View.VISIBLE
                        requireView().findViewById<CardView>(R.id.cvFilterSOTF).visibility =
                            View.VISIBLE

                    }
                }
                // Builds a calendar from the to-date label and opens the picker for the from-date
                // label. The picker is passed this calendar and null as its next two arguments.
                R.id.tvFromDateSOTF -> {
                    if (isLoading) {
                        CommonUtils.showToast(activity, getString(R.string.wait_loading))
                        return
                    }
                    val fromCalendar = Calendar.getInstance()
                    // Splitting dd-MM-yyyy on "-" gives day, month and year at indexes 0, 1 and 2.
                    // Text with fewer than three parts opens no picker.
                    val fromDate =
                        requireView().findViewById<AppCompatTextView>(R.id.tvToDateSOTF).text
                            .split("-")
                    if (fromDate.isNotEmpty() && fromDate.size >= 3) {
                        // One is subtracted from the month because java.util.Calendar months run
                        // from 0 to 11.
                        fromCalendar.set(
                            fromDate[2].toInt(),
                            fromDate[1].toInt() - 1,
                            fromDate[0].toInt()
                        )
                        CommonUtils.selectedToDatePicker(
                            "dd-MM-yyyy",
                            WeakReference(requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSOTF)),
                            fromCalendar,
                            null,
                            WeakReference(activity)
                        )
                    }
                }
                // Opens the picker for the to-date label, passing today's calendar and a calendar
                // built from the from-date label.
                R.id.tvToDateSOTF -> {
                    if (isLoading) {
                        CommonUtils.showToast(activity, getString(R.string.wait_loading))
                        return
                    }
                    val fromCalendar = Calendar.getInstance()
                    val fromDate =
                        requireView().findViewById<AppCompatTextView>(R.id.tvFromDateSOTF).text
                            .split("-")
                    if (fromDate.isNotEmpty() && fromDate.size >= 3) {
                        fromCalendar.set(
                            fromDate[2].toInt(),
                            fromDate[1].toInt() - 1,
                            fromDate[0].toInt()
                        )
                        CommonUtils.selectedToDatePicker(
                            "dd-MM-yyyy",
                            WeakReference(requireView().findViewById<AppCompatTextView>(R.id.tvToDateSOTF)),
                            Calendar.getInstance(),
                            fromCalendar,
                            WeakReference(activity)
                        )
                    }
                }
                // The close icon and the dimmed background both dismiss the filter card without
                // changing any filter.
                R.id.ivCloseFilterSOTF, R.id.flFilterDialogBackgroundSOTF -> {
                    requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSOTF).visibility =
                        View.GONE
                    requireView().findViewById<CardView>(R.id.cvFilterSOTF).visibility = View.GONE
                }
                // Retries with the current paging state. After a failed first page, page is still
                // 1, so the same first page is requested again.
                R.id.tryAgainButton -> {
                    if (isLoading) {
                        CommonUtils.showToast(activity, getString(R.string.wait_loading))
                        return
                    } else {
                        apiCall()
                    }
                }
                // Choosing a status closes the card, updates the label and restarts paging for
                // that order_type.
                R.id.tvCompleteSOTF -> {
                    requireView().findViewById<CardView>(R.id.cvFilterSOTF).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSOTF).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatusSOTF).text =
                        getString(R.string.complete_label).lowercase(Locale.getDefault())
                    // Lowercased with the default locale, like the label above, so the value sent
                    // matches what the status handler compares against.
                    orderStatus = "complete".lowercase(Locale.getDefault())
                    skuOrderList.clear()
                    skuOrdersAdapter.notifyDataSetChanged()
                    page = 1
                    epoch = ""
                    hasMoreData = true
                    apiCall()
                }
                R.id.tvPendingSOTF -> {
                    requireView().findViewById<CardView>(R.id.cvFilterSOTF).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSOTF).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatusSOTF).text =
                        getString(R.string.pending_label).lowercase(Locale.getDefault())
                    orderStatus = "pending".lowercase(Locale.getDefault())
                    skuOrderList.clear()
                    skuOrdersAdapter.notifyDataSetChanged()
                    page = 1
                    epoch = ""
                    hasMoreData = true
                    apiCall()
                }
                // Stores "all" in lowercase, which the status handler still matches because its
                // comparison ignores case.
                R.id.tvAllSOTF -> {
                    requireView().findViewById<CardView>(R.id.cvFilterSOTF).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundSOTF).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatusSOTF).text =
                        getString(R.string.all_label).lowercase(Locale.getDefault())
                    orderStatus = "All".lowercase(Locale.getDefault())
                    skuOrderList.clear()
                    skuOrdersAdapter.notifyDataSetChanged()
                    page = 1
                    epoch = ""
                    hasMoreData = true
                    apiCall()
                }
                // Switching tabs changes chipSelected, the underline, the hint and the keyboard
                // type. The reload itself comes from the search watcher reacting to setText("").
                R.id.tvCarBasedSOTF -> {
                    if (isLoading) {
                        CommonUtils.showToast(activity, getString(R.string.wait_loading))
                        return
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvCarBasedSOTF).background =
                            ContextCompat.getDrawable(
                                requireView().findViewById<AppCompatTextView>(R.id.tvCarBasedSOTF).context,
                                R.drawable.bottom_line
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.tvBulkOrderSOTF).background =
                            null
                        // Set before the text is cleared, so the search job launched by the
                        // watcher picks the car-based endpoint when its delay ends.
                        chipSelected = 1
                        requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF)
                            .setHint(R.string.search_by_phone_number_reg_no)
                        requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF).inputType =
                            InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                        // Clearing the text fires afterTextChanged, which resets paging and, after
                        // a one-second wait, loads page 1 for the newly selected tab.
                        requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF)
                            .setText("")
                    }
                }
                // Bulk tab: the same flow as the car tab, but with chipSelected 2, an order-number
                // hint and a plain text keyboard.
                R.id.tvBulkOrderSOTF -> {
                    if (isLoading) {
                        CommonUtils.showToast(activity, getString(R.string.wait_loading))
                        return
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvBulkOrderSOTF).background =
                            ContextCompat.getDrawable(
                                requireView().findViewById<AppCompatTextView>(R.id.tvBulkOrderSOTF).context,
                                R.drawable.bottom_line
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.tvCarBasedSOTF).background =
                            null
                        chipSelected = 2
                        requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF)
                            .setHint(R.string.search_by_order_number)
                        // Plain text input for order numbers, in place of the all-caps flag used
                        // on the car tab.
                        requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF).inputType =
                            InputType.TYPE_CLASS_TEXT
                        requireView().findViewById<AppCompatEditText>(R.id.etSearchByPhoneRegNoSOTF)
                            .setText("")
                    }
                }
            }
        }
    }

    /**
     * Opens the order detail screen for the tapped row. The id of the tapped view decides which
     * listing type the row at position is cast to.
     */
    override fun onRecyclerItemClicked(
        view: View?,
        position: Int,
        extra: Any?
    ) {
        when (view?.id) {
            R.id.rowOrderCarBased -> {
                val bundle = Bundle()
                // A null skuOrderId is sent as "0". The cast assumes the list holds car-based
                // entries whenever a car-based row is tapped.
                bundle.putString(
                    "sku_order_id",
                    ((skuOrderList.get(position) as CarBasedSkuOrdersListingModel).skuOrderId ?: 0).toString()
                )
                bundle.putBoolean("is_bulk_order", false)
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("SPARES_ORDER_TRACK_DETAIL_FRAGMENT", bundle),
                    true
                )
            }
            R.id.rowOrderBulkBased -> {
                val bundle = Bundle()
                bundle.putString(
                    "sku_order_id",
                    ((skuOrderList.get(position) as BulkSkuOrdersListingModel).skuOrderId ?: 0).toString()
                )
                // The flag tells the detail screen which kind of order the id belongs to, matching
                // the row type that was tapped.
                bundle.putBoolean("is_bulk_order", true)
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("SPARES_ORDER_TRACK_DETAIL_FRAGMENT", bundle),
                    true
                )
            }
        }
    }
}
