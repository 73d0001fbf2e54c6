/*
 * Shows and edits the job card of one order, which is the list of package services and stand-alone
 * services saved against that order. Lifecycle callbacks, pull-to-refresh and the retry button
 * start a fetch through the view model. The observers registered in setOrderObserver split the
 * fetched items into two lists by package id and refresh both adapters. Items are added by event
 * bus messages from the package and part search screens and removed by adapter clicks. The host's
 * two buttons either build a save request from both lists or pass order fields to sendToCR; every
 * path clears or fills the shared lists in place before notifying the adapters.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.garage.R
import cyvirel.garage.api.request.JobCardServiceModel
import cyvirel.garage.api.request.SaveJobCardRequest
import cyvirel.garage.api.response.JobCardWrapperModel
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.api.response.ServiceItemModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.eventbus.eventmodels.PackageSelectedEvent
import cyvirel.garage.eventbus.eventmodels.SubPartUpdateEvent
import cyvirel.garage.fragments.adapters.order.OrderServiceAdapter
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
import kotlinx.android.synthetic.main.fragment_job_card.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.HashMap

/**
 * Receives remove clicks from both adapters through RecyclerItemClickListener and its own view
 * clicks through View.OnClickListener; event bus messages arrive through the onMessageEvent
 * override.
 */
class JobCardFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * Each adapter is built over one of the two lists below, and its tag string is the value
     * onRecyclerItemClicked compares extra against to tell which list a click came from.
     */
    private lateinit var packageListAdapter: OrderServiceAdapter
    private lateinit var serviceListAdapter: OrderServiceAdapter
    /**
     * After a fetch this holds the items whose packageId is above 0, while servicesList holds
     * those with 0 or null. The adapters hold these same list objects, so every change is made in
     * place and followed by notifyDataSetChanged.
     */
    private lateinit var packageList: ArrayList<ServiceItemModel>
    private lateinit var servicesList: ArrayList<ServiceItemModel>
    /**
     * Stays null when no order_model argument was passed; saveJobCard then refuses to save, and
     * the search screen arguments fall back to "0" defaults.
     */
    private var jobCardOrderModel: OrderModel? = null
    /**
     * Both ids are assigned in onActivityCreated, which must run before onResume or a refresh
     * reads them.
     */
    private lateinit var fleetId: String
    private lateinit var orderId: String
    private val orderViewModel by viewModel<OrderViewModel>()
    /**
     * Holds the latest job card fetch so that each new fetch can cancel the one still running
     * before it starts.
     */
    internal var searchJob: Job? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        packageList = arrayListOf()
        servicesList = arrayListOf()


        packageListAdapter = OrderServiceAdapter(packageList, this, "package")
        serviceListAdapter = OrderServiceAdapter(servicesList, this, "service")


        // An explicit fleet_id or order_id string wins over the order model's field. When a string
        // is missing, the order_model parcelable must be present, because the !! fallback reads
        // from it.
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            fleetId = it.getString("fleet_id")
                ?: (jobCardOrderModel!!.fleetId).toString()
            orderId = it.getString("order_id") ?: (jobCardOrderModel!!.orderId).toString()

        } ?: kotlin.run {
            fleetId = ""
            orderId = ""
            activity?.finish()
        }

        cvPackageDetailsCardJobCard.setOnClickListener(this)
        clearPackageJobCard.setOnClickListener(this)
        addPackageServicesJobCard.setOnClickListener(this)
        tvAddPartServicePackageOEF.setOnClickListener(this)
        tryAgainButton.setOnClickListener(this)

        // Observers are registered before any fetch can be launched, so the first result has a
        // listener.
        setOrderObserver()

        packageInclusiveServicesRvJobCard.layoutManager = LinearLayoutManager(activity)
        packageInclusiveServicesRvJobCard.adapter = packageListAdapter

        servicesRvJobCard.layoutManager = LinearLayoutManager(activity)
        servicesRvJobCard.adapter = serviceListAdapter

        // activity!! requires the fragment to be attached at this point.
        jobCardSwipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(
                activity!!,
                R.color.black
            )
        )
        // A refresh empties both lists and hides the package section first, so items from the
        // previous fetch are not left on screen if the new fetch fails. The full-screen loader is
        // hidden because the swipe spinner already shows progress.
        jobCardSwipeRefresh.setOnRefreshListener {
            packageList.clear()
            servicesList.clear()
            packageListAdapter.notifyDataSetChanged()
            serviceListAdapter.notifyDataSetChanged()
            packageWrapper.visibility = View.GONE
            hideLoader()
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getJobCardByOrderId(fleetId, orderId)
            }
        }
    }

    /**
     * The coroutine runs in the fragment's lifecycle scope, which outlives the view, so it is
     * cancelled here to stop a fetch from touching views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_JOB_CARD))

        // A fetch runs only when both lists are empty. Returning from the search screen after
        // adding a service leaves servicesList non-empty, so the added items are not overwritten
        // by server data.
        if(packageList.isEmpty() && servicesList.isEmpty()){
            // Avoids showing the loader on top of a running swipe spinner.
            if(!jobCardSwipeRefresh.isRefreshing) showLoader()

            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getJobCardByOrderId(fleetId, orderId)
            }

        }
    }

    /**
     * Removes the clicked row by adapter position. Package rows are removed only when
     * CommonUtils.checkAllowPackageChanges allows it, while service rows are always removed.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

        when (view?.id) {

            // A click counts as a remove only when the clicked view carries the same id as
            // serviceCancelJobCard; other views are ignored.
            serviceCancelJobCard.id -> {
                extra?.let {
                    when {
                        (it as String).equals("package", true) -> {
                            if (CommonUtils.checkAllowPackageChanges(activity, jobCardOrderModel)) {
                                packageList.removeAt(position)
                                packageListAdapter.notifyDataSetChanged()
                            }
                        }
                        it.equals("service", true) -> {
                            servicesList.removeAt(position)
                            serviceListAdapter.notifyDataSetChanged()

                        }

                    }

                }
            }

        }

    }

    override fun onClick(v: View) {
        when (v.id) {

            // Expands or collapses the package's inclusive service rows.
            cvPackageDetailsCardJobCard.id -> {
                packageInclusiveServicesRvJobCard.visibility =
                    if (packageInclusiveServicesRvJobCard.visibility != View.VISIBLE)
                        View.VISIBLE else View.GONE
            }

            // Drops the whole package while leaving the stand-alone services untouched.
            clearPackageJobCard.id -> {
                packageList.clear()
                packageListAdapter.notifyDataSetChanged()
                packageWrapper.visibility = View.GONE
            }

            // Opens the part and service search screen with order details. Missing order fields
            // default to "0", and event_bus_msg must stay equal to the string matched in the
            // SubPartUpdateEvent branch, or the selected items are ignored when they come back.
            addPackageServicesJobCard.id, tvAddPartServicePackageOEF.id -> {

                val bundle = Bundle()
                bundle.putString("car_id",
                    jobCardOrderModel?.car?.newCarTypeId ?: "0")

                bundle.putString("order_type",
                    jobCardOrderModel?.orderType?.toString() ?: "0")

                // package_car_id is set only when orderType is non-null, and insurance orders
                // always get "0".
                jobCardOrderModel?.orderType?.let {
                    if (it.toString() != AppENUM.OrderTypeENUM.INSURANCE) {
                        bundle.putString("package_car_id",
                            jobCardOrderModel?.car?.carTbl?.id ?: "0")
                    } else {
                        bundle.putString("package_car_id", "0")

                    }
                }



                bundle.putString("job_card", "1")
                bundle.putString("service_name", "null")
                bundle.putString("garage_id",
                    jobCardOrderModel?.garage?.id ?: "0")

                bundle.putString("fleet_deal_id",
                    jobCardOrderModel?.fleetlList?.fleetDealId ?: "0")

                bundle.putString("fleet_type",
                    jobCardOrderModel?.fleetType ?: "0")

                bundle.putString("is_igst",
                    jobCardOrderModel?.isIgst ?: "0")

                // is_garage_order is 1 when orderOf equals "Garage" ignoring case, otherwise 0; a
                // null orderOf also gives 0.
                if ((jobCardOrderModel?.orderType ?: 0) == 103) {
                    if (jobCardOrderModel?.orderOf.equals("Garage", true))
                        bundle.putInt("is_garage_order", 1)
                    else
                        bundle.putInt("is_garage_order", 0)
                } else {
                    if (jobCardOrderModel?.orderOf.equals("Garage", true))
                        bundle.putInt("is_garage_order", 1)
                    else
                        bundle.putInt("is_garage_order", 0)
                }

                bundle.putString("order_id",
                    jobCardOrderModel?.orderId ?: "")


                bundle.putString("event_bus_msg",
                    "Job Card search part")

                CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment
                    ("SEARCH_PARTS_SERVICES", bundle), target = R.id.fragmentContainer)

            }

            // Refetches like pull-to-refresh, but shows the full-screen loader because no swipe
            // spinner is running.
            tryAgainButton.id -> {
                packageList.clear()
                servicesList.clear()
                packageListAdapter.notifyDataSetChanged()
                serviceListAdapter.notifyDataSetChanged()
                packageWrapper.visibility = View.GONE
                showLoader()
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getJobCardByOrderId(fleetId, orderId)
                }
            }
        }
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is PackageSelectedEvent -> {
                errorView.visibility = View.GONE
                val selectedServiceList = event.selectedServiceList
                packageList.clear()
                packageListAdapter.notifyDataSetChanged()
                packageWrapper.visibility = View.VISIBLE

                if (selectedServiceList.isNullOrEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.package_not_configured))
                } else {

                    for (model in selectedServiceList) {

                        // Every package item is marked as labour and tagged with the package id
                        // and name. A null packageId becomes 0, and a non-numeric one makes toInt
                        // throw.
                        val serviceItem = ServiceItemModel(
                            gmNum = model.gmNum ?: "",
                            isLabour = 1,
                            packageId = (event.packageId ?: "0").toInt(),
                            packageName = event.packageName ?: "",
                            serviceName = model.serviceName ?: "",
                            workDone = model.workDone?.toInt() ?: 0,
                            workDoneName = model.workDoneName ?: ""
                        )

                        if (servicesList.contains(serviceItem)) {
                            CommonUtils.showToast(activity, getString(R.string.duplicate_items))
                            packageWrapper.visibility = View.GONE
                            return
                        }

                    }

                    // The package starts collapsed; tapping the package card shows its items.
                    packageInclusiveServicesRvJobCard.visibility = View.GONE

                    packageNameJobCard.text = event.packageName ?: ""

                    for (model in selectedServiceList) {
                        packageList.add(
                            ServiceItemModel(
                                gmNum = model.gmNum ?: "",
                                isLabour = 1,
                                packageId = (event.packageId ?: "0").toInt(),
                                packageName = event.packageName ?: "",
                                serviceName = model.serviceName ?: "",
                                workDone = model.workDone?.toInt() ?: 0,
                                workDoneName = model.workDoneName ?: ""
                            )
                        )
                    }

                    packageListAdapter.notifyDataSetChanged()

                }
            }

            is SubPartUpdateEvent -> {
                // Only results from this screen's own search request are handled; any other
                // message is ignored.
                when (event.msg) {
                    "Job Card search part" -> {

                        val selectedServiceList = event.selectedServiceList

                        errorView.visibility = View.GONE

                        if (selectedServiceList.isNullOrEmpty()) {
                            CommonUtils.showToast(activity, getString(R.string.service_not_configured))
                        } else {

                            // Each new item is checked against both lists before any is added, so
                            // one duplicate rejects the whole selection.
                            for (model in selectedServiceList) {

                                // packageId 0 marks these as stand-alone services, matching how
                                // the fetch observer sorts items into servicesList.
                                val serviceItem = ServiceItemModel(
                                    gmNum = model.gmNum ?: "",
                                    isLabour = model.isLabour?.toInt() ?: 0,
                                    packageId = 0,
                                    packageName = "",
                                    serviceName = model.serviceName ?: "",
                                    workDone = model.workDone?.toInt() ?: 0,
                                    workDoneName = model.workDoneName ?: ""
                                )

                                if (servicesList.contains(serviceItem)
                                    || packageList.contains(serviceItem)) {
                                    CommonUtils.showToast(activity, getString(R.string.duplicate_items))
                                    return
                                }

                            }

                            // New services are appended, so services already on the card are kept.
                            for (model in selectedServiceList) {
                                servicesList.add(
                                    ServiceItemModel(
                                        gmNum = model.gmNum ?: "",
                                        isLabour = model.isLabour?.toInt() ?: 0,
                                        packageId = 0,
                                        packageName = "",
                                        serviceName = model.serviceName ?: "",
                                        workDone = model.workDone?.toInt() ?: 0,
                                        workDoneName = model.workDoneName ?: ""
                                    )
                                )
                            }

                            serviceListAdapter.notifyDataSetChanged()

                        }

                    }

                }

            }

            is ButtonOnePressedEvent -> {
                // Saving is started by the host's first button.
                saveJobCard()
            }

            is ButtonTwoPressedEvent -> {


                // Collects order and workshop fields for sendToCR. Missing order fields become
                // empty strings, and type is always "job_card".
                val fieldHashMap: HashMap<String, Any> = hashMapOf()
                fieldHashMap["workshop_name"] = orderViewModel.getStringSharedPreference("workshop_name")
                fieldHashMap["cr_mobile"] = jobCardOrderModel?.cr?.mobile ?: ""
                fieldHashMap["order_id"] = jobCardOrderModel?.orderId ?: ""
                fieldHashMap["reg_no"] = jobCardOrderModel?.car?.registrationNo ?: ""
                fieldHashMap["cr_id"] = jobCardOrderModel?.crId ?: ""
                fieldHashMap["type"] = "job_card"
                fieldHashMap["name"] = jobCardOrderModel?.name ?: ""

                // The getSendToCRStatus observer hides this loader when the result arrives.
                showLoader()
                orderViewModel.sendToCR(fieldHashMap)

            }

            else -> {}
        }
    }


    /**
     * Observers use the fragment itself as lifecycle owner. Each is registered once from
     * onActivityCreated.
     */
    private fun setOrderObserver() {
        orderViewModel.getOrderJobCardStatus().observe(this, EventObserver {
            when(it) {
                is ResultState.Success -> {
                    hideLoader()
                    jobCardSwipeRefresh.isRefreshing = false
                    errorView.visibility = View.GONE

                    // data is cast to JobCardWrapperModel, so any other type throws here. Items
                    // with packageId above 0 go to packageList and show the package section, null
                    // items are skipped, and the rest go to servicesList. For example, items with
                    // packageIds 5, 0 and 5 give two package rows and one service row. The package
                    // name shown is taken from the last package item.
                    it.data?.let { data ->
                        val orderModel = data as JobCardWrapperModel

                        val itemList  = orderModel.serviceItemModels

                        packageList.clear()
                        servicesList.clear()

                        packageListAdapter.notifyDataSetChanged()
                        serviceListAdapter.notifyDataSetChanged()

                        if (itemList != null) {
                            for (model in itemList) {
                                model?.let {
                                    if ((it.packageId ?: 0) > 0) {
                                        packageWrapper.visibility = View.VISIBLE
                                        packageNameJobCard.text = it.packageName ?: ""
                                        packageList.add(it)
                                    } else {
                                        servicesList.add(it)
                                    }
                                }
                            }
                            packageListAdapter.notifyDataSetChanged()
                            serviceListAdapter.notifyDataSetChanged()
                        } else
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))

                }

                is ResultState.Failure -> {
                    // 204 means the order has no job card yet, so no error view is shown. The
                    // loader and spinner stay only for the empty 204 that a cancelled fetch posts.
                    if(it.errorCode != 204) errorView.visibility = View.VISIBLE
                    // For example, a 204 with a non-empty message shows no error view but hides
                    // the loader and spinner and shows the message as a toast.
                    if (it.errorCode != 204 || it.errorMessage.isNotEmpty()) {
                        hideLoader()
                        jobCardSwipeRefresh.isRefreshing = false
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }

                else -> {
                    //ignored
                }
            }
        })

        // The loader and spinner are hidden for every result, including ignored states, before the
        // result type is checked. The success toast is shown only when data is a ServerResponse.
        orderViewModel.getSendToCRStatus().observe(this, EventObserver{
            hideLoader()
            jobCardSwipeRefresh.isRefreshing = false
            when(it) {
                is ResultState.Success -> {

                    it.data?.let { response ->

                        if (response is ServerResponse<*>) {
                            CommonUtils.showToast(activity, getString(R.string.sent_job_card))
                        }

                    }

                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }

                else -> {
                    //ignored
                }
            }
        })

        // Works like the sendToCR observer, but reports the result of saveJobCard.
        orderViewModel.saveJobCardStatus().observe(this, EventObserver {
            hideLoader()
            jobCardSwipeRefresh.isRefreshing = false
            when(it) {
                is ResultState.Success -> {

                    it.data?.let { response ->

                        if (response is ServerResponse<*>) {
                            CommonUtils.showToast(activity, getString(R.string.saved_job_card))
                        }

                    }

                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }


                else -> {
                    //Ignored
                }
            }
        })

    }

    /**
     * Checks run in this order: an order model must exist, its orderId must be non-empty, it must
     * not be a subscription order, and the combined list must not be empty. Services are sent
     * before package items, and every item is sent with status "1".
     */
    fun saveJobCard() {

        jobCardOrderModel?.let { orderModel ->

            if ((orderModel.orderId ?: "").isNullOrEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.please_create_order))
                return
            }

            if ((orderModel.isSubscription ?: "") == "1") {
                CommonUtils.showToast(activity, getString(R.string.cant_update_jobcard_subs_order))
                return
            }

            val serviceList = ArrayList<JobCardServiceModel>()

            servicesList.forEach { model ->
                serviceList.add(
                    JobCardServiceModel(
                        gm_num = model.gmNum,
                        package_id = (model.packageId ?: 0).toString(),
                        service_name = model.serviceName ?: "",
                        package_name = model.packageName ?: "",
                        description = model.description ?: "",
                        work_done = model.workDone.toString(),
                        status = "1",
                        purchaseItemId = model.purchaseItemId,
                        purchaseName = model.purchaseName
                    )
                )
            }

            packageList.forEach { model ->
                serviceList.add(
                    JobCardServiceModel(
                        gm_num = model.gmNum,
                        package_id = if ((model.packageId ?: 0) > 0) model.packageId.toString() else "",
                        service_name = model.serviceName ?: "",
                        package_name = model.packageName ?: "",
                        description = model.description ?: "",
                        work_done = model.workDone.toString(),
                        status = "1",
                        purchaseItemId = model.purchaseItemId,
                        purchaseName = model.purchaseName
                    )
                )
            }

            if (serviceList.size == 0) {
                CommonUtils.showToast(activity, getString(R.string.job_card_empty))
                return
            }

            // The save request carries the order id, the fixed source "GarageApp" and the combined
            // item list.
            val request = SaveJobCardRequest(
                orderModel.orderId ?: "",
                "GarageApp",
                serviceList
            )

            // The saveJobCardStatus observer hides this loader when the save result arrives.
            showLoader()

            orderViewModel.saveJobCard(request)

        }?: CommonUtils.showToast(activity, getString(R.string.please_create_order))


    }


    /**
     * Supplies the layout that the synthetic view references in this fragment are resolved from.
     */
    override fun getLayoutRes(): Int = R.layout.fragment_job_card


}
