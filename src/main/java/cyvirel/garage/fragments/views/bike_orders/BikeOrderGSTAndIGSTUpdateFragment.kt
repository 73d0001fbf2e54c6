/*
 * Lets staff review an order's delivery date and time, estimated delivery, remark, discount and
 * coupon, then either save these fields or go on to bill generation. The order and its total
 * arrive as fragment arguments; onActivityCreated copies them into the views and hides, shows or
 * disables fields by order type, orderOf, garageGstStatus and fleet type. A pull-to-refresh
 * reloads the order through OrderBikeViewModel.getOrderDetails and repeats that setup. Saving
 * sends the fields to updateDeliveredOrder and on success opens OrderDetailsWrapperActivity, while
 * bill generation posts a DownloadEvent and is refused while anyChangesDetected marks unsaved
 * edits. Picked times reach the view as a TimeEvent on EventBus, handled in onMessageEvent.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.DownloadEvent
import cyvirel.garage.eventbus.NewOrderDetailsFetchedEvent
import cyvirel.garage.eventbus.TimeEvent
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.getSoftInputMode
import cyvirel.garage.viewmodel.OrderBikeViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BikeOrderGSTAndIGSTUpdateFragment : BaseFragment(), View.OnClickListener {
    /**
     * Soft input mode the activity window had when this fragment was created, restored in
     * onDestroy so the temporary ADJUST_NOTHING does not outlive the fragment. It stays null if
     * there was no activity at onCreate, and then nothing is restored.
     */
    private var originalWindowMode: Int? = null
    private val orderViewModel: OrderBikeViewModel by viewModel()
    /**
     * Order being edited. It is first read from the "order_model" argument, then replaced by the
     * first entry of each successful refresh, or set to null when a refresh returns an empty list.
     * Every request parameter built here is read from it.
     */
    private var jobCardOrderModel: OrderModel? = null
    /**
     * Set by edits to remark or discount and by picking a delivery date or time. Cleared when a
     * save succeeds; a refresh leaves it as it was. While true, tv_generate_bill refuses to
     * continue.
     */
    private var anyChangesDetected = false
    /**
     * Upper bound for the discount, read from the "order_total" argument; both btn_save and
     * tv_generate_bill refuse a discount above it. A refresh never changes it, and a missing key
     * gives 0.0 from getDouble.
     */
    private var orderTotal = 0.0

    /**
     * Filled by setDateAndTime from the order's estimatedDelivery text: the part before the first
     * space goes here, the part after it into deliveryTime.
     */
    private var deliveryDate = ""
    private var deliveryTime = ""

    override fun getLayoutRes(): Int = R.layout.fragment_gst_igst

    /**
     * Wires each clickable view to onClick, which tells them apart by id, then attaches the
     * observers and the pull-to-refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate)?.setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill)?.setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.btn_save)?.setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)?.setOnClickListener(this)

        requireView().findViewById<AppCompatImageView>(R.id.icBackSPBF)?.setOnClickListener(this)

        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.setOnClickListener(this)
        // setObserver binds to viewLifecycleOwner, which exists only from onViewCreated on, so it
        // cannot move to onCreate.
        setObserver()

        // A pull reloads the order; the observer in setObserver stops the spinner whatever the
        // outcome.
        requireView().findViewById<SwipeRefreshLayout>(R.id.gstSwipeRefresh).setOnRefreshListener {
            callApi()
        }
    }

    /**
     * Asks the server for the current order. With no order loaded, order_id is sent as an empty
     * string. The reply arrives in the getOrderDetailsLiveData observer, not as a return value.
     */
    fun callApi() {
        val map = HashMap<String, Any>()
        map["order_id"] = jobCardOrderModel?.orderId ?: ""

        // contract_type is added only for orderType 103; a null orderType falls back to -1, so the
        // key is left out.
        if ((jobCardOrderModel?.orderType ?: -1) == 103)
            map["contract_type"] = 103

        orderViewModel.getOrderDetails(map)
    }

    /**
     * Puts back the soft input mode saved in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        originalWindowMode?.let { activity?.window?.setSoftInputMode(it) }
    }

    /**
     * Saves the window's current soft input mode before it is changed, so onDestroy can restore
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originalWindowMode = activity?.window?.getSoftInputMode()
        // After 300 ms the window switches to ADJUST_NOTHING, so an opening keyboard neither
        // resizes nor pans the layout. The no-argument Handler uses the calling thread's looper,
        // here the main thread.
        Handler().postDelayed({
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }, 300)
    }

    /**
     * Loads the order from the arguments, fills the views and applies the visibility rules, then
     * attaches the change watcher. If the arguments or the order are missing, the fragment pops
     * itself off the back stack instead.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setDateAndTime()
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            orderTotal = it.getDouble("order_total")
            jobCardOrderModel?.run {
                requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)?.text = this.estimatedDelivery ?: ""
                if(!deliveryDate.isNullOrEmpty()){
                    try {
                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate)?.text = this.deliveryDate?.split(" ")?.get(0) ?: ""
                    }catch (e:Exception){
                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate)?.text = this.deliveryDate ?: ""
                    }

                }
                // The raw server time is kept as the view's deliveryTime tag, which btn_save sends
                // as delivery_time; the text set below is only for display.
                this.deliveryTime?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.setTag(
                        R.id.deliveryTime, it)
                    // Maps the raw server time to an index in AppENUM.timeSlotList. Morning and
                    // afternoon entries share indices, so "02:30" and "14:30" both show
                    // timeSlotList[4]. "10:30" and "11:00" both show index 0, and "21:30" and
                    // "09:30" both show index 11. Any other value is shown as received.
                    when (it) {
                        "01:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[3]
                        "02:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[4]
                        "03:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[5]
                        "04:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[6]
                        "05:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[7]
                        "06:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[8]
                        "07:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[9]
                        "08:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[10]
                        "09:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[11]
                        "10:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[0]
                        "11:00" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[0]
                        "11:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[1]
                        "12:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[2]
                        "13:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[3]
                        "14:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[4]
                        "15:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[5]
                        "16:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[6]
                        "17:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[7]
                        "18:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[8]
                        "19:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[9]
                        "20:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[10]
                        "21:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[11]
                        "22:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[12]
                        else ->
                            requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = this.deliveryTime
                    }
                }
                requireView().findViewById<TextInputEditText>(R.id.remark)?.setText(this.remark)
                // A fleet type other than "1", including a null fleetlList, hides the discount and
                // shows btn_save. The order-type branch below can show the discount again: for a
                // non-103 order whose orderOf is not Garage it ends visible but disabled.
                if(this.fleetlList?.fleetType != "1"){
                    requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility = View.GONE
                    requireView().findViewById<TextInputEditText>(R.id.discount).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.btn_save).visibility = View.VISIBLE
                }
                // The estimated-delivery group is shown for every loaded order.
                requireView().findViewById<Group>(R.id.estimateDateGroup).visibility = View.VISIBLE

                // Order type 103 never shows a discount. For other types a non-Garage order is
                // read-only: bill generation is hidden and discount, remark, delivery date and
                // time are disabled. In both branches a Garage order with garageGstStatus "0"
                // hides the IGST label, the remark and the bill button. orderOf is compared
                // ignoring case, so "garage" counts too.
                if ((jobCardOrderModel?.orderType ?: -1) == 103){
                    requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility = View.GONE
                    requireView().findViewById<TextInputEditText>(R.id.discount).visibility = View.GONE
                    //Hide IGST fields
                    if(this.orderOf.equals("Garage",true) && this.garageGstStatus == "0"){
                        requireView().findViewById<AppCompatTextView>(R.id.tvBillIGSTFragment).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.remark_text).visibility = View.GONE
                        requireView().findViewById<TextInputEditText>(R.id.remark).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).visibility = View.GONE
                    }
                }else{
                    if (!this.orderOf.equals("Garage",true)){
                        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility = View.VISIBLE
                        requireView().findViewById<TextInputEditText>(R.id.discount).visibility = View.VISIBLE
                        requireView().findViewById<TextInputLayout>(R.id.tilCoupon).visibility = View.VISIBLE
                        requireView().findViewById<TextInputEditText>(R.id.discount).isEnabled = false
                        requireView().findViewById<TextInputEditText>(R.id.remark).isEnabled = false
                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate).isClickable = false
                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate).isEnabled = false
                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime).isClickable = false
                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime).isEnabled = false
                    }
                    else{
                        if(this.garageGstStatus == "0") {
                            requireView().findViewById<AppCompatTextView>(R.id.tvBillIGSTFragment).visibility = View.GONE
                            requireView().findViewById<AppCompatTextView>(R.id.remark_text).visibility = View.GONE
                            requireView().findViewById<TextInputEditText>(R.id.remark).visibility = View.GONE
                            requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).visibility = View.GONE
                        }
                    }
                }

                // The stored flat discount is copied in only when it is non-empty and parses above
                // zero, so "0" or "0.00" leaves the field empty.
                if (this.flatDiscount != null && !this.flatDiscount.isNullOrEmpty() && (this.flatDiscount ?: "0").toDouble() > 0.0) {
                    requireView().findViewById<TextInputEditText>(R.id.discount)?.setText(this.flatDiscount)
                }

                // The coupon field shows the coupon code, or is cleared when the order has none.
                requireView().findViewById<TextInputLayout>(R.id.tilCoupon).editText?.setText(jobCardOrderModel?.ordersCoupons?.couponDetail?.code ?: "")

            } ?: run {
                // Reached when the argument bundle holds no order; the fragment closes itself.
                activity?.supportFragmentManager?.popBackStack()
            }
        } ?: run {
            // Reached when there are no arguments at all.
            activity?.supportFragmentManager?.popBackStack()
        }

        // The watcher is attached only after the fields are prefilled, so the initial values do
        // not count as changes. Values written later by a refresh or by the discount rewrite go
        // through it; a refresh restores the flag it had before loading.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                anyChangesDetected = true
            }

        }
        // One watcher object serves both fields, so an edit in either one sets the flag.
        requireView().findViewById<TextInputEditText>(R.id.remark)?.addTextChangedListener(watcher)
        requireView().findViewById<TextInputEditText>(R.id.discount)?.addTextChangedListener(watcher)

    }

    /**
     * Splits estimatedDelivery at each space. The first piece becomes deliveryDate; deliveryTime
     * is set only when there are exactly two pieces, so a value with no space, or with two spaces,
     * leaves it unchanged. With no estimatedDelivery, dateTime is null and toString stores the
     * text "null".
     */
    private fun setDateAndTime() {

        val dateTime = jobCardOrderModel?.estimatedDelivery?.split(" ")?.toTypedArray()
        deliveryDate = dateTime?.get(0).toString()
      if (dateTime != null && dateTime.size == 2){
          deliveryTime = dateTime?.get(1).toString()
      }

    }

    /**
     * Handles every click registered in onViewCreated. Each branch compares the clicked id with a
     * view looked up again by id, tried in order, so the first match wins.
     */
    override fun onClick(v: View) {
        v.let {
            when {
                // Opens a date picker for the delivery date. The estimated delivery text is read
                // first, keeping only its first space-separated word.
                it.id == requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate).id -> {
                    val deliveryDate: String? =
                        try {
                            requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)?.text.toString()
                                .split(" ")[0]
                        } catch (e: Exception) {
                            null
                        }

                    val myCalendar = Calendar.getInstance()
                    myCalendar.time

                    var format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    if (deliveryDate != null) {
                        // Only checks that the estimated date parses; the picker still opens on today
                        try {
                            format.parse(deliveryDate)
                        } catch (e: Exception) {
                            myCalendar.time
                        }
                    } else {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.estimate_delivery_date_error)
                        )
                        return
                    }

                    // Today's year, month and day seed the picker; Calendar.MONTH is zero-based,
                    // as DatePickerDialog expects.
                    val year: Int = myCalendar.get(Calendar.YEAR)
                    val month: Int = myCalendar.get(Calendar.MONTH)
                    val dayOfMonth: Int = myCalendar.get(Calendar.DATE)

                    context?.let {
                        val datePickerDialog = DatePickerDialog(
                            it, DatePickerDialog.OnDateSetListener { _, yearInCallback, monthOfYear, dayOfMonthClicked ->
                                // Display Selected date in textbox
                                myCalendar.set(yearInCallback, monthOfYear, dayOfMonthClicked)
                                // The chosen day is written as yyyy-MM-dd with English digits, and
                                // picking it counts as an unsaved change.
                                format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                                requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate)?.text =
                                     format.format(myCalendar.time)
                                        anyChangesDetected = true
                            }, year, month, dayOfMonth
                        )
                        // Days before the current moment cannot be picked.
                        datePickerDialog.datePicker.minDate = Calendar.getInstance().timeInMillis
                        datePickerDialog.show()
                    }
                }
                // Bill generation. It needs changes saved first, a delivery date, a remark and a
                // discount no larger than orderTotal; then it posts DownloadEvent(3, orderId) and
                // closes this screen.
                it.id == requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).id -> {
                    if (anyChangesDetected) {
                        CommonUtils.showToast(activity, getString(R.string.save_changes_validation))
                        return
                    }
                    // The date view's text is used as shown; an empty field stops here with a
                    // toast before the remark is checked.
                    val deliveryDate: CharSequence? =
                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate).text ?: ""

                    when {
                        deliveryDate.isNullOrEmpty() -> CommonUtils.showToast(
                            activity,
                            getString(R.string.delivery_date_validation)
                        )
                        // A remark of only spaces passes, since the check is for empty text, not
                        // blank text.
                        requireView().findViewById<TextInputEditText>(R.id.remark).text.isNullOrEmpty() -> {
                            CommonUtils.showToast(activity, getString(R.string.remark_validation))
                        }

                        else -> {
                            // An empty discount becomes "0" and one starting with a dot gets a
                            // leading zero, so "" turns into "0" and ".5" into "0.5". This setText
                            // passes through the change watcher and sets anyChangesDetected.
                            var discountStr = requireView().findViewById<TextInputEditText>(R.id.discount).text.toString() ?: ""
                            if (discountStr.startsWith(".") || discountStr.isEmpty())
                                requireView().findViewById<TextInputEditText>(R.id.discount)
                                    .setText("0$discountStr")
                            // Text that still fails to parse, such as "abc", counts as 0.0 and so
                            // passes the limit.
                            var amount = 0.0
                            try {
                                amount = requireView().findViewById<TextInputEditText>(R.id.discount).text.toString().toDouble()
                            } catch (e: Exception) {
                                amount = 0.0
                            }
                            // Only a discount strictly above the total is refused: with orderTotal
                            // 500.0, "500" passes and "500.5" shows the message with 500.0
                            // appended.
                            if(orderTotal < amount) {
                                CommonUtils.showToast(activity, "${getString(R.string.discount_amount_validation)}${orderTotal}")
                                return
                            }

                            // The bill request goes out on EventBus rather than through the view
                            // model; this fragment waits for no reply and pops right away.
                            EventBus.getDefault()
                                .post(DownloadEvent(3, jobCardOrderModel?.orderId ?: ""))
                            activity?.supportFragmentManager?.popBackStack()
                        }
                    }

                }
                // Save. Completed orders are refused by order type: status 1400 for type 103, 90
                // for type 101, 180 for type 100. Other types are not checked, and a null status
                // becomes -1, which matches none of these.
                it.id == requireView().findViewById<AppCompatTextView>(R.id.btn_save).id -> {
                    if ((jobCardOrderModel?.orderType ?: -1) == 103) {
                        if ((jobCardOrderModel?.statusId ?: -1) == 1400){
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.cannot_modify_completed_order)
                            )
                            return
                        }
                    }
                    else if ((jobCardOrderModel?.orderType ?: -1) == 101) {
                        if ((jobCardOrderModel?.statusId ?: -1) == 90){
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.cannot_modify_completed_order)
                            )
                            return
                        }
                    }
                    else if ((jobCardOrderModel?.orderType ?: -1) == 100) {
                        if ((jobCardOrderModel?.statusId ?: -1) == 180){
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.cannot_modify_completed_order)
                            )
                            return
                        }
                    }
                    // Same discount normalisation and total check as bill generation; the
                    // normalised text is what goes out as flat_discount.
                    var discountStr = requireView().findViewById<TextInputEditText>(R.id.discount).text.toString() ?: ""
                    if (discountStr.startsWith(".") || discountStr.isEmpty())
                        requireView().findViewById<TextInputEditText>(R.id.discount)
                            .setText("0$discountStr")
                    var amount = 0.0
                    try {
                        amount = requireView().findViewById<TextInputEditText>(R.id.discount).text.toString().toDouble()
                    } catch (e: Exception) {
                        amount = 0.0
                    }
                    if(orderTotal < amount) {
                        CommonUtils.showToast(activity, "${getString(R.string.discount_amount_validation)}${orderTotal}")
                        return
                    }

                    //this is estimated delivery date
                    if(requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text.toString().isEmpty()){
                        // Saving needs an estimated delivery; the delivery date and time are not
                        // checked on this path.
                        CommonUtils.showToast(activity, getString(R.string.estimate_delivery_date_error))
                        return
                    }

                    // The loader stays up until the updateDeliveredOrderStatus observer calls
                    // hideLoader.
                    showLoader()
                    jobCardOrderModel?.let { orderModel ->
                        val params = HashMap<String, Any>()
                        // A null or "1" garageGstStatus is sent as 1; anything else, such as "0",
                        // as 0.
                        params["garage_gst_status"] = if(orderModel.garageGstStatus == null || orderModel.garageGstStatus == "1") 1 else 0
                        params["flat_discount"] =
                            requireView().findViewById<TextInputEditText>(R.id.discount).text.toString()
                        // order_type, order_id and phone fall back to empty strings when missing.
                        params["order_type"] = orderModel.orderType ?: ""
                        params["order_id"] = orderModel.orderId ?: ""
                        params["phone"] = orderModel.phone ?: ""
                        // coupon_code_id is sent only when the order carries a coupon with an id.
                        orderModel.ordersCoupons?.couponDetail?.id?.let { couponId ->
                            params["coupon_code_id"] = couponId
                        }

                        // Only the first word of the delivery date text is sent, so any time part
                        // after a space is dropped.
                        val deliveryDate: String? = try {
                            requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate)?.text.toString()
                                .split(" ")[0]
                        } catch (e: Exception) {
                            ""
                        }

                        params["delivery_date"] = deliveryDate.toString()
                        // delivery_time comes from the view's tag, not its text: either the raw
                        // server time stored while filling the view or the newTimeSlotPost entry
                        // set by a TimeEvent. With no tag the key is left out.
                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.getTag(R.id.deliveryTime)
                            ?.let {
                                params["delivery_time"] = it.toString()
                            }

                        params["estimated_delivery"] = requireView().findViewById<AppCompatTextView>(
                                R.id.estimateddelivery_date_et).text.toString()

                        // The remark is trimmed at both ends of spaces and control characters,
                        // every char up to ' '.
                        val remarkValue = requireView().findViewById<TextInputEditText?>(R.id.remark)?.text.toString().trim { it <= ' ' }
                        params["remark"] = remarkValue

                        // An order without an invoice number is sent with "-1".
                        params["invoice_number"] = orderModel.invoiceNumber ?: "-1"
                        // The request is made only when orderId is present; its result is handled
                        // in setObserver.
                        orderModel.orderId?.let {
                            orderViewModel.updateDeliveredOrder(
                                it,
                                params
                            )
                        }
                        return
                    }

                }
                // The estimated delivery is picked through CommonUtils, with the target view and
                // the activity passed as weak references.
                it.id == requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).id -> {
                    CommonUtils.showDateWithMinDatePicker("END_DATE_PICKER",
                        WeakReference(requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)), WeakReference(activity))
                }

                // Opens the shared filter dialog in FRAGMENT_SAVE_ORDER_TIME mode; onMessageEvent
                // fills this field when a TimeEvent arrives.
                it.id == requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime).id -> {
                    val bundle = Bundle()
                    bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_TIME")
                    activity?.supportFragmentManager?.apply {
                        val dialog = FragmentFactory.fragmentDialog(
                            "COMMON_FILTER_FRAGMENT",
                            bundle
                        )
                        dialog?.show(this, dialog.javaClass.name)
                    }
                }
                // The back arrow only pops this fragment; unsaved edits are dropped without a
                // prompt.
                it.id == requireView().findViewById<AppCompatImageView>(R.id.icBackSPBF).id -> {
                    activity?.supportFragmentManager?.popBackStack()
                }
                else -> {}
            }
        }
    }

    /**
     * Receives EventBus posts on the main thread. A str of "Update start date" is checked first,
     * so it wins over the TimeEvent branch; other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: BaseEventBusModel) {
        when {
            event.str == "Update start date" -> {
                // Opens a time picker that writes to the estimated delivery view.
                CommonUtils.showTimePicker(
                    WeakReference(requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)), WeakReference(activity),
                    true
                )
            }
            // TimeEvent carries the chosen slot. newTimeSlotPost[event.id] goes into the tag for
            // saving, and event.value is shown.
            event is TimeEvent -> {
                requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime).setTag(R.id.deliveryTime,
                    AppENUM.newTimeSlotPost[event.id])
                requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = event.value
                anyChangesDetected = true
            }
        }
    }

    fun setObserver() {
        // Save result. The loader is hidden for either outcome.
        orderViewModel.updateDeliveredOrderStatus().observe(viewLifecycleOwner, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {

                    // On success the order details screen opens for the same order, marked as a
                    // bike order with open_estimate set, and is_insurance true only for orderType
                    // 103.
                    val intent = Intent(activity, OrderDetailsWrapperActivity::class.java)
                    intent.putExtra("order_id", jobCardOrderModel?.orderId ?: "")
                    intent.putExtra("is_insurance", (jobCardOrderModel?.orderType ?: 0) == 103)
                    intent.putExtra("is_bike", true)
                    intent.putExtra("open_estimate", true)
                    // FLAG_ACTIVITY_CLEAR_TOP brings an OrderDetailsWrapperActivity already in the
                    // task to the top and finishes the activities above it, instead of stacking a
                    // second copy.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // The saved state now matches the fields, so bill generation is allowed again.
                    anyChangesDetected = false
                    startActivity(intent)
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        // Refresh result. The spinner is stopped for every outcome, and a failure closes the
        // screen after the toast.
        orderViewModel.getOrderDetailsLiveData().observe(viewLifecycleOwner, EventObserver {
            requireView().findViewById<SwipeRefreshLayout>(R.id.gstSwipeRefresh).isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        // Only a List reply is used, and only its first entry becomes the order;
                        // any other data type changes nothing further.
                        if (it is List<*>) {
                            if (it.size > 0) {
                                val changesBeforeRefresh = anyChangesDetected
                                jobCardOrderModel = (it as List<OrderModel>)[0]
                                jobCardOrderModel?.apply {
                                    // Other subscribers get the fresh order before the views are
                                    // refilled.
                                    EventBus.getDefault().post(NewOrderDetailsFetchedEvent(this))
                                    // From here the filling and visibility rules repeat those in
                                    // onActivityCreated, so a change to one copy needs the same
                                    // change in the other. orderTotal is not touched, so the
                                    // discount limit stays the one from the arguments.
                                    requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text = this.estimatedDelivery ?: ""
                                    if(!this.deliveryDate.isNullOrEmpty()){
                                        try {
                                            requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate)?.text = this.deliveryDate?.split(" ")?.get(0) ?: ""
                                        }catch (e:Exception){
                                            requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate)?.text = this.deliveryDate ?: ""
                                        }
                                    }

                                    requireView().findViewById<TextInputEditText>(R.id.remark)?.setText(this.remark)
                                    this.deliveryTime?.let {
                                        requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.setTag(R.id.deliveryTime, it)
                                        // Same server-time-to-slot table as in onActivityCreated.
                                        when (it) {
                                            "01:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[3]
                                            "02:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[4]
                                            "03:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[5]
                                            "04:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[6]
                                            "05:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[7]
                                            "06:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[8]
                                            "07:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[9]
                                            "08:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[10]
                                            "09:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[11]
                                            "10:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[0]
                                            "11:00" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[0]
                                            "11:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[1]
                                            "12:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[2]
                                            "13:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[3]
                                            "14:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[4]
                                            "15:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[5]
                                            "16:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[6]
                                            "17:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[7]
                                            "18:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[8]
                                            "19:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[9]
                                            "20:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[10]
                                            "21:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[11]
                                            "22:30" -> requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = AppENUM.timeSlotList[12]
                                            else ->
                                                requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryTime)?.text = this.deliveryTime
                                        }
                                    }
                                    if(this.fleetlList?.fleetType != "1"){
                                        requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility = View.GONE
                                        requireView().findViewById<TextInputEditText>(R.id.discount).visibility = View.GONE
                                        requireView().findViewById<AppCompatTextView>(R.id.btn_save).visibility = View.VISIBLE
                                    }
                                    requireView().findViewById<Group>(R.id.estimateDateGroup).visibility = View.VISIBLE

                                    if ((jobCardOrderModel?.orderType ?: -1) == 103){
                                        requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility = View.GONE
                                        requireView().findViewById<TextInputEditText>(R.id.discount).visibility = View.GONE
                                        if(this.orderOf.equals("Garage",true) && this.garageGstStatus == "0"){
                                            requireView().findViewById<AppCompatTextView>(R.id.tvBillIGSTFragment).visibility = View.GONE
                                            requireView().findViewById<AppCompatTextView>(R.id.remark_text).visibility = View.GONE
                                            requireView().findViewById<TextInputEditText>(R.id.remark).visibility = View.GONE
                                            requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).visibility = View.GONE
                                        }
                                    }

                                    else{
                                        // Unlike onActivityCreated, this branch does not disable
                                        // edtDeliveryTime, so the time view keeps whatever enabled
                                        // state it already had.
                                        if(!this.orderOf.equals("Garage",true)){
                                            requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).visibility = View.GONE
                                            requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility = View.VISIBLE
                                            requireView().findViewById<TextInputEditText>(R.id.discount).visibility = View.VISIBLE
                                            requireView().findViewById<TextInputLayout>(R.id.tilCoupon).visibility = View.VISIBLE
                                            requireView().findViewById<TextInputEditText>(R.id.discount).isEnabled = false
                                            requireView().findViewById<TextInputEditText>(R.id.remark).isEnabled = false
                                            requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate).isClickable = false
                                            requireView().findViewById<AppCompatTextView>(R.id.edtDeliveryDate).isEnabled = false
                                        }
                                        else{
                                            if(this.garageGstStatus == "0") {
                                                requireView().findViewById<AppCompatTextView>(R.id.tvBillIGSTFragment).visibility = View.GONE
                                                requireView().findViewById<AppCompatTextView>(R.id.remark_text).visibility = View.GONE
                                                requireView().findViewById<TextInputEditText>(R.id.remark).visibility = View.GONE
                                                requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).visibility = View.GONE
                                            }
                                        }
                                    }

                                    if (this.flatDiscount != null && !this.flatDiscount.isNullOrEmpty() && (this.flatDiscount ?: "0").toDouble() > 0.0) {
                                        requireView().findViewById<TextInputEditText>(R.id.discount)?.setText(this.flatDiscount)
                                    }

                                    requireView().findViewById<TextInputLayout>(R.id.tilCoupon).editText?.setText(this.ordersCoupons?.couponDetail?.code ?: "")
                                    anyChangesDetected = changesBeforeRefresh
                                }
                            } else {
                                // An empty list clears the model and closes the screen.
                                jobCardOrderModel = null
                                CommonUtils.showToast(activity, getString(R.string.no_data_found))
                                activity?.supportFragmentManager?.popBackStack()
                            }

                        }
                    }
                }
                is ResultState.Failure -> {
                    // A failed refresh also closes the screen, even when the order had loaded
                    // before.
                    CommonUtils.showToast(activity, it.errorMessage)
                    activity?.supportFragmentManager?.popBackStack()
                }
            }

        })
    }
}
