/*
 * Shows the order history of one order in a list, loaded through OrderViewModel and reloaded by
 * swipe. onViewCreated reads the order id, builds the list and adapter, and subscribes to the view
 * model's status. onActivityCreated wires the list and the refresh control, and onResume starts
 * the first load. Each load runs as a coroutine kept in searchJob. Its result comes back through
 * the observer, which appends rows, stops the loader and spinner, or shows a toast. Whether
 * dataList is empty decides if onResume fetches.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.garage.R
import cyvirel.garage.api.response.OrderHistoryModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.adapters.OrderHistoryAdapter
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderHistoryFragment : BaseFragment() {

    /**
     * Read from the "order_id" argument and set to an empty string when that key holds nothing.
     */
    private lateinit var orderId : String
    private lateinit var  dataList : ArrayList<OrderHistoryModel>
    private lateinit var orderHistoryAdapter : OrderHistoryAdapter
    val orderViewModel: OrderViewModel by viewModel()
    /**
     * Handle on the running load; every new load cancels it first, so a newer request replaces an
     * older one.
     */
    private var searchJob: Job? = null

    override fun getLayoutRes() = R.layout.fragment_order_history

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataList = arrayListOf()
        orderHistoryAdapter = OrderHistoryAdapter(dataList)
         arguments?.let {
             orderId = it.getString("order_id") ?: ""
        }
        // Subscribed here, before onResume can start a load, and tied to the view's lifecycle.
        setOrderObserver()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.orderHistoryRv).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = orderHistoryAdapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.orderHistorySwipeRefresh).apply {
            this.setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.black))

            this.setOnRefreshListener {
                // clear existing data.
                dataList.clear()
                // The list must be emptied before reloading because the success branch appends to
                // dataList rather than replacing it.
                orderHistoryAdapter.notifyDataSetChanged()
                hideLoader()

                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getOrderHistoryList(orderId)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loads run in the fragment's lifecycle scope, which outlives the view, so any pending
        // load is cancelled here.
        searchJob?.cancel()
    }
     override fun onResume() {
        super.onResume()
        // Announces ORDER_HISTORY as the current page on every resume, whether or not a load
        // follows.
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_HISTORY))
         // Loads only when nothing is shown yet, so returning to this page after a successful load
         // keeps the current rows.
         if (dataList.isEmpty()){

             // During a swipe refresh its spinner already shows progress, so the loader is not
             // added on top.
             if (!requireView().findViewById<SwipeRefreshLayout>(R.id.orderHistorySwipeRefresh).isRefreshing) {
                 showLoader()
             }
             searchJob?.cancel()
             searchJob = lifecycle.coroutineScope.launch {
                 orderViewModel.getOrderHistoryList(orderId)
             }
         }
    }


    fun setOrderObserver(){
        orderViewModel.getOrderHistoryListStatus().observe(viewLifecycleOwner,
        EventObserver(){ uiState ->
            when (uiState) {

                is ResultState.Success -> {
                    hideLoader()
                    this@OrderHistoryFragment.requireView()
                        .findViewById<SwipeRefreshLayout>(R.id.orderHistorySwipeRefresh).isRefreshing =
                        false
                        // A null payload shows the no-data toast. A payload that casts to a list
                        // is appended, so three rows received after a refresh leave exactly three
                        // rows.
                        uiState.data?.let {
                            (it as? List<OrderHistoryModel>)?.let { list ->
                                dataList.addAll(list)
                            }
                            orderHistoryAdapter.notifyDataSetChanged()
                        } ?: run {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }

                }
                is ResultState.Failure -> {
                    // A failure with an empty message changes nothing, leaving the loader and
                    // spinner as they were.
                    if (uiState.errorMessage.isNotEmpty()) {
                        hideLoader()
                        this@OrderHistoryFragment.requireView()
                            .findViewById<SwipeRefreshLayout>(R.id.orderHistorySwipeRefresh).isRefreshing =
                            false
                        CommonUtils.showToast(
                            activity,
                            uiState.errorMessage
                        )
                    }
                }

            }
        })
    }
}
