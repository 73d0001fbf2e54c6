/*
 * Shows an order's estimate as two lists, package rows and standalone service rows, and lets the
 * user edit, add, remove and save them. onActivityCreated reads the order from the arguments,
 * builds paramMap and wires the views and adapters; onResume starts getOrderEstimate when both
 * lists are empty, and the observers set up in setOrderObserver pass each returned estimate to
 * setData, which refills the two lists the adapters share. Edits come from row taps, header clicks
 * and EventBus events handled in onMessageEvent. For additions and deletions on an order whose
 * isSubscription is "1", the four *Subscription methods send the change to calculateEstimate and
 * the lists are redrawn from the server's answer; otherwise the lists and the local mTotal change
 * in place and are sent later by saveOrderEstimate. A successful update starts a fresh fetch, and
 * a generated invoice pops this screen.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.garage.R
import cyvirel.garage.api.request.EstimateItemsAddedDeletedRequest
import cyvirel.garage.api.request.SaveEstimateRequest
import cyvirel.garage.api.request.ServiceModel
import cyvirel.garage.api.request.spares.SpareFilterModel
import cyvirel.garage.api.response.OrderEstimateResponseModel
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.DownloadEvent
import cyvirel.garage.eventbus.NewOrderDetailsFetchedEvent
import cyvirel.garage.eventbus.OpenIgstGstFragmentEvent
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.eventbus.SearchCancelledEvent
import cyvirel.garage.eventbus.SearchedSkuClickedEvent
import cyvirel.garage.eventbus.SpareFilterSelectedEvent
import cyvirel.garage.eventbus.eventmodels.OrderEstimateEvent
import cyvirel.garage.eventbus.eventmodels.PackageSelectedEvent
import cyvirel.garage.eventbus.eventmodels.SubPartUpdateEvent
import cyvirel.garage.fragments.adapters.order.OrderEstimateAdapter
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.fragments.eventbus.ButtonTwoPressedEvent
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

/**
 * Row taps from both adapters arrive through onRecyclerItemClicked, clicks on the header views and
 * buttons through onClick, and bus events through the onMessageEvent override. Each handler
 * matches the clicked view's id against ids looked up in this fragment's own view, so they need
 * the view to exist.
 */
class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * The view model is injected by Koin. Every server call made here goes through it, and its
     * results come back through the LiveData observers registered in setOrderObserver.
     */
    internal val orderViewModel: OrderViewModel by viewModel()
    /**
     * Running sum of the item totals, used to refresh tvTotal after local edits. setData resets it
     * and adds up every row it loads, so adding 100 and "250.5" gives 350.5, and removing the 100
     * row afterwards leaves 250.5. A total of null counts as 0.
     */
    var mTotal = 0.0

    /**
     * Rows without a positive packageId. The adapter holds this same list object, so every change
     * here must mutate it in place and then notify serviceListAdapter.
     */
    lateinit var servicesList: ArrayList<SelectedServiceModel>
    /**
     * Holds the last estimate the server returned. Its sendToCr flag blocks saving, and its
     * totalAmount is handed to the GST/IGST screen.
     */
    private var orderEstimate: OrderEstimateResponseModel? = null
    /**
     * Comes from the "order_model" argument and is replaced when a NewOrderDetailsFetchedEvent
     * arrives. Its isSubscription, orderType and orderOf fields choose the path taken by nearly
     * every handler.
     */
    private var jobCardOrderModel: OrderModel? = null
    /**
     * Taken from the "order_id" argument, falling back to the order model's orderId. Every save or
     * calculate request built here uses it, and so does the DownloadEvent posted after an invoice
     * is generated.
     */
    private lateinit var orderId: String
    private var fleetId: String? = null
    /**
     * Rows whose packageId is above zero. The adapter holds this same list object, so it must be
     * cleared and refilled rather than reassigned.
     */
    lateinit var packageList: ArrayList<SelectedServiceModel>
    /**
     * Name shown in packageNameMech. setData rebuilds it from the package rows it loads, and
     * PackageSelectedEvent overwrites it with the newly chosen package's name.
     */
    private var packageName: String? = ""
    lateinit var packageListAdapter: OrderEstimateAdapter
    lateinit var serviceListAdapter: OrderEstimateAdapter
    /**
     * Sum of the package rows' totals, shown in packagePriceMech. For example, package rows of 200
     * and 300 give 500.0.
     */
    private var packageNameTotal = 0.0
    /**
     * The coroutine of the latest estimate fetch. Each fetch cancels the previous one first, so at
     * most one fetch started here is running at a time.
     */
    var searchJob: Job? = null
    /**
     * Request parameters for getOrderEstimate. They are filled once in onActivityCreated and
     * reused by the swipe refresh, onResume, Try Again and the refetch after an update.
     */
    val paramMap = HashMap<String, Any>()
    /**
     * Decides which item list of the estimate setData reads: the CyviRel items when true, the
     * garage items when false. It is set together with is_cyvirel in paramMap.
     */
    private var isCyvirel = false
    private var userType: String? = null
    /**
     * Records the list of the last tapped row ("package" or "service"), as passed in the click's
     * extra.
     */
    private var clickedType = ""
    /**
     * Index of the last tapped row, -1 until a row is tapped. The SKU search result and
     * search-cancel handlers reopen the detail sheet at this index.
     */
    private var clickedPosition = -1
    /**
     * The spare filter passed to every detail sheet. SpareFilterSelectedEvent updates it, and it
     * survives recreation through the saved state.
     */
    private var selectedFilter = SpareFilterModel()

    /**
     * Only the filter is saved. The lists start empty after recreation, and onResume then fetches
     * them again from the server.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("selected_filter", selectedFilter)
        super.onSaveInstanceState(outState)
    }

    /**
     * The order of the steps here matters. The lists are created before the adapters that wrap
     * them, paramMap is built before any fetch can start, and the observers are registered before
     * onResume's first fetch.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        packageList = ArrayList()
        servicesList = ArrayList()

        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            // When "fleet_id" or "order_id" is missing from the arguments, the "order_model"
            // argument must be present, because the !! on the order model throws otherwise.
            fleetId = it.getString("fleet_id") ?: jobCardOrderModel!!.fleetId.toString()
            orderId = it.getString("order_id") ?: jobCardOrderModel!!.orderId.toString()

        } ?: run {
            // With no arguments at all the host activity is finished. The rest of this method
            // still runs after that.
            activity?.finish()
        }

        // A restored filter wins over a fresh one. A missing saved entry falls back to an empty
        // SpareFilterModel.
        if (savedInstanceState != null) {
            selectedFilter = savedInstanceState.getParcelable("selected_filter") ?: SpareFilterModel()
        } else {
            selectedFilter = SpareFilterModel()
        }

        // Read from shared preferences under "user_type". It becomes "" when the fragment has no
        // activity or the preference is unset.
        userType = activity?.let {
            orderViewModel.sharedPreference.getString(it, "user_type") ?: ""
        } ?: ""

        // paramMap is built once here and reused by every later estimate fetch. is_cyvirel is
        // "0" when orderOf equals "Garage" ignoring case, and "1" otherwise. Only non-garage
        // orders of type 103 also send contract_type.
        jobCardOrderModel?.let {
            // The order id falls back to "0" when the model has none, and hstOrderActId is sent as
            // "0".
            paramMap["order_id"] = jobCardOrderModel?.orderId ?: "0"
            paramMap["hstOrderActId"] = "0"
            if ((jobCardOrderModel?.orderType ?: 0) == 103) {
                if (jobCardOrderModel?.orderOf.equals(
                        "Garage",
                        true
                    )
                ) {
                    paramMap["is_cyvirel"] = "0"
                    isCyvirel = false
                    // The coupon label is hidden for garage orders and shown for the rest.
                    // INVISIBLE keeps its space in the layout, so the other labels do not move.
                    requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).visibility =
                        View.INVISIBLE
                } else {
                    paramMap["is_cyvirel"] = "1"
                    paramMap["contract_type"] = AppENUM.OrderTypeENUM.INSURANCE_STR
                    isCyvirel = true
                    requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).visibility =
                        View.VISIBLE
                }
            } else {
                if (jobCardOrderModel?.orderOf.equals(
                        "Garage",
                        true
                    )
                ) {
                    paramMap["is_cyvirel"] = "0"
                    isCyvirel = false
                    requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).visibility =
                        View.INVISIBLE
                } else {
                    paramMap["is_cyvirel"] = "1"
                    isCyvirel = true
                    requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).visibility =
                        View.VISIBLE
                }
            }
        } ?: run {
            // An order model is required: without it the host activity is finished.
            activity?.finish()

        }

        // All five click targets share this fragment as their listener, and onClick tells them
        // apart by view id.
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvAddPartServicePackageOEF)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.addIconJobCard).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)

        // All five totals labels show "0.0" until the first estimate arrives. After a failed fetch
        // they are reset to "0" values.
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
            .text = getString(
            R.string.total_rs,
            "0.0"
        )
        requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
            .text = getString(
            R.string.coupon_rs,
            "0.0"
        )
        requireView().findViewById<AppCompatTextView>(R.id.tvItemised)
            .text = getString(
            R.string.itemised_rs,
            "0.0"
        )
        requireView().findViewById<AppCompatTextView>(R.id.tvFlat)
            .text = getString(
            R.string.flat_rs,
            "0.0"
        )
        requireView().findViewById<AppCompatTextView>(R.id.tvFinal)
            .text = getString(
            R.string.final_rs,
            "0.0"
        )

        // The observers are registered before the adapters exist. This is fine because results
        // only arrive after a fetch, which starts in onResume at the earliest.
        setOrderObserver()

        // onRecyclerItemClicked tells package rows from service rows by an extra of "package" or
        // "service", matching the third argument given to each adapter here.
        packageListAdapter = OrderEstimateAdapter(packageList, this, "package")
        serviceListAdapter = OrderEstimateAdapter(servicesList, this, "service")

        requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = packageListAdapter

        }
        requireView().findViewById<RecyclerView>(R.id.servicesRv).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = serviceListAdapter
        }

        // Pull-to-refresh refetches with the same paramMap. It shows no loader, because the swipe
        // spinner already shows progress, and the observers stop the spinner when the result
        // arrives. activity!! requires the fragment to be attached.
        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).apply {
            setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.black))
            setOnRefreshListener {
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getOrderEstimate(paramMap)
                }
            }
        }
    }

    /**
     * The fetch coroutines run in the fragment's lifecycle scope, which outlives the view. The
     * pending fetch is therefore cancelled here so that it does not deliver into a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    /**
     * PageChangedEvent tells listeners that the estimate page is showing. The estimate is fetched
     * only when both lists are empty, so returning from a bottom sheet or the search screen keeps
     * the unsaved local edits.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_ESTIMATE))

        if (packageList.isEmpty() && servicesList.isEmpty()) {
            // The loader is skipped when a swipe refresh is already showing its spinner, so two
            // progress indicators never show at once.
            if (!requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing) {
                showLoader()
            }

            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getOrderEstimate(paramMap)
            }
        }


    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when (view?.id) {
            // A tap on a row body opens the ORDER_ESTIMATE_DETAIL bottom sheet for that row. The
            // type and position are stored first, so that a later SKU search can reopen the sheet
            // at the same row.
            requireView().findViewById<ConstraintLayout>(R.id.mechWrapper).id -> {
                if (extra != null) {

                    clickedType = extra as String
                    clickedPosition = position

                    if (extra.equals("package", true)) {
                        val selectedGoMechEstimateModel = packageList[position]
                        // Package rows are editable only when checkAllowPackageChanges allows it,
                        // and then only the row whose serviceName equals "Engine oil" ignoring
                        // case. Any other package row shows the engine oil validation toast, and a
                        // refusal from checkAllowPackageChanges does nothing.
                        if (CommonUtils.checkAllowPackageChanges(activity, jobCardOrderModel)) {
                            if (selectedGoMechEstimateModel.serviceName?.lowercase(Locale.getDefault()).equals(
                                    "Engine oil",
                                    true
                                )
                            ) {
                                // The same set of sheet arguments is built in four places: both
                                // tap branches, the SKU result handler and the search-cancel
                                // handler. A key added to one must be added to the others.
                                val args = Bundle()
                                args.putParcelable(
                                    "gomec_estimate_model",
                                    selectedGoMechEstimateModel
                                )
                                args.putInt("position", position)
                                args.putString("is_subs", jobCardOrderModel?.isSubscription ?: "")
                                args.putString(
                                    "garage_gst_status",
                                    jobCardOrderModel?.garageGstStatus ?: "0"
                                )
                                args.putString("order_id", jobCardOrderModel?.orderId ?: "")
                                args.putString("car_id", jobCardOrderModel?.carId ?: "")
                                args.putParcelable("selected_filter", selectedFilter)
                                args.putInt("order_type", (jobCardOrderModel?.orderType ?: -1))
                                args.putInt("is_bill", 0)

                                // Check Order Freeze in order object
                                args.putBoolean("is_frozen", jobCardOrderModel?.isSpareOrderFrozen ?: false)

                                // The factory may return null, in which case no sheet is shown.
                                // activity!! requires the fragment to be attached.
                                val fragment =
                                    FragmentFactory.fragmentBottomSheet("ORDER_ESTIMATE_DETAIL", args)
                                fragment?.let {
                                    it.show(
                                        activity!!.supportFragmentManager,
                                        it.javaClass.name
                                    )
                                }
                            } else {
                                CommonUtils.showToast(
                                    activity,
                                    getString(R.string.engine_oil_validation)
                                )
                            }
                        }
                    } else {
                        // Service rows open the sheet with no permission or engine oil check.
                        val selectedGoMechEstimateModel = servicesList[position]

                        val args = Bundle()
                        args.putParcelable("gomec_estimate_model", selectedGoMechEstimateModel)
                        args.putInt("position", position)
                        args.putString("is_subs", jobCardOrderModel?.isSubscription ?: "")
                        args.putString(
                            "garage_gst_status",
                            jobCardOrderModel?.garageGstStatus ?: "0"
                        )
                        args.putString("order_id", jobCardOrderModel?.orderId ?: "")
                        args.putString("car_id", jobCardOrderModel?.carId ?: "")
                        args.putParcelable("selected_filter", selectedFilter)
                        args.putInt("order_type", (jobCardOrderModel?.orderType ?: -1))
                        args.putInt("is_bill", 0)

                        // Check Order Freeze in order object
                        args.putBoolean("is_frozen", jobCardOrderModel?.isSpareOrderFrozen ?: false)

                        val fragment = FragmentFactory.fragmentBottomSheet(
                            "ORDER_ESTIMATE_DETAIL",
                            args
                        )
                        fragment?.let {
                            it.show(
                                activity!!.supportFragmentManager,
                                it.javaClass.name
                            )
                        }
                    }
                }
            }
            // A tap on a row's cancel view deletes that row. Package rows are deleted only when
            // checkAllowPackageChanges allows it.
            requireView().findViewById<RelativeLayout>(R.id.serviceCancel).id -> {
                if (extra != null) {
                    if ((extra as String).equals("package", true)) {
                        if (CommonUtils.checkAllowPackageChanges(activity, jobCardOrderModel)) {

                            // For subscription orders the server recalculates the estimate. The
                            // local list stays untouched until the calculateEstimate observer
                            // rebuilds it through setData.
                            if (jobCardOrderModel?.isSubscription == "1") {
                                serviceDeletedSubscription(true, position)
                                return
                            }

                            val selectedGoMechEstimateModel = packageList[position]
                            mTotal -= selectedGoMechEstimateModel.total?.toDouble() ?: 0.0
                            packageList.removeAt(position)
                            packageListAdapter.notifyItemRemoved(position)

                            requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                                .text = getString(
                                R.string.total_rs,
                                "$mTotal"
                            )
                        }
                    } else if (extra.equals("service", true)) {

                        // Service deletions skip the package permission check and only branch on
                        // the subscription flag.
                        if (jobCardOrderModel?.isSubscription == "1") {
                            serviceDeletedSubscription(false, position)
                            return
                        }

                        val selectedGoMechEstimateModel = servicesList[position]
                        mTotal -= selectedGoMechEstimateModel.total?.toDouble() ?: 0.0
                        servicesList.removeAt(position)
                        serviceListAdapter.notifyItemRemoved(position)

                        requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                            .text = getString(
                            R.string.total_rs,
                            "$mTotal"
                        )

                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The package card toggles the list of the package's included services between VISIBLE
            // and GONE.
            requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).id -> {
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                    if (requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility == View.VISIBLE) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }
            // Removes the whole package. Subscription orders go to the server through
            // packageDeletedSubscription; for other orders the package rows are dropped locally.
            requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).id -> {

                if (jobCardOrderModel?.isSubscription == "1") {
                    packageDeletedSubscription()
                    return
                }

                // A package name of "--" means no package is shown, so there is nothing to clear.
                // For subscription orders this check is not reached.
                if (requireView().findViewById<AppCompatTextView>(R.id.packageNameMech)
                        .text.toString() == "--"
                ) {
                    return
                }

                // Every package row total is taken out of mTotal before the list is cleared. For
                // example, mTotal 900 with package rows of 200 and 300 leaves 400.0.
                for (packageModel in packageList) {
                    mTotal -= packageModel.total?.toDouble() ?: 0.0
                }
                packageList.clear()
                packageListAdapter.notifyDataSetChanged()

                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper)
                    .visibility = View.GONE

                requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                    .text = getString(
                    R.string.total_rs,
                    "$mTotal"
                )

            }

            // Both the "add" text and the add button open the parts and services search screen
            // with the same arguments.
            requireView().findViewById<AppCompatTextView>(R.id.tvAddPartServicePackageOEF).id,
            requireView().findViewById<AppCompatButton>(R.id.addIconJobCard).id -> {

                val args = Bundle()
                // car_id here is the car's newCarTypeId, while the detail sheets receive the
                // order's carId.
                args.putString("car_id", jobCardOrderModel?.car?.newCarTypeId ?: "")
                args.putString("order_type", jobCardOrderModel?.orderType.toString())
                // package_car_id is the car table id for any order type other than the
                // INSURANCE_STR value, and "0" for that type. When orderType is null the key is
                // left unset.
                jobCardOrderModel?.orderType?.let { orderType ->
                    if (orderType != AppENUM.OrderTypeENUM.INSURANCE_STR.toInt()) {
                        args.putString("package_car_id", jobCardOrderModel?.car?.carTbl?.id ?: "")
                    } else {
                        args.putString("package_car_id", "0")
                    }
                }

                args.putString("job_card", "0")
                args.putString("service_name", "null")
                args.putString("garage_id", jobCardOrderModel?.garage?.id ?: "0")
                args.putString("fleet_deal_id", jobCardOrderModel?.fleetlList?.fleetDealId ?: "0")
                args.putString("fleet_type", jobCardOrderModel?.fleetType ?: "0")
                args.putString("is_igst", jobCardOrderModel?.isIgst ?: "0")
                // This message comes back on the SubPartUpdateEvent. onMessageEvent handles that
                // event only when msg equals this exact text, so the two strings must stay
                // identical.
                args.putString("event_bus_msg", "Order estimate search part")

                // is_garage_order is 1 when orderOf equals "Garage" ignoring case and 0 otherwise;
                // both order type branches give the same result.
                if ((jobCardOrderModel?.orderType ?: 0) == 103) {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) {
                        args.putInt("is_garage_order", 1)
                    } else {
                        args.putInt("is_garage_order", 0)
                    }
                } else {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) {
                        args.putInt("is_garage_order", 1)
                    } else {
                        args.putInt("is_garage_order", 0)
                    }
                }

                args.putString("order_id", jobCardOrderModel?.orderId ?: "")

                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("SEARCH_PARTS_SERVICES", args),
                    true,
                    R.id.fragmentContainer
                )
            }

            // Try Again drops all local rows and the local total, hides the package block and
            // fetches again with the loader shown.
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).id -> {
                mTotal = 0.0
                packageList.clear()
                servicesList.clear()
                packageListAdapter.notifyDataSetChanged()
                serviceListAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper)
                    .visibility = View.GONE
                showLoader()
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getOrderEstimate(paramMap)
                }

            }

        }
    }

    /**
     * Each handled event type has its own branch, and events of any other type are ignored. Every
     * branch that touches views calls requireView, so events must arrive while the view exists.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is OrderEstimateEvent) {

            // Any incoming edit hides the error view, because the lists are about to show content
            // again.
            requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE

            // An edited row from the detail sheet replaces the row at event.position. A packageId
            // of null or "0" means the services list, anything else the package list, and the
            // position must still be valid in that list. For example, replacing a service total of
            // 100 with 150 raises mTotal by 50.
            if ((event.gomechServiceModel.packageId ?: "0") == "0") {
                val servicePrevious = servicesList[event.position]
                mTotal -= servicePrevious.total?.toDouble() ?: 0.0
                servicesList.removeAt(event.position)
                serviceListAdapter.notifyDataSetChanged()

                servicesList.add(event.position, event.gomechServiceModel)
                mTotal += event.gomechServiceModel.total?.toDouble() ?: 0.0
                serviceListAdapter.notifyDataSetChanged()
            } else {
                val packagePrevious = packageList[event.position]
                mTotal -= packagePrevious.total?.toDouble() ?: 0.0
                packageList.removeAt(event.position)
                packageListAdapter.notifyDataSetChanged()

                packageList.add(event.position, event.gomechServiceModel)
                mTotal += event.gomechServiceModel.total?.toDouble() ?: 0.0
                packageListAdapter.notifyDataSetChanged()

                // The package price is summed again from all package rows rather than adjusted, so
                // it matches the list after the swap.
                var packagePrice = 0.0
                for (packageModel in packageList) {
                    packagePrice += packageModel.total?.toDouble() ?: 0.0
                }
                requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech)
                    .text = getString(
                    R.string.rs_with_double,
                    "$packagePrice"
                )
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                .text = getString(
                R.string.total_rs,
                "$mTotal"
            )

        } else if (event is SubPartUpdateEvent && event.msg == "Order estimate search part") {

            // The items chosen on the search screen opened from onClick.
            val selectedService = event.selectedServiceList

            requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE

            // Nothing selected means the service is not configured, so a toast is shown and
            // nothing is added.
            if (selectedService.isNullOrEmpty()) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.service_not_configured)
                )
                return

            } else {
                // One item that is already in either list rejects the whole batch. contains relies
                // on SelectedServiceModel's equality.
                for (service in selectedService) {
                    if (servicesList.contains(service) || packageList.contains(service)) {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.duplicate_items)
                        )
                        return
                    }
                }

                // For subscription orders the server adds the items, and setData redraws the lists
                // when the calculateEstimate result comes back.
                if (jobCardOrderModel?.isSubscription == "1") {
                    serviceAddedSubscription(selectedService)
                    return
                }

                // Non-subscription orders append the items after the existing services and add
                // each total, with null counting as 0. For example, mTotal 300.0 plus items of 50
                // and 70 gives 420.0.
                for (service in selectedService) {
                    servicesList.add(service)
                    mTotal += service.total?.toDouble() ?: 0.0
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                    .text = getString(
                    R.string.total_rs,
                    "$mTotal"
                )

                // The services header and list are hidden when there are no services.
                if (servicesList.isEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.servicePlaceholderCheck)
                        .visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.servicePlaceholderCheck)
                        .visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility =
                        View.VISIBLE
                }

                serviceListAdapter.notifyDataSetChanged()
            }


        } else if (event is PackageSelectedEvent) {
            // A package chosen on the search screen. It replaces the current package: for
            // subscription orders through the server, otherwise locally.
            requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE

            val selectedService = event.selectedServiceList

            // Subscription path. Only servicesList is checked for duplicates here, and on a
            // duplicate the package block is hidden again.
            if (jobCardOrderModel?.isSubscription ?: "0" == "1") {
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.VISIBLE

                if (!selectedService.isNullOrEmpty()) {
                    for (service in selectedService) {
                        if (servicesList.contains(service)) {
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.duplicate_items)
                            )

                            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper)
                                .visibility = View.GONE
                            return
                        }
                    }

                    // The list of included services starts collapsed, and tapping the package card
                    // expands it.
                    requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                        View.GONE
                    // For order type 103 the new package items are marked as accepted by the
                    // surveyor at 100 with the owner not accepted. This changes the objects
                    // carried by the event itself.
                    if ((jobCardOrderModel?.orderType ?: -1) == 103) {
                        for (service in selectedService) {
                            service.surveyorAcceptancePct = "100"
                            service.surveyorAccepted = "1"
                            service.ownerAccepted = "0"
                        }
                    }

                    // The old package rows go out as deleted items and the new ones as added items
                    // in the same request.
                    packageAddedReplacedSubscription(selectedService)
                    return

                } else {
                    // An empty package shows the not-configured toast and hides the package block.
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.package_not_configured)
                    )

                    requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                        View.GONE
                }

                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                    View.GONE
                return
            }

            // Non-subscription path. The cvPackageDetailsCardGar card is hidden and the package
            // block is shown.
            requireView().findViewById<CardView>(R.id.cvPackageDetailsCardGar).visibility =
                View.GONE

            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.VISIBLE

            // An empty package leaves the current package in place, and the block stays visible
            // only if a package already exists.
            if (selectedService.isNullOrEmpty()) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.package_not_configured)
                )

                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    if (packageList.isEmpty()) View.GONE else View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                    View.GONE

            } else {
                // A new package item that is already a standalone service rejects the whole
                // package, and the current package stays.
                for (service in selectedService) {
                    if (servicesList.contains(service)) {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.duplicate_items)
                        )

                        requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                            if (packageList.isEmpty()) View.GONE else View.VISIBLE
                        return
                    }
                }
                // The old package's totals are removed before the new rows are added. For example,
                // mTotal 900 with old package rows of 200 and 300 and one new row of 250 gives
                // mTotal 650.0 and a package price of 250.0.
                for (packageModel in packageList) {
                    mTotal -= packageModel.total?.toDouble() ?: 0.0
                }
                packageList.clear()
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                    View.GONE
                packageName = event.packageName
                requireView().findViewById<AppCompatTextView>(R.id.packageNameMech)
                    .text = event.packageName ?: ""
                packageNameTotal = 0.0
                for (service in selectedService) {
                    packageNameTotal += service.total?.toDouble() ?: 0.0
                    mTotal += service.total?.toDouble() ?: 0.0
                    packageList.add(service)
                }
                requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech)
                    .text = getString(
                    R.string.rs_with_double,
                    "$packageNameTotal"
                )

                requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                    .text = getString(
                    R.string.total_rs,
                    "$mTotal"
                )
                packageListAdapter.notifyDataSetChanged()
            }
        } else if (event is ButtonOnePressedEvent) {
            // The first action button saves the estimate (flag 0), which starts a refetch once the
            // save succeeds.
            saveOrderEstimate(0)

        } else if (event is ButtonTwoPressedEvent) {
            // Sending the estimate requires the order to have an estimated delivery date. When it
            // is null or empty, only the validation toast is shown.
            if (jobCardOrderModel?.estimatedDelivery.isNullOrEmpty()) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.estimate_delivery_date_validation)
                )
                return
            }

            // workshop_name is read from shared preferences. The other fields come from the order
            // model, with "" when they are missing, and type is "estimate".
            val param = HashMap<String, Any>()
            param["workshop_name"] =
                orderViewModel.getStringSharedPreference("workshop_name")
            param["cr_mobile"] = jobCardOrderModel?.cr?.mobile ?: ""
            param["order_id"] = jobCardOrderModel?.orderId ?: ""
            param["reg_no"] = jobCardOrderModel?.car?.registrationNo ?: ""
            param["cr_id"] = jobCardOrderModel?.crId ?: ""
            param["name"] = jobCardOrderModel?.name ?: ""
            param["type"] = "estimate"

            showLoader()
            // The result comes back in the getSendToCRStatus observer. There, success marks the
            // estimate as sent, which blocks later saves.
            orderViewModel.sendToCR(param)

        } else if (event is OpenIgstGstFragmentEvent) {

            // The GST/IGST screen receives the order and the last estimate's total. A missing
            // total counts as "0.0", and a value that does not parse becomes 0.0.
            val args = Bundle()
            args.putParcelable("order_model", jobCardOrderModel)
            args.putDouble("order_total", try {
                (orderEstimate?.totalAmount ?: "0.0").toDouble()
            } catch (e: Exception) {
                0.0
            })
            CommonUtils.addFragmentUtil(
                activity,
                FragmentFactory.fragment("ORDER_GST_IGST_UPDATE", args),
                true,
                R.id.fragmentContainer
            )

        } else if (event is DownloadEvent && event.downloadType == 3 &&
            (activity?.supportFragmentManager?.findFragmentById(R.id.fragmentContainer) as? OrderGSTAndIGSTUpdateFragment)?.generatesInvoiceFirst() == true) {
            // Generate Bill on the GST/IGST screen opened from here: an order without an invoice
            // gets one from these lines (flag 1), and the bill is fetched once it is generated.
            saveOrderEstimate(1)

        } else if (event is NewOrderDetailsFetchedEvent) {
            // Only the model is replaced; paramMap and isCyvirel keep the values set in
            // onActivityCreated.
            jobCardOrderModel = event.orderModel

        } else if (event is SearchedSkuClickedEvent) {
            // The row being edited in the detail sheet, as carried by the event. When it is null,
            // none of the copies below happen, but the sheet still opens.
            val passedModel = event.passedModel

            // SKU fields are copied onto the row being edited: null strings become "", null prices
            // "0.0", and a null isStockOne becomes true. The sheet then reopens at the remembered
            // row with ORDER_FROM_CYVIREL set.
            passedModel?.isOrderFromCyviRel = true

            val searchedSkuModel = event.searchedSku

            passedModel?.skuId = searchedSkuModel.skuId.orEmpty()
            passedModel?.sparePartNumber = searchedSkuModel.partNumber.orEmpty()
            passedModel?.isStockOne = searchedSkuModel.isStockOne ?: true
            passedModel?.sparePartName = searchedSkuModel.partName.orEmpty()
            passedModel?.isOrderFromCyviRel = true
            passedModel?.skuBrand = searchedSkuModel.brandName.orEmpty()
            passedModel?.mrp = searchedSkuModel.lowestPrice ?: "0.0"
            passedModel?.skuPrice = searchedSkuModel.price ?: "0.0"
            passedModel?.skuCostPrice = searchedSkuModel.costPrice ?: "0.0"
            passedModel?.skuProductType = searchedSkuModel.productType.orEmpty()
            passedModel?.skuCgst = searchedSkuModel.cgst ?: "0.0"
            passedModel?.skuSgst = searchedSkuModel.sgst ?: "0.0"
            passedModel?.skuIgst = searchedSkuModel.igst ?: "0.0"
            passedModel?.skuCess = searchedSkuModel.cess ?: "0.0"
            passedModel?.skuHsnCode = searchedSkuModel.hsnCode ?: "0.0"

            val args = Bundle()
            args.putParcelable("gomec_estimate_model", passedModel)
            // clickedPosition is the row last tapped in the lists, or -1 if no row has been tapped
            // yet.
            args.putInt("position", clickedPosition)
            args.putString("is_subs", jobCardOrderModel?.isSubscription ?: "")
            args.putString("garage_gst_status", jobCardOrderModel?.garageGstStatus ?: "0")
            args.putString("order_id", jobCardOrderModel?.orderId ?: "")
            args.putString("car_id", jobCardOrderModel?.carId ?: "")
            // ORDER_FROM_CYVIREL is set only when the sheet reopens after an SKU search result.
            args.putInt("ORDER_FROM_CYVIREL", 1)
            args.putParcelable("selected_filter", selectedFilter)
            args.putInt("order_type", (jobCardOrderModel?.orderType ?: -1))
            args.putInt("is_bill", 0)

            // Check Order Freeze in order object
            args.putBoolean("is_frozen", jobCardOrderModel?.isSpareOrderFrozen ?: false)

            val fragment = FragmentFactory.fragmentBottomSheet("ORDER_ESTIMATE_DETAIL", args)
            fragment?.let {
                it.show(
                    activity!!.supportFragmentManager,
                    it.javaClass.name
                )
            }

        }else if (event is SearchCancelledEvent) {
            // Cancelling the SKU search reopens the detail sheet for the same row. The model is
            // unchanged apart from the flag.
            event.passedModel?.isOrderFromCyviRel = true

            val args = Bundle()
            args.putParcelable("gomec_estimate_model", event.passedModel)
            args.putInt("position", clickedPosition)
            args.putString("is_subs", jobCardOrderModel?.isSubscription ?: "")
            args.putString("garage_gst_status", jobCardOrderModel?.garageGstStatus ?: "0")
            args.putString("order_id", jobCardOrderModel?.orderId ?: "")
            args.putString("car_id", jobCardOrderModel?.carId ?: "")
            args.putParcelable("selected_filter", selectedFilter)
            args.putInt("order_type", (jobCardOrderModel?.orderType ?: -1))
            args.putInt("is_bill", 0)

            // Check Order Freeze in order object
            args.putBoolean("is_frozen", jobCardOrderModel?.isSpareOrderFrozen ?: false)

            val fragment = FragmentFactory.fragmentBottomSheet("ORDER_ESTIMATE_DETAIL", args)
            fragment?.let {
                it.show(
                    activity!!.supportFragmentManager,
                    it.javaClass.name
                )
            }

        } else if (event is SpareFilterSelectedEvent) {

            // The new filter goes into every later detail sheet and is kept across recreation by
            // onSaveInstanceState.
            selectedFilter = event.selectedFilter

        }

    }

    /**
     * Registers one observer for each of the five view model results. Each one is tied to this
     * fragment's lifecycle, so it must be called only once per fragment instance.
     */
    private fun setOrderObserver() {
        // Result of getOrderEstimate, which is started from onResume, swipe refresh, Try Again and
        // the refetch after an update.
        orderViewModel.getOrderEstimateStatus().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                        false
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                        View.GONE
                    // Data that is missing or not an OrderEstimateResponseModel leaves the lists
                    // as they are and only shows the no-data toast.
                    it.data?.let { data ->
                        orderEstimate = data as? OrderEstimateResponseModel
                        orderEstimate?.let { order ->
                            setData(order, true)
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    } ?: CommonUtils.showToast(
                        activity,
                        getString(R.string.no_data_found)
                    )
                }

                is ResultState.Failure -> {
                    // A failed fetch zeroes the local total and all five labels. The rows already
                    // in the lists stay.
                    mTotal = 0.0
                    requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                        .text = getString(
                        R.string.total_rs,
                        "$mTotal"
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                        .text = getString(
                        R.string.coupon_rs,
                        "0"
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.tvItemised)
                        .text = getString(
                        R.string.itemised_rs,
                        "0"
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.tvFlat)
                        .text = getString(
                        R.string.flat_rs,
                        "0"
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.tvFinal)
                        .text = getString(
                        R.string.final_rs,
                        "0"
                    )

                    // The error view is shown unless the code is 204 or the message contains "not
                    // found" in any case. For example, code 204 keeps it hidden, as does code 500
                    // with "Order Not Found", while code 500 with "timeout" shows it.
                    if (it.errorCode != 204 && !it.errorMessage.lowercase(Locale.getDefault()).contains("not found")) {
                        requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                            View.VISIBLE
                    }

                    // The loader and the swipe spinner are stopped unless the code is 204 and the
                    // message is empty.
                    if (it.errorCode != 204 || it.errorMessage.length > 0) {
                        hideLoader()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                            false
                    }
                    // The server message is shown only when it is non-empty.
                    if (it.errorMessage.length > 0) {
                        CommonUtils.showToast(
                            activity,
                            it.errorMessage
                        )
                    }
                }

                else -> {
                }
            }
        })

        // Results of calculateEstimate, sent by the four subscription methods. The server's
        // estimate replaces both lists through setData.
        orderViewModel.getCalculateEstimateStatus().observe(this, EventObserver {
            hideLoader()
            requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                false

            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        orderEstimate = data as? OrderEstimateResponseModel
                        orderEstimate?.let { order ->
                            setData(order, true)
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    } ?: CommonUtils.showToast(
                        activity,
                        getString(R.string.no_data_found)
                    )
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }

                else -> {
                }
            }
        })

        // A successful estimate save is followed by a fresh fetch, so the lists show what the
        // server stored.
        orderViewModel.orderEstimateUpdateStatus().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    searchJob?.cancel()
                    searchJob = lifecycle.coroutineScope.launch {
                        orderViewModel.getOrderEstimate(paramMap)
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }

                else -> {
                }
            }
        })

        // Result of generateIvoiceOrderEstimate, started by saveOrderEstimate(1).
        orderViewModel.orderInvoiceGenerateStatus().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // A generated invoice closes this screen. Its number is kept, so that a later
                    // Generate Bill only fetches the bill, which is fetched now.
                    jobCardOrderModel?.invoiceNumber = (it.data as? Map<*, *>)?.get("invoice_number")?.toString()
                    // DownloadEvent type 3 is posted with this order's id, and the screen is then
                    // popped from the back stack.
                    EventBus.getDefault().post(DownloadEvent(3, orderId))
                    activity?.supportFragmentManager?.popBackStack()
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.generated_invoice)
                    )
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }

                else -> {
                }
            }
        })

        // Result of sendToCR, started by the second action button.
        orderViewModel.getSendToCRStatus().observe(this, EventObserver {
            hideLoader()
            requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                false

            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        (data as? ServerResponse<*>)?.let {
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.sent_estimate)
                            )

                            // Only the local copy is marked as sent. From then on
                            // saveOrderEstimate refuses to save until a new estimate is loaded.
                            orderEstimate?.sendToCr = "1"
                        }
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }

                else -> {
                }
            }
        })
    }

    /**
     * Sends every current row to the server. Flag 1 sends them as bill items to generate an
     * invoice; any other value sends them as estimate items to update the estimate.
     */
    fun saveOrderEstimate(flag: Int) {
        // An estimate already sent to the CR cannot be saved again. A missing flag counts as "0".
        if (orderEstimate?.sendToCr ?: "0" == "1") {
            CommonUtils.showToast(
                activity,
                getString(R.string.estimate_sent_validation)
            )
            return
        } else {
            val saveEstimateRequest = SaveEstimateRequest(
                orderId,
                "CRAPP",
                "1"
            )
            var model = ArrayList<SelectedServiceModel>()
            model.apply {
                // is_garage is "1" when orderOf equals "Garage" ignoring case and "0" otherwise,
                // for any order type.
                saveEstimateRequest.is_garage =
                    if ((jobCardOrderModel?.orderType ?: 0) == 103) {
                        if (jobCardOrderModel?.orderOf.equals(
                                "Garage",
                                true
                            )
                        ) "1" else "0"
                    } else {
                        if (jobCardOrderModel?.orderOf.equals(
                                "Garage",
                                true
                            )
                        ) "1" else "0"
                    }
                // Package rows are sent before standalone services, keeping the order of each
                // list.
                addAll(packageList)
                addAll(servicesList)
            }

            // Each row is copied into a ServiceModel. Missing tax rates and SKU prices become
            // "0.0", missing SKU texts become "", and isStockOne defaults to true.
            val serviceModel: MutableList<ServiceModel> = model.mapTo(
                ArrayList<ServiceModel>(),
                { service ->
                    ServiceModel(
                        service.gmNum,
                        service.serviceName,
                        service.packageId,
                        service.packageName,
                        service.hsnCode,
                        service.quantity,
                        service.cgstRate ?: "0.0",
                        service.sgstRate ?: "0.0",
                        service.igstRate ?: "0.0",
                        service.price,
                        service.workDone,
                        service.discount,
                        service.isLabour,
                        service.isChecked,
                        service.total,
                        service.isOrderFromCyviRel,
                        service.sparePartNumber ?: "",
                        service.skuId ?: "",
                        service.isStockOne ?: true,
                        service.skuUuid ?: "",
                        service.sparePartName ?: "",
                        service.skuBrand ?: "",
                        service.gmWdPk ?: "",
                        service.mrp ?: "0.0",
                        service.skuPrice ?: "0.0",
                        service.skuCostPrice ?: "0.0",
                        service.skuProductType ?: "",
                        service.skuCgst ?: "0.0",
                        service.skuSgst ?: "0.0",
                        service.skuIgst ?: "0.0",
                        service.skuCess ?: "0.0",
                        service.skuHsnCode ?: "0",

                        ).apply {
                        purchaseItemId = service.purchaseItemId
                        purchaseName = service.purchaseName
                        // A subscribed item is sent as checked ("1"). Any other item keeps its
                        // isChecked value, with null becoming "".
                        is_checked =
                            if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                                ?: "" // Checking in case order is subscribed
                        // For order type 103 every row is sent as checked, and missing surveyor
                        // and owner fields are sent as "0".
                        if ((jobCardOrderModel?.orderType
                                ?: -1) == 103
                        ) {
                            is_checked = "1"
                            surveyor_acceptance_pct = service.surveyorAcceptancePct ?: "0"
                            surveyor_accepted = service.surveyorAccepted ?: "0"
                            owner_accepted = service.ownerAccepted ?: "0"
                        }
                    }
                }
            )

            // When both lists are empty nothing is sent and a toast asks for at least one item.
            if (serviceModel.isEmpty()) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.please_check_atleast_item_to_generate_bill)
                )
            } else {
                showLoader()
                // Flag 1 goes to generateIvoiceOrderEstimate, which is handled by the invoice
                // observer. Other flags go to updateOrderEstimate, whose success starts a refetch.
                if (flag == 1) {
                    saveEstimateRequest.gst_bill_items = serviceModel
                    saveEstimateRequest.gst_estimate_items = null
                    orderViewModel.generateIvoiceOrderEstimate(saveEstimateRequest)
                } else {
                    saveEstimateRequest.gst_bill_items = null
                    saveEstimateRequest.gst_estimate_items = serviceModel
                    orderViewModel.updateOrderEstimate(saveEstimateRequest)
                }

            }
        }

    }

    /**
     * Asks the server to drop the whole package from a subscription order. The standalone services
     * become the estimate items, and every package row is sent as a deleted item. The local lists
     * stay unchanged until the calculateEstimate result arrives.
     */
    fun packageDeletedSubscription() {
        val saveEstimateRequest = EstimateItemsAddedDeletedRequest(
            orderId,
            "CRAPP",
            "1"
        )
        var model = ArrayList<SelectedServiceModel>()
        model.apply {
            saveEstimateRequest.is_garage =
                if ((jobCardOrderModel?.orderType ?: 0) == 103) {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) "1" else "0"
                } else {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) "1" else "0"
                }
            addAll(servicesList)
        }

        // This mapping and the others in the subscription methods pass fields only up to mrp. The
        // SKU price, cost, product type, tax and HSN arguments that saveOrderEstimate passes are
        // not given here.
        val serviceModel = model.mapTo(
            ArrayList<ServiceModel>(),
            { service ->
                ServiceModel(
                    service.gmNum,
                    service.serviceName,
                    service.packageId,
                    service.packageName,
                    service.hsnCode,
                    service.quantity,
                    service.cgstRate ?: "0.0",
                    service.sgstRate ?: "0.0",
                    service.igstRate ?: "0.0",
                    service.price,
                    service.workDone,
                    service.discount,
                    service.isLabour,
                    service.isChecked,
                    service.total,
                    service.isOrderFromCyviRel,
                    service.sparePartNumber ?: "",
                    service.skuId ?: "",
                    service.isStockOne ?: true,
                    service.skuUuid ?: "",
                    service.sparePartName ?: "",
                    service.skuBrand ?: "",
                    service.gmWdPk ?: "",
                    service.mrp ?: "0.0",
                ).apply {
                    purchaseItemId = service.purchaseItemId
                    purchaseName = service.purchaseName
                    is_checked =
                        if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                            ?: ""
                }
            }
        )

        // Each current package row is mapped in the same way and sent as a deleted item.
        val packageServiceModel = packageList.mapTo(
            ArrayList<ServiceModel>(),
            { service ->
                ServiceModel(
                    service.gmNum,
                    service.serviceName,
                    service.packageId,
                    service.packageName,
                    service.hsnCode,
                    service.quantity,
                    service.cgstRate ?: "0.0",
                    service.sgstRate ?: "0.0",
                    service.igstRate ?: "0.0",
                    service.price,
                    service.workDone,
                    service.discount,
                    service.isLabour,
                    service.isChecked,
                    service.total,
                    service.isOrderFromCyviRel,
                    service.sparePartNumber ?: "",
                    service.skuId ?: "",
                    service.isStockOne ?: true,
                    service.skuUuid ?: "",
                    service.sparePartName ?: "",
                    service.skuBrand ?: "",
                    service.gmWdPk ?: "",
                    service.mrp ?: "0.0"
                ).apply {
                    purchaseItemId = service.purchaseItemId
                    purchaseName = service.purchaseName
                    is_checked =
                        if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                            ?: ""
                }
            }
        )

        // The check is on the standalone services only. When the order has no standalone services,
        // the package is not removed and the toast is shown.
        if (serviceModel.isEmpty()) {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_check_atleast_item_to_generate_bill)
            )

        } else {
            showLoader()
            saveEstimateRequest.gst_estimate_items = serviceModel
            saveEstimateRequest.deleted_items = packageServiceModel
            saveEstimateRequest.added_items = null

            orderViewModel.calculateEstimate(saveEstimateRequest)
        }
    }

    /**
     * Replaces or adds the package of a subscription order in one request. The standalone services
     * are the estimate items, the current package rows (if any) are deleted items and the new
     * package rows are added items.
     */
    fun packageAddedReplacedSubscription(selectedPackageList: List<SelectedServiceModel>) {
        val saveEstimateRequest = EstimateItemsAddedDeletedRequest(
            orderId,
            "CRAPP",
            "1"
        )
        var model = ArrayList<SelectedServiceModel>()
        model.apply {
            saveEstimateRequest.is_garage =
                if ((jobCardOrderModel?.orderType ?: 0) == 103) {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) "1" else "0"
                } else {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) "1" else "0"
                }
            addAll(servicesList) // All non-package services
        }

        val serviceModel = model.mapTo(
            ArrayList<ServiceModel>(),
            { service ->
                ServiceModel(
                    service.gmNum,
                    service.serviceName,
                    service.packageId,
                    service.packageName,
                    service.hsnCode,
                    service.quantity,
                    service.cgstRate ?: "0.0",
                    service.sgstRate ?: "0.0",
                    service.igstRate ?: "0.0",
                    service.price,
                    service.workDone,
                    service.discount,
                    service.isLabour,
                    service.isChecked,
                    service.total,
                    service.isOrderFromCyviRel,
                    service.sparePartNumber ?: "",
                    service.skuId ?: "",
                    service.isStockOne ?: true,
                    service.skuUuid ?: "",
                    service.sparePartName ?: "",
                    service.skuBrand ?: "",
                    service.gmWdPk ?: "",
                    service.mrp ?: "0.0",
                ).apply {
                    purchaseItemId = service.purchaseItemId
                    purchaseName = service.purchaseName
                    is_checked =
                        if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                            ?: ""
                }
            }
        )

        // The package rows being replaced, sent as deleted items.
        val packageServiceModel = packageList.mapTo(
            ArrayList<ServiceModel>(),
            { service ->
                ServiceModel(
                    service.gmNum,
                    service.serviceName,
                    service.packageId,
                    service.packageName,
                    service.hsnCode,
                    service.quantity,
                    service.cgstRate ?: "0.0",
                    service.sgstRate ?: "0.0",
                    service.igstRate ?: "0.0",
                    service.price,
                    service.workDone,
                    service.discount,
                    service.isLabour,
                    service.isChecked,
                    service.total,
                    service.isOrderFromCyviRel,
                    service.sparePartNumber ?: "",
                    service.skuId ?: "",
                    service.isStockOne ?: true,
                    service.skuUuid ?: "",
                    service.sparePartName ?: "",
                    service.skuBrand ?: "",
                    service.gmWdPk ?: "",
                    service.mrp ?: "0.0",
                ).apply {
                    purchaseItemId = service.purchaseItemId
                    purchaseName = service.purchaseName
                    is_checked =
                        if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                            ?: ""
                }
            }
        )

        // The new package rows, sent as added items.
        val addedPackageServiceModel = selectedPackageList.mapTo(
            ArrayList<ServiceModel>(),
            { service ->
                ServiceModel(
                    service.gmNum,
                    service.serviceName,
                    service.packageId,
                    service.packageName,
                    service.hsnCode,
                    service.quantity,
                    service.cgstRate ?: "0.0",
                    service.sgstRate ?: "0.0",
                    service.igstRate ?: "0.0",
                    service.price,
                    service.workDone,
                    service.discount,
                    service.isLabour,
                    service.isChecked,
                    service.total,
                    service.isOrderFromCyviRel,
                    service.sparePartNumber ?: "",
                    service.skuId ?: "",
                    service.isStockOne ?: true,
                    service.skuUuid ?: "",
                    service.sparePartName ?: "",
                    service.skuBrand ?: "",
                    service.gmWdPk ?: "",
                    service.mrp ?: "0.0",
                ).apply {
                    purchaseItemId = service.purchaseItemId
                    purchaseName = service.purchaseName
                    is_checked =
                        if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                            ?: ""
                }
            }
        )

        // With no standalone services nothing is sent and the toast is shown, even though a
        // package was chosen.
        if (serviceModel.isEmpty()) {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_check_atleast_item_to_generate_bill)
            )

        } else {
            showLoader()

            saveEstimateRequest.gst_estimate_items = serviceModel
            // When no package exists yet, deleted_items is sent as null rather than as an empty
            // list.
            if (packageServiceModel.isNotEmpty()) {
                saveEstimateRequest.deleted_items = packageServiceModel
            } else {
                saveEstimateRequest.deleted_items = null
            }
            saveEstimateRequest.added_items = addedPackageServiceModel

            orderViewModel.calculateEstimate(saveEstimateRequest)
        }

    }

    /**
     * Adds services to a subscription order. Every current row, package rows first and then
     * services, goes out as an estimate item, and the new selection goes out as added items.
     */
    fun serviceAddedSubscription(selectedServiceList: List<SelectedServiceModel>) {
        val saveEstimateRequest = EstimateItemsAddedDeletedRequest(
            orderId,
            "CRAPP",
            "1"
        )
        var model = ArrayList<SelectedServiceModel>()
        model.apply {
            saveEstimateRequest.is_garage =
                if ((jobCardOrderModel?.orderType ?: 0) == 103) {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) "1" else "0"
                } else {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) "1" else "0"
                }
            addAll(packageList)
            addAll(servicesList)
        }

        val serviceModel = model.mapTo(
            ArrayList<ServiceModel>(),
            { service ->
                ServiceModel(
                    service.gmNum,
                    service.serviceName,
                    service.packageId,
                    service.packageName,
                    service.hsnCode,
                    service.quantity,
                    service.cgstRate ?: "0.0",
                    service.sgstRate ?: "0.0",
                    service.igstRate ?: "0.0",
                    service.price,
                    service.workDone,
                    service.discount,
                    service.isLabour,
                    service.isChecked,
                    service.total,
                    service.isOrderFromCyviRel,
                    service.sparePartNumber ?: "",
                    service.skuId ?: "",
                    service.isStockOne ?: true,
                    service.skuUuid ?: "",
                    service.sparePartName ?: "",
                    service.skuBrand ?: "",
                    service.gmWdPk ?: "",
                    service.mrp ?: "0.0",
                ).apply {
                    purchaseItemId = service.purchaseItemId
                    purchaseName = service.purchaseName
                    is_checked =
                        if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                            ?: ""
                }
            }
        )

        // Despite its name, this list holds the newly selected services, which are sent as added
        // items.
        val packageServiceModel = selectedServiceList.mapTo(
            ArrayList<ServiceModel>(),
            { service ->
                ServiceModel(
                    service.gmNum,
                    service.serviceName,
                    service.packageId,
                    service.packageName,
                    service.hsnCode,
                    service.quantity,
                    service.cgstRate ?: "0.0",
                    service.sgstRate ?: "0.0",
                    service.igstRate ?: "0.0",
                    service.price,
                    service.workDone,
                    service.discount,
                    service.isLabour,
                    service.isChecked,
                    service.total,
                    service.isOrderFromCyviRel,
                    service.sparePartNumber ?: "",
                    service.skuId ?: "",
                    service.isStockOne ?: true,
                    service.skuUuid ?: "",
                    service.sparePartName ?: "",
                    service.skuBrand ?: "",
                    service.gmWdPk ?: "",
                    service.mrp ?: "0.0",
                ).apply {
                    purchaseItemId = service.purchaseItemId
                    purchaseName = service.purchaseName
                    is_checked =
                        if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                            ?: ""
                }
            }
        )

        // The guard fails only when both lists are empty, because the estimate items include every
        // current row.
        if (serviceModel.isEmpty()) {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_check_atleast_item_to_generate_bill)
            )

        } else {
            showLoader()

            saveEstimateRequest.gst_estimate_items = serviceModel
            saveEstimateRequest.deleted_items = null
            saveEstimateRequest.added_items = packageServiceModel

            orderViewModel.calculateEstimate(saveEstimateRequest)
        }

    }

    /**
     * Deletes one row of a subscription order. The request lists every other row as an estimate
     * item and the removed row as the only deleted item. isPackageItem chooses which list
     * positionToBeDeleted indexes.
     */
    fun serviceDeletedSubscription(isPackageItem: Boolean, positionToBeDeleted: Int) {
        val saveEstimateRequest = EstimateItemsAddedDeletedRequest(
            orderId,
            "CRAPP",
            "1"
        )

        // Counts positions within the chosen list only. For example, packageList [A, B, C] with
        // position 1 keeps A and C, followed by all services, and takes B as the removed row.
        var serviceIndex = 0
        var model = ArrayList<SelectedServiceModel>()
        // Stays null when the position is outside the chosen list, in which case the deleted item
        // is built from null fields and defaults.
        var serviceRemoved: SelectedServiceModel? = null
        model.apply {
            saveEstimateRequest.is_garage =
                if ((jobCardOrderModel?.orderType ?: 0) == 103) {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) "1" else "0"
                } else {
                    if (jobCardOrderModel?.orderOf.equals(
                            "Garage",
                            true
                        )
                    ) "1" else "0"
                }

            // Keep every item except the one being deleted
            if (isPackageItem) {
                for (service in packageList) {
                    if (serviceIndex == positionToBeDeleted) {
                        serviceRemoved = packageList[serviceIndex]
                    } else {
                        add(packageList[serviceIndex])
                    }
                    serviceIndex++
                }
                addAll(servicesList)

            } else {
                addAll(packageList)

                for (service in servicesList) {
                    if (serviceIndex == positionToBeDeleted) {
                        serviceRemoved = servicesList[serviceIndex]
                    } else {
                        add(servicesList[serviceIndex])
                    }
                    serviceIndex++
                }
            }

        }

        val serviceModel = model.mapTo(
            ArrayList<ServiceModel>(),
            { service ->
                ServiceModel(
                    service.gmNum,
                    service.serviceName,
                    service.packageId,
                    service.packageName,
                    service.hsnCode,
                    service.quantity,
                    service.cgstRate ?: "0.0",
                    service.sgstRate ?: "0.0",
                    service.igstRate ?: "0.0",
                    service.price,
                    service.workDone,
                    service.discount,
                    service.isLabour,
                    service.isChecked,
                    service.total,
                    service.isOrderFromCyviRel,
                    service.sparePartNumber ?: "",
                    service.skuId ?: "",
                    service.isStockOne ?: true,
                    service.skuUuid ?: "",
                    service.sparePartName ?: "",
                    service.skuBrand ?: "",
                    service.gmWdPk ?: "",
                    service.mrp ?: "0.0",
                ).apply {
                    purchaseItemId = service.purchaseItemId
                    purchaseName = service.purchaseName
                    is_checked =
                        if (service.subscribedService ?: "" == "1") "1" else service.isChecked
                            ?: ""
                }
            }
        )

        // A single-element list holding the removed row, mapped with the same defaults as the
        // remaining rows.
        val serviceRemovedList = ArrayList<ServiceModel>()
        serviceRemovedList.add(
            ServiceModel(
                serviceRemoved?.gmNum,
                serviceRemoved?.serviceName,
                serviceRemoved?.packageId,
                serviceRemoved?.packageName,
                serviceRemoved?.hsnCode,
                serviceRemoved?.quantity,
                serviceRemoved?.cgstRate ?: "0.0",
                serviceRemoved?.sgstRate ?: "0.0",
                serviceRemoved?.igstRate ?: "0.0",
                serviceRemoved?.price,
                serviceRemoved?.workDone,
                serviceRemoved?.discount,
                serviceRemoved?.isLabour,
                serviceRemoved?.isChecked,
                serviceRemoved?.total,
                serviceRemoved?.isOrderFromCyviRel,
                serviceRemoved?.sparePartNumber ?: "",
                serviceRemoved?.skuId ?: "",
                serviceRemoved?.isStockOne ?: true,
                serviceRemoved?.skuUuid ?: "",
                serviceRemoved?.sparePartName ?: "",
                serviceRemoved?.skuBrand ?: "",
                serviceRemoved?.gmWdPk ?: "",
                serviceRemoved?.mrp ?: "0.0",
            ).apply {
                purchaseItemId = serviceRemoved?.purchaseItemId
                purchaseName = serviceRemoved?.purchaseName
                is_checked =
                    if (serviceRemoved?.subscribedService ?: "" == "1") "1" else serviceRemoved?.isChecked
                        ?: ""
            }
        )

        // Deleting the only row left gives an empty estimate list, so nothing is sent and the
        // toast is shown.
        if (serviceModel.isEmpty()) {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_check_atleast_item_to_generate_bill)
            )
        } else {
            showLoader()
            saveEstimateRequest.gst_estimate_items = serviceModel
            saveEstimateRequest.deleted_items = serviceRemovedList
            saveEstimateRequest.added_items = null

            orderViewModel.calculateEstimate(saveEstimateRequest)
        }
    }

    /**
     * Rebuilds both lists from a server estimate. The lists are cleared in place, never
     * reassigned, because both adapters hold these same instances. Items come from the CyviRel
     * list when isCyvirel is set, otherwise from the garage list; a null list counts as empty.
     */
    private fun setData(orderEstimate: OrderEstimateResponseModel, isTotalUpdate: Boolean) {
        // The local total is reset here and rebuilt from the rows below, so later local edits
        // start from the server's items.
        packageList.clear()
        servicesList.clear()
        mTotal = 0.0
        var showPackage = false

        (if (isCyvirel) orderEstimate.gstGoMechEstimateItems ?: ArrayList() else orderEstimate.gstGarageEstimateItems ?: ArrayList()).apply {
            // The package name is reset and then set from every package row in turn, so the label
            // shows the name of the last package row.
            packageName = ""
            packageNameTotal = 0.0

            for (order in this) {
                order.apply {
                    // A packageId above zero makes a package row; null, "0" or a negative value
                    // makes a service row. A packageId that is not a number makes toInt throw. For
                    // example, rows with packageId "5" (total 200) and "0" (total 100) give one
                    // package row, a package price of 200.0 and mTotal 300.0.
                    if ((packageId?.toInt() ?: 0) > 0) {
                        showPackage = true
                        this@OrderEstimateFragment.packageName = packageName ?: ""
                        packageNameTotal += total?.toDouble() ?: 0.0
                        packageList.add(this)

                    } else {
                        servicesList.add(this)
                    }

                    mTotal += total?.toDouble() ?: 0.0
                }
            }
        }

        // The package block is shown only when at least one package row arrived.
        if (!showPackage) {
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.VISIBLE
        }

        requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text = packageName
        requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech)
            .text = getString(R.string.rs_with_double, "$packageNameTotal")

        // Both observers pass true, so the labels show the server's total and discount fields,
        // with missing values shown as "0.0" or "0". The local mTotal is kept only for later local
        // edits.
        if (isTotalUpdate) {
            requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                .text = getString(
                R.string.total_rs,
                orderEstimate.totalAmount ?: "0.0"
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                .text = getString(
                R.string.coupon_rs,
                orderEstimate.totalDiscount ?: "0"
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvItemised)
                .text = getString(
                R.string.itemised_rs,
                orderEstimate.itemisedDiscount ?: "0"
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat)
                .text = getString(
                R.string.flat_rs,
                orderEstimate.flatDiscount ?: "0"
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvFinal)
                .text = getString(
                R.string.final_rs,
                orderEstimate.discountedAmount ?: "0"
            )

        }

        // The services header and list are hidden when the estimate has no standalone services.
        if (servicesList.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.servicePlaceholderCheck).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility = View.GONE

        } else {
            requireView().findViewById<AppCompatTextView>(R.id.servicePlaceholderCheck).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility = View.VISIBLE
        }

        // Both adapters are notified after the lists were cleared and refilled in place.
        packageListAdapter.notifyDataSetChanged()
        serviceListAdapter.notifyDataSetChanged()
    }

    /**
     * The layout inflated for this fragment. Every view id looked up through requireView in this
     * class must exist in it.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_estimate
    }

}
