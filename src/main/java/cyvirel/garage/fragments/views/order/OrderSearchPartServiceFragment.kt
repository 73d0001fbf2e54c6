/*
 * Lets the user search parts and services for an order and either open a tapped result on a
 * sub-screen or pick one of three packages, whose services are turned into priced
 * SelectedServiceModel rows. Launch arguments are read in onViewCreated, the two LiveData
 * observers are registered, and then a first search runs for non-insurance orders. Typing restarts
 * a debounced search held in searchJob. Search results are sorted by selIndex and copied into
 * servicesList, the same list the adapter renders. A package result is posted as a
 * PackageSelectedEvent on the default EventBus, and the screen is then popped.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.PackageDetailsModel
import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.api.response.Service
import cyvirel.garage.api.response.ServiceInsidePackage
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.eventmodels.PackageSelectedEvent
import cyvirel.garage.fragments.adapters.order.SearchPartServiceAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderViewModel

import java.util.Collections
import java.util.Comparator

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderSearchPartServiceFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * The order, car, deal and garage fields below are filled only from the fragment arguments in
     * onViewCreated, with string defaults such as "0".
     */
    private lateinit var orderType: String
    private lateinit var orderId: String
    private lateinit var carId: String
    private lateinit var packageCarId: String
    private lateinit var serviceName: String
    private lateinit var fleetDealId: String
    private lateinit var garageId: String
    private lateinit var fleetType: String
    private lateinit var isIgst: String
    /**
     * When this is 1, the package placeholders are hidden whatever the order type.
     */
    private var isGarageOrder: Int = 0
    private lateinit var serviceListAdapter: SearchPartServiceAdapter
    /**
     * This instance is handed to the adapter, so results must be cleared and refilled in place,
     * never reassigned, or the list would stop updating.
     */
    private var servicesList: ArrayList<Service> = arrayListOf()
    /**
     * Holds the latest search coroutine. It is cancelled before a new one starts and in
     * onDestroyView, so at most one search is pending.
     */
    private var searchJob: Job? = null
    /**
     * True only when the "job_card" argument is the string "1". It selects the shorter package
     * mapping and is forwarded to the sub-screen.
     */
    private var fromJobCard: Boolean = false
    private lateinit var comparator: Comparator<Service>
    /**
     * Resolved lazily through Koin on first access.
     */
    private val orderViewModel by viewModel<OrderViewModel>()
    override fun getLayoutRes(): Int {
        return R.layout.fragment_search_part_service
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset before the adapter is created so the adapter binds to this exact list.
        servicesList = ArrayList()
        // A null selIndex is compared as 0. Lower selIndex values sort first.
        comparator = Comparator { o1, o2 ->
            (o1.selIndex ?: 0).compareTo(o2.selIndex ?: 0)
        }

        arguments?.let {
            orderType = it.getString("order_type", "0")
            orderId = it.getString("order_id", "0")
            carId = it.getString("car_id", "0")
            packageCarId = it.getString("package_car_id", "0")
            fromJobCard = it.getString("job_card", "0") == "1"
            // A missing name defaults to the literal string "null". That string is treated the
            // same as empty throughout this method.
            serviceName = it.getString("service_name", "null")
            fleetDealId = it.getString("fleet_deal_id", "0")
            garageId = it.getString("garage_id", "0")
            fleetType = it.getString("fleet_type", "0")
            isIgst = it.getString("is_igst", "0")
            isGarageOrder = it.getInt("is_garage_order", 0)
        } ?: run {
            // With no arguments the fragment pops itself off the back stack.
            activity?.supportFragmentManager?.popBackStack()
        }

        serviceListAdapter = SearchPartServiceAdapter(servicesList, this, orderType)

        // Both observers are registered before any request below is triggered.
        setObserver()
        setPackageDetailsObserver()

        // Only non-insurance orders get an immediate search. An insurance order shows no results
        // until text changes.
        if (orderType != AppENUM.OrderTypeENUM.INSURANCE_STR) {

            // Package placeholders are offered only when no service name was preset.
            if (serviceName.isNotEmpty() && serviceName != "null") {
                requireView().findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility = View.VISIBLE
            }
            
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                showLoader()
                // An empty name is sent as "null", matching the watcher's behaviour.
                orderViewModel.searchServicePartNames(serviceName.ifEmpty {
                    "null"
                }, orderId)
            }

        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility = View.GONE
        }


        // Garage orders hide the placeholders even if the branch above showed them.
        if(isGarageOrder == 1){
            requireView().findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility = View.GONE
        }

        if (serviceName.isNotEmpty() && serviceName != "null") {
            // This text is set before the watcher is attached, so it does not start a second
            // search. The first search comes from the coroutine above.
            requireView().findViewById<AppCompatEditText>(R.id.searchBar).setText(serviceName)
        }

        requireView().findViewById<AppCompatEditText>(R.id.searchBar)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Each edit clears the list, shows the loader and restarts a 1000 ms timer. Typing
                // "oil" quickly cancels the first two jobs during their delay, so only one
                // request, for "oil", is made.
                override fun afterTextChanged(searchString: Editable?) {
                    searchJob?.cancel()
                    showLoader()
                    servicesList.clear()
                    serviceListAdapter.notifyDataSetChanged()
                    // Debounce: wait a second before searching with the typed text
                    searchJob = lifecycle.coroutineScope.launch {
                        searchString?.let {
                            delay(1000)

                            if (orderType != AppENUM.OrderTypeENUM.INSURANCE_STR) {

                                orderViewModel.searchServicePartNames(if (it.toString().isNotEmpty()) {
                                    it.toString()
                                } else {
                                    "null"
                                }, orderId)

                            } else {
                                // Insurance search parses carId and fleetDealId as Int and sends
                                // "null" for empty text.
                                orderViewModel.searchInsurance((if (it.toString().isEmpty()) {
                                    "null"
                                } else {
                                    it.toString()
                                }), carId.toInt(), fleetDealId.toInt())
                            }
                        }
                    }
                }

            })
        requireView().findViewById<RecyclerView>(R.id.partsServicesList).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = serviceListAdapter
        }

        requireView().findViewById<AppCompatButton>(R.id.clearSearch).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).setOnClickListener(this)
    }

    /**
     * Only Service items are handled. Any other data type does nothing.
     */
    override fun onRecyclerItemClicked(view: View, position: Int, data: Any?) {

        val bundle = Bundle()
        data?.let {
            CommonUtils.let {
                (data as? Service)?.let { service ->
                    bundle.apply {
                        // For insurance orders the title is insuranceName. Other orders overwrite
                        // it with partName below.
                        putString("title", service.insuranceName)
                        putString("order_type", orderType)
                        service.cpmId?.let {
                            putInt("cpm_id", it)
                        }
                        putBoolean("job_card", fromJobCard)
                        putBoolean("is_igst", isIgst == "1")
                        putString("name", service.partName)
                        putString("gm_num", service.gmNum)

                        if (orderType != AppENUM.OrderTypeENUM.INSURANCE.toString()) {
                            putString("title", service.partName)
                            putString("garage_id", garageId)
                            putString("deal_id", fleetDealId)
                            putString("car_id", carId)
                        }

                        putString("order_id", orderId)
                        putString("job_card", arguments?.getString("job_card", "0") ?: "")
                        putString("event_bus_msg", arguments?.getString("event_bus_msg", "") ?: "")

                    }

                    // This screen is popped and the keyboard hidden before the sub-screen is added
                    // to fragmentContainer.
                    popBackStackAndHideKeyboard()

                    CommonUtils.addFragmentUtil(requireActivity(),
                        FragmentFactory.fragment("ORDER_SUB_PART_SERVICE", bundle), true,
                        R.id.fragmentContainer
                    )
                }
            }
        }
    }

    /**
     * Views are matched by id, each looked up again from the root view.
     */
    override fun onClick(v: View) {
        // With empty text the button leaves the screen. Otherwise it clears the text, which fires
        // the watcher and starts a "null" search.
        if (v.id == requireView().findViewById<AppCompatButton>(R.id.clearSearch).id) {
            requireView().findViewById<AppCompatEditText>(R.id.searchBar).apply {
                if(text.toString().isEmpty()) {
                    activity?.supportFragmentManager?.popBackStack()
                }else{
                    setText("")
                }
            }
        } else if (v.id == requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).id) {
            // Clearing the text runs the watcher, which repeats the search with "null" after the
            // delay.
            requireView().findViewById<AppCompatEditText>(R.id.searchBar).apply {
                setText("")
            }
        } else if (v.id == requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).id) {
            // The three placeholders differ only in the first argument "1", "2" or "3". The reply
            // arrives in setPackageDetailsObserver.
            showLoader()
            orderViewModel.getPackageDetails("1", carId, "1", packageCarId, garageId, fleetDealId)
        } else if (v.id == requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).id) {
            showLoader()
            orderViewModel.getPackageDetails("2", carId, "1", packageCarId, garageId, fleetDealId)
        } else if (v.id == requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).id) {
            showLoader()
            orderViewModel.getPackageDetails("3", carId, "1", packageCarId, garageId, fleetDealId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending debounced search so it cannot run against a destroyed view.
        searchJob?.cancel()
    }

    private fun setObserver() {
        // The fragment is the lifecycle owner, and the loader is hidden for every result, whether
        // success or failure.
        orderViewModel.getServiceListLiveData().observe(this, EventObserver { result ->
            hideLoader()
            when (result) {
                is ResultState.Success -> {
                    (result.data as Any?).let { resultList ->
                        CommonUtils.let {

                            // A non-List result leaves the shown list unchanged. A List is sorted
                            // in place by selIndex before being copied.
                            val list = (resultList as? List<Service>)
                            list?.let {
                                Collections.sort(list, comparator)
                                servicesList.clear()
                                servicesList.addAll(it)
                                serviceListAdapter.notifyDataSetChanged()

                                // The refresh link is shown only when the search returned no
                                // items.
                                if (it.isNotEmpty()) {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility = View.GONE
                                } else {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    // The toast shows a generic message, and only when the failure carries a
                    // non-empty errorMessage.
                    if (result.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.sorry_error_occurred)
                        )
                    }
                }
            }
        })
    }

    private fun setPackageDetailsObserver() {
        orderViewModel.getPackageDetailsLiveData().observe(this, EventObserver { result ->
            when (result) {
                is ResultState.Success -> {
                    hideLoader()
                    // The data is cast directly to PackageDetailsModel, and its packageX holds the
                    // chosen package.
                    val packageDetailsModel = result.data as PackageDetailsModel

                    val selectedServiceModel = ArrayList<SelectedServiceModel>()
                    val p = packageDetailsModel.packageX

                    // A null service list becomes empty, so the event is still posted with no
                    // rows.
                    val serviceList: MutableList<ServiceInsidePackage> = p.serviceList ?: ArrayList()
                    val packageId = p.packageId ?: "0"
                    val packageName = p.packageName ?: ""

                    // Job-card mode copies only ids, names and work-done fields and marks every
                    // row as labour "1", with no pricing or tax.
                    if (fromJobCard) {

                        for (service in serviceList) {
                            val insuranceServiceModel = SelectedServiceModel()
                            insuranceServiceModel.packageId = p.packageId ?: "0"
                            insuranceServiceModel.packageName = p.packageName ?: ""

                            insuranceServiceModel.gmNum = service.gmNum ?: ""
                            insuranceServiceModel.serviceName = service.displayName ?: ""
                            insuranceServiceModel.workDone = service.workDone ?: "0"
                            insuranceServiceModel.workDoneName = service.workDoneName ?: ""
                            insuranceServiceModel.isLabour = "1"


                            selectedServiceModel.add(insuranceServiceModel)
                        }

                    } else {
                        for (service in serviceList) {
                            val insuranceServiceModel = SelectedServiceModel()
                            insuranceServiceModel.packageId = p.packageId ?: "0"
                            insuranceServiceModel.packageName = p.packageName ?: ""

                            // Outside job-card mode a missing gmNum defaults to "0", not "".
                            insuranceServiceModel.gmNum = service.gmNum ?: "0"
                            insuranceServiceModel.serviceName = service.displayName ?: ""
                            insuranceServiceModel.hsnCode = service.hsnCode ?: ""
                            insuranceServiceModel.quantity = service.quantity ?: "1.0"
                            insuranceServiceModel.workDone = service.workDone ?: "0"
                            insuranceServiceModel.workDoneName = service.workDoneName ?: ""


                            // The comparison ignores case, so "REPLACED" also gets 28.0. Every
                            // other work type, including an empty name, gets 18.0.
                            if (insuranceServiceModel.workDoneName.equals("replaced", ignoreCase = true)) {
                                insuranceServiceModel.taxRate = "28.0"
                            } else {
                                insuranceServiceModel.taxRate = "18.0"
                            }

                            insuranceServiceModel.isLabour = service.isLabour ?: "0"

                            // percentDifference is set only for non-insurance orders with
                            // fleetType "1". Otherwise it keeps the model's default.
                            if (orderType != AppENUM.OrderTypeENUM.INSURANCE_STR) {
                                if (fleetType == "1") {
                                    insuranceServiceModel.percentDifference = service.percentDifference ?: "0.0"
                                }
                            }

                            // The total is labour plus material times quantity, with missing
                            // values read as 0.0, 0.0 and 1.0. For example, labour 200, material
                            // 150 and quantity 2 give "500.0".
                            insuranceServiceModel.total = (((service.labourCost?.toDouble() ?: 0.0)) + ((service.materialCost?.toDouble() ?: 0.0) * (service.quantity?.toDouble() ?: 1.0))).toString()

                            // Total is tax-inclusive; strip the tax to get the taxable amount
                            val withoutGst =
                                (100.0) * ((insuranceServiceModel.total?.toDouble() ?: 0.0) / (100.0 + (insuranceServiceModel.taxRate?.toDouble() ?: 0.0)))
                            // The tax is the tax-inclusive total minus the taxable part. Total 590
                            // at 18.0 gives a taxable part of 100 × 590 / 118 = 500.0 and a tax of
                            // 90.0.
                            insuranceServiceModel.taxAmount =
                                ((insuranceServiceModel.total?.toDouble() ?: 0.0) - withoutGst).toString()
                            // The unit price is taxable per unit. In that example, 500.0 over
                            // quantity 2 gives 250.0.
                            insuranceServiceModel.price =
                                (withoutGst / (service.quantity?.toDouble() ?: 1.0)).toString()
                            insuranceServiceModel.taxableAmount = withoutGst.toString()
                            // These rows are pre-marked as checked, approved and tax-inclusive,
                            // with no discount and part number "0".
                            insuranceServiceModel.partNo = "0"
                            insuranceServiceModel.isChecked = "1"
                            insuranceServiceModel.approved = "1"
                            insuranceServiceModel.garageChecked = "true"
                            insuranceServiceModel.inclusiveOfTax = "1"
                            insuranceServiceModel.brand = service.brand?:""
                            insuranceServiceModel.discount = "0"

                            // With IGST the whole tax goes to igstAmount and CGST/SGST are zero.
                            // Otherwise the rate and amount are halved, so 18.0 and 90.0 become
                            // 9.0 and 45.0 each.
                            if (isIgst == "1") {
                                insuranceServiceModel.cgstRate = "0"
                                insuranceServiceModel.sgstRate = "0"
                                insuranceServiceModel.cgstAmount = "0.0"
                                insuranceServiceModel.sgstAmount = "0.0"
                                insuranceServiceModel.igstAmount = insuranceServiceModel.taxAmount ?: "0.0"
                            } else {
                                insuranceServiceModel.cgstRate =
                                    ((insuranceServiceModel.taxRate?.toDouble()
                                        ?: 0.0) / 2.0).toString()
                                insuranceServiceModel.sgstRate =
                                    ((insuranceServiceModel.taxRate?.toDouble()
                                        ?: 0.0) / 2.0).toString()
                                insuranceServiceModel.cgstAmount =
                                    ((insuranceServiceModel.taxAmount?.toDouble()
                                        ?: 0.0) / 2.0).toString()
                                insuranceServiceModel.sgstAmount =
                                    ((insuranceServiceModel.taxAmount?.toDouble()
                                        ?: 0.0) / 2.0).toString()
                                insuranceServiceModel.igstAmount = "0.0"
                            }
                            selectedServiceModel.add(insuranceServiceModel)

                        }
                    }
                    // The id and name use the same defaults as each row, "0" and "". The event is
                    // posted before the screen pops itself.
                    val packageSelectedEvent = PackageSelectedEvent(packageId, packageName, selectedServiceModel)
                    EventBus.getDefault().post(packageSelectedEvent)
                    activity?.supportFragmentManager?.popBackStack()
                }
                is ResultState.Failure -> {
                    // On failure the loader is hidden and a generic toast shown, and the screen
                    // stays open.
                    hideLoader()
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.sorry_error_occurred)
                    )
                }
            }
        })
    }
}
