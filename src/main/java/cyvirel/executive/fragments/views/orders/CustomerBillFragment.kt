/*
 * Shows the customer bill for one order: it reads an OrderModel from the fragment arguments, asks
 * the shared OrderViewModel for the insurance customer bill items, and lists them in a
 * RecyclerView with total, coupon, final and flat amounts. Results come back through the observer
 * set in setOrderObserver, which refills customerBillDetailsList in place, notifies the adapter
 * and writes the amounts through setData. The adapter holds that same list, so it is cleared and
 * refilled rather than replaced. onActivityCreated sets up the list, adapter, order id and
 * observer before onResume triggers the first fetch. Tapping a row opens a read-only detail bottom
 * sheet.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.garage.R
import cyvirel.garage.api.request.spares.SpareFilterModel
import cyvirel.garage.api.response.OrderEstimateResponseModel
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.adapters.order.OrderEstimateAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.setSafeOnClickListener
import cyvirel.garage.viewmodel.OrderViewModel

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CustomerBillFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * Scoped to the activity, so every fragment using sharedViewModel in the same activity sees
     * this OrderViewModel and its status LiveData.
     */
    private val orderViewModel : OrderViewModel by sharedViewModel()
    /**
     * Assigned only when the arguments carry a non-null order model, which is why onResume checks
     * isInitialized before fetching.
     */
    private lateinit var orderId: String
    private lateinit var customerListAdapter: OrderEstimateAdapter
    private var jobCardOrderModel: OrderModel? = null
    private var fleetId: String? = null
    private var userType: String? = null
    /**
     * Handed to the adapter at construction, so all later updates mutate this instance and then
     * call notifyDataSetChanged.
     */
    private lateinit var customerBillDetailsList: ArrayList<SelectedServiceModel>


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        customerBillDetailsList = ArrayList()
        // The fragment is the click listener, so row taps reach onRecyclerItemClicked.
        customerListAdapter = OrderEstimateAdapter(customerBillDetailsList, this, "INSURANCE_SURVEYOR_BILL")
        // All four amounts read zero until the first response arrives.
        requireView().findViewById<AppCompatTextView>(R.id.tvItemised).text = getString(R.string.coupon_rs,"0")
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text = getString(R.string.total_rs,"0")
        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs,"0")
        requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.flat_rs,"0")



        // The let block yields true when the model exists, and true after finishing the activity
        // when it is missing. It yields false if no activity is attached, and the whole expression
        // is null when there are no arguments. Only a non-true result pops the back stack. For
        // example, null arguments give null, null == true is false, and the negation pops.
        if (!(arguments?.let {
                jobCardOrderModel = it.getParcelable("order_model")
                if( jobCardOrderModel != null){
                    fleetId = jobCardOrderModel?.fleetId?:""
                    orderId = jobCardOrderModel?.orderId?:""
                    true
                }else{
                    CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    activity?.let { yourActivity ->
                        yourActivity.finish()
                        true
                    } ?: false
                }


            } == true)

        ){
            activity?.supportFragmentManager?.popBackStack()
        }

        // Falls back to an empty string when no activity is attached.
        userType = activity?.let {
            orderViewModel.sharedPreference.getString(it,"user_type")
        } ?: ""


        requireView().findViewById<ConstraintLayout>(R.id.addPackageServicesJobCard).visibility = View.GONE
        // Registered before any fetch, so results from onResume, swipe refresh and retry all land
        // here. It is tied to viewLifecycleOwner, so it stops when the view is destroyed.
        setOrderObserver()

        requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.servicesRv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.servicesRv).adapter = customerListAdapter

        // Initialize SwipeRefreshLayout
        val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById(R.id.jobCardSwipeRefresh)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.black))
        // Clearing first empties the screen while the request runs; the observer turns the spinner
        // off when a result arrives.
        swipeRefreshLayout.setOnRefreshListener {
            // Refresh data
            customerBillDetailsList.clear()
            customerListAdapter.notifyDataSetChanged()
            orderViewModel.getInsuranceCustomerBillItems(orderId)
        }

        // The retry button on the error view repeats the same clear-and-refetch as a swipe.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setSafeOnClickListener {
            customerBillDetailsList.clear()
            customerListAdapter.notifyDataSetChanged()
            orderViewModel.getInsuranceCustomerBillItems(orderId)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_estimate
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, so listeners learn that the customer bill page is showing, even
        // when no fetch follows.
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_CUSTOMER_BILL))
        // Fetches only when nothing is loaded, so returning to a filled list does not reload it; a
        // swipe is needed for that.
        if(customerBillDetailsList.isEmpty() && ::orderId.isInitialized) {
            showLoader()
            orderViewModel.getInsuranceCustomerBillItems(orderId)
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, data: Any?) {
        when(view?.id){
            // Only taps on the mechWrapper view open details, and only when data is a non-null
            // String, although its value is not read.
            requireView().findViewById<ConstraintLayout>(R.id.mechWrapper).id -> {

                (data as String?)?.let {
                    // The adapter position indexes this list directly, so adapter order must match
                    // the list.
                    val getModel = customerBillDetailsList[position]
                    val bundle = Bundle().apply {
                        putParcelable("gomec_estimate_model", getModel)
                        putInt("position", position)
                        putString("is_subs", jobCardOrderModel?.isSubscription?:"")
                        // Missing order fields fall back to defaults: GST status "0", order type
                        // -1, and empty strings elsewhere.
                        putString("garage_gst_status", jobCardOrderModel?.garageGstStatus?:"0")
                        putString("order_id", jobCardOrderModel?.orderId?:"")
                        putString("car_id", jobCardOrderModel?.carId?:"")
                        putParcelable("selected_filter", SpareFilterModel())
                        putInt("INSURANCE_VIEW_ONLY", 1)
                        putInt("order_type", jobCardOrderModel?.orderType?:-1)
                        putInt("is_bill", 1)

                    }
                    // The factory result is nullable; when it is null, nothing is shown.
                    val fragment =
                        FragmentFactory.fragmentBottomSheet("ORDER_ESTIMATE_DETAIL", bundle)
                    fragment?.show(
                        activity!!.supportFragmentManager,
                        fragment::class.java.name
                    )
                }

            }

        }
    }

    override fun onClick(v: View) {
        when(v.id){

        }
    }

    private fun showPlaceHolder() {
        // The "no data" text shows exactly when the list is empty, so callers must refill the list
        // before calling this.
        if (customerBillDetailsList.size > 0) {
            requireView().findViewById<TextView>(R.id.tvNoEstData).visibility =  View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoEstData).visibility =  View.VISIBLE
        }
    }
    /**
     * Null amounts from the response are shown as "0.0".
     */
    private fun setData(orderEstimate: OrderEstimateResponseModel) {
        showPlaceHolder()
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text = getString(R.string.total_rs,orderEstimate.totalAmount?:"0.0")
        requireView().findViewById<AppCompatTextView>(R.id.tvItemised).text = getString(R.string.coupon_rs,orderEstimate.totalDiscount?:"0.0")
        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs,orderEstimate.discountedAmount?:"0.0")
        requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.flat_rs,orderEstimate.flatDiscount?:"0.0")

    }
    private fun setOrderObserver() {
        // Every result, success or failure, first stops the swipe spinner and hides the loader.
        orderViewModel.getInsuranceCustomerBillItemsStatus().observe(viewLifecycleOwner, EventObserver {
            requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing = false
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // A success whose data is not an OrderEstimateResponseModel leaves the list
                    // and totals unchanged and only shows a toast.
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE

                    (it.data as? OrderEstimateResponseModel)?.let { orderEst ->
                        customerBillDetailsList.clear()
                        // A null billData becomes an empty list, which leaves the placeholder
                        // visible.
                        customerBillDetailsList.addAll(orderEst.billData?: emptyList())
                        customerListAdapter.notifyDataSetChanged()
                        setData(orderEst)

                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    // Error code 204 keeps the error view hidden but still zeroes the totals and
                    // shows the toast. The list is not cleared here, so after a swipe, which
                    // cleared it, the placeholder appears.
                    if(it.errorCode!=204){
                        requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.VISIBLE
                    }
                    showPlaceHolder()
                    requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text = getString(R.string.total_rs,"0.0")
                    requireView().findViewById<AppCompatTextView>(R.id.tvItemised).text = getString(R.string.coupon_rs,"0.0")
                    requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs,"0.0")
                    requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.flat_rs,"0.0")
                    CommonUtils.showToast(activity, it.errorMessage)

                }

            }
        })
    }
}
