/*
 * Shows the payment side of one order: the car header, the amount summary, the list of received
 * payments, and actions to add a payment, edit the payment remark and mark the order complete.
 * onResume reads the "order_model" argument and calls setData, which stores it in
 * paymentOrderModel and launches getPaymentData. The observers registered in setObserve then fill
 * the amount views, the running totals and the paymentList that the adapter shares. Event-bus
 * messages handled in onMessageEvent trigger reloads, payment submission, the add-payment sheet
 * and the completion prompt. Each reload cancels the previous searchJob before launching a new
 * one, so the fragment holds at most one fetch coroutine.
 */
package cyvirel.garage.fragments.views.order

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide

import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.api.response.PaymentDataModel
import cyvirel.garage.api.response.PaymentListingModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.eventbus.StartPaymentEvent
import cyvirel.garage.eventbus.UpdateEvent
import cyvirel.garage.fragments.adapters.order.OrderPaymentReceivedAdapter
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

import java.text.DecimalFormat
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_order_payment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderPaymentFragment : BaseFragment(), RecyclerItemClickListener {
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place on each successful
     * fetch, so the adapter keeps the same reference and notifyDataSetChanged redraws it.
     */
    private val paymentList: ArrayList<PaymentListingModel> = ArrayList()
    private var orderPaymentReceivedAdapter: OrderPaymentReceivedAdapter? = null

    /**
     * Amounts from the last successful fetch, handed to the add-payment sheet; they stay 0.0 until
     * a fetch succeeds.
     */
    private var total: Double = 0.0
    private var totalDue: Double = 0.0
    private var totalPaid: Double = 0.0
    /**
     * Scratch value holding the current transaction's amount while totalPaid is summed.
     */
    private var paid: Double = 0.0
    /**
     * Assigned only in setData; the refresh, retry, remark, delivered and add-payment paths read
     * it, so they depend on setData having run first.
     */
    private lateinit var paymentOrderModel: OrderModel
    private var dataModel: PaymentDataModel? = null
    /**
     * Read from the arguments here and used for the order_id of the mark-complete request and of
     * the relaunch intent.
     */
    private var orderModel: OrderModel? = null


    private var searchJob: Job? = null
    private val orderViewModel: OrderViewModel by viewModel()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_payment
    }

    /**
     * Observers are registered before onResume launches the first fetch, so its result has a
     * receiver.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObserve()
        setRefreshListener()

        orderPaymentReceivedAdapter = OrderPaymentReceivedAdapter(paymentList, this)
        recycle_view.adapter = orderPaymentReceivedAdapter
        orderModel = arguments?.getParcelable("order_model")
        // The fragment itself is the click listener; onClick dispatches on the view id.
        add_remark.setOnClickListener(this)
        tryAgainButton.setOnClickListener(this)
    }

    private fun setRefreshListener() {
        swiperefresh.setOnRefreshListener {
            // The swipe spinner already shows progress, so the full-screen loader is hidden and
            // the pending fetch is replaced by one for the stored order.
            hideLoader()
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getPaymentData(paymentOrderModel.orderId ?: "")
            }
        }
    }


    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_PAYMENT))
        // paymentOrderModel and the list's layout manager are set only by setData, so the first
        // load runs once per view. Later resumes skip it, and refreshes rely on the swipe, retry
        // button or events.
        if (!::paymentOrderModel.isInitialized || recycle_view.layoutManager == null) {
            if (!swiperefresh.isRefreshing) {
                // Skipping the loader while the swipe spinner runs avoids two progress indicators
                // at once.
                showLoader()
            }
            arguments?.let {
                // A missing argument skips setData through the let; a present one is hard-cast to
                // OrderModel.
                val orderModel: OrderModel = it.getParcelable<Parcelable>("order_model") as OrderModel
                setData(orderModel)
            }
        }
    }

    private fun setObserve() {
        orderViewModel.getPaymentLiveData().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    // Clears the swipe spinner whether this load came from a swipe or not.
                    swiperefresh.isRefreshing = false
                    errorView.visibility = View.GONE
                    it.data?.let { data ->
                        (data as? PaymentDataModel)
                            ?.let { data ->
                                dataModel = data
                                data.order?.let { order ->
                                    payment_status.text = order.payment_status
                                    // For example, total_due "1234.5" displays as "1234.50", and a
                                    // null value displays as "0.00"; the paid, total, garage and
                                    // gomech amounts show the raw strings.
                                    total_due_amount.text =
                                        DecimalFormat("0.00").format(
                                            (order.total_due
                                                ?: "0.0").toDouble()
                                        )
                                    total_paid_amount.text = order.total_paid ?: "0.0"
                                    total_amount.text = (order.total_amount
                                        ?: "0.0")
                                    tvGarageOPF.text = order.garage_total_amount ?: "0.0"
                                    tvGomechOPF.text = order.gomech_total_amount ?: "0.0"
                                    // totalDue falls back to 0.0, while total changes only when
                                    // amount is non-null and otherwise keeps its previous value.
                                    totalDue = (order.total_due ?: "0.0").toDouble()
                                    order.amount?.let { amount ->
                                        total = amount.toDouble()
                                    }
                                    // An empty remark leaves the label's current text in place
                                    // rather than blanking it.
                                    if (!order.payment_remark.isNullOrEmpty()) {
                                        add_remark.text = order.payment_remark
                                    }
                                }

                                // When the payment list is null, the list, the empty view and
                                // totalPaid all keep their previous state.
                                data.payment?.let { list ->
                                    if (list.isEmpty())
                                        no_payment.visibility = View.VISIBLE
                                    else
                                        no_payment.visibility = View.GONE
                                    // Reset before summing so repeated fetches do not accumulate.
                                    // For example, transactions of 500 with status "300" and 200
                                    // with another status give totalPaid = 500.
                                    totalPaid = 0.0
                                    for (i in list.indices) {
                                        // A null transaction amount counts as 0.0.
                                        paid = list[i].transaction_amount?.toDouble() ?: 0.0
                                        if (list[i].transaction_status.equals("300", true)) {
                                            totalPaid += paid
                                        }
                                    }
                                    paymentList.clear()
                                    paymentList.addAll(list)
                                    orderPaymentReceivedAdapter?.notifyDataSetChanged()
                                }
                            }
                    }
                }
                is ResultState.Failure -> {
                    // A 204 means no content, so the error view stays hidden. The loader and
                    // spinner are cleared but for the empty 204 of a cancelled fetch; a toast
                    // shows only when there is a message.
                    if (it.errorCode != 204) {
                        errorView.visibility = View.VISIBLE
                    }
                    if (it.errorCode != 204 || it.errorMessage.isNotEmpty()) {
                        hideLoader()
                        swiperefresh.isRefreshing = false
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })

        // Both outcomes clear the loader and spinner; the success toast shows only when the data
        // is a ServerResponse.
        orderViewModel.updateOrderPaymentStatus().observe(this,
            EventObserver { result ->
                hideLoader()
                swiperefresh.isRefreshing = false
                when (result) {
                    is ResultState.Success -> {
                        (result.data as? ServerResponse<*>)?.let { response ->
                            CommonUtils.showToast(
                                activity,
                                response.message
                            )
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(
                            activity,
                            result.errorMessage
                        )
                    }
                }
            })

        // On success the details activity is restarted for this order, with open_payment set so it
        // returns to payments; the order id falls back to an empty string.
        orderViewModel.getMarkOrderCompleteLiveData().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.marked_complete))
                    activity?.let { activity ->
                        val newIntent = Intent(activity, OrderDetailsWrapperActivity::class.java)
                        // With FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task,
                        // the activities above it are removed instead of a second copy being
                        // stacked.
                        newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        newIntent.putExtra("order_id", orderModel?.orderId ?: "")
                        newIntent.putExtra("open_payment", true)
                        activity.startActivity(newIntent)
                    }
                    return@EventObserver
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    return@EventObserver
                }
            }
        })
        orderViewModel.updatePaymentLiveData().observe(this, EventObserver {
            // The loader is hidden first and, on success, shown again for the reload; the
            // delivered prompt opens while that reload runs.
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.payment_successful_string)
                    )
                    showLoader()
                    searchJob?.cancel()
                    searchJob = lifecycle.coroutineScope.launch {
                        orderViewModel.getPaymentData(paymentOrderModel.orderId ?: "")
                    }
                    askDelivered()
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    return@EventObserver
                }
            }
        })
    }

    /**
     * After a payment, asks whether to mark the order delivered (ORDER_PAYMENT_DELIVERED); either
     * answer reloads the payments through UpdateEvent("Payment Updated"). Each order type has its
     * own delivered status, as it has its own completed one.
     */
    private fun askDelivered() {
        val bundle = Bundle()
        bundle.putString("order_id", paymentOrderModel.orderId)
        // For example, orderType 103 sends status_id 1380 and 100 sends 160; any other type,
        // including null, sends 60.
        bundle.putInt("status_id", when (paymentOrderModel.orderType) { 103 -> 1380; 100 -> 160; else -> 60 })
        // The coupon id is added only when the order carries a coupon with detail and an id.
        paymentOrderModel.ordersCoupons?.couponDetail?.id?.let { bundle.putInt("coupon_code_id", it) }
        FragmentFactory.fragmentDialog("ORDER_PAYMENT_DELIVERED", bundle)
            ?.let { it.show(fragmentManager!!, it.javaClass.name) }
    }


    /**
     * The layout manager set here is the marker onResume checks, so one setData call per view
     * stops later resumes from reloading.
     */
    private fun setData(orderModel: OrderModel) {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycle_view.layoutManager = layoutManager

        paymentOrderModel = orderModel
        searchJob?.cancel()
        searchJob = lifecycle.coroutineScope.launch {
            orderViewModel.getPaymentData(orderModel.orderId ?: "")
        }

        // The header fills only when the order has a car. The name needs both brand and model and
        // joins them with a blank between, and reg_no and order_id stay unset without a car.
        orderModel.car?.let { car ->
            car.carTbl?.let { carData ->
                carData.brand?.let { brand ->
                    carData.model?.let { model ->
                        tv_car_name.text = getString(
                            R.string.two_string_with_blank_in_center,
                            brand.name,
                            model.name
                        )
                    }

                    carData.carType?.let { carType ->
                        tv_oil_mode.text = carType.name
                    }
                }
            }
            reg_no.text = car.registrationNo
            order_id.text = orderModel.orderId
        }

        // Loads the car model's image as a bitmap into the logo view; a null path is passed
        // through to Glide.
        Glide.with(this)
            .asBitmap()
            .load(orderModel.car?.carTbl?.model?.imagePath).into(image_logo)


    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.add_remark -> {
                val bundle = Bundle()
                // With a coupon that has no id, coupon_id is -1; without a coupon, the key is
                // absent.
                paymentOrderModel.ordersCoupons?.let {
                    bundle.putInt("coupon_id", it.id ?: -1)
                }
                bundle.putString("order_id", paymentOrderModel.orderId)
                // The current label text goes to the dialog as remark_text.
                bundle.putString("remark_text", add_remark.text.toString())
                FragmentFactory.fragmentDialog("ORDER_PAYMENT_ADD_REMARK", bundle)
                    ?.let { it.show(fragmentManager!!, it.javaClass.name) }

            }
            // Retries the fetch for the stored order, showing the full loader.
            tryAgainButton.id -> {
                showLoader()
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getPaymentData(paymentOrderModel.orderId ?: "")
                }

            }

        }


    }

    // A payment row's click has nothing to do.
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any fetch still running once the view is gone.
        searchJob?.cancel()
    }


    /**
     * Events are told apart by type and, for UpdateEvent, by the exact str key.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is UpdateEvent && event.str == "Update Remark") {
            add_remark.text = event.value
        } else if (event is UpdateEvent && event.str == "Payment Updated") {
            showLoader()
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getPaymentData(event.value)
            }
        } else if (event is StartPaymentEvent) {
            showLoader()
            orderViewModel.updatePaymentData(event.paymentMap)

        } else if (event is ButtonOnePressedEvent) {
            // Opens the add-payment sheet with the totals from the last successful fetch, plus the
            // order and any coupon.
            val bundle = Bundle()
            bundle.putDouble("billAmount", total)
            bundle.putDouble("totalPaid", totalPaid)
            bundle.putDouble("totalDue", totalDue)
            bundle.putParcelable("orderModel", paymentOrderModel)
            paymentOrderModel.ordersCoupons?.let {
                bundle.putParcelable("coupons", it)
            }
            activity?.let { activity ->
                FragmentFactory.fragmentBottomSheet("ORDER_ADD_PAYMENT", bundle)
                    ?.let { it.show(activity.supportFragmentManager, it.javaClass.name) }
            }
        } else if (event is ButtonTwoPressedEvent) {
            // Ask for confirmation before marking the order complete
            var alertDialog: AlertDialog? = null
            // Reuses the yes_no_pop layout, hiding its subheader and both input fields so only the
            // question and the yes and no buttons remain.
            var view = LayoutInflater.from(activity!!).inflate(R.layout.yes_no_pop, null)
            // The dialog is assigned before the buttons get listeners, so both handlers can
            // dismiss it.
            alertDialog = AlertDialog.Builder(activity!!).setView(view).show()
            view.findViewById<AppCompatTextView>(R.id.headerTV).text =
                getString(R.string.are_u_sure_u_want_mark_order_complete)
            view.findViewById<AppCompatTextView>(R.id.subheaderTV).visibility = View.GONE
            view.findViewById<AppCompatEditText>(R.id.emailET).visibility = View.GONE
            view.findViewById<AppCompatEditText>(R.id.mobileET).visibility = View.GONE
            val yesTV = view.findViewById<AppCompatTextView>(R.id.yesTV)
            yesTV.setOnClickListener {
                CommonUtils.hideKeyboard(activity!!)
                showLoader()
                alertDialog?.dismiss()
                // The request carries only order_id; its outcome is handled by the
                // getMarkOrderCompleteLiveData observer.
                val params = HashMap<String, Any>()
                params["order_id"] = orderModel?.orderId ?: ""
                orderViewModel.markOrderComplete(params)
            }

            view.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                alertDialog?.dismiss()
            }
        }
    }
}
