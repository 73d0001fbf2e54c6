/*
 * Runs the payment tab of a bike order. It loads the order's payment data through the view model,
 * shows the order header, the totals and the payment list, and answers bus events by adding a
 * payment, editing the remark or marking the order complete. The order comes from the arguments in
 * onResume and goes to setData, which launches the first fetch in searchJob. The fetch result
 * reaches the payment observer registered in setObserve, which fills the totals and the shared
 * paymentList that the adapter draws. Each refetch cancels the previous searchJob before launching
 * another. A successful payment post triggers a refetch, and a successful completion reopens the
 * order details activity.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.request.BikePaymentPostModel
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.api.response.bikes.Payment
import cyvirel.garage.api.response.bikes.PaymentResponseModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.eventbus.StartPaymentEvent
import cyvirel.garage.eventbus.UpdateEvent
import cyvirel.garage.fragments.adapters.bikes.BikeOrderPaymentAdapter
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.fragments.eventbus.ButtonTwoPressedEvent
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderBikeViewModel

import java.text.DecimalFormat
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_order_payment.*
import kotlinx.android.synthetic.main.yes_no_pop.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class BikeOrderPaymentFragment : BaseFragment(), RecyclerItemClickListener {
    /**
     * The view model comes from Koin, and it supplies all four live-data streams observed in
     * setObserve.
     */
    val orderViewModel by viewModel<OrderBikeViewModel>()
    /**
     * Holds the latest fetch coroutine. Every launch site cancels it before replacing it, and
     * onDestroyView cancels it too.
     */
    var searchJob: Job? = null
    /**
     * This is the instance handed to the adapter, so the payment observer clears and refills it in
     * place.
     */
    private val paymentList =  arrayListOf<Payment>()
    private var orderPaymentReceivedAdapter: BikeOrderPaymentAdapter? = null
    /**
     * The observer copies total and totalDue from the order and recomputes totalPaid from the
     * payment rows. All three are passed to the add-payment bottom sheet.
     */
    private var total: Double = 0.0
    private var totalDue: Double = 0.0
    private var totalPaid: Double = 0.0
    /**
     * A scratch value that holds the current row's amount inside the summing loop.
     */
    private var paid: Double = 0.0
    /**
     * Read straight from the arguments. It supplies the order id for the completion request and
     * for the relaunch intent.
     */
    private var orderModel: OrderBikeListItemModel? = null
    private var dataModel: PaymentResponseModel? = null
    /**
     * Guards the one-time load in onResume. onDestroyView resets it.
     */
    private var viewDataLoaded = false
    /**
     * Set only by setData. The refresh, retry and remark paths read it, so they need setData to
     * have run first.
     */
    lateinit var paymentOrderModel: OrderBikeListItemModel

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_payment
    }

    /**
     * The observers are registered here, before onResume starts the first fetch, so that fetch's
     * result is caught.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObserve()
        setRefreshListener()

        orderPaymentReceivedAdapter = BikeOrderPaymentAdapter(paymentList, this)
        recycle_view.adapter = orderPaymentReceivedAdapter
        orderModel = arguments?.getParcelable("order_model")
        // Both views pass this fragment as the listener, and onClick tells them apart by view id.
        add_remark.setOnClickListener(this)
        tryAgainButton.setOnClickListener(this)
    }

    /**
     * The swipe spinner already shows progress, so the full loader is hidden. The spinner is
     * stopped by the payment observer.
     */
    private fun setRefreshListener() {
        swiperefresh.setOnRefreshListener {
            hideLoader()
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getPaymentData(paymentOrderModel.orderId?:"")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, not only the first.
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_PAYMENT))
        // Loads once per fragment view; later resumes keep the data already shown.
        if (!viewDataLoaded) {
            viewDataLoaded = true
            // Avoids stacking the full loader on top of an active swipe spinner.
            if (!swiperefresh.isRefreshing) {
                showLoader()
            }
            arguments?.let {
                // The cast needs an "order_model" parcelable in the arguments. setData then starts
                // the fetch and fills the header.
                setData(it.getParcelable<Parcelable>("order_model") as OrderBikeListItemModel)
            }
        }
    }

    private fun setObserve() {
        // Payment fetch results. Success clears the loader, the spinner and the error view, then
        // fills the labels from the order summary and the rows.
        orderViewModel.getPaymentLiveData().observe(this, EventObserver {
            when(it) {
                is ResultState.Success -> {
                    hideLoader()
                    swiperefresh.isRefreshing = false
                    errorView.visibility = View.GONE
                    (CommonUtils.getSummaryDataFromResult(it.data) as? PaymentResponseModel)?.let { data ->
                        dataModel = data
                        data.order?.let { order ->
                            payment_status.text = order.paymentStatus

                            // Only the due amount is forced to two decimals (1234.5 becomes
                            // "1234.50"). The other labels use the default Double text (1234.5
                            // stays "1234.5").
                            total_due_amount.text = "${DecimalFormat("0.00").format((order.totalDue ?: 0.0))}"
                            total_paid_amount.text = "${(order.totalPaid ?: 0.0)}"
                            total_amount.text = "${(order.totalAmount ?: 0.0)}"
                            tvGarageOPF.text = "${(order.garageTotalAmount ?: 0.0)}"
                            tvGomechOPF.text = "${(order.gomechTotalAmount ?: 0.0)}"

                            // Kept as raw doubles for the bottom sheet. total reads order.total,
                            // while the total label shows order.totalAmount.
                            totalDue = order.totalDue ?: 0.0
                            total = order.total ?: 0.0

                            // An empty or null server remark leaves the current label text as it
                            // is.
                            if (!order.paymentRemark.isNullOrEmpty()) {
                                add_remark.text = order.paymentRemark ?: ""
                            }
                        }

                        // The lambda parameter shadows the field, so the field is addressed as
                        // this.paymentList below.
                        data.payment?.let { paymentList ->
                            if (paymentList.isEmpty()) {
                                no_payment.visibility = View.VISIBLE
                            } else {
                                no_payment.visibility = View.GONE
                            }

                            // Sum the amounts of payments with transaction status 300
                            totalPaid = 0.0
                            val sz = paymentList.size
                            // The status match ignores case, and a null amount counts as 0. For
                            // example, rows of 500 with status "300" and 200 with any other status
                            // give totalPaid 500.
                            for (i in 0 until sz) {
                                paid = paymentList[i].transactionAmount?.toDouble() ?: 0.0
                                if (paymentList[i].transactionStatus.equals("300", true)) {
                                    totalPaid += paid
                                }

                            }
                            this.paymentList.clear()
                            this.paymentList.addAll(paymentList)
                            // The list is replaced wholesale, so the whole adapter is refreshed.
                            orderPaymentReceivedAdapter?.notifyDataSetChanged()
                        }
                    }


                }
                is ResultState.Failure -> {
                    // A 204 failure leaves the error view as it is, while every other code shows
                    // it.
                    if (it.errorCode != 204) {
                        errorView.visibility = View.VISIBLE
                    }

                    val error = it.errorMessage
                    // The loader and refresh spinner are cleared but for the empty 204 of a
                    // cancelled fetch; a toast shows only when there is a message.
                    if (it.errorCode != 204 || error.isNotEmpty()) {
                        hideLoader()
                        swiperefresh.isRefreshing = false
                    }
                    if (error.isNotEmpty()) {
                        CommonUtils.showToast(activity, error)
                    }
                }
            }
        })

        // Payment status updates. The loader and spinner are cleared before either branch, and
        // then the server message or the error is toasted.
        orderViewModel.updateOrderPaymentStatus().observe(this, EventObserver {
            hideLoader()
            swiperefresh.isRefreshing = false
            when(it) {
                is ResultState.Success -> {
                    val data = CommonUtils.getSummaryDataFromResult(it.data) as? ServerResponse<*>
                    data?.let {response ->
                        CommonUtils.showToast(activity, response.message)
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        // The order-complete result. Success reopens the details activity with the payment tab
        // requested.
        orderViewModel.markOrderCompleteLiveData.observe(this, EventObserver {
            hideLoader()
            when(it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.marked_complete))

                    activity?.let {
                        Intent(it, OrderDetailsWrapperActivity::class.java).apply {
                            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                            // instance of the target in the task, instead of stacking a duplicate.
                            this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            this.putExtra("order_id", orderModel?.orderId?:"")
                            this.putExtra("is_bike", true)
                            this.putExtra("open_payment", true)
                            it.startActivity(this)
                        }

                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        // The result of the payment post from StartPaymentEvent. Success shows the loader again
        // and refetches, so the new row and totals appear.
        orderViewModel.updatePaymentLiveData().observe(this, EventObserver {
            hideLoader()
            when(it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.payment_successful_string))
                    showLoader()
                    searchJob?.cancel()
                    searchJob = lifecycle.coroutineScope.launch {
                        orderViewModel.getPaymentData(paymentOrderModel.orderId?:"")
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    /**
     * The layout manager is attached here, not at view creation. A null model sets only the layout
     * manager and starts no fetch.
     */
    private fun setData(model: OrderBikeListItemModel?) {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recycle_view.layoutManager = linearLayoutManager
        model?.let {
            // Must be set before any refresh, retry or remark click reads it.
            paymentOrderModel = model
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getPaymentData(model.orderId?:"")
            }
            tv_car_name.text = getString(R.string.two_string_with_blank_in_center, model.bikeInfo?.brandName ?: "", model.bikeInfo?.name?:"")
            tv_oil_mode.text = model.bikeInfo?.fuel ?: ""
            reg_no.text = model.bikeInfo?.registrationNo ?: ""
            order_id.text = model.orderId ?: ""

            Glide.with(this).asBitmap().load(model.bikeInfo?.imgIconUrl ?: "x").into(image_logo)
        }
    }

    override fun onClick(v: View) {
        // The base handler runs first, then this fragment handles its own ids.
        super.onClick(v)
        when(v.id) {
            R.id.add_remark -> {
                val bundle = Bundle()
                // The current label text is passed so the remark dialog can start from it.
                bundle.putString("order_id", paymentOrderModel.orderId)
                bundle.putString("remark_text", add_remark.text.toString())
                FragmentFactory.fragmentDialog("BIKE_ORDER_PAYMENT_ADD_REMARK", bundle)?.let {
                    it.show(fragmentManager!!, it.javaClass.name)
                }
            }

            // The retry button's id is matched here, and the retry reuses paymentOrderModel's
            // order id.
            tryAgainButton.id -> {
                showLoader()
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getPaymentData(paymentOrderModel.orderId?:"")
                }
            }
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
    }

    /**
     * Cancels any pending fetch and clears the flag, so a recreated view loads again on its next
     * resume.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
        viewDataLoaded = false
    }

    /**
     * Handles bus events by type, and by the str tag for UpdateEvent.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is UpdateEvent && event.str.equals("Update Remark")) {
            add_remark.text = event.value
        } else if (event is UpdateEvent && event.str.equals("Payment Updated")) {
            // Refetches using the id carried in event.value, not paymentOrderModel.
            showLoader()
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getPaymentData(event.value)
            }
        } else if(event is StartPaymentEvent) {
            showLoader()

            // Builds the payment post from the string map in the event.
            val paymentMap = event.paymentMap
            val data = BikePaymentPostModel()
            data.orderId = paymentMap["order_id"] ?: ""
            // A missing type becomes -1, and a non-numeric value makes toInt throw
            // NumberFormatException. The transaction id and bank name are sent only for type 4.
            data.type = (paymentMap[AppENUM.PaymentStaticValue.TYPE] ?: "-1").toInt()
            if (data.type == 4) {
                data.transactionId = paymentMap[AppENUM.PaymentStaticValue.TRANSACTION_ID]
                data.bankName = paymentMap[AppENUM.PaymentStaticValue.BANK_NAME]
            }


            // This is the same status value that the payment observer counts into totalPaid, so a
            // posted payment adds to it after the refetch.
            data.transactionStatus = 300.toString()
            data.channel = AppENUM.PaymentStaticValue.GARAGE_ORDER_OF.toInt()
            // The collector id is read from the "workshop_id" shared preference through the view
            // model.
            data.collectedBy = orderViewModel.getStringSharedPreference("workshop_id")
            // A missing amount is sent as "0.0".
            data.transactionAmount = paymentMap[AppENUM.PaymentStaticValue.TRANSACTION_AMOUNT] ?: "0.0"
            orderViewModel.updatePaymentData(data)
        } else if(event is ButtonOnePressedEvent) {

            // dataModel stays null until a payment fetch has succeeded, so the sheet can receive
            // null order data.
            val args = Bundle()
            args.putDouble("billAmount", total)
            args.putDouble("totalPaid", totalPaid)
            args.putDouble("totalDue", totalDue)
            args.putParcelable("orderModel", dataModel)

            activity?.let {
                FragmentFactory.fragmentBottomSheet("BIKE_ORDER_ADD_PAYMENT", args)?.let { fragment ->
                    fragment.show(it.supportFragmentManager, fragment.javaClass.name)
                }
            }
        } else if(event is ButtonTwoPressedEvent) {
            // A yes/no confirmation built from the yes_no_pop layout, with its header reworded and
            // the unused fields hidden.
            val dialogBuilder = AlertDialog.Builder(requireActivity())
            val inflater = LayoutInflater.from(requireActivity())
            val dialogView: View = inflater.inflate(R.layout.yes_no_pop, null)
            dialogBuilder.setView(dialogView)
            val alertDialog = dialogBuilder.show()
            dialogView.headerTV.text = getString(R.string.are_u_sure_u_want_mark_order_complete)
            dialogView.subheaderTV.visibility = View.GONE
            dialogView.emailET.visibility = View.GONE
            dialogView.mobileET.visibility = View.GONE
            dialogView.yesTV.setOnClickListener {
                CommonUtils.hideKeyboard(requireActivity())
                showLoader()
                // The dialog closes before the request is sent. The loader stays up until the
                // markOrderComplete observer hides it.
                alertDialog.dismiss()
                val data = HashMap<String, Any>()
                // The order id comes from the arguments' orderModel, and is empty when that is
                // absent.
                data["order_id"] = orderModel?.orderId ?: ""

                orderViewModel.markOrderComplete(data)
            }
            dialogView.noTV.setOnClickListener { alertDialog.dismiss() }
        }
    }

}
