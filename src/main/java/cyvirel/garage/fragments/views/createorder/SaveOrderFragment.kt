/*
 * A form screen that checks the customer, pickup and GST details and sends them as a key/value
 * order map to SaveOrderViewModel. On start, initializeView reads the launch arguments and a
 * stored user type, registers the result observers and then fills the form. A click on the save
 * button builds the map, disables the button and calls saveOrder; the observer then hides the
 * loader and either posts a NewOrderCreatedEvent on the default EventBus or shows an error. The
 * pickup date and GST choice are edited in place, while the pickup time comes back through a
 * TimeEvent. Click listeners are attached only when the fleet type argument is "retail".
 */
package cyvirel.garage.fragments.views.createorder

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import cyvirel.executive.models.eventbus.NewOrderCreatedEvent
import cyvirel.garage.R
import cyvirel.garage.api.createorder.Car
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.api.createorder.OrderDetails
import cyvirel.garage.api.createorder.Spect
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.TimeEvent
import cyvirel.garage.fragments.viewmodel.SaveOrderViewModel
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.DateUtil
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_new_order.view.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Handles its own clicks and the GST yes/no popup menu, and gets EventBus events through
 * onMessageEvent from BaseFragment.
 */
class SaveOrderFragment : BaseFragment(), View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Created lazily by Koin, so the first access inside initializeView builds it.
     */
    private val saveOrderViewModel: SaveOrderViewModel by viewModel()

    private var specsList: List<Spect>? = null
    private var orderStatusList: List<OrderDetails>? = null

    private var selectedCar: Car? = null
    private var selectedStatusModel: OrderDetails? = null
    private var selectedLead: LeadModel? = null
    private var newOrder: OrderModel? = null
    /**
     * Sent as user_id. It stays 0 until initializeView replaces it.
     */
    private var carUserId: Int = 0
    /**
     * Only the exact, case-sensitive value "retail" makes setUpViewData prefill the form and
     * attach click listeners.
     */
    private var selectedFleetType: String? = ""
    private var orderOf: String? = ""
    /**
     * Set to 101 on every save attempt that passes validation.
     */
    private var orderType: Int = 0

    private var carId: String? = ""
    private var carTypeId: String? = ""
    private var leadsList: List<LeadModel>? = null
    private var userType: String?= null

    /**
     * Any value other than "pickup" (case ignored), including the empty default, is sent as
     * arrival mode 2.
     */
    private var arrivalMode: String = ""

    override fun getLayoutRes(): Int {
        return R.layout.fragment_new_order
    }

    /**
     * The view already exists here, which the requireView() calls in initializeView and
     * setUpViewData depend on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeView()
    }

    private fun initializeView() {
        specsList = ArrayList()
        orderStatusList = ArrayList()
        leadsList = ArrayList()
        selectedCar = arguments?.getParcelable("selected_car")
        carId = arguments?.getString("car_id")
        carTypeId = arguments?.getString("car_type_id")

        // Bundle.getInt returns 0 for a missing key, so -1 is used only when there are no
        // arguments at all.
        carUserId = arguments?.getInt("user_id") ?: -1
        userType = saveOrderViewModel.getStringSharedPreference("user_type")
        selectedFleetType = arguments?.getString("type")
        orderOf = arguments?.getString("order_of")
        selectedLead = arguments?.getParcelable("leadModel")
        arrivalMode  = arguments?.getString("arrival_mode") ?: ""
        // Observers are registered before the form is filled and before any save can be started,
        // so no save result is missed.
        setObserver()
        setUpViewData()
    }

    private fun saveOrderDetails() {
        // The number must be exactly ten digits with nothing else. The text is not trimmed before
        // matching, so " 9876543210" fails even though the stored value is trimmed.
        val phonePattern = Pattern.compile("^[0-9]{10}$")
        if (requireView().tilName.text.toString().isEmpty()) {
            CommonUtils.showToast(activity, getString(R.string.enter_customer_name))
        } else if (!phonePattern.matcher(requireView().tilPhone.text.toString()).matches()) {
            CommonUtils.showToast(activity, getString(R.string.enter_valid_phone))
        } else {
            val order = hashMapOf<String, Any?>()
            order["address"] = requireView().tilAddress.text.toString().trim()
            orderType = 101
            order["order_type"] = orderType
            order["car_id"] = carId ?: ""
            order["car_type_id"] = carTypeId ?: ""

            val timeCode = requireView().tilPickupTime.text.toString()

            // This keeps the timeSlotList entries equal to the displayed text. Its first match is
            // then looked up again by position.
            val selectedTimeSlot = AppENUM.timeSlotList.filterIndexed { index, s -> s == timeCode }
            // A slot's position in timeSlotList picks the value at the same index in timeSlotPost.
            // With no match, indexOf(null) gives -1, getOrNull(-1) gives null and orEmpty turns it
            // into "".
            val selectedTimeSlotPost = AppENUM.timeSlotPost.getOrNull(AppENUM.timeSlotList.indexOf(selectedTimeSlot.firstOrNull())).orEmpty()


            // An unmatched time is sent as timeSlotPost[13], the same index setUpViewData shows by
            // default.
            val updatedSelectedTimeSlot = selectedTimeSlotPost.ifEmpty { AppENUM.timeSlotPost[13] }
            order["time_slot"] = updatedSelectedTimeSlot
            order["pick_date"] = requireView().tilPickupDate.text.toString()
            // Only "no" (any case) gives 0. "Yes", an empty field or any other text gives 1.
            order["garage_gst_status"] = if (requireView().tilGstDisplay.text.toString()
                    .equals("no", true)
            ) 0 else 1

            // lead_id is left out of the map when there is no lead or its id is null or empty.
            if (selectedLead?.leadId.isNullOrEmpty().not())
                order["lead_id"] = selectedLead?.leadId
            order["email"] = requireView().tilEmail.text.toString().trim()
            order["name"] = requireView().tilName.text.toString().trim()
            order["phone"] = requireView().tilPhone.text.toString().trim()
            // An empty odometer field is sent as the string "0000".
            order["odometer_reading"] =
                if (requireView().tilOdometerReading.text.toString().trim().isNotEmpty()) {
                    requireView().tilOdometerReading.text.toString().trim()
                } else {
                    "0000"
                }
            // selectedStatusModel is not assigned anywhere in this class, so status_id is 5 unless
            // that changes.
            order["status_id"] = selectedStatusModel?.id ?: 5
            order["garage_id"] = saveOrderViewModel.getStringSharedPreference("workshop_id") ?: ""
            order["user_id"] = carUserId
            // cr_id is added only when the lead has a non-empty assignTo.
            if (selectedLead?.assignTo.isNullOrEmpty().not())
                order["cr_id"] = selectedLead?.assignTo

            order["arrival_mode"] = if (arrivalMode.equals("pickup", true)) 1 else 2
            order["order_of"] = orderOf ?: ""
            order["channel"] = "Garage App"
            order["send_to_cr"] = 0

            // The invoice field is hidden in setUpViewData, so this key is sent only if the field
            // already holds text.
            if(requireView().etInvoiceNoSOF.text.toString().isNotEmpty()){
                order["invoice_number"] = requireView().etInvoiceNoSOF.text.toString()
            }


            // These preferences may be null, and the map allows null values.
            order["fleet_id"] = saveOrderViewModel.getStringSharedPreference("fleet_id")
            order["fleet_type"] = saveOrderViewModel.getStringSharedPreference("fleet_type")
            order["version"] = 1

            order["order_from"] = 7
            order["garage_gstin"] = requireView().tilGSTIN.text.toString()

            // Disabled once the fields pass, to block double submits; only the Failure branches of
            // the observers, and a save that returns no order, enable it again.
            requireView().saveOrderButton.isEnabled = false
            requireView().saveOrderButton.isClickable = false
            // The loader is hidden by either observer when a result arrives.
            showLoader()
            saveOrderViewModel.saveOrder(order)
        }
    }

    private fun setObserver() {
        // A Success result whose data is an OrderModel leaves the save button disabled and
        // announces the order. Any other data re-enables the button.
        saveOrderViewModel.saveOrder().observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    val data = it.data
                    if (data != null && data is OrderModel) {
                        newOrder = data
                        CommonUtils.showToast(activity, getString(R.string.order_saved))
                        // Other screens get the new order through this event; this class does
                        // nothing further with it.
                        EventBus.getDefault().post(NewOrderCreatedEvent(newOrder!!))
                    } else {
                        requireView().saveOrderButton.isEnabled = true
                        requireView().saveOrderButton.isClickable = true
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    hideLoader()
                    requireView().saveOrderButton.isEnabled = true
                    requireView().saveOrderButton.isClickable = true
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        // This observer hides the loader for every result. On Success it posts newOrder, which
        // only the saveOrder Success branch assigns.
        saveOrderViewModel.saveNewCar().observe(viewLifecycleOwner, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        CommonUtils.showToast(activity, getString(R.string.order_saved))
                        EventBus.getDefault().post(NewOrderCreatedEvent(newOrder!!))
                    } else
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    requireView().saveOrderButton.isEnabled = true
                    requireView().saveOrderButton.isClickable = true

                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    private fun setUpViewData() {
        // Each time the form is set up, the pickup date starts from the DateUtil default.
        requireView().tilPickupDate.text = DateUtil.getDateFirstFormattedDate()
        // The lead's pickup time, in "HH:mm" or "HH:mm:ss" form, chooses a slot index. A null time
        // counts as "10:30", which gives index 0; "17:30:00" gives index 7; an unknown time gives
        // index 13. The first matching branch wins.
        selectedLead?.run {
            requireView().tilPickupTime.text = when (selectedLead?.pickUpTime ?: "10:30") {
                "10:30", "11:00" -> AppENUM.timeSlotList[0]
                "10:30:00", "11:00:00" -> AppENUM.timeSlotList[0]
                "22:30","22:30:00" -> AppENUM.timeSlotList[12]
                "12:30", "12:30:00" -> AppENUM.timeSlotList[2]
                "13:30", "13:30:00", "01:30", "01:30:00" -> AppENUM.timeSlotList[3]
                "02:30", "02:30:00" -> AppENUM.timeSlotList[4]
                "03:30", "03:30:00" -> AppENUM.timeSlotList[5]
                "04:30", "16:30", "16:30:00", "04:30:00" -> AppENUM.timeSlotList[6]
                "05:30", "17:30", "17:30:00", "05:30:00" -> AppENUM.timeSlotList[7]
                "06:30", "18:30", "18:30:00", "06:30:00" -> AppENUM.timeSlotList[8]
                "07:30", "19:30", "19:30:00", "07:30:00" -> AppENUM.timeSlotList[9]
                "08:30", "08:30:00", "20:30", "20:30:00" -> AppENUM.timeSlotList[10]
                "09:30", "09:30:00", "21:30", "21:30:00" -> AppENUM.timeSlotList[11]
                "10:00", "10:00:00" -> AppENUM.timeSlotList[13]
                "11:30", "11:30:00" -> AppENUM.timeSlotList[1]
                "12:00","12:00:00" -> AppENUM.timeSlotList[14]
                "14:30", "14:30:00" -> AppENUM.timeSlotList[4]
                "14:00", "14:00:00" -> AppENUM.timeSlotList[15]
                "15:30", "15:30:00" -> AppENUM.timeSlotList[5]
                "16:00", "16:00:00" -> AppENUM.timeSlotList[16]

                else -> AppENUM.timeSlotList[13]
            }
        } ?: run {
            // With no lead, the text is the trimmed timeSlotList[13]. On save it must still equal
            // a list entry, or the fallback post value is used.
            requireView().tilPickupTime.text = AppENUM.timeSlotList[13].trim()
        }
        // Because String?.equals returns false for a null orderOf, a null value leaves the
        // proforma/GSTIN group visible.
        if (orderOf.equals("cyvirel", true))
            requireView().groupPerfomaInvoiceGSTINSOF.visibility = View.GONE
        else
            requireView().groupPerfomaInvoiceGSTINSOF.visibility = View.VISIBLE
        requireView().tvInvoiceNoSOF.visibility = View.GONE
        requireView().etInvoiceNoSOF.visibility = View.GONE
        // Prefills the form from the arguments; a missing key clears that field. Without this
        // branch the save button has no listener from this class.
        if (selectedFleetType == "retail") {
            requireView().etRegNoSOF.setText(arguments?.getString("reg_number")?.trim())
            requireView().tilOdometerReading.setText(
                arguments?.getString(
                    "odometer_reading"
                )?.trim()
            )
            requireView().tilCarBrand.setText(arguments?.getString("car_brand")?.trim())
            requireView().tilCarModel.setText(arguments?.getString("car_modelname")?.trim())
            requireView().tilName.setText(arguments?.getString("name")?.trim())
            requireView().tilPhone.setText(arguments?.getString("phone")?.trim())
            requireView().tilEmail.setText(arguments?.getString("email")?.trim())
            requireView().tilOrderType.text = getString(R.string.general)
            // The "Yes" default matches a garage_gst_status of 1.
            requireView().tilGstDisplay.text = "Yes"

            requireView().tilPickupTime.visibility = View.VISIBLE
            requireView().tilAddress.visibility = View.VISIBLE

            requireView().tilGstDisplay.setOnClickListener(this)
            requireView().saveOrderButton.setOnClickListener(this)
            requireView().tilPickupTime.setOnClickListener(this)
            requireView().tilPickupDate.setOnClickListener(this)

        }
    }

    /**
     * The base handler runs first, then the view id chooses the action.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.saveOrderButton -> {
                saveOrderDetails()
            }
            R.id.tilPickupDate -> {
                // tilPickupDate's text is what saveOrderDetails sends as pick_date.
                CommonUtils.showDatePickerTV(
                    WeakReference(requireView().tilPickupDate),
                    WeakReference(activity)
                )
            }
            R.id.tilPickupTime -> {
                // The FRAGMENT_TYPE value tells the common filter dialog which list to show. If
                // the factory returns null, no dialog is shown.
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_TIME")
                FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT", bundle)?.let {
                    // The dialog is tagged with its class name. The !! throws if the fragment is
                    // not attached to a manager.
                    it.show(fragmentManager!!, it.javaClass.name)
                }
            }

            R.id.tilGstDisplay -> {
                activity?.let {
                    // The popup is anchored to the tapped GST field, and this fragment handles the
                    // chosen item.
                    val yesNoPopUp = PopupMenu(it, v)
                    yesNoPopUp.menuInflater.inflate(R.menu.menu_yes_no, yesNoPopUp.menu)
                    yesNoPopUp.setOnMenuItemClickListener(this)
                    yesNoPopUp.show()
                }
            }
        }
    }

    /**
     * Only TimeEvent is handled here; the base class gets every event first.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is TimeEvent -> {
                // The value must match a timeSlotList entry for its post value to be sent on save.
                // Otherwise timeSlotPost[13] is used.
                requireView().tilPickupTime.text = event.value
            }
        }
    }

    /**
     * "Yes" shows the GSTIN header and input, and "No" hides them. garage_gstin is still read from
     * the input when it is hidden. It returns true for every item, including null.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        item?.run {
            when (this.itemId) {
                R.id.menu_yes -> {
                    requireView().tilGstDisplay.text = "Yes"
                    requireView().tvGstHeaderSOF.visibility = View.VISIBLE
                    requireView().tilGSTIN.visibility = View.VISIBLE

                }
                R.id.menu_no -> {
                    requireView().tilGstDisplay.text = "No"
                    requireView().tvGstHeaderSOF.visibility = View.GONE
                    requireView().tilGSTIN.visibility = View.GONE

                }

            }
        }
        return true
    }

}
