/*
 * Shows one workshop's orders in a RecyclerView and loads them page by page through
 * OrderLeadsViewModel.getOrderList. Each result comes back through the live-data observer and is
 * appended to the list. Every request is built from the current state: the date range, the checked
 * status ids, the search text and the arrival mode. Its offset is the number of rows already held,
 * and it also carries the epoch that the first page returned. Scrolling to the last row fetches
 * the next page, while picking a tab, editing the search box or receiving a FilterSelectedEvent
 * clears the list and starts again. setObserver runs in onViewCreated, before onActivityCreated
 * sends the first request, so no response is missed.
 */
package cyvirel.garage.fragments.views.order

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.common.FilterModel
import cyvirel.garage.api.response.OrderLeadBaseModel
import cyvirel.garage.api.response.OrderListItemModel
import cyvirel.garage.api.response.OrderListResponseModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.FilterSelectedEvent
import cyvirel.garage.fragments.adapters.common.OrderLeadListAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderLeadsViewModel

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_all_order_list.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Paged list of orders for one workshop. It is filtered by arrivalMode ("pickup"/"walkin"),
 * orderOf ("cyvirel"/"garage"), the search text and selectedFilter. Every restart clears
 * dataList, epoch and hasMoreData before loading from offset 0.
 */
class AllOrderListFragment : BaseFragment(),
    View.OnClickListener,
    RecyclerItemClickListener {

    /**
     * Injected by Koin; its order-list live data delivers the result of every page request made
     * here.
     */
    private val viewModel: OrderLeadsViewModel by viewModel()
    /**
     * Sent as the first argument of getOrderList and pushed to the adapter; the two tabs switch it
     * between "cyvirel" and "garage".
     */
    private var orderOf = "cyvirel"
    /**
     * Sent lowercased as arrival_mode and used to pick the count label text; only "walkin" and
     * "pickup" update that label, so any other value (such as "" restored from a bundle without
     * the key) leaves it untouched.
     */
    private var arrivalMode = "pickup"
    /**
     * Supplies the date range and status ids for every request; it is replaced whenever a
     * FilterSelectedEvent arrives and is kept across recreation.
     */
    private var selectedFilter = FilterModel()

    /**
     * The adapter holds this same list instance, so every change is followed by
     * notifyDataSetChanged; its size is also the offset of the next page.
     */
    private val dataList = arrayListOf<OrderLeadBaseModel>()
    /**
     * Created in onActivityCreated; the scroll listener, text watcher and observer all use it
     * after that point.
     */
    private lateinit var listItemAdapter: OrderLeadListAdapter
    /**
     * The coroutine of the latest request; each new request cancels the previous one, so only one
     * is pending at a time.
     */
    private var searchJob: Job? = null
    /**
     * Empty until the first successful page after a reset supplies it, then sent with every later
     * page; each reset empties it so the next first page can set a new one.
     */
    private var epoch = ""
    /**
     * Set false when a page has fewer than 50 orders or the server answers 204, and set true again
     * on every reset.
     */
    private var hasMoreData = true //to avoid extra api call when list end

    override fun getLayoutRes(): Int = R.layout.fragment_all_order_list


    /**
     * The keys written here are the ones onViewCreated reads back, so tab and filter choices
     * survive recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order_of", orderOf)
        outState.putString("arrival_mode", arrivalMode)
        outState.putParcelable("selected_filter", selectedFilter)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObserver()

        // Restoring here, before onActivityCreated builds the adapter and sends the first request,
        // makes that request use the restored values; a missing string key yields "".
        savedInstanceState?.apply {
            orderOf = getString("order_of", "")
            arrivalMode = getString("arrival_mode", "")
            selectedFilter = getParcelable("selected_filter") ?: FilterModel()
        }

        // One onClick method dispatches every one of these views by id.
        tvBackAOLF.setOnClickListener(this)
        ivMainFilterAOLF.setOnClickListener(this)
        flFilterDialogBackgroundAOLF.setOnClickListener(this)
        ivOpenFilterAOLF.setOnClickListener(this)
        ivCloseFilterAOLF.setOnClickListener(this)
        tvPickupAOLF.setOnClickListener(this)
        tvWalkinAOLF.setOnClickListener(this)
        tvCyvirelAOLF.setOnClickListener(this)
        tvSelfAOLF.setOnClickListener(this)
        tryAgainButton.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity!! throws if the fragment is already detached at this point.
        val boldFont = ResourcesCompat.getFont(activity!!, R.font.roboto_bold)
        val normalFont = ResourcesCompat.getFont(activity!!, R.font.roboto_regular)
        // The selected arrival mode gets the bold font and the other mode the regular one.
        if (arrivalMode.equals("pickup", ignoreCase = true)) {
            boldFont?.apply {
                tvPickupAOLF.typeface = this
                // For any language code other than "en", the default bold or normal typeface
                // replaces the Roboto font set just before.
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    tvPickupAOLF.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                }
            }
            normalFont?.apply {
                tvWalkinAOLF.typeface = this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    tvWalkinAOLF.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                }
            }
        } else {
            boldFont?.apply {
                tvWalkinAOLF.typeface = this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    tvWalkinAOLF.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                }
            }
            normalFont?.apply {
                tvPickupAOLF.typeface = this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    tvPickupAOLF.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                }
            }
        }
        rvOrderItemsAOLF.layoutManager = LinearLayoutManager(activity)
        // The adapter receives arrivalMode only here; afterwards only orderOf is pushed to it
        // again, through setOrderOf.
        listItemAdapter = OrderLeadListAdapter(dataList, arrivalMode, this)
        rvOrderItemsAOLF.adapter = listItemAdapter
        listItemAdapter.setOrderOf(orderOf)
        // First page: dataList is empty, so the offset is 0 and no epoch is sent.
        apiCall()
        rvOrderItemsAOLF.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = rvOrderItemsAOLF.layoutManager as LinearLayoutManager
                // Without this guard an empty list would match:
                // findLastCompletelyVisibleItemPosition returns -1, which equals dataList.size - 1
                // when the size is 0.
                if (dataList.size == 0) {
                    return
                }
                // Loads the next page once the last row is fully visible; for example, with 50
                // rows shown, position 49 becomes visible and apiCall sends offset 50.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                    if (hasMoreData && dataList.size > 0) {
                        apiCall()
                    }
                }
            }
        })

        // The tab handlers call setText("") on this field; that fires afterTextChanged, and this
        // watcher then performs their reload.
        etSearchCarNumAOLF.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every keystroke resets the list and cancels the pending job, so only the last
                // edit within one second reaches the server.
                showLoader()
                searchJob?.cancel()
                epoch = ""
                dataList.clear()
                hasMoreData = true
                listItemAdapter.notifyDataSetChanged()
                // The job runs on the fragment's lifecycle scope, so onDestroyView cancels it
                // explicitly.
                searchJob = lifecycle.coroutineScope.launch {
                    s?.let {
                        // wait for typing to settle before searching
                        delay(1000)
                        // The count label shows 0 until the response brings the real total.
                        when (arrivalMode) {
                            "walkin" -> tvOrderCountAOLF.text =
                                resources.getString(
                                    R.string.filter_count,
                                    getString(R.string.walkin).toLowerCase(Locale.getDefault()),
                                    0
                                )
                            "pickup" -> tvOrderCountAOLF.text =
                                resources.getString(
                                    R.string.filter_count,
                                    getString(R.string.pickup).toLowerCase(Locale.getDefault()),
                                    0
                                )
                        }
                        showLoader()
                        // Builds the same parameters as apiCall; because of the reset above, the
                        // offset is 0 and no epoch is included.
                        val paramMap: HashMap<String, Any?> = hashMapOf()
                        if (selectedFilter.startDate.isNullOrEmpty().not()) {
                            paramMap["start_date"] = selectedFilter.startDate
                        }
                        if (selectedFilter.endDate.isNullOrEmpty().not()) {
                            paramMap["end_date"] = selectedFilter.endDate
                        }
                        paramMap["limit"] = 50
                        paramMap["offset"] = dataList.size
                        if (epoch.isNotEmpty()) {
                            paramMap["epoch"] = epoch
                        }
                        paramMap["arrival_mode"] =
                            arrivalMode.toLowerCase(Locale.getDefault())
                        val joiner = StringBuilder("")
                        // Defaults to the ALL constant and is replaced only when at least one
                        // status is checked; for example, checked ids 3 and 7 give "3,7".
                        paramMap["status_ids"] = AppENUM.OrderTypeENUM.ALL
                        selectedFilter.statusIds?.let {
                            if (it.isNotEmpty()) {
                                it.forEach { statusId ->
                                    if (statusId.isChecked) {
                                        joiner.append(statusId.status_id)
                                        joiner.append(",")
                                    }
                                }
                                if (joiner.isNotEmpty()) {
                                    // Drops the trailing comma that the loop leaves after the last
                                    // id.
                                    joiner.deleteCharAt(joiner.length - 1)
                                    paramMap["status_ids"] = joiner.toString()
                                }
                            }
                        }
                        // The search text is read from the field when the request is sent, not
                        // from the Editable captured one second earlier.
                        paramMap["search_string"] = "${etSearchCarNumAOLF.text}"
                        viewModel.getOrderList(
                            orderOf,
                            viewModel.getStringSharedPreference("workshop_id"),
                            paramMap as HashMap<String, Any>
                        )
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Cancels a pending search or request so that it does not run after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    /**
     * Builds the request from the current state with no delay; the offset is dataList.size, so the
     * same method serves the first page and every later one (after two full pages the offset is
     * 100).
     */
    private fun apiCall() {
        // The count label shows 0 while the request is in flight.
        when (arrivalMode) {
            "walkin" -> tvOrderCountAOLF.text =
                resources.getString(
                    R.string.filter_count,
                    getString(R.string.walkin).toLowerCase(Locale.getDefault()),
                    0
                )
            "pickup" -> tvOrderCountAOLF.text =
                resources.getString(
                    R.string.filter_count,
                    getString(R.string.pickup).toLowerCase(Locale.getDefault()),
                    0
                )
        }
        showLoader()
        val paramMap: HashMap<String, Any?> = hashMapOf()
        if (selectedFilter.startDate.isNullOrEmpty().not()) {
            paramMap["start_date"] = selectedFilter.startDate
        }
        if (selectedFilter.endDate.isNullOrEmpty().not()) {
            paramMap["end_date"] = selectedFilter.endDate
        }
        // The page size of 50 matches the check in the observer that decides whether more data
        // exists.
        paramMap["limit"] = 50
        paramMap["offset"] = dataList.size
        if (epoch.isNotEmpty()) {
            paramMap["epoch"] = epoch
        }
        paramMap["arrival_mode"] = arrivalMode.toLowerCase(Locale.getDefault())
        val joiner = StringBuilder("")
        paramMap["status_ids"] = AppENUM.OrderTypeENUM.ALL
        selectedFilter.statusIds?.let {
            if (it.isNotEmpty()) {
                it.forEach { statusId ->
                    if (statusId.isChecked) {
                        joiner.append(statusId.status_id)
                        joiner.append(",")
                    }
                }
                if (joiner.isNotEmpty()) {
                    joiner.deleteCharAt(joiner.length - 1)
                    paramMap["status_ids"] = joiner.toString()
                }
            }
        }
        paramMap["search_string"] = "${etSearchCarNumAOLF.text}"

        // Cancelling first also drops a debounced search that is still waiting, so only this
        // request proceeds.
        searchJob?.cancel()
        searchJob = lifecycle.coroutineScope.launch {
            viewModel.getOrderList(
                orderOf,
                viewModel.getStringSharedPreference("workshop_id"),
                paramMap as HashMap<String, Any>
            )
        }
    }

    /**
     * Only taps on the row view are handled; position indexes dataList directly, and the cast
     * assumes every row is an OrderListItemModel.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when (view?.id) {
            R.id.rowOrderLeadLI -> {
                val modelObj = dataList[position] as OrderListItemModel
                // A null is_subscription counts as "0"; a value of "1" shows a toast instead of
                // opening the order.
                if ((modelObj.is_subscription ?: "0") == "1") {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.subscription_wip)
                    )
                } else {
                    val intent =
                        Intent(activity, OrderDetailsWrapperActivity::class.java).apply {
                            putExtra(
                                "order_id", modelObj.order_id ?: ""
                            )
                            // is_insurance is true when order_type equals "insurance" ignoring
                            // case, and false when order_type is null.
                            putExtra(
                                "is_insurance",
                                modelObj.order_type.equals(
                                    "insurance",
                                    true
                                )
                            )
                        }
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Every result hides the loader. Success appends the page; failure decides between an error
     * state and the end of the data.
     */
    private fun setObserver() {
        viewModel.getOrderListLiveData().observe(this, EventObserver<ResultState> {
            it.apply {
                hideLoader()
                if (this is ResultState.Success) {
                    errorView.visibility = View.GONE
                    (this.data as? OrderListResponseModel)?.run {
                        // Pages are appended, not replaced, so the next offset grows with every
                        // page.
                        dataList.addAll(this.orders)
                        listItemAdapter.notifyDataSetChanged()
                        // Only the first page after a reset sets the epoch, so later pages keep
                        // sending that same value.
                        if (this@AllOrderListFragment.epoch.isEmpty()) {
                            this@AllOrderListFragment.epoch = this.epoch ?: ""
                        }
                        // The label shows the server's total count, or 0 when the count is null.
                        when (arrivalMode) {
                            "walkin" -> tvOrderCountAOLF.text =
                                resources.getString(
                                    R.string.filter_count,
                                    getString(R.string.walkin).toLowerCase(Locale.getDefault()),
                                    this.count ?: 0
                                )
                            "pickup" -> tvOrderCountAOLF.text =
                                resources.getString(
                                    R.string.filter_count,
                                    getString(R.string.pickup).toLowerCase(Locale.getDefault()),
                                    this.count ?: 0
                                )
                        }
                        // A short page marks the end; for example, 37 orders stop further scroll
                        // loading. A full page of exactly 50 keeps it true, and the next request
                        // may then get a 204.
                        if (orders.size < 50) {
                            hasMoreData = false
                        }
                    }
                } else if (this is ResultState.Failure) {
                    // A 204 only ends paging, with no toast and no error view; any other failure
                    // shows the error view only while no rows are loaded, so rows already shown
                    // stay visible.
                    if (this.errorCode != 204) {
                        if (dataList.size == 0) {
                            errorView.visibility = View.VISIBLE
                        }
                        CommonUtils.showToast(
                            activity!!,
                            this.errorMessage
                        )
                    } else {
                        hasMoreData = false
                    }
                }
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tvBackAOLF -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            // Opens the filter screen with the current state; the chosen filter is applied once a
            // FilterSelectedEvent reaches onMessageEvent.
            R.id.ivMainFilterAOLF -> {
                val bundle = Bundle()
                bundle.putString("arrival_mode", arrivalMode)
                bundle.putString("order_of", orderOf)
                bundle.putParcelable("selected_filter", selectedFilter)
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ALL_ORDER_FILTER_FRAGMENT", bundle)
                )
            }
            R.id.ivOpenFilterAOLF -> {
                // The arrival-mode dialog opens only when orderOf is not "garage"; the garage tab
                // fixes the mode to walkin instead.
                if (activity == null || !orderOf.equals("garage", ignoreCase = true)) {
                    val boldFont =
                        ResourcesCompat.getFont(activity!!, R.font.roboto_bold)
                    val normalFont =
                        ResourcesCompat.getFont(activity!!, R.font.roboto_regular)
                    if (arrivalMode.equals(
                            "pickup",
                            ignoreCase = true
                        )
                    ) {
                        boldFont?.apply {
                            tvPickupAOLF.typeface = this
                            if (viewModel.getStringSharedPreference("language_code") != "en") {
                                tvPickupAOLF.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                            }
                        }
                        normalFont?.apply {
                            tvWalkinAOLF.typeface = this
                            if (viewModel.getStringSharedPreference("language_code") != "en") {
                                tvWalkinAOLF.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                            }
                        }
                    } else {
                        boldFont?.apply {
                            tvWalkinAOLF.typeface = this
                            if (viewModel.getStringSharedPreference("language_code") != "en") {
                                tvWalkinAOLF.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                            }
                        }
                        normalFont?.apply {
                            tvPickupAOLF.typeface = this
                            if (viewModel.getStringSharedPreference("language_code") != "en") {
                                tvPickupAOLF.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                            }
                        }
                    }
                    // The dialog is the overlay plus the card; the close icon or a tap on the
                    // overlay hides both.
                    flFilterDialogBackgroundAOLF.visibility = View.VISIBLE
                    cvFilterAOLF.visibility = View.VISIBLE
                }
            }
            R.id.ivCloseFilterAOLF -> {
                cvFilterAOLF.visibility = View.GONE
                flFilterDialogBackgroundAOLF.visibility = View.GONE
            }
            R.id.flFilterDialogBackgroundAOLF -> {
                cvFilterAOLF.visibility = View.GONE
                flFilterDialogBackgroundAOLF.visibility = View.GONE
            }
            // Resets paging for the pickup mode; the setText("") at the end triggers the watcher,
            // which reloads after its one-second delay.
            R.id.tvPickupAOLF -> {
                cvFilterAOLF.visibility = View.GONE
                flFilterDialogBackgroundAOLF.visibility = View.GONE
                tvStatusAOLF.text = getString(R.string.pickup)
                arrivalMode = "pickup"
                epoch = ""
                dataList.clear()
                hasMoreData = true
                listItemAdapter.notifyDataSetChanged()
                etSearchCarNumAOLF.setText("")
            }
            // Same reset as the pickup case, for the walkin mode.
            R.id.tvWalkinAOLF -> {
                cvFilterAOLF.visibility = View.GONE
                flFilterDialogBackgroundAOLF.visibility = View.GONE
                tvStatusAOLF.text = getString(R.string.walkin)
                arrivalMode = "walkin"
                epoch = ""
                dataList.clear()
                hasMoreData = true
                listItemAdapter.notifyDataSetChanged()
                etSearchCarNumAOLF.setText("")
            }
            // Swaps the underline and text colours to the cyvirel tab, then resets paging;
            // clearing the search box triggers the reload.
            R.id.tvCyvirelAOLF -> {
                activity?.let {
                    tvCyvirelAOLF.background = ContextCompat.getDrawable(it, R.drawable.bottom_line)
                    tvCyvirelAOLF.setTextColor(ContextCompat.getColor(it, R.color.color_charcoal_grey))
                    tvSelfAOLF.background = null
                    tvSelfAOLF.setTextColor(ContextCompat.getColor(it, R.color.color_cloudy_blue))
                }
                epoch = ""
                dataList.clear()
                hasMoreData = true
                listItemAdapter.notifyDataSetChanged()
                // Lowercased to match the "cyvirel" default used in requests.
                orderOf = "Cyvirel".toLowerCase(Locale.getDefault())
                listItemAdapter.setOrderOf(orderOf)
                etSearchCarNumAOLF.setText("")
            }
            // The garage tab forces the walkin mode, because the arrival-mode dialog cannot be
            // opened there.
            R.id.tvSelfAOLF -> {
                arrivalMode = "walkin"
                tvStatusAOLF.text = getString(R.string.walkin)
                activity?.let {
                    tvSelfAOLF.background = ContextCompat.getDrawable(it, R.drawable.bottom_line)
                    tvSelfAOLF.setTextColor(ContextCompat.getColor(it, R.color.color_charcoal_grey))
                    tvCyvirelAOLF.background = null
                    tvCyvirelAOLF.setTextColor(ContextCompat.getColor(it, R.color.color_cloudy_blue))
                }
                epoch = ""
                dataList.clear()
                hasMoreData = true
                listItemAdapter.notifyDataSetChanged()
                orderOf = "Garage".toLowerCase(Locale.getDefault())
                listItemAdapter.setOrderOf(orderOf)
                etSearchCarNumAOLF.setText("")
            }
            // Clears the rows and fetches again from offset 0; epoch and hasMoreData keep their
            // current values.
            R.id.tryAgainButton -> {
                dataList.clear()
                listItemAdapter.notifyDataSetChanged()
                apiCall()
            }
        }
    }

    /**
     * A new filter from the filter screen replaces selectedFilter and restarts loading at once,
     * without the search delay.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is FilterSelectedEvent) {
            selectedFilter = event.selectedFilterModel
            epoch = ""
            dataList.clear()
            hasMoreData = true
            listItemAdapter.notifyDataSetChanged()
            apiCall()
        }
    }
}
