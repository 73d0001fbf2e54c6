/*
 * Lets the user pick a bike service package for an order. On resume it loads the full package list
 * for the bike and city into a RecyclerView, while three placeholder buttons each fetch one fixed
 * package instead. A chosen package without upgrades is posted on the EventBus as
 * BikePackageOrServiceSelectedEvent, and the fragment pops itself. A package with upgrades opens
 * the upgrades list fragment, and a later UpgradeSelectedEvent completes the choice.
 * packageClicked records which path started the choice, and isLoading serialises requests: it is
 * set before each view-model call and cleared by both LiveData observers.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.BikePackageOrServiceSelectedEvent
import cyvirel.garage.eventbus.UpgradeSelectedEvent
import cyvirel.garage.fragments.adapters.bikes.BikePackagesAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderBikeViewModel

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class BikeOrderSearchPartServiceFragment : BaseFragment(), View.OnClickListener, RecyclerItemClickListener {
    /**
     * These ids come from saved state or arguments, defaulting to "0" when the key is missing.
     * bikeId is stored under "car_id" and cityId under "location_id".
     */
    private var orderId: String? = null
    private var bikeId: String? = null
    private var cityId: String? = null
    /**
     * True when the current choice came from a placeholder button, false when it came from a list
     * row. It decides whether an incoming upgrade goes to packageSelected or to the row at
     * clickedPosition.
     */
    private var packageClicked: Boolean = false
    /**
     * True while a view-model request is in flight and cleared by either observer. It blocks
     * duplicate requests from onResume, refresh and the placeholders.
     */
    private var isLoading: Boolean = false
    private val orderViewModel: OrderBikeViewModel by lazy {
        getViewModel<OrderBikeViewModel>()
    }
    /**
     * The adapter holds this same list, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private var dataList: ArrayList<PackageResponseModel> = ArrayList()
    private lateinit var dataAdapter: BikePackagesAdapter
    private var searchJob: Job? = null
    /**
     * The row last tapped in onRecyclerItemClicked; it stays -1 until a row is tapped.
     */
    private var clickedPosition: Int = -1
    /**
     * The package returned by a placeholder request that is still waiting for an upgrade choice.
     * It is not kept in the saved instance state.
     */
    private var packageSelected: PackageResponseModel? = null

    /**
     * Saves the ids and selection flags but not dataList or packageSelected. After recreation the
     * list is empty, so onResume fetches it again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order_id", orderId)
        outState.putString("location_id", cityId)
        outState.putString("car_id", bikeId)
        outState.putInt("clicked_position", clickedPosition)
        outState.putBoolean("package_clicked", packageClicked)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes precedence over arguments, so a recreated fragment keeps the selection
        // path and the tapped row.
        if (savedInstanceState != null) {
            orderId = savedInstanceState.getString("order_id", "0")
            bikeId = savedInstanceState.getString("car_id", "0")
            cityId = savedInstanceState.getString("location_id", "0")
            clickedPosition = savedInstanceState.getInt("clicked_position", -1)
            packageClicked = savedInstanceState.getBoolean("package_clicked", false)
        } else {
            arguments.let {
                if (it != null) {
                    orderId = it.getString("order_id", "0")
                    bikeId = it.getString("car_id", "0")
                    cityId = it.getString("location_id", "0")
                } else {
                    // With no arguments there are no ids to query, so the fragment removes itself;
                    // the rest of the setup still runs.
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
        }
        // Observers are registered here, before onResume issues the first request.
        setObserver()
        requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).text = getString(R.string.general_check_up)
        requireView().findViewById<RecyclerView>(R.id.partsServicesList).run {
            layoutManager = LinearLayoutManager(activity)
            // The fragment is passed as the click listener, so row taps reach
            // onRecyclerItemClicked.
            dataAdapter = BikePackagesAdapter(dataList, this@BikeOrderSearchPartServiceFragment)
            adapter = dataAdapter
        }
        // The search bar and clear button are hidden; this screen shows a title and a close button
        // instead.
        requireView().findViewById<AppCompatEditText>(R.id.searchBar).visibility = View.INVISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.clearSearch).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.btClose).visibility = View.VISIBLE

        requireView().findViewById<AppCompatButton>(R.id.btClose).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    /**
     * Fetches only when idle and the list is empty. Because results are appended, this keeps a
     * return from the upgrades list from adding a second copy of the packages.
     */
    override fun onResume() {
        super.onResume()
        if (isLoading)
            return
        if (dataList.isEmpty())
            apiCall()
    }

    /**
     * The reply arrives in the getAllPackageDetailsStatus observer, which hides the loader and
     * clears isLoading.
     */
    private fun apiCall() {
        isLoading = true
        showLoader()
        orderViewModel.getAllPackageDetails(
            cityId, bikeId
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each branch compares v.id with the id of the view found by that R.id, which is the
            // same value.
            requireView().findViewById<AppCompatButton>(R.id.btClose).id -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).id -> {
                if (isLoading) {
                    CommonUtils.showToast(
                        activity, getString(R.string.wait_loading)
                    )
                    return
                }
                // The list is cleared first because the observer appends with addAll; without this
                // a refresh would duplicate every row.
                dataList.clear()
                dataAdapter.notifyDataSetChanged()
                apiCall()
            }
            requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).id -> {
                if (isLoading) {
                    CommonUtils.showToast(
                        activity, getString(R.string.wait_loading)
                    )
                    return
                }
                isLoading = true
                // Routes a later UpgradeSelectedEvent to packageSelected rather than to a list
                // row. The reply lands in the packageDetailsLiveData observer.
                packageClicked = true
                showLoader()
                orderViewModel.getPackageDetails(
                    cityId, bikeId, "5ea5208313e688a7da223ce9"
                )
            }
            // Same flow as the basic placeholder, with a different fixed package id.
            requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).id -> {
                if (isLoading) {
                    CommonUtils.showToast(
                        activity, getString(R.string.wait_loading)
                    )
                    return
                }
                isLoading = true
                packageClicked = true
                showLoader()
                orderViewModel.getPackageDetails(
                    cityId, bikeId, "5ea5208313e688a7da223ceb"
                )
            }
            // Same flow as the basic placeholder, with a different fixed package id.
            requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).id -> {
                if (isLoading) {
                    CommonUtils.showToast(
                        activity, getString(R.string.wait_loading)
                    )
                    return
                }
                isLoading = true
                packageClicked = true
                showLoader()
                orderViewModel.getPackageDetails(
                    cityId, bikeId, "5ea5208313e688a7da223cea"
                )
            }
        }
    }

    /**
     * A row with upgrades opens the upgrades fragment with a copy of its list and waits for
     * UpgradeSelectedEvent; any other row is selected at once. For example, tapping row 2 that has
     * two upgrades sets clickedPosition=2 and packageClicked=false, and the later event fills
     * dataList[2].upgradeSelected.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        clickedPosition = position
        packageClicked = false
        if (!dataList[position].upgrades.isNullOrEmpty()) {
            dataList[position].upgrades?.let { upgrades ->
                val bundle = Bundle()
                bundle.putParcelableArrayList("upgrade_list", ArrayList(upgrades))
                CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("BIKE_UPGRADES_LIST_FRAGMENT", bundle))
            }
        } else {
            EventBus.getDefault().post(
                BikePackageOrServiceSelectedEvent(dataList[position])
            )
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Both observers hide the loader and clear isLoading before inspecting the result, so a
     * failure or empty reply still unblocks the buttons.
     */
    private fun setObserver() {
        orderViewModel.packageDetailsLiveData.observe(this, EventObserver {
            hideLoader()
            isLoading = false
            when (it) {
                is ResultState.Success -> {
                    // falls back to the "not configured" toast whenever the block yields null
                    (it.data as? List<PackageResponseModel>)?.let { list ->
                        if (list.isNotEmpty()) {
                            // Only the first element of the reply is used; any others are ignored.
                            val data = list[0]
                            if (data.upgrades.isNullOrEmpty()) {
                                EventBus.getDefault().post(
                                    BikePackageOrServiceSelectedEvent(data)
                                )
                                activity?.supportFragmentManager?.popBackStack()
                            } else {
                                // Kept so that onMessageEvent can attach the chosen upgrade and
                                // post this package.
                                packageSelected = data
                                packageSelected?.upgrades?.let { upgrades ->
                                    val bundle = Bundle()
                                    bundle.putParcelableArrayList("upgrade_list", ArrayList(upgrades))
                                    CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("BIKE_UPGRADES_LIST_FRAGMENT", bundle))
                                }
                            }
                        } else {
                            CommonUtils.showToast(
                                activity, getString(R.string.package_not_configured)
                            )
                        }
                    } ?: CommonUtils.showToast(
                        activity, getString(R.string.package_not_configured)
                    )
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity, getString(R.string.sorry_error_occurred)
                    )
                }
            }
        })

        orderViewModel.getAllPackageDetailsStatus().observe(this, EventObserver {
            hideLoader()
            isLoading = false
            when (it) {
                is ResultState.Success -> {
                    // A payload that is not a list is handled like an empty one: the refresh link
                    // is shown along with a no-data toast.
                    if (it.data is List<*>) {
                        val list = it.data as List<PackageResponseModel>
                        if (list.isNotEmpty()) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility =
                                View.GONE
                            // Appends to any rows already present, which is why refresh clears the
                            // list before calling apiCall.
                            dataList.addAll(list)
                            dataAdapter.notifyDataSetChanged()
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility =
                                View.VISIBLE
                            CommonUtils.showToast(
                                activity, getString(R.string.no_data_found)
                            )
                        }
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility =
                            View.VISIBLE
                        CommonUtils.showToast(
                            activity, getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                    // On failure the refresh link is shown so the user can retry, with the same
                    // no-data toast.
                    requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility =
                        View.VISIBLE
                    CommonUtils.showToast(
                        activity, getString(R.string.no_data_found)
                    )
                }
            }
        })
    }

    /**
     * Only UpgradeSelectedEvent is handled; any other event is ignored.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is UpgradeSelectedEvent -> {
                if (packageClicked) {
                    // If packageSelected is null, nothing is posted and the fragment stays open.
                    packageSelected?.upgradeSelected = event.upgrade
                    packageSelected?.let { data ->
                        EventBus.getDefault().post(
                            BikePackageOrServiceSelectedEvent(data)
                        )
                        activity?.supportFragmentManager?.popBackStack()
                    }
                } else {
                    // Uses the row saved by onRecyclerItemClicked, which also set packageClicked
                    // to false.
                    dataList[clickedPosition].upgradeSelected = event.upgrade
                    EventBus.getDefault().post(
                        BikePackageOrServiceSelectedEvent(dataList[clickedPosition])
                    )
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
        }
    }

    /**
     * Layout that contains every view looked up in onViewCreated and onClick.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_search_part_service
    }
}
