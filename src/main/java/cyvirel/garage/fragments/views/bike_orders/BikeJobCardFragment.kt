/*
 * Loads, edits and saves the job card of one bike order: a list of packages and services held in
 * dataList, which the adapter shares and displays. onActivityCreated reads the order from the
 * arguments, wires the views and registers the view-model observers before any fetch starts.
 * onResume, swipe-to-refresh and the try-again button each cancel searchJob and call
 * getJobCardByOrderId again. The observers replace the list with the server's result or report a
 * save. Items are added through EventBus events from the search screen, and a
 * ButtonOnePressedEvent calls saveJobCard, which sends the current dataList.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.garage.R
import cyvirel.garage.api.request.bikes.BikeSaveJobCardEstimateRequest
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.BikePackageOrServiceSelectedEvent
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.adapters.bikes.BikeOrderServiceAdapter
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderBikeViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class BikeJobCardFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {


    /* Variables - @Start */
    private val orderViewModel by lazy {
        // Resolved through Koin on first use, which is setObserver inside onActivityCreated.
        getViewModel<OrderBikeViewModel>()
    }
    /**
     * Built over dataList itself, so every change to dataList must be followed by
     * notifyDataSetChanged, and dataList must not be reassigned after the adapter exists.
     */
    private lateinit var dataAdapter: BikeOrderServiceAdapter
    private var orderModel: OrderBikeListItemModel? = null
    /**
     * Assigned on every path of onActivityCreated, to "" when there is no order or no id, so the
     * reads in onResume and the fetch handlers never hit an uninitialised lateinit.
     */
    private lateinit var orderId: String
    private var dataList = arrayListOf<PackageResponseModel>()
    /**
     * The one fetch in flight; each new fetch cancels it first, so at most one job-card request
     * for this order runs at a time.
     */
    private var searchJob: Job? = null
    /* Variables - @End */


    /* Override Activity Methods - @Start */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fresh list is created before the adapter so that the fragment and the adapter hold the
        // same instance.
        dataList = arrayListOf()
        dataAdapter = BikeOrderServiceAdapter(dataList, this)
        arguments?.let {
            orderModel = it.getParcelable("order_model")
            orderId = orderModel?.let { obj ->
                obj.orderId ?: ""
            } ?: kotlin.run {
                ""
            }
        } ?: kotlin.run {
            // orderId is still set even though the activity is closing, so later reads don't
            // throw.
            orderId = ""
            activity?.finish()
        }

        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardJobCard).visibility =
            View.GONE
        requireView().findViewById<AppCompatButton>(R.id.addPackageServicesJobCard)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvAddPartServicePackageOEF)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton)
            .setOnClickListener(this)
        // The observers must be registered before onResume launches the first fetch, so that its
        // result is handled.
        setObserver()

        //Recycler
        requireView().findViewById<RecyclerView>(R.id.servicesRvJobCard).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = dataAdapter
        }
        //Swipe Refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).apply {
            setColorSchemeColors(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            // A refresh empties the list and hides the package wrapper before refetching; the
            // full-screen loader is hidden because the swipe indicator already shows progress.
            setOnRefreshListener {
                dataList.clear()
                dataAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
                hideLoader()
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getJobCardByOrderId(orderId)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_JOB_CARD))
        // Fetches only when the list is empty, so items added locally survive a return from the
        // search screen; the loader is skipped while the swipe indicator is already spinning.
        if (dataList.isEmpty()) {
            if (!requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing)
                showLoader()
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getJobCardByOrderId(orderId)
            }
        }
    }
    /* Override Activity Methods - @End */


    /* Override Methods - @Start */

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tryAgainButton -> {
                dataList.clear()
                dataAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
                showLoader()
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getJobCardByOrderId(orderId)
                }
            }
            // Both add controls open the search screen with the order's model, city and order ids,
            // each falling back to "" when missing.
            R.id.tvAddPartServicePackageOEF, R.id.addPackageServicesJobCard -> {
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("BIKE_SEARCH_PARTS_SERVICES", Bundle().apply {
                        putString("car_id", orderModel?.modelId ?: "")
                        putString("location_id", orderModel?.cityId ?: "")
                        putString("order_id", orderModel?.orderId ?: "")
                    }),
                    true,
                    R.id.fragmentContainer
                )
            }
        }
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is BikePackageOrServiceSelectedEvent) {
            event.model?.let { selectedItem ->

                dataList.forEach {
                    // A null id on the list side becomes "" and on the selected side "y", so two
                    // items that both lack an id are never treated as duplicates. On a match a
                    // toast is shown and the event is dropped without adding anything.
                    if ((it.id ?: "") == (selectedItem.id ?: "y")) {
                        CommonUtils.showToast(activity, getString(R.string.duplicate_items))
                        return
                    }
                }

                // Items with this fixed category id are exclusive: any already in the list are
                // removed before the new one is added. For example, [A (this category), B (other)]
                // plus C (this category) becomes [B, C].
                if ((selectedItem.catId ?: "") == "5ea5086746e120bea847adf3") {
                    val iterator = dataList.iterator()
                    while (iterator.hasNext()) {
                        if ((iterator.next().catId ?: "") == "5ea5086746e120bea847adf3") {
                            iterator.remove()
                        }
                    }
                    dataAdapter.notifyDataSetChanged()
                }

                dataList.add(selectedItem)
                dataAdapter.notifyDataSetChanged()
            }
        } else if (event is ButtonOnePressedEvent) {
            // The host's save button reaches the fragment as this event.
            saveJobCard()
        }
    }

    private fun setObserver() {

        orderViewModel.getOrderJobCardStatus().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                        false

                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                        View.GONE
                    // A Success replaces the whole list with the server's items in their order; a
                    // payload that is not a list leaves the list empty.
                    it.data?.let { data ->
                        val resp = data as? List<PackageResponseModel>

                        dataList.clear()
                        dataAdapter.notifyDataSetChanged()
                        resp?.forEach { obj ->
                            dataList.add(obj)
                        }
                        dataAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    // A 204 keeps the error view hidden, so an empty job card is not shown as an
                    // error.
                    if (it.errorCode != 204)
                        requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                            View.VISIBLE
                    // Loader and refresh indicator are cleared on every failure but the empty 204
                    // that a cancelled fetch posts; the toast shows only when there is a message.
                    if (it.errorCode != 204 || it.errorMessage.isNotEmpty()) {
                        hideLoader()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                            false
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })

        // Loader and refresh indicator are cleared on every save result; the success toast needs
        // the payload to be a ServerResponse.
        orderViewModel.saveJobCardStatus().observe(this, EventObserver {
            hideLoader()
            requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                false
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        if (it is ServerResponse<*>) {
                            CommonUtils.showToast(activity, getString(R.string.saved_job_card))
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }


    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        view?.let {
            // Only the item's cancel button removes it; position must still be a valid index in
            // dataList, or removeAt throws.
            if (it.id == R.id.btnCancelItemBJF) {
                dataList.removeAt(position)
                dataAdapter.notifyDataSetChanged()
            }
        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.fragment_job_card
    }

    /* Override Methods - @End */


    /* Public Methods - @Start */
    fun saveJobCard() {
        // Nothing is sent unless the order exists and has a non-empty orderId; otherwise the user
        // is asked to create the order first.
        orderModel?.let { obj ->
            if ((orderModel?.let { it.orderId ?: "" } ?: run { "" }).isNullOrEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.please_create_order))
                return
            } else {
                // The request carries dataList exactly as it stands when save is pressed,
                // including local additions and removals not yet on the server.
                val request =
                    BikeSaveJobCardEstimateRequest(
                        orderModel?.let { it.orderId ?: "" } ?: run { "" },
                        "GarageApp",
                        dataList
                    )
                showLoader()
                // Both the result and the loader cleanup come through the saveJobCardStatus
                // observer registered in setObserver.
                orderViewModel.saveJobCard(request)
            }

        } ?: run {
            CommonUtils.showToast(activity, getString(R.string.please_create_order))
            return
        }

    }

    /* Public Methods - @End */
}
