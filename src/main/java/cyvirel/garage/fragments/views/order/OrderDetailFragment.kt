/*
 * Shows one order's details in an editable form, lets the user change them and sends the edits
 * through OrderViewModel. onViewCreated reads the "order_model" argument into orderModel and fills
 * the views. onActivityCreated then attaches observers and click listeners, sets the time label
 * and builds the year spinner, but only if orderModel was set. Taps open popups, a date picker or
 * dialog fragments, and the choices come back through onMenuItemClick and onMessageEvent.
 * saveOrderDetails reads the current view text into a request map, and on success the observers
 * reopen OrderDetailsWrapperActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package cyvirel.garage.fragments.views.order

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.PopupMenu
import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.CarTypeSelectionEvent
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.eventbus.TimeEvent
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.fragments.eventbus.ButtonTwoPressedEvent
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.fragment_order_detail.*
import kotlinx.android.synthetic.main.yes_no_pop.view.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * The fragment is its own listener for PopupMenu items and, through setOnClickListener(this), for
 * seven views. So onClick and onMenuItemClick both dispatch on ids.
 */
class OrderDetailFragment: BaseFragment(), PopupMenu.OnMenuItemClickListener {
    private val orderViewModel: OrderViewModel by viewModel()
    /**
     * Set only in onViewCreated. If the arguments were missing it stays uninitialized, and reading
     * it would throw, which is why onActivityCreated checks isInitialized first.
     */
    private lateinit var orderModel: OrderModel
    /**
     * Starts from the order's isIgst value and is overwritten by the tax popup before the request
     * goes out. The success observer reads it to label the tax type.
     */
    private var isIgst: Boolean = false
    /**
     * Index 0 holds the "Select year" placeholder and the years follow. saveOrderDetails indexes
     * this array by the spinner position, so it must match the adapter's contents.
     */
    private lateinit var yearsSpinnerArray:Array<String>
    /**
     * Null until a CarTypeSelectionEvent arrives. car_type_id is sent only when this is set.
     */
    private var newSelectedCar: CarTypeResponse? = null

    override fun getLayoutRes() = R.layout.fragment_order_detail

    override fun onResume() {
        super.onResume()
        // Posted on every resume, so bus listeners learn the order detail page is showing again,
        // including after returning from a dialog.
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_DETAIL))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments at all, the fragment shows a toast, finishes the activity and returns,
        // leaving orderModel unset. A bundle that lacks "order_model" falls back to an empty
        // OrderModel instead.
        if(arguments != null) {
            orderModel = requireArguments().getParcelable("order_model") ?: OrderModel()
        } else {
            CommonUtils.showToast(activity, resources.getString(R.string.sorry_error_occurred))
            activity?.finish()
            return
        }

        etRegistrationNoODF.setText(orderModel.car?.registrationNo ?: "")
        etOdometerReadingODF.setText(orderModel.odometerReading ?: "")
        tvCarBrandODF.text = orderModel.car?.carTbl?.brand?.name ?: ""
        tvCarModelODF.text = orderModel.car?.carTbl?.model?.name ?: ""
        // The elvis binds tighter than ==, so a null isIgst compares as "". "1" gives IGST, "0"
        // gives GST, and anything else shows the tax_type placeholder, which saveOrderDetails
        // treats as "not chosen" and refuses to save.
        tvTaxTypeODF.text = when{
            orderModel.isIgst ?: "" == "1" -> "IGST"
            orderModel.isIgst ?: "" == "0" -> "GST"
            else -> getString(R.string.tax_type)
        }

        // True only for "1"; null and "0" both give false.
        isIgst = orderModel.isIgst ?: "" == "1"

        // Only arrivalMode 1 counts as pickup. Null or any other value shows "walkin", and the
        // date and time headers follow the same test.
        tvArrivalModelODF.text = if ((orderModel.arrivalMode ?: -1) == 1) "pickup" else "walkin"

        if((orderModel.arrivalMode ?: -1) == 1) {
            tvPickUpDateHeaderODF.text = getString(R.string.pickup_date)
            tvPickUpTimeHeaderODF.text = getString(R.string.pickup_time)
        } else {
            tvPickUpDateHeaderODF.text = getString(R.string.walkin_date)
            tvPickUpTimeHeaderODF.text = getString(R.string.walkin_time)
        }

        // In both branches the layout depends only on whether orderOf equals "Garage", ignoring
        // case. Garage orders hide the CR wrapper and show the invoice group; all others do the
        // reverse.
        when(orderModel.orderType ?: -1) {
            103 -> {
                    if (orderModel.orderOf.equals("Garage", true)) {
                        llCrWrapper.visibility = View.GONE
                        invoiceGroupODF.visibility = View.VISIBLE
                        // Removing the arrival drawables goes with onClick ignoring taps on this
                        // view for garage orders, so their arrival mode cannot be changed.
                        tvArrivalModelODF.setCompoundDrawables(null, null, null, null)
                    } else {
                        llCrWrapper.visibility = View.VISIBLE
                        invoiceGroupODF.visibility = View.GONE
                    }
            }
            else -> {
                if (orderModel.orderOf.equals("Garage", true)) {
                    llCrWrapper.visibility = View.GONE
                    invoiceGroupODF.visibility = View.VISIBLE
                    tvArrivalModelODF.setCompoundDrawables(null, null, null, null)
                } else {
                    llCrWrapper.visibility = View.VISIBLE
                    invoiceGroupODF.visibility = View.GONE
                }
            }
        }

        tvInvoiceNumberODF.text = orderModel.invoiceNumber ?: ""
        tvCrODF.text = orderModel.cr?.name ?: ""
        // Converts the stored "yyyy-MM-dd HH:mm:ss" value to "yyyy-MM-dd", the same format the
        // date picker uses and the one later sent as pick_date.
        tvPickUpDateODF.text = CommonUtils.getFormattedDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", orderModel.pickDate ?: "")
        etNameODF.setText(orderModel.name ?: "")
        etPhoneNumberODF.setText(orderModel.phone ?: "")
        etEmailODF.setText(orderModel.email ?: "")
        etAddressODF.setText(orderModel.address ?: "")
        // The when inside let yields Unit, which is non-null, so the run block executes only when
        // garageGstStatus is null. A null status is therefore shown as "Yes" with the GSTIN field,
        // "1" is also "Yes", and any other value is "No" with the field hidden.
        orderModel.garageGstStatus?.let {
            when (it) {
                "1" -> {
                    tvGstInDisplayODF.text = "Yes"
                    etGstODF.visibility = View.VISIBLE
                    tvGstHeaderODF.visibility = View.VISIBLE
                    etGstODF.setText(orderModel.garageGstin ?: "")
                }
                else -> {
                    tvGstInDisplayODF.text = "No"
                    etGstODF.visibility = View.GONE
                    tvGstHeaderODF.visibility = View.GONE
                }
            }
        } ?: kotlin.run {
            tvGstInDisplayODF.text = "Yes"
            etGstODF.visibility = View.VISIBLE
            tvGstHeaderODF.visibility = View.VISIBLE
            etGstODF.setText(orderModel.garageGstin ?: "")
        }

        // Runs after the GST block and overrides it. For any order whose orderOf is not "Garage",
        // all four GST views are hidden whatever the status, and whatever the order type.
        if((orderModel.orderType ?: 0) == 103) {
            if (!orderModel.orderOf.equals("Garage", true)) {
                etGstODF.visibility = View.GONE
                tvGstHeaderODF.visibility = View.GONE
                tvGstInDisplayHeaderODF.visibility = View.GONE
                tvGstInDisplayODF.visibility = View.GONE
            }
        } else {
            if (!orderModel.orderOf.equals("Garage", true)) {
                etGstODF.visibility = View.GONE
                tvGstHeaderODF.visibility = View.GONE
                tvGstInDisplayHeaderODF.visibility = View.GONE
                tvGstInDisplayODF.visibility = View.GONE
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Skips all setup when onViewCreated bailed out, so no listeners or observers attach while
        // the activity is finishing.
        if (!::orderModel.isInitialized) return

        setObserver()

        tvTaxTypeODF.setOnClickListener(this)
        tvGstInDisplayODF.setOnClickListener(this)
        tvArrivalModelODF.setOnClickListener(this)
        tvPickUpDateODF.setOnClickListener(this)
        tvPickUpTimeODF.setOnClickListener(this)
        tvCarBrandODF.setOnClickListener(this)
        tvCarModelODF.setOnClickListener(this)

        // A slot without ":" is a display label; map it to its "HH:mm" counterpart by position
        val time = if((orderModel.timeSlot ?: "").contains(":")) (orderModel.timeSlot ?: "10:00").split(":") else{
            // The label search keeps the last matching index. When the slot is null it matches
            // against "10 AM to 11 AM", and when nothing matches it uses position 0, so
            // timeSlotPost[0] becomes the time.
            var position = 0
            for((index, value) in AppENUM.timeSlotList.withIndex()) {
                if((orderModel.timeSlot ?: "10 AM to 11 AM") == value) {
                    position = index
                }
            }
            AppENUM.timeSlotPost[position].split(":")
        }
        // Needs at least one ":" in the chosen string. For "14:30:00", time[0] is "14" and time[1]
        // is "30", and the seconds are dropped. They are re-added as ":00" after formatting
        // through time_placeholder.
        val startTime = time[0]
        val startTimeMin = time[1]
        tvPickUpTimeODF.text = getString(R.string.time_placeholder, startTime, startTimeMin) + ":00"

        val years = arrayListOf<String>()

        // Lists years newest first, from the current year down to 1999 inclusive, which is
        // thisYear − 1999 + 1 entries.
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        for (i in thisYear downTo 1999) {
            years.add(i.toString())
        }

        // First entry is the "Select year" placeholder, followed by the years
        yearsSpinnerArray = Array(years.size+1){""}
        yearsSpinnerArray[0] = "Select year"
        // Pre-incrementing puts the first year at index 1, so index 0 keeps the placeholder.
        var counter = 0
        for(value in years) {
            ++counter
            yearsSpinnerArray[counter] = value
        }

        val spAdapterService = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, yearsSpinnerArray)
        spManufactureYearODF.adapter = spAdapterService

        // Looks for an exact string match of yearOfMfg. When nothing matches, index runs to the
        // array size and isSet stays false, so the spinner falls back to the placeholder rather
        // than an out-of-range position.
        if(orderModel.car != null && orderModel.car?.yearOfMfg != null){
            var index = 0
            var isSet = false
            for(value in yearsSpinnerArray){
                if(value == orderModel.car?.yearOfMfg){
                    isSet = true
                    break
                }else{
                    ++index
                }
            }

            if(!isSet){
                spManufactureYearODF.setSelection(0)
            }else{
                spManufactureYearODF.setSelection(index)
            }
        }else{
            spManufactureYearODF.setSelection(0)
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            tvTaxTypeODF.id -> {
                activity?.let {
                    val menu = PopupMenu(it, v)
                    menu.menuInflater.inflate(R.menu.menu_tax_type, menu.menu)
                    menu.setOnMenuItemClickListener(this)
                    menu.show()
                }
            }
            tvGstInDisplayODF.id -> {
                activity?.let {
                    val menu = PopupMenu(it, v)
                    menu.menuInflater.inflate(R.menu.menu_yes_no, menu.menu)
                    menu.setOnMenuItemClickListener(this)
                    menu.show()
                }
            }
            tvArrivalModelODF.id -> {
                // Both order-type branches reduce to the "Garage" test. Garage orders return
                // without a popup, and every other order gets the pickup/walkin menu.
                when(when((orderModel.orderType ?: -1) == 103) {
                    true -> (orderModel.orderOf.equals("Garage", true))
                    else -> (orderModel.orderOf.equals("Garage", true))
                }) {
                    true -> return
                    else ->{
                        activity?.let {
                            val menu = PopupMenu(it, v)
                            menu.menuInflater.inflate(R.menu.menu_pickup_walkin, menu.menu)
                            menu.setOnMenuItemClickListener(this)
                            menu.show()
                        }
                    }
                }
            }
            tvPickUpDateODF.id -> {
                // The target view and the activity are passed as weak references. The picked date
                // is written as "yyyy-MM-dd", matching the format shown at load.
                CommonUtils.showDatePicker("yyyy-MM-dd", WeakReference(tvPickUpDateODF), WeakReference(activity))
            }
            tvPickUpTimeODF.id -> {
                // Opens the shared filter dialog in order-time mode. A picked slot is applied to
                // the label by the TimeEvent branch of onMessageEvent.
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_TIME")
                activity?.let {
                    it.supportFragmentManager?.let { fm ->
                        FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT", bundle)?.let { fragment ->
                            fragment.show(fm, fragment.javaClass.name)
                        }
                    }
                }
            }
            // Brand and model both open the same car dialog. fragmentManager!! throws if the
            // fragment is no longer attached.
            tvCarBrandODF.id, tvCarModelODF.id -> {
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_CAR_DETAILS")
                FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT", bundle)?.let { fragment ->
                    fragment.show(fragmentManager!!, fragment.javaClass.name)
                }
            }
        }
    }

    /**
     * Returns true for every item, null included, so the popup always treats the click as handled.
     * Tax choices send a request at once, while the yes/no and pickup/walkin choices only change
     * views that saveOrderDetails reads later.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        item?.let {
            when(it.itemId){
                R.id.menu_gst -> {
                    showLoader()
                    // The field is set before the request so the success observer labels the tax
                    // type with the new choice.
                    isIgst = false
                    updateTaxType(0)
                }
                R.id.menu_igst -> {
                    showLoader()
                    isIgst = true
                    updateTaxType(1)
                }
                R.id.menu_yes -> {
                    tvGstInDisplayODF.text = "Yes"
                    tvGstHeaderODF.visibility = View.VISIBLE
                    etGstODF.visibility = View.VISIBLE
                }
                R.id.menu_no -> {
                    tvGstInDisplayODF.text = "No"
                    tvGstHeaderODF.visibility = View.GONE
                    etGstODF.visibility = View.GONE
                }
                R.id.menu_pickup -> {
                    tvArrivalModelODF.text = "pickup"
                    tvPickUpDateHeaderODF.text = getString(R.string.pickup_date)
                    tvPickUpTimeHeaderODF.text = getString(R.string.pickup_time)
                }
                R.id.menu_walkin -> {
                    tvArrivalModelODF.text = "walkin"
                    tvPickUpDateHeaderODF.text = getString(R.string.walkin_date)
                    tvPickUpTimeHeaderODF.text = getString(R.string.walkin_time)
                }
            }
        }
        return true
    }

    /**
     * The observers are tied to the fragment's lifecycle, and each result hides the loader that
     * was shown before its request. Both the tax update and the save reopen
     * OrderDetailsWrapperActivity on success, passing order_id and is_insurance, which is true
     * only for order type 103, with CLEAR_TOP.
     */
    private fun setObserver(){
        orderViewModel.getUpdateTaxTypeStatus().observe(this, EventObserver {
            hideLoader()
            when(it){
                is ResultState.Success -> {
                    tvTaxTypeODF.text = if(isIgst) "IGST" else "GST"
                    Intent(activity, OrderDetailsWrapperActivity::class.java).also {intent->
                        intent.putExtra("order_id", orderModel.orderId ?: "")
                        intent.putExtra("is_insurance", (orderModel.orderType ?: 0) == 103)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, getString(R.string.error_updating_tax))
                }
            }
        })

        // On failure the toast shows the server's errorMessage rather than a fixed string.
        orderViewModel.getUpdateOrdereStatus().observe(this, EventObserver {
            hideLoader()
            when(it){
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.marked_duplicate))
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        orderViewModel.updateDeliveredOrderStatus().observe(this, EventObserver {
            hideLoader()
            when(it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.order_details_saved))
                    Intent(activity, OrderDetailsWrapperActivity::class.java).also {intent->
                        intent.putExtra("order_id", orderModel.orderId ?: "")
                        intent.putExtra("is_insurance", (orderModel.orderType ?: 0) == 103)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    /**
     * The parameter shadows the field and carries 0 for GST or 1 for IGST as sent in is_igst.
     */
    private fun updateTaxType(isIgst: Int) {
        val map = hashMapOf<String, Any>()
        map["order_id"] = orderModel.orderId ?: ""
        map["is_igst"] = isIgst
        orderViewModel.updateTaxTypeOrder(map)
    }

    /**
     * ButtonOne saves. ButtonTwo asks for confirmation before updating the order's status. A car
     * selection updates both labels, and a TimeEvent replaces the time label.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        when(event) {
            is ButtonOnePressedEvent -> { saveOrderDetails() }
            is ButtonTwoPressedEvent -> {
                // activity!! throws if the event arrives while the fragment is detached.
                val dialogLayout = LayoutInflater.from(activity!!).inflate(R.layout.yes_no_pop, null)
                val alertDialog = AlertDialog.Builder(activity!!)
                    .setView(dialogLayout)
                    .show()
                dialogLayout.headerTV.text = getString(R.string.do_u_want_to_duplicate)
                dialogLayout.subheaderTV.visibility = View.GONE
                dialogLayout.emailET.visibility = View.GONE
                dialogLayout.mobileET.visibility = View.GONE
                // Hides the keyboard and dismisses the dialog before sending. A missing coupon is
                // sent as "" and a missing order type as 0.
                dialogLayout.yesTV.setOnClickListener {
                    CommonUtils.hideKeyboard(activity!!)
                    showLoader()
                    alertDialog.dismiss()
                    val map = hashMapOf<String, Any>()
                    map["order_id"] = orderModel.orderId?: ""
                    map["order_type"] = orderModel.orderType?: 0
                    map["coupon_code_id"] = orderModel.ordersCoupons?.couponId?: ""
                    map["status_id"] =  "21"
                    orderViewModel.updateOrder(map)
                }
                dialogLayout.noTV.setOnClickListener {
                    alertDialog.dismiss()
                }
            }
            is CarTypeSelectionEvent -> {
                // Kept so saveOrderDetails can add car_type_id. Missing brand or model names
                // display as empty.
                newSelectedCar = event.carTypeResponse
                newSelectedCar?.let {
                    tvCarBrandODF.text = it.brand?.name ?: ""
                    tvCarModelODF.text = it.model?.name ?: ""
                }
            }

            is TimeEvent -> {
                // event.id indexes newTimeSlotPost directly, so an id outside that list would
                // throw.
                tvPickUpTimeODF.text = AppENUM.newTimeSlotPost[event.id]
            }
        }
    }

    fun saveOrderDetails(){
        // Blocks saving while the label still shows the placeholder, which happens when the
        // order's isIgst was neither "0" nor "1" and no tax was picked.
        if(tvTaxTypeODF.text.toString() == getString(R.string.tax_type)){
            CommonUtils.showToast(activity, getString(R.string.select_tax_type))
            return
        }

        // Most values come from the current view text rather than orderModel. Only the ids, fleet
        // and coupon data are taken from the model.
        val map = hashMapOf<String, Any>()
        map["car_id"] = orderModel.carId?: ""
        // Any label other than "No", compared ignoring case, sends status "1".
        if(tvGstInDisplayODF.text.toString().equals("No", true)){
            map["garage_gst_status"] = "0"
        }else{
            map["garage_gst_status"] = "1"
        }
        map["registration_no"] = etRegistrationNoODF.text.toString()
        map["odometer_reading"] = etOdometerReadingODF.text.toString()
        map["pick_date"] = tvPickUpDateODF.text.toString()
        // Pads a two-part time to three parts. "14:30" becomes "14:30:00", while "14:30:00" is
        // sent unchanged.
        map["time_slot"] = if(tvPickUpTimeODF.text.toString().split(":").size == 3) tvPickUpTimeODF.text.toString() else tvPickUpTimeODF.text.toString() + ":00"
        map["address"] = etAddressODF.text.toString()
        map["email"] = etEmailODF.text.toString()
        map["name"] = etNameODF.text.toString()
        map["phone"] = etPhoneNumberODF.text.toString()
        map["lead_id"] = orderModel.leadId?: ""
        map["garage_gstin"] = etGstODF.text.toString()
        map["order_id"] = orderModel.orderId ?: ""
        // Position 0 is the placeholder, so year_of_mfg is left out when no year is chosen.
        if(spManufactureYearODF.selectedItemPosition != 0) {
            map["year_of_mfg"] = yearsSpinnerArray[spManufactureYearODF.selectedItemPosition]
        }
        // fleet_id defaults to "0" and fleet_type to "" when the order has none.
        map["fleet_id"] = orderModel.fleetId ?: "0"
        map["fleet_type"] = orderModel.getFleetName?.fleetType ?: ""
        if((orderModel.ordersCoupons?.couponDetail?.code ?: "").isNotEmpty()) map["coupon_code_id"] = orderModel.ordersCoupons?.couponDetail?.code ?: ""
        map["odometer_reading"] = etOdometerReadingODF.text.toString()
        map["cr_id"] = orderModel.cr?.id ?: ""
        // Sends "1" for pickup and "2" for anything else. At load, only mode 1 is read as pickup.
        if(tvArrivalModelODF.text.toString().equals("pickup", true))
            map["arrival_mode"] = "1"
        else
            map["arrival_mode"] = "2"

        // The garage id comes from shared preferences through the view model, not from the order.
        map["garage_id"] = orderViewModel.getStringSharedPreference("workshop_id")
        map["order_from"] = 7

        // car_type_id is added only when a car was chosen in this session and its id is non-null.
        if(newSelectedCar != null) {
            newSelectedCar?.let {
                if (it != null) it.id?.let { id -> map["car_type_id"] = id }
            }
        }

        showLoader()
        // The loader shown here is hidden by the updateDeliveredOrderStatus observer in
        // setObserver on either success or failure.
        orderViewModel.updateDeliveredOrder(orderModel.orderId ?: "", map)
    }
}
