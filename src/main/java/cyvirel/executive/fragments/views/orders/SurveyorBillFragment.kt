/*
 * Shows the surveyor bill items of an insurance order in a list, with total, discount, final and
 * flat amounts below it. onActivityCreated reads the order from the arguments, binds one list to
 * the adapter and registers the result observer. onResume then asks the shared OrderViewModel for
 * the bill items. Swipe-to-refresh and the retry button clear the list and ask again. Each result
 * comes back as a ResultState through the observer, which refills the list and the amounts.
 * Tapping a row opens a detail bottom sheet, passing flags that mark it as a bill in view-only
 * mode.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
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
import kotlinx.android.synthetic.main.fragment_order_estimate.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SurveyorBillFragment() : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * Obtained with sharedViewModel, so it is scoped to the host activity and shared with the
     * other fragments on it.
     */
    private val orderViewModel: OrderViewModel by sharedViewModel()
    private var jobCardOrderModel: OrderModel? = null
    private lateinit var surveyorListAdapter: OrderEstimateAdapter

    private var userType: String? = null
    private var fleetId: String? = null

    /**
     * The adapter holds this same instance, so it is changed in place with clear and addAll
     * followed by notifyDataSetChanged; reassigning it would leave the adapter showing the old
     * list.
     */
    private lateinit var surveyorBillDetailsList: ArrayList<SelectedServiceModel>
    /**
     * Set only when the arguments carry an order model, so onResume checks isInitialized before
     * using it.
     */
    private lateinit var orderId: String;

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_estimate
    }

    // region Lifecycle

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        surveyorBillDetailsList = arrayListOf()
        surveyorListAdapter = OrderEstimateAdapter(surveyorBillDetailsList, this, "INSURANCE_SURVEYOR_BILL")

        // Every amount shows zero until the first result arrives.
        tvItemised.text = getString(R.string.coupon_rs, "0")
        tvTotal.text = getString(R.string.total_rs, "0")
        tvFinal.text = getString(R.string.final_rs, "0")
        tvFlat.text = getString(R.string.flat_rs, "0")
        // With no arguments the back stack is popped; with arguments but no parcelable order, a
        // toast is shown and the activity finishes. A null orderId or fleetId becomes an empty
        // string.
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            if (jobCardOrderModel != null) {
                fleetId = jobCardOrderModel?.fleetId ?: ""
                orderId = jobCardOrderModel?.orderId ?: ""
            } else {
                CommonUtils.showToast(activity, getString(R.string.no_data_found))
                activity?.finish()
            }
        } ?: kotlin.run {
            activity?.supportFragmentManager?.popBackStack()
        }

        // Falls back to an empty string when there is no activity or no stored value.
        userType =
            if (activity != null) orderViewModel.sharedPreference.getString(
                activity!!, "user_type"
            ) ?: "" else ""

        addPackageServicesJobCard.visibility = View.GONE
        // Bound to viewLifecycleOwner, so results are delivered only while this fragment's view
        // exists.
        setOrderObserver()

        servicesRv.visibility = View.VISIBLE
        servicesRv.layoutManager = LinearLayoutManager(activity)
        servicesRv.adapter = surveyorListAdapter

        jobCardSwipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(
                activity!!, R.color.black
            )
        )
        // The old rows are removed before the request, so a failed reload shows the empty
        // placeholder rather than stale data.
        jobCardSwipeRefresh.setOnRefreshListener {
            surveyorBillDetailsList.clear()
            surveyorListAdapter.notifyDataSetChanged()
            orderViewModel.getInsuranceSurveyorBillItems(
                orderId
            )
        }

        tryAgainButton.setSafeOnClickListener {
            showLoader()
            surveyorBillDetailsList.clear()
            surveyorListAdapter.notifyDataSetChanged()
            orderViewModel.getInsuranceSurveyorBillItems(
                orderId
            )
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_SURVEYOR_BILL))
        // onResume runs on every return to the page; the empty-list check skips a refetch once
        // items are loaded.
        if(surveyorBillDetailsList.isEmpty() && ::orderId.isInitialized){
            showLoader()
            orderViewModel.getInsuranceSurveyorBillItems(
                orderId
            )
        }
    }

    override fun onRecyclerItemClicked(v: View?, pos: Int, data: Any?) {
        when (v?.id) {
            // Reacts only to taps on the mechWrapper view that carry non-null String data; the
            // row's model is then taken from the list by position.
            mechWrapper.id -> (data as String?)?.let {

                val gomechMODEL: SelectedServiceModel = surveyorBillDetailsList[pos]
                val bundle = Bundle().apply {
                    putParcelable("gomec_estimate_model", gomechMODEL)
                    putInt("position", pos)
                    putString(
                        "is_subs",
                        jobCardOrderModel?.isSubscription ?: ""
                    )
                    putString(
                        "garage_gst_status",
                        jobCardOrderModel?.garageGstStatus ?: "0"
                    )
                    putString("order_id", jobCardOrderModel?.orderId ?: "")
                    putString("car_id", jobCardOrderModel?.carId ?: "")
                    putParcelable("selected_filter", SpareFilterModel())
                    // -1 is sent when no order model is present.
                    putInt("order_type", jobCardOrderModel?.orderType ?: -1)
                    putInt("is_bill", 1)
                    putInt("INSURANCE_VIEW_ONLY", 1)
                }
                // If the factory returns null, nothing is shown.
                FragmentFactory.fragmentBottomSheet("ORDER_ESTIMATE_DETAIL", bundle)
                    ?.let { fragment -> fragment.show(activity!!.supportFragmentManager, fragment.javaClass.name) }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    // endregion

    // region Private methods
    private fun showPlaceHolder() {
        // The "no data" text is visible exactly when the list is empty.
        if (surveyorBillDetailsList.size > 0) tvNoEstData.visibility = View.GONE
        else tvNoEstData.visibility = View.VISIBLE
    }

    // endregion

    private fun setData(orderData: OrderEstimateResponseModel) {
        // Must run after the list is refilled so that the placeholder check sees the new size;
        // each missing amount is shown as "0.0".
        showPlaceHolder()
        tvTotal.text = getString(R.string.total_rs, orderData.totalAmount ?: "0.0")
        tvItemised.text = getString(R.string.coupon_rs, orderData.totalDiscount ?: "0.0")
        tvFinal.text = getString(R.string.final_rs, orderData.discountedAmount ?: "0.0")
        tvFlat.text = getString(R.string.flat_rs, orderData.flatDiscount ?: "0.0")
    }

    private fun setOrderObserver() {
        // Every result, success or failure, stops the refresh spinner and hides the loader.
        orderViewModel.getInsuranceSurveyorBillItemsStatus().observe(viewLifecycleOwner, EventObserver {
            jobCardSwipeRefresh!!.isRefreshing = false
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    errorView.visibility = View.GONE

                    // A null payload or one of another type only produces a toast, and the list is
                    // left as it was.
                    when (val orderData = it.data) {
                        null -> {
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                        }
                        is OrderEstimateResponseModel -> {
                            surveyorBillDetailsList.clear()
                            // A null billData leaves the list empty, so the placeholder shows.
                            orderData.billData?.let { l1 -> surveyorBillDetailsList.addAll(l1) }
                            surveyorListAdapter.notifyDataSetChanged()
                            setData(orderData)
                        }
                        else -> {
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                        }
                    }
                }
                is ResultState.Failure -> {
                    // 204 (no content) leaves the error view hidden
                    if (it.errorCode != 204) errorView.visibility = View.VISIBLE
                    // On failure the list keeps whatever it held, which is empty after a refresh
                    // or retry. The amounts reset to "0.0" and the server message is shown.
                    showPlaceHolder()

                    tvTotal.text = getString(R.string.total_rs, "0.0")
                    tvItemised.text = getString(R.string.coupon_rs, "0.0")
                    tvFinal.text = getString(R.string.final_rs, "0.0")
                    tvFlat.text = getString(R.string.flat_rs, "0.0")
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }
}
