/*
 * Lets staff review and edit the delivery and billing fields of one order: estimated delivery,
 * delivery date and time slot, remark, flat discount and the shown coupon. Staff can then save
 * those fields or ask for the bill. The order model and total arrive through the fragment
 * arguments in onActivityCreated, which fills the views and decides which controls show. A swipe
 * refresh calls callApi, and the getOrderDetails observer refills the same views from the fetched
 * model. Saving posts a map to updateDeliveredOrder, and its observer opens
 * OrderDetailsWrapperActivity on success, while the shared anyChangesDetected flag blocks bill
 * generation until edits are saved.
 */
package cyvirel.garage.fragments.views.order

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.DownloadEvent
import cyvirel.garage.eventbus.NewOrderDetailsFetchedEvent
import cyvirel.garage.eventbus.TimeEvent
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM.Companion.timeSlotList
import cyvirel.garage.utils.AppENUM.Companion.timeSlotPost
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.getSoftInputMode
import cyvirel.garage.viewmodel.OrderViewModel
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_gst_igst.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registers itself as the click listener of every tappable view, so onClick dispatches on the view
 * id; the views come from the fragment_gst_igst synthetic import and are usable only once the view
 * exists.
 */
class OrderGSTAndIGSTUpdateFragment : BaseFragment(), View.OnClickListener {

    /**
     * Soft input mode captured in onCreate and put back in onDestroy; it stays null when there was
     * no activity window, and then nothing is restored.
     */
    private var originalWindowMode: Int? = null
    /**
     * Read from the "order_total" argument; both discount checks reject a discount above it, so
     * with the argument absent (0.0) any positive discount is refused.
     */
    private var orderTotal: Double = 0.0
    /**
     * Set from the "order_model" argument and replaced by each refreshed model; cleared to null
     * when a refresh returns an empty list. Every request map and the intent extras read their ids
     * from it.
     */
    private var jobCardOrderModel: OrderModel? = null

    /**
     * Generate Bill here for an order without an invoice: OrderEstimateFragment generates the
     * invoice first, and the bill is fetched after it.
     */
    internal fun generatesInvoiceFirst() = jobCardOrderModel?.invoiceNumber.isNullOrEmpty()

    /**
     * Filled by setDateAndTime from the date part of estimatedDelivery; deliveryTime below gets
     * the time part only when the split yields exactly two pieces.
     */
    private var deliveryDate = ""
    private var deliveryTime = ""

    /**
     * Koin resolves this lazily, so it is first built when setObserver or callApi touches it.
     */
    private val orderViewModel: OrderViewModel by viewModel()

    /**
     * Wires the click and refresh handlers and the LiveData observers; setObserver uses
     * viewLifecycleOwner, so it must run after the view exists, as it does here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        edtDeliveryDate.setOnClickListener(this)
        tv_generate_bill.setOnClickListener(this)
        btn_save.setOnClickListener(this)
        estimateddelivery_date_et.setOnClickListener(this)
        icBackSPBF.setOnClickListener(this)
        edtDeliveryTime.setOnClickListener(this)
        setObserver()
        // Pulling to refresh re-fetches the order; the spinner is stopped in the getOrderDetails
        // observer whatever the result.
        gstSwipeRefresh.setOnRefreshListener {
            callApi()
        }

    }

    /**
     * Builds the details request from the current model; the fetched order is not returned but
     * arrives in the getOrderDetailsLiveData observer set up in setObserver.
     */
    fun callApi() {
        val map = HashMap<String, Any>()
        // A missing model or id sends an empty order_id rather than skipping the call.
        map["order_id"] = jobCardOrderModel?.orderId ?: ""
        // Only orders of type 103 add contract_type, with that same value; a null type maps to -1
        // and adds nothing.
        if ((jobCardOrderModel?.orderType ?: -1) == 103) {
            map["contract_type"] = 103
        }
        orderViewModel.getOrderDetails(map)
    }


    /**
     * Reads the arguments, fills every field and sets visibility and enabled state by order type,
     * orderOf and garageGstStatus; if no usable model arrived the fragment pops itself. The text
     * watcher is attached last so the setText calls made here do not mark the form as changed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        setDateAndTime()

        // Becomes true only when a model was read and tilCoupon has an edit text; anything else
        // leads to the popBackStack below.
        var valid = false
        val bundle = arguments
        if (bundle != null) {
            // A null result skips the whole fill block and leaves valid false.
            jobCardOrderModel = bundle.getParcelable("order_model")
            orderTotal = bundle.getDouble("order_total", 0.0)

            jobCardOrderModel?.let {

                estimateddelivery_date_et.text = it.estimatedDelivery ?: ""

                // Only the part before the first space is shown, so a "date time" value shows just
                // the date and a value with no space is shown whole; the catch keeps the raw value
                // if the split step throws.
                if (it.deliveryDate != null && !it.deliveryDate.isNullOrEmpty()) {
                    try {
                        edtDeliveryDate.text = (it.deliveryDate ?: "").split(" ")[0]
                    } catch (e: Exception) {
                        edtDeliveryDate.text = it.deliveryDate ?: ""
                    }
                }

                // A null deliveryTime leaves the time field as it is; any non-null value not
                // listed, including other formats, falls to index 13.
                if (it.deliveryTime != null) {
                    // Accepts both "HH:mm:ss" and "HH:mm" forms. Several times share one slot, for
                    // example 10:30 and 11:00 both give index 0, and 01:30 and 13:30 both give
                    // index 3. timeSlotList needs at least 17
                    // entries. The same table is repeated in the refresh observer, so both must
                    // change together.
                    when (it.deliveryTime) {
                        "01:30:00" -> edtDeliveryTime.text = timeSlotList[3]
                        "02:30:00" -> edtDeliveryTime.text = timeSlotList[4]
                        "03:30:00" -> edtDeliveryTime.text = timeSlotList[5]
                        "04:30:00" -> edtDeliveryTime.text = timeSlotList[6]
                        "05:30:00" -> edtDeliveryTime.text = timeSlotList[7]
                        "06:30:00" -> edtDeliveryTime.text = timeSlotList[8]
                        "07:30:00" -> edtDeliveryTime.text = timeSlotList[9]
                        "08:30:00" -> edtDeliveryTime.text = timeSlotList[10]
                        "09:30:00" -> edtDeliveryTime.text = timeSlotList[11]
                        "10:00:00" -> edtDeliveryTime.text = timeSlotList[13]
                        "10:30:00" -> edtDeliveryTime.text = timeSlotList[0]
                        "11:00:00" -> edtDeliveryTime.text = timeSlotList[0]
                        "11:30:00" -> edtDeliveryTime.text = timeSlotList[1]
                        "12:00:00" -> edtDeliveryTime.text = timeSlotList[14]
                        "12:30:00" -> edtDeliveryTime.text = timeSlotList[2]
                        "13:30:00" -> edtDeliveryTime.text = timeSlotList[3]
                        "14:00:00" -> edtDeliveryTime.text = timeSlotList[15]
                        "14:30:00" -> edtDeliveryTime.text = timeSlotList[4]
                        "15:30:00" -> edtDeliveryTime.text = timeSlotList[5]
                        "16:00:00" -> edtDeliveryTime.text = timeSlotList[16]
                        "16:30:00" -> edtDeliveryTime.text = timeSlotList[6]
                        "17:30:00" -> edtDeliveryTime.text = timeSlotList[7]
                        "18:30:00" -> edtDeliveryTime.text = timeSlotList[8]
                        "19:30:00" -> edtDeliveryTime.text = timeSlotList[9]
                        "20:30:00" -> edtDeliveryTime.text = timeSlotList[10]
                        "21:30:00" -> edtDeliveryTime.text = timeSlotList[11]
                        "22:30:00" -> edtDeliveryTime.text = timeSlotList[12]
                        "01:30" -> edtDeliveryTime.text = timeSlotList[3]
                        "02:30" -> edtDeliveryTime.text = timeSlotList[4]
                        "03:30" -> edtDeliveryTime.text = timeSlotList[5]
                        "04:30" -> edtDeliveryTime.text = timeSlotList[6]
                        "05:30" -> edtDeliveryTime.text = timeSlotList[7]
                        "06:30" -> edtDeliveryTime.text = timeSlotList[8]
                        "07:30" -> edtDeliveryTime.text = timeSlotList[9]
                        "08:30" -> edtDeliveryTime.text = timeSlotList[10]
                        "09:30" -> edtDeliveryTime.text = timeSlotList[11]
                        "10:00" -> edtDeliveryTime.text = timeSlotList[13]
                        "10:30" -> edtDeliveryTime.text = timeSlotList[0]
                        "11:00" -> edtDeliveryTime.text = timeSlotList[0]
                        "11:30" -> edtDeliveryTime.text = timeSlotList[1]
                        "12:00" -> edtDeliveryTime.text = timeSlotList[14]
                        "12:30" -> edtDeliveryTime.text = timeSlotList[2]
                        "13:30" -> edtDeliveryTime.text = timeSlotList[3]
                        "14:00" -> edtDeliveryTime.text = timeSlotList[15]
                        "14:30" -> edtDeliveryTime.text = timeSlotList[4]
                        "15:30" -> edtDeliveryTime.text = timeSlotList[5]
                        "16:00" -> edtDeliveryTime.text = timeSlotList[16]
                        "16:30" -> edtDeliveryTime.text = timeSlotList[6]
                        "17:30" -> edtDeliveryTime.text = timeSlotList[7]
                        "18:30" -> edtDeliveryTime.text = timeSlotList[8]
                        "19:30" -> edtDeliveryTime.text = timeSlotList[9]
                        "20:30" -> edtDeliveryTime.text = timeSlotList[10]
                        "21:30" -> edtDeliveryTime.text = timeSlotList[11]
                        "22:30" -> edtDeliveryTime.text = timeSlotList[12]
                        else -> edtDeliveryTime.text =
                            timeSlotList[13] // set 10:00 am as default
                    }
                }
                // This setText runs before the text watcher is attached further down, so filling
                // the remark here does not set anyChangesDetected.
                remark.setText(it.remark)

                // A null fleetlList also differs from "1", so such orders lose the discount row
                // too. The branches below run afterwards and can show the discount again, so their
                // order decides the final state.
                if (it.fleetlList?.fleetType != "1") {
                    discount_text.visibility = View.GONE
                    discount.visibility = View.GONE
                    btn_save.visibility = View.VISIBLE
                }
                estimateDateGroup.visibility = View.VISIBLE

                // Type 103 hides discount, coupon and the generate-bill button; garage-owned 103
                // orders with garageGstStatus "0" also lose the bill heading and the remark.
                if ((it.orderType ?: -1) == 103) {
                    discount_text.visibility = View.GONE
                    discount.visibility = View.GONE
                    tilCoupon.visibility = View.GONE
                    tv_generate_bill.visibility = View.GONE
                    if (it.orderOf.equals("Garage", ignoreCase = true) && it.garageGstStatus != null && it.garageGstStatus == "0") {
                        tvBillIGSTFragment.visibility = View.GONE
                        remark_text.visibility = View.GONE
                        remark.visibility = View.GONE
                        tv_generate_bill.visibility = View.GONE
                    }
                } else {
                    // Orders whose orderOf is not "Garage" (case ignored, null included) show
                    // discount and coupon read-only. The discount, remark, delivery date and
                    // delivery time fields are disabled, and the bill button is hidden.
                    if (!(it.orderOf.equals("Garage", ignoreCase = true))) {
                        tv_generate_bill.visibility = View.GONE
                        discount_text.visibility = View.VISIBLE
                        discount.visibility = View.VISIBLE
                        tilCoupon.visibility = View.VISIBLE

                        discount.isEnabled = false
                        remark.isEnabled = false
                        edtDeliveryDate.isClickable = false
                        edtDeliveryDate.isEnabled = false
                        edtDeliveryTime.isClickable = false
                        edtDeliveryTime.isEnabled = false

                    } else {
                        // For garage orders only a garageGstStatus of exactly "0" hides the bill
                        // section; null or any other value keeps it.
                        if (it.garageGstStatus != null) {
                            if (it.garageGstStatus == "0") {
                                tvBillIGSTFragment.visibility = View.GONE
                                remark_text.visibility = View.GONE
                                remark.visibility = View.GONE
                                tv_generate_bill.visibility = View.GONE
                            }
                        }
                    }
                }

                // if discount was already applied
                if (it.flatDiscount != null && !it.flatDiscount.isNullOrEmpty() && (it.flatDiscount
                        ?: "0").toDouble() > 0
                ) {
                    // Only a positive value is written, so "150" shows 150 while a stored "0"
                    // leaves the field as the layout had it.
                    discount.setText(it.flatDiscount)
                }
                // The coupon code is for display only and has no text watcher; a missing coupon
                // shows an empty field.
                tilCoupon.editText?.let { editText ->
                    editText.setText(it.ordersCoupons?.couponDetail?.code ?: "")
                    valid = true
                }
            }
        }

        // popBackStack is asynchronous, so the rest of this method still runs on the fragment
        // being removed.
        if (!valid)
            activity?.supportFragmentManager?.popBackStack()

        // Only onTextChanged matters: any edit in remark or discount, typed or set in code, flags
        // unsaved changes.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                anyChangesDetected = true
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }

        // Attached after the fields were filled; the refresh observer still triggers it through
        // setText and so restores the flag itself.
        remark.addTextChangedListener(textWatcher)
        discount.addTextChangedListener(textWatcher)
    }

    /**
     * Puts back the soft input mode saved in onCreate, undoing the ADJUST_NOTHING set there.
     */
    override fun onDestroy() {
        super.onDestroy()
        originalWindowMode?.let {
            activity?.window?.setSoftInputMode(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saves the window's current mode before this fragment changes it.
        originalWindowMode = activity?.window?.let {
            getSoftInputMode(
                it
            )
        }

        // The mode switch happens 300 ms later on the current looper; activity is read at that
        // moment, so a detached fragment just skips it.
        Handler().postDelayed({
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }, 300)
    }

    /**
     * Splits estimatedDelivery on spaces: text shaped like "yyyy-MM-dd HH:mm" gives a date part
     * and a time part, while text with no space or with more than one space leaves deliveryTime
     * unchanged.
     */
    private fun setDateAndTime() {
        // split the estimated delivery into date and time
        val dateTime = jobCardOrderModel?.estimatedDelivery?.split(" ")?.toTypedArray()
        deliveryDate = dateTime?.get(0).toString()

        if (dateTime != null && dateTime.size == 2) {
            deliveryTime = dateTime[1]
        }
    }


    /**
     * Set by the text watcher and by picking a delivery date or time, and cleared when the
     * update succeeds; a refresh leaves it as it was. While true, bill generation only shows the
     * save-first message.
     */
    private var anyChangesDetected = false
    /**
     * All clickable views route here; each branch checks its inputs first, and the first failed
     * check shows a toast and stops.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Opens a date picker for the delivery date. The picker starts on today and forbids
            // dates before now, and the picked date is written as yyyy-MM-dd and marks the form
            // changed.
            edtDeliveryDate.id -> {
                val c = Calendar.getInstance()
                var mDate = c.time

                // The estimated delivery field must hold text; only its part before the first
                // space is tried as a date.
                val estimateDate = try {
                    estimateddelivery_date_et.text.toString().split(" ")[0]
                } catch (e: Exception) {
                    null
                }

                if (estimateDate == null)
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.estimate_delivery_date_error)
                    )

                else {
                    // An estimate that cannot be parsed falls back to the current time rather than
                    // failing.
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

                    try {
                        mDate = simpleDateFormat.parse(estimateDate)
                    } catch (e: Exception) {
                        mDate = c.time
                    }

                    // The dialog's starting values come from c, which still holds the current
                    // date.
                    val mYear = c.get(Calendar.YEAR)
                    val mMonth = c.get(Calendar.MONTH)
                    val mDay = c.get(Calendar.DAY_OF_MONTH)

                    activity?.let {

                        // The listener reuses c, so after a pick c holds the chosen day with the
                        // current time of day.
                        val datePickerDialog = DatePickerDialog(
                            it,
                            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                                c.set(year, monthOfYear, dayOfMonth)
                                edtDeliveryDate.text =
                                    SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.time)
                                anyChangesDetected = true
                            },
                            mYear,
                            mMonth,
                            mDay
                        )

                        // no past dates can be picked
                        datePickerDialog.datePicker.minDate = Calendar.getInstance().timeInMillis

                        datePickerDialog.show()
                    }
                }
            }

            // Bill generation checks, in order, unsaved changes, an empty delivery date, an empty
            // remark, then the discount against the total; only when all pass is the download
            // event posted.
            tv_generate_bill.id -> {

                // Set by any edit or pick since the last successful save; the user must save
                // first, which clears this flag in the update observer.
                if (anyChangesDetected) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.save_changes_validation)
                    )
                } else if (edtDeliveryDate.text.isNullOrEmpty()) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.delivery_date_validation)
                    )
                } else if (remark.text.isNullOrEmpty()) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.remark_validation)
                    )
                } else {
                    // Normalises the discount before parsing, so ".5" becomes "0.5" and an empty
                    // field becomes "0".
                    if (discount.text.toString().startsWith(".") || discount.text.toString().isEmpty()) {
                        discount.setText("0" + discount.text)
                    }
                    // A value that still fails to parse, such as "abc", stays 0.0 and passes the
                    // total check.
                    var discountValue = 0.0

                    try {
                        discountValue = discount.text.toString().toDouble()
                    } catch (e: Exception) {
                    }

                    // Example: with orderTotal 500.0, a discount of 600 shows the message with
                    // "500.0" appended, while exactly 500 is allowed.
                    if (orderTotal < discountValue) {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.discount_amount_validation) + orderTotal
                        )
                    } else {
                        // The bill is not fetched here: the event carries 3 and the order id to
                        // DownloadEvent subscribers, and this screen closes at once.
                        EventBus.getDefault().post(
                            DownloadEvent(
                                3,
                                jobCardOrderModel?.orderId ?: ""
                            )
                        )
                        activity?.supportFragmentManager?.popBackStack()
                    }
                }
            }

            // Saving is refused for three type and status pairs, 103 with 1400, 101 with 90 and
            // 100 with 180, all with the same completed-order message; a null type or status maps
            // to -1 and passes.
            btn_save.id -> {
                // prevent modification of completed order
                if ((jobCardOrderModel?.orderType ?: -1) == 103 && (jobCardOrderModel?.statusId
                        ?: -1) == 1400
                ) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.cannot_modify_completed_order)
                    )
                    return
                } else if ((jobCardOrderModel?.orderType ?: -1) == 101 && (jobCardOrderModel?.statusId
                        ?: -1) == 90
                ) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.cannot_modify_completed_order)
                    )
                    return
                } else if ((jobCardOrderModel?.orderType ?: -1) == 100 && (jobCardOrderModel?.statusId
                        ?: -1) == 180
                ) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.cannot_modify_completed_order)
                    )
                    return
                }

                // Same normalisation and total check as bill generation; here the setText also
                // fires the watcher and sets anyChangesDetected, which a successful save clears
                // again.
                if (discount.text.toString().startsWith(".") || discount.text.toString().isEmpty()) {
                    discount.setText("0" + discount.text)
                }
                var discountValue = 0.0

                try {
                    discountValue = discount.text.toString().toDouble()
                } catch (e: Exception) {
                }

                // Each failed check returns before showLoader, so no loader is left showing.
                if (orderTotal < discountValue) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.discount_amount_validation) + orderTotal
                    )
                    return
                }

                // update the order
                if (estimateddelivery_date_et.text.toString().isEmpty()) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.estimate_delivery_date_error)
                    )
                    return
                }

                // The loader is hidden by the updateDeliveredOrderStatus observer when the result
                // arrives.
                showLoader()
                jobCardOrderModel?.let {
                    val map = HashMap<String, Any>()
                    // Sends 1 when the status is null or "1" and 0 for anything else; for example
                    // "0" and "2" both give 0.
                    map["garage_gst_status"] = if (it.garageGstStatus == null || it.garageGstStatus == "1") 1 else 0
                    // Sent as text after the normalisation above, so it is never empty.
                    map["flat_discount"] = discount.text.toString()
                    map["order_type"] = it.orderType ?: ""
                    map["order_id"] = it.orderId ?: ""
                    map["phone"] = it.phone ?: ""

                    // The coupon id is forwarded unchanged when one is attached; otherwise no
                    // coupon key is sent.
                    val coupon_code_id = it.ordersCoupons?.couponDetail?.id
                    if (coupon_code_id != null) {
                        // coupon_code_id already applied here
                        map["coupon_code_id"] = coupon_code_id
                    }

                    // This local shadows the field of the same name, so the field is not touched
                    // here.
                    var deliveryDate: String = ""

                    try {
                        // Only the text before the first space is sent; an empty field sends an
                        // empty string.
                        deliveryDate = edtDeliveryDate.text.toString().split(" ")[0]
                    } catch(e: Exception) {
                    }

                    map["delivery_date"] = deliveryDate

                    // The field holds a display label, either set from the order or given by a
                    // TimeEvent.
                    val timeSelected = edtDeliveryTime.text.toString()

                    //check for time
                    var hour: String = ""
                    // timeSlotList and timeSlotPost are parallel lists: the label at index i is
                    // posted as timeSlotPost[i]. For example, a label equal to timeSlotList[13]
                    // sends timeSlotPost[13], and the first matching index wins.
                    for (time in 0 until timeSlotList.size) {
                        if (timeSlotList[time] == timeSelected) {
                            hour = timeSlotPost[time]
                            break
                        }
                    }

                    // A label not in the list, such as other text from a TimeEvent, falls back to
                    // index 13, matching the default used when the form is filled.
                    if (hour.isEmpty())
                        hour = timeSlotPost[13]


                    map["delivery_time"] = hour

                    // Sent exactly as shown, date and time together, with no split.
                    map["estimated_delivery"] = estimateddelivery_date_et.text.toString()
                    map["remark"] =
                        remark.text.toString().trim()
                    // A null invoice number is sent as "-1".
                    map["invoice_number"] = jobCardOrderModel?.invoiceNumber ?: "-1"

                    // The request only goes out with a non-null orderId; its result is delivered
                    // to the updateDeliveredOrderStatus observer.
                    it.orderId?.let { it1 ->
                        orderViewModel.updateDeliveredOrder(
                            it1,
                            map
                        )
                    }
                }
            }

            // The date helper writes straight into estimateddelivery_date_et; the weak references
            // let it hold the view and activity without keeping them alive. Changes made this way
            // do not set anyChangesDetected.
            estimateddelivery_date_et.id -> {
                CommonUtils.showDateWithMinDatePicker(
                    "END_DATE_PICKER",
                    WeakReference(estimateddelivery_date_et), WeakReference(activity)
                )
            }

            icBackSPBF.id -> {
                activity?.supportFragmentManager?.popBackStack()
            }

            // Opens the common filter dialog in its save-order-time mode; this field is filled
            // later only through onMessageEvent when a TimeEvent arrives.
            edtDeliveryTime.id -> {
                // edit delivery time
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_TIME")
                activity?.supportFragmentManager?.let {
                    FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT", bundle)
                        ?.let { fragment ->
                            fragment.show(it, fragment.javaClass.name)
                        }
                }
            }
        }
    }

    /**
     * EventBus delivers on the main thread, which the view updates below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: BaseEventBusModel) {
        // An event whose str is "Update start date" opens a time picker that writes into the
        // estimated delivery field; this edit does not set anyChangesDetected.
        if (event.str == "Update start date") {
            CommonUtils.showTimePicker(
                WeakReference(estimateddelivery_date_et),
                WeakReference(activity), true
            )
        } else {
            // Any TimeEvent, whatever posted it, overwrites the delivery time label and marks the
            // form changed.
            if (event is TimeEvent) {
                edtDeliveryTime.text = event.value
                anyChangesDetected = true
            }
        }
    }

    /**
     * Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are attached again with a new view.
     */
    fun setObserver() {

        orderViewModel.updateDeliveredOrderStatus().observe(viewLifecycleOwner, EventObserver {
            // Runs for every state, so the loader shown on save is hidden even for states not
            // matched below.
            hideLoader()
            when (it) {
                is ResultState.Success -> {

                    // On success the order details screen opens on its estimate view;
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of it
                    // in the task.
                    val intent = Intent(activity, OrderDetailsWrapperActivity::class.java)
                    intent.putExtra("order_id", jobCardOrderModel?.orderId ?: "")
                    // is_insurance is true only for type 103; a null type counts as 0.
                    intent.putExtra("is_insurance", (jobCardOrderModel?.orderType ?: 0) == 103)
                    intent.putExtra(
                        "open_estimate",
                        true
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Cleared before startActivity so bill generation is allowed again after a
                    // successful save.
                    anyChangesDetected = false
                    startActivity(intent)
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }

                else -> {
                }
            }
        })

        // Refresh results replace jobCardOrderModel and refill the same views as
        // onActivityCreated; an empty list or a failure closes the screen.
        orderViewModel.getOrderDetailsLiveData().observe(viewLifecycleOwner, EventObserver {
            // Stopped first so the spinner ends on every outcome.
            gstSwipeRefresh.isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        if (data is List<*>) {
                            if (data.size > 0) {
                                // Only the first element is used; any further entries in the list
                                // are ignored.
                                val orderModel = data[0] as OrderModel
                                // The setText calls below fire the text watcher and would set the
                                // flag; saving it here and restoring it at the end keeps a refresh
                                // from changing whether edits are pending.
                                val changesBeforeRefresh = anyChangesDetected
                                jobCardOrderModel = orderModel

                                // The new model is posted as NewOrderDetailsFetchedEvent to any
                                // subscriber before the views are refilled.
                                jobCardOrderModel?.let { model ->
                                    EventBus.getDefault().post(NewOrderDetailsFetchedEvent(model))

                                    estimateddelivery_date_et.text =
                                        model.estimatedDelivery ?: ""

                                    // Same date rule as in onActivityCreated: shown up to the
                                    // first space, and a null or empty date keeps the previous
                                    // text.
                                    if (model.deliveryDate != null && !model.deliveryDate.isNullOrEmpty()) {
                                        try {
                                            edtDeliveryDate.text =
                                                (model.deliveryDate ?: "").split(" ")[0]
                                        } catch (e: Exception) {
                                            edtDeliveryDate.text = model.deliveryDate ?: ""
                                        }
                                    }

                                    remark.setText(model.remark)

                                    // Same slot table as in onActivityCreated; a null deliveryTime
                                    // keeps the current label.
                                    if (model.deliveryTime != null) {
                                        when (model.deliveryTime) {
                                            "01:30:00" -> edtDeliveryTime.text = timeSlotList[3]
                                            "02:30:00" -> edtDeliveryTime.text = timeSlotList[4]
                                            "03:30:00" -> edtDeliveryTime.text = timeSlotList[5]
                                            "04:30:00" -> edtDeliveryTime.text = timeSlotList[6]
                                            "05:30:00" -> edtDeliveryTime.text = timeSlotList[7]
                                            "06:30:00" -> edtDeliveryTime.text = timeSlotList[8]
                                            "07:30:00" -> edtDeliveryTime.text = timeSlotList[9]
                                            "08:30:00" -> edtDeliveryTime.text = timeSlotList[10]
                                            "09:30:00" -> edtDeliveryTime.text = timeSlotList[11]
                                            "10:00:00" -> edtDeliveryTime.text = timeSlotList[13]
                                            "10:30:00" -> edtDeliveryTime.text = timeSlotList[0]
                                            "11:00:00" -> edtDeliveryTime.text = timeSlotList[0]
                                            "11:30:00" -> edtDeliveryTime.text = timeSlotList[1]
                                            "12:00:00" -> edtDeliveryTime.text = timeSlotList[14]
                                            "12:30:00" -> edtDeliveryTime.text = timeSlotList[2]
                                            "13:30:00" -> edtDeliveryTime.text = timeSlotList[3]
                                            "14:00:00" -> edtDeliveryTime.text = timeSlotList[15]
                                            "14:30:00" -> edtDeliveryTime.text = timeSlotList[4]
                                            "15:30:00" -> edtDeliveryTime.text = timeSlotList[5]
                                            "16:00:00" -> edtDeliveryTime.text = timeSlotList[16]
                                            "16:30:00" -> edtDeliveryTime.text = timeSlotList[6]
                                            "17:30:00" -> edtDeliveryTime.text = timeSlotList[7]
                                            "18:30:00" -> edtDeliveryTime.text = timeSlotList[8]
                                            "19:30:00" -> edtDeliveryTime.text = timeSlotList[9]
                                            "20:30:00" -> edtDeliveryTime.text = timeSlotList[10]
                                            "21:30:00" -> edtDeliveryTime.text = timeSlotList[11]
                                            "22:30:00" -> edtDeliveryTime.text = timeSlotList[12]
                                            "01:30" -> edtDeliveryTime.text = timeSlotList[3]
                                            "02:30" -> edtDeliveryTime.text = timeSlotList[4]
                                            "03:30" -> edtDeliveryTime.text = timeSlotList[5]
                                            "04:30" -> edtDeliveryTime.text = timeSlotList[6]
                                            "05:30" -> edtDeliveryTime.text = timeSlotList[7]
                                            "06:30" -> edtDeliveryTime.text = timeSlotList[8]
                                            "07:30" -> edtDeliveryTime.text = timeSlotList[9]
                                            "08:30" -> edtDeliveryTime.text = timeSlotList[10]
                                            "09:30" -> edtDeliveryTime.text = timeSlotList[11]
                                            "10:00" -> edtDeliveryTime.text = timeSlotList[13]
                                            "10:30" -> edtDeliveryTime.text = timeSlotList[0]
                                            "11:00" -> edtDeliveryTime.text = timeSlotList[0]
                                            "11:30" -> edtDeliveryTime.text = timeSlotList[1]
                                            "12:00" -> edtDeliveryTime.text = timeSlotList[14]
                                            "12:30" -> edtDeliveryTime.text = timeSlotList[2]
                                            "13:30" -> edtDeliveryTime.text = timeSlotList[3]
                                            "14:00" -> edtDeliveryTime.text = timeSlotList[15]
                                            "14:30" -> edtDeliveryTime.text = timeSlotList[4]
                                            "15:30" -> edtDeliveryTime.text = timeSlotList[5]
                                            "16:00" -> edtDeliveryTime.text = timeSlotList[16]
                                            "16:30" -> edtDeliveryTime.text = timeSlotList[6]
                                            "17:30" -> edtDeliveryTime.text = timeSlotList[7]
                                            "18:30" -> edtDeliveryTime.text = timeSlotList[8]
                                            "19:30" -> edtDeliveryTime.text = timeSlotList[9]
                                            "20:30" -> edtDeliveryTime.text = timeSlotList[10]
                                            "21:30" -> edtDeliveryTime.text = timeSlotList[11]
                                            "22:30" -> edtDeliveryTime.text = timeSlotList[12]
                                            else -> edtDeliveryTime.text =
                                                timeSlotList[13] // set 10:00 am as default
                                        }
                                    }

                                    // These rules run in the same order as in onActivityCreated;
                                    // views are only hidden or shown, so a state set from an
                                    // earlier model stays unless a rule here changes it.
                                    if (model.fleetlList?.fleetType != "1") {
                                        discount_text.visibility = View.GONE
                                        discount.visibility = View.GONE
                                        btn_save.visibility = View.VISIBLE
                                    }
                                    estimateDateGroup.visibility = View.VISIBLE

                                    if ((model.orderType ?: -1) == 103) {
                                        discount_text.visibility = View.GONE
                                        discount.visibility = View.GONE
                                        if (model.orderOf.equals("Garage", ignoreCase = true) && model.garageGstStatus != null && model.garageGstStatus == "0") {
                                            tvBillIGSTFragment.visibility = View.GONE
                                            remark_text.visibility = View.GONE
                                            remark.visibility = View.GONE
                                            tv_generate_bill.visibility = View.GONE
                                        }
                                    } else {
                                        if (!(model.orderOf.equals("Garage", ignoreCase = true))) {
                                            tv_generate_bill.visibility = View.GONE
                                            discount_text.visibility = View.VISIBLE
                                            discount.visibility = View.VISIBLE
                                            tilCoupon.visibility = View.VISIBLE

                                            discount.isEnabled = false
                                            remark.isEnabled = false
                                            edtDeliveryDate.isClickable = false
                                            edtDeliveryDate.isEnabled = false

                                        } else {
                                            if (model.garageGstStatus != null) {
                                                if (model.garageGstStatus == "0") {
                                                    tvBillIGSTFragment.visibility = View.GONE
                                                    remark_text.visibility = View.GONE
                                                    remark.visibility = View.GONE
                                                    tv_generate_bill.visibility = View.GONE
                                                }
                                            }
                                        }
                                    }

                                    // if discount was already applied
                                    if (model.flatDiscount != null && !model.flatDiscount.isNullOrEmpty() && (model.flatDiscount
                                            ?: "0").toDouble() > 0
                                    ) {
                                        // Only a positive discount replaces the field, so after a
                                        // refresh a zero discount leaves the previous text in
                                        // place.
                                        discount.setText(model.flatDiscount)
                                    }
                                    // Sets the coupon text without the valid check used in
                                    // onActivityCreated; a missing coupon clears the field.
                                    tilCoupon.editText?.setText(model.ordersCoupons?.couponDetail?.code ?: "")
                                    anyChangesDetected = changesBeforeRefresh

                                }
                            } else {
                                // An empty list clears the model, tells the user and closes the
                                // screen.
                                jobCardOrderModel = null
                                CommonUtils.showToast(activity, getString(R.string.no_data_found))
                                activity?.supportFragmentManager?.popBackStack()
                            }
                        }
                    }
                }

                is ResultState.Failure -> {
                    // A failed refresh shows the error and also closes the screen.
                    CommonUtils.showToast(activity, it.errorMessage)
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
        })
    }

    /**
     * The layout inflated for this fragment; its view ids are the ones the synthetic import
     * exposes.
     */
    override fun getLayoutRes() = R.layout.fragment_gst_igst


}
