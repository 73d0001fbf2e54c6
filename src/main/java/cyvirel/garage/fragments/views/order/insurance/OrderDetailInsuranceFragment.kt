/*
 * Shows and edits the details of an insurance order passed in the fragment arguments, then saves
 * them through OrderViewModel. onViewCreated fills the form from the OrderModel and seeds the
 * selected company, address, broker and car variant. onActivityCreated returns early if no order
 * was read; otherwise it registers observers, click listeners, the time label and the
 * manufacture-year spinner. Picker dialogs and the host's buttons report back through
 * onMessageEvent, which updates both the stored selections and their labels. saveOrderDetails
 * checks those selections and builds a request map from views and the order, and the observers in
 * setObserver reopen OrderDetailsWrapperActivity when a save or tax-type change succeeds.
 */
package cyvirel.garage.fragments.views.order.insurance

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import cyvirel.executive.models.eventbus.ShopAddressSelectedEvent
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.CarTypeSelectionEvent
import cyvirel.garage.eventbus.CarVariantSelectionEvent
import cyvirel.garage.eventbus.InsuranceBrokerSelectedEvent
import cyvirel.garage.eventbus.InsuranceCompanySelectedEvent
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
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Tax-type and arrival-mode popups call back into onMenuItemClick through the PopupMenu listener
 * this class implements, while label taps are routed to onClick.
 */
class OrderDetailInsuranceFragment : BaseFragment(), PopupMenu.OnMenuItemClickListener  {

    /**
     * Injected via Koin; it carries the tax-type update, order update and save requests and
     * exposes the result streams that setObserver observes.
     */
    private val orderViewModel by viewModel<OrderViewModel>()
    /**
     * Set only in onViewCreated; when arguments are missing it stays uninitialized, which is why
     * onActivityCreated checks isInitialized before touching it.
     */
    private lateinit var orderModel: OrderModel
    /**
     * Built in onActivityCreated with 'Select year' at index 0 and years after it;
     * saveOrderDetails indexes it by the spinner position, so it must exist before a save runs.
     */
    private var yearsSpinnerArray: Array<String>? = null
    /**
     * Seeded from the order, replaced by picker events and cleared when the insurance type or
     * company changes; saveOrderDetails refuses to save while it is null.
     */
    private var selectedInsuranceCompany: InsuranceCompany?= null
    /**
     * Cleared whenever the company changes, because the address picker is opened with the company
     * id; its GSTIN drives the GST/IGST label.
     */
    private var selectedInsuranceAddress: ShopAddress?= null
    /**
     * Sent as broker_id only when set; the save checks do not require it.
     */
    private var selectedBroker: InsuranceBroker?= null
    /**
     * Required by saveOrderDetails and sent as new_car_type_id.
     */
    private var selectedCarVariant: CarVariant?= null
    /**
     * Backing lists for the policy and damage spinners; position 0 holds the 'Select' placeholder,
     * which saveOrderDetails treats as no value.
     */
    private val policyTypeList = ArrayList<String>()
    private val damageTypeList = ArrayList<String>()
    /**
     * Only set by CarTypeSelectionEvent; its id is sent as car_type_id only when a new car type
     * was picked.
     */
    private var newSelectedCar: CarTypeResponse? = null
    /**
     * Set from the order here and by the tax menu before the request goes out, so the tax observer
     * can label the result.
     */
    private var isIgst:Boolean = false
    /**
     * Lets the first position-1 report of the insurance-type spinner keep the prefilled company
     * and address; later position-1 reports clear them.
     */
    private var firstSpinnerFire: Boolean = true

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_detail_insurance
    }

    override fun onResume() {
        super.onResume()
        // Each time the page becomes visible it announces the ORDER_DETAIL page on the default
        // EventBus.
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_DETAIL))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // read the order passed in the arguments
        val bundle = arguments
        if (bundle != null) {
            // A missing parcelable falls back to an empty OrderModel, so only a missing bundle
            // ends the activity.
            orderModel = bundle.getParcelable("order_model") ?: OrderModel()
        } else {
            // Without arguments there is no order to show; after the toast and finish, the return
            // leaves orderModel uninitialized.
            CommonUtils.showToast(activity,resources.getString(R.string.sorry_error_occurred))
            activity?.finish()
            return
        }

        // The spinner lists must be filled here, before the surveyor block below searches them for
        // the saved policy and damage types.
        initPolicyTypeAdapter()
        initDamageTypeAdapter()

        // Text fields are filled from the order, with an empty string for any missing value.
        requireView().findViewById<AppCompatEditText>(R.id.etRegistrationNoODIF).setText(orderModel.car?.registrationNo ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etOdometerReadingODIF).setText(orderModel.odometerReading ?: "")
        requireView().findViewById<AppCompatTextView>(R.id.tvCarBrandODIF).text = orderModel.car?.carTbl?.brand?.name ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.tvCarModelODIF).text = orderModel.car?.carTbl?.model?.name ?: ""
        // isIgst '1' shows IGST, '0' shows GST and anything else the tax_type placeholder, which
        // saveOrderDetails rejects until a type is chosen; the surveyor block below may overwrite
        // this label.
        requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = if((orderModel.isIgst ?: "") == "1") "IGST" else if ((orderModel.isIgst ?: "") == "0") "GST" else getString(R.string.tax_type)

        isIgst = (orderModel.isIgst ?: "") == "1"

        // An arrivalMode of 1 is shown as pickup; null or any other value is shown as walkin, and
        // the date and time headers below follow the same choice.
        requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODIF).text = if((orderModel.arrivalMode
                ?: -1) == 1
        ) "pickup" else "walkin"

        if((orderModel.arrivalMode ?: -1) == 1) {
            requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateHeaderODIF).text = getString(R.string.pickup_date)
            requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeHeaderODIF).text = getString(R.string.pickup_time)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateHeaderODIF).text = getString(R.string.walkin_date)
            requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeHeaderODIF).text = getString(R.string.walkin_time)
        }

        // Whatever the order type, an order whose orderOf is Garage (case-insensitive) hides the
        // CR wrapper, shows the invoice group and removes the arrival label's drawables; onClick
        // also ignores arrival-mode taps for such orders.
        if((orderModel.orderType ?: -1) == 103) {
            if(orderModel.orderOf.equals("Garage",true)) {
                requireView().findViewById<LinearLayout>(R.id.llCrWrapper).visibility = View.GONE
                requireView().findViewById<Group>(R.id.invoiceGroupODIF).visibility =  View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODIF).setCompoundDrawables(null, null, null,null)
            }else{
                requireView().findViewById<LinearLayout>(R.id.llCrWrapper).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.invoiceGroupODIF).visibility =  View.GONE
            }
        } else {
            if(orderModel.orderOf.equals("Garage",true)) {
                requireView().findViewById<LinearLayout>(R.id.llCrWrapper).visibility = View.GONE
                requireView().findViewById<Group>(R.id.invoiceGroupODIF).visibility =  View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODIF).setCompoundDrawables(null, null, null,null)
            }else{
                requireView().findViewById<LinearLayout>(R.id.llCrWrapper).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.invoiceGroupODIF).visibility =  View.GONE
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvInvoiceNumberODIF).text = orderModel.invoiceNumber ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.tvCrODIF).text = orderModel.cr?.name ?: ""
        // The stored pick date keeps only its date part, so it matches the yyyy-MM-dd pattern that
        // the date picker writes and the save sends.
        requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateODIF).text = CommonUtils.getFormattedDate("yyyy-MM-dd HH:mm:ss","yyyy-MM-dd",orderModel.pickDate ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etNameODIF).setText(orderModel.name ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etPhoneNumberODIF).setText(orderModel.phone ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etEmailODIF).setText(orderModel.email ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etAddressODIF).setText(orderModel.address ?: "")
        requireView().findViewById<AppCompatTextView>(R.id.tvLeadIdODIF).text = orderModel.leadId ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.tvLeadSourceODIF).text = orderModel.lead?.source?.sourceName ?: ""
        // The lead source group is hidden only when a fleet type exists and differs from '1'; a
        // null fleet type leaves it visible.
        orderModel.getFleetName?.fleetType?.let {
            if(it != "1") {
                requireView().findViewById<Group>(R.id.leadSourceGroup).visibility = View.GONE
            }
        }



        // Seeding the selections from the order lets an existing order be saved without opening
        // each picker again.
        selectedInsuranceCompany = orderModel.insuranceCompany
        selectedInsuranceAddress = orderModel.insuranceCompanyAddress
        selectedBroker = orderModel.surveyorDetail?.brokerDetail
        selectedCarVariant = orderModel.car?.carVariant



        // The remaining insurance fields come only from surveyorDetail; without it the spinners
        // stay on their first items and the tax label keeps the value set from isIgst above.
        orderModel.surveyorDetail?.let {
            it.brokerDetail?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tvBrokerODIF).text = it.name ?: ""
            }

            requireView().findViewById<AppCompatEditText>(R.id.etAddressODIF).setText(orderModel.address ?: "")
            requireView().findViewById<AppCompatEditText>(R.id.etPolicyNumberODIF).setText(it.policyNo ?: "")
            requireView().findViewById<AppCompatEditText>(R.id.etSurveyorNameODIF).setText(it.surveyorName ?: "")
            requireView().findViewById<AppCompatEditText>(R.id.etSurveyorEmailODIF).setText(it.surveyorEmail ?: "")
            requireView().findViewById<AppCompatEditText>(R.id.etSurveyorPhoneODIF).setText(it.surveyorPhone ?: "")
            requireView().findViewById<AppCompatEditText>(R.id.etClaimNumberODIF).setText(it.claimNo ?: "")

            it.insuranceOrderType?.let {
                // Stored type 0 maps to spinner position 2 with the cashless group hidden, and 1
                // maps to position 1 with company, address and GSTIN filled; other values leave
                // the spinner alone. These calls run before the spinner's listener is attached
                // further down.
                when(it.toInt()){
                    0 ->{
                        requireView().findViewById<Spinner>(R.id.spInsuranceTypeODIF).setSelection(2)
                        requireView().findViewById<Group>(R.id.cashlessGroup).visibility = View.GONE
                    }
                    1 ->{
                        requireView().findViewById<Spinner>(R.id.spInsuranceTypeODIF).setSelection(1)
                        requireView().findViewById<Group>(R.id.cashlessGroup).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.tvInsuranceCompanyODIF).text = orderModel.insuranceCompany?.companyName ?: ""
                        orderModel.insuranceCompanyAddress?.let { address ->
                            requireView().findViewById<AppCompatTextView>(R.id.tvCompanyAddressODIF).text = ((address.address1 ?: "") + ", " + (address.address2 ?: "") + ", " + (address.city ?: "") + ", " + (address.state ?: ""))
                            // This setText runs before the TextWatcher is added further down, so
                            // it does not recompute the tax label; the block below does that
                            // instead.
                            requireView().findViewById<AppCompatEditText>(R.id.etCompanyGstinODIF).setText(address.gstin ?: "")
                        }
                    }
                    else -> {}
                }
            }
            // If either GSTIN is missing or shorter than two characters the label is IGST;
            // otherwise the first two characters are compared case-insensitively, e.g. 'AB12…'
            // against 'ab34…' gives GST and 'AB…' against 'CD…' gives IGST.
            if(selectedInsuranceAddress?.gstin.isNullOrEmpty() || orderModel.garage?.sellerAddress?.gstin.isNullOrEmpty()){
                requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = "IGST"
            }else{
                val gstIn = selectedInsuranceAddress?.gstin ?: ""
                val gstIn2 = (orderModel.garage?.sellerAddress?.gstin ?: "")
                if(gstIn.lowercase(Locale.getDefault()).length >= 2 && gstIn2.lowercase(Locale.getDefault()).length >= 2) {
                    if (gstIn.lowercase(Locale.getDefault()).substring(0, 2) == gstIn2.lowercase(Locale.getDefault()).substring(0, 2)) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = "GST"
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = "IGST"
                    }
                }else{
                    requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = "IGST"
                }
            }

            // Only orderPriority '1' selects position 1; any other value, including null, selects
            // 0, and saveOrderDetails sends the position back as order_priority.
            if(it.orderPriority == "1")
                requireView().findViewById<Spinner>(R.id.spOrderPriorityODIF).setSelection(1)
            else
                requireView().findViewById<Spinner>(R.id.spOrderPriorityODIF).setSelection(0)
            requireView().findViewById<AppCompatTextView>(R.id.tvPartsOrderedEtdODIF).text = it.partsOrderedEtd ?: ""

            // Each case-insensitive match selects its index, so with duplicates the last match
            // wins; no match leaves the placeholder selected.
            var index = 0
            for (car in policyTypeList) {
                if (car.equals(orderModel.surveyorDetail?.policyType, true)) {
                    requireView().findViewById<Spinner>(R.id.spPolicyTypeODIF).setSelection(index)
                }
                index++
            }

            index = 0
            for (car in damageTypeList) {
                if (car.equals(orderModel.surveyorDetail?.damageType, true)) {
                    requireView().findViewById<Spinner>(R.id.spDamagesODIF).setSelection(index)
                }
                index++
            }
        }
        // Garage (case-insensitive) selects position 1 and any other non-null value position 2;
        // null leaves the spinner unchanged. The save sends insuranceOrderOf itself, not this
        // spinner's position.
        orderModel.insuranceOrderOf?.let {
            if(it.equals("Garage", true))
                requireView().findViewById<Spinner>(R.id.spCodeOfODIF).setSelection(1)
            else
                requireView().findViewById<Spinner>(R.id.spCodeOfODIF).setSelection(2)

        }
        // The variant label reads 'name variant fuelType yoms-yome' with missing parts left empty;
        // CarVariantSelectionEvent rebuilds it the same way.
        requireView().findViewById<AppCompatTextView>(R.id.tvCarVariantODIF).text = (orderModel.car?.carVariant?.name ?: "") +" "+ (orderModel.car?.carVariant?.variant ?: "") +" "+ (orderModel.car?.carVariant?.fuelType ?: "") +" "+ (orderModel.car?.carVariant?.yoms ?: "") +"-"+ (orderModel.car?.carVariant?.yome ?: "")
        // The fleet label is filled only here; saveOrderDetails checks it is not empty for orders
        // of the orderOf value tested there.
        requireView().findViewById<AppCompatTextView>(R.id.tvFleetODIF).text = orderModel.fleetlList?.name ?: ""

        // The first position-1 report, which may come from the setSelection above rather than the
        // user, keeps the prefilled company fields.
        requireView().findViewById<Spinner>(R.id.spInsuranceTypeODIF).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Positions 0 and 2 only hide the cashless group; the company and address are
                // still required by saveOrderDetails but are only sent when position 1 is chosen.
                when(position){
                    0 ->{
                        requireView().findViewById<Group>(R.id.cashlessGroup).visibility = View.GONE
                    }
                    1 -> {
                        requireView().findViewById<Group>(R.id.cashlessGroup).visibility = View.VISIBLE

                        // After the first position-1 report, choosing position 1 again clears
                        // company, address and GSTIN so a new company must be picked; the empty
                        // GSTIN also makes the TextWatcher show IGST.
                        if(!firstSpinnerFire){
                            requireView().findViewById<AppCompatTextView>(R.id.tvInsuranceCompanyODIF).text = ""
                            requireView().findViewById<AppCompatEditText>(R.id.etCompanyGstinODIF).setText("")
                            requireView().findViewById<AppCompatTextView>(R.id.tvCompanyAddressODIF).text = ""
                            selectedInsuranceCompany = null
                            selectedInsuranceAddress = null
                        }else{
                            firstSpinnerFire = false
                        }
                    }
                    2 ->{
                        requireView().findViewById<Group>(R.id.cashlessGroup).visibility = View.GONE
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // Recomputes the tax label whenever the GSTIN text changes, including the setText calls
        // from the company and address events, with the same two-character prefix rule; an empty
        // field or missing seller GSTIN gives IGST.
        requireView().findViewById<AppCompatEditText>(R.id.etCompanyGstinODIF).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.toString().isNotEmpty() && !orderModel.garage?.sellerAddress?.gstin.isNullOrEmpty()){
                    val gstIn = s.toString().lowercase(Locale.getDefault())
                    val gstIn2 = (orderModel.garage?.sellerAddress?.gstin ?: "").lowercase(Locale.getDefault())
                    if(gstIn.length >= 2 && gstIn2.length >= 2){
                        if(gstIn.substring(0, 2) == gstIn2.substring(0, 2)){
                            requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = "GST"
                        }else{
                            requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = "IGST"
                        }
                    }else{
                        requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = "IGST"
                    }
                }else{
                    requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = "IGST"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

    }

    /**
     * Adds the placeholder and two options, then builds the adapter over policyTypeList itself, so
     * spinner positions match the indexes searched in onViewCreated.
     */
    private fun initPolicyTypeAdapter(){
        policyTypeList.apply {

            add("Select Policy Type")
            add("Comprehensive")
            add("0 Debt")

            val adapter =
                ArrayAdapter<Any>(
                    requireActivity(),
                    android.R.layout.simple_spinner_item,
                    this as MutableList<Any>
                )
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
            requireView().findViewById<Spinner>(R.id.spPolicyTypeODIF).adapter = adapter
            // The listener only recolors the selected item's text; any exception, such as a
            // selected view that is missing or not a TextView, is caught and ignored.
            requireView().findViewById<Spinner>(R.id.spPolicyTypeODIF).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    try {
                        (requireView().findViewById<Spinner>(R.id.spPolicyTypeODIF).selectedView as TextView).setTextColor(
                            ContextCompat.getColor(requireActivity(), R.color.blacktextA2))
                    }catch (e: Exception){

                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }
        }
    }

    /**
     * Same pattern as initPolicyTypeAdapter for damageTypeList and the damages spinner, with the
     * placeholder at position 0.
     */
    private fun initDamageTypeAdapter(){
        damageTypeList.apply {

            add("Select Damage Type")
            add("BodyShop")
            add("Total Loss")

            val adapter =
                ArrayAdapter<Any>(
                    requireActivity(),
                    android.R.layout.simple_spinner_item,
                    this as MutableList<Any>
                )
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
            requireView().findViewById<Spinner>(R.id.spDamagesODIF).adapter = adapter
            requireView().findViewById<Spinner>(R.id.spDamagesODIF).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    try{
                        (requireView().findViewById<Spinner>(R.id.spDamagesODIF).selectedView as TextView).setTextColor(
                            ContextCompat.getColor(requireActivity(), R.color.blacktextA2))

                    }catch (e: Exception){

                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Returns before any setup when onViewCreated found no arguments, since orderModel is then
        // uninitialized and the activity is finishing.
        if (!::orderModel.isInitialized) return
        // Observers are registered before any click can trigger the tax-type or save requests.
        setObserver()

        // Each label passes this fragment as its click listener, so taps end up in onClick.
        requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvCarBrandODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvCarModelODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvCarVariantODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvBrokerODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvInsuranceCompanyODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvCompanyAddressODIF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvPartsOrderedEtdODIF).setOnClickListener(this)

        // A time slot containing ':' is split directly, e.g. '14:30:00' gives hour '14' and
        // minutes '30'. Otherwise the slot, or '10 AM to 11 AM' when null, is looked up in
        // AppENUM.timeSlotList and the entry at the same index in AppENUM.timeSlotPost is split;
        // no match falls back to index 0.
        val time = if((orderModel.timeSlot ?: "").contains(":")) (orderModel.timeSlot ?: "10:00").split(":") else {
            var position =0
            AppENUM.timeSlotList.forEachIndexed { index, s ->
                if(orderModel.timeSlot?:"10 AM to 11 AM" == s){
                    position = index
                }
            }
            AppENUM.timeSlotPost[position].split(":")
        }
        val hr = time[0]
        val minutes = time[1]

        // The label is the formatted placeholder plus ':00'; saveOrderDetails sends it as
        // time_slot, appending ':00' only when it lacks three parts.
        requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODIF).text = getString(R.string.time_placeholder, hr, minutes) + ":00"

        val yearList = ArrayList<String>()

        // Years run from the current year down to 1999 inclusive, newest first, so the array ends
        // up with (current year − 1999) + 2 entries including the placeholder.
        var year = Calendar.getInstance()[Calendar.YEAR]
        while (year >= 1999) {
            yearList.add(year.toString())
            year--
        }

        yearsSpinnerArray = Array(yearList.size + 1) { "" }
        yearsSpinnerArray!![0] = "Select year"
        var i = 0
        for (cat in yearList) {
            // Pre-increment fills from index 1, leaving index 0 for the placeholder.
            yearsSpinnerArray!![++i] = cat
        }

        val adapterYear = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, yearsSpinnerArray!!)
        requireView().findViewById<Spinner>(R.id.spManufactureYearODIF).adapter = adapterYear

        // The saved year is matched by equality against the array entries; a year not in the list,
        // such as one before 1999, selects the placeholder.
        if(orderModel.car?.yearOfMfg != null) {
            val pos = yearsSpinnerArray!!.indexOf(orderModel.car?.yearOfMfg!!)
            if (pos == -1)
                requireView().findViewById<Spinner>(R.id.spManufactureYearODIF).setSelection(0)
            else
                requireView().findViewById<Spinner>(R.id.spManufactureYearODIF).setSelection(pos)
        }else{
            requireView().findViewById<Spinner>(R.id.spManufactureYearODIF).setSelection(0)
        }


    }

    /**
     * Each branch compares the clicked id with a label looked up in the current view. The picker
     * dialogs are all created by FragmentFactory as COMMON_FILTER_FRAGMENT with a FRAGMENT_TYPE
     * extra, and the matching selection events are handled in onMessageEvent.
     */
    override fun onClick(v: View) {

        when {
            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).id -> {
                activity?.let {
                    val popup = PopupMenu(it, v)
                    popup.menuInflater.inflate(R.menu.menu_tax_type, popup.menu)
                    popup.setOnMenuItemClickListener(this)
                    popup.show()
                }
            }

            // Arrival mode cannot be changed for orders whose orderOf is Garage, whatever the
            // order type; other orders get the pickup/walkin popup.
            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODIF).id -> {
                if ((orderModel.orderType ?: -1) == 103) {
                    if(orderModel.orderOf.equals("Garage",true))
                        return
                }else{
                    if(orderModel.orderOf.equals("Garage",true))
                        return
                }
                activity?.let {
                    val popup = PopupMenu(it, v)
                    popup.menuInflater.inflate(R.menu.menu_pickup_walkin, popup.menu)
                    popup.setOnMenuItemClickListener(this)
                    popup.show()
                }
            }

            // The date picker gets weak references to the date label and activity plus the
            // yyyy-MM-dd format that saveOrderDetails sends as pick_date.
            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateODIF).id -> {
                CommonUtils.showDatePicker("yyyy-MM-dd",
                    WeakReference(requireView().findViewById(R.id.tvPickUpDateODIF)),WeakReference(activity))
            }

            // The chosen slot comes back as a TimeEvent, whose id indexes AppENUM.newTimeSlotPost
            // in onMessageEvent.
            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODIF).id -> {

                // open select time dialog box
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_TIME")
                activity?.let {
                    val transaction = it.supportFragmentManager
                    val homeCardDialog = FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT",bundle)
                    // fragmentDialog may return null, in which case nothing is shown.
                    homeCardDialog?.show(transaction, homeCardDialog.javaClass.name)
                }
            }
            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvCarBrandODIF).id ||  v.id == requireView().findViewById<AppCompatTextView>(R.id.tvCarModelODIF).id-> {

                // open car details dialog box
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_CAR_DETAILS")
                val homeCardDialog = FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT",bundle)
                homeCardDialog?.show(requireFragmentManager(), homeCardDialog.javaClass.name)
            }
            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvInsuranceCompanyODIF).id-> {

                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_INSURANCE_COMPANY")
                val homeCardDialog = FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT",bundle)
                homeCardDialog?.show(requireFragmentManager(), homeCardDialog.javaClass.name)
                return
            }
            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvCarVariantODIF).id -> {
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_CAR_VARIANT")
                val homeCardDialog = FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT",bundle)
                homeCardDialog?.show(requireFragmentManager(), homeCardDialog.javaClass.name)
                return
            }

            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvBrokerODIF).id -> {
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER")
                val homeCardDialog = FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT",bundle)
                homeCardDialog?.show(requireFragmentManager(), homeCardDialog.javaClass.name)
                return
            }

            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvCompanyAddressODIF).id -> {
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS")
                // The address picker is scoped to the selected company's id, or 0 when no company
                // has been selected yet.
                bundle.putInt("company_id", selectedInsuranceCompany?.id ?: 0)
                val homeCardDialog = FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT",bundle)
                homeCardDialog?.show(requireFragmentManager(), homeCardDialog.javaClass.name)
                return
            }
            v.id == requireView().findViewById<AppCompatTextView>(R.id.tvPartsOrderedEtdODIF).id -> {
                // The ETD picker starts from the current Calendar and writes into the ETD label in
                // yyyy-MM-dd, which is sent as parts_ordered_etd.
                CommonUtils.selectedToDatePickerWithButton("yyyy-MM-dd",
                    WeakReference(requireView().findViewById(R.id.tvPartsOrderedEtdODIF)),null,Calendar.getInstance(),
                    WeakReference(activity))
            }
        }

    }

    /**
     * Tax items set isIgst before calling updateTaxType because the tax observer reads it to
     * relabel; arrival items only change the label and headers locally, which saveOrderDetails
     * later maps to arrival_mode. Every item is reported as handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.menu_gst -> {
                showLoader()
               isIgst = false
                updateTaxType(0)
            }
            R.id.menu_igst -> {
                showLoader()
                isIgst = true
                updateTaxType(1)
            }
            R.id.menu_walkin -> {
                // Walkin clicked
                requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODIF).text = "walkin"
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateHeaderODIF).text = getString(R.string.walkin_date)
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeHeaderODIF).text = getString(R.string.walkin_time)
            }
            R.id.menu_pickup -> {
                //PickUp clicked
                requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODIF).text = "pickup"
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateHeaderODIF).text = getString(R.string.pickup_date)
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeHeaderODIF).text = getString(R.string.pickup_time)
            }
        }
        return true
    }


    private fun setObserver(){

        // Each observer uses this fragment as lifecycle owner and hides the loader that the
        // triggering action showed.
        orderViewModel.getUpdateTaxTypeStatus().observe(this,
            EventObserver {
                hideLoader()
                if (it is ResultState.Success) {
                    // On success the label is set from isIgst and OrderDetailsWrapperActivity is
                    // restarted with CLEAR_TOP, passing the order id and whether the order type (0
                    // when null) equals 103.
                    requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text = if(isIgst) "IGST" else "GST"
                    val intent = Intent(requireActivity(), OrderDetailsWrapperActivity::class.java)
                    intent.putExtra("order_id", orderModel.orderId ?: "")
                    intent.putExtra("is_insurance", orderModel.orderType ?: 0 == 103)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                } else if (it is ResultState.Failure) {
                    CommonUtils.showToast(activity, getString(R.string.error_updating_tax))
                }
            })

        // Result of the confirmation dialog's updateOrder request; it only shows a toast and does
        // not reload the page.
        orderViewModel.getUpdateOrdereStatus().observe(this, EventObserver {
            hideLoader()
            if(it is ResultState.Success){
                CommonUtils.showToast(activity,getString(R.string.marked_duplicate))
            }else if(it is ResultState.Failure){
                CommonUtils.showToast(activity,it.errorMessage)
            }
        })

        // Result of saveOrderDetails; on success the page is reopened the same way as after a tax
        // change.
        orderViewModel.updateDeliveredOrderStatus().observe(this,EventObserver{
            hideLoader()
            if(it is ResultState.Success){
                CommonUtils.showToast(activity,getString(R.string.order_details_saved))
                val intent = Intent(requireActivity(), OrderDetailsWrapperActivity::class.java)
                intent.putExtra("order_id", orderModel.orderId ?: "")
                intent.putExtra("is_insurance", orderModel.orderType ?: 0 == 103)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }else if(it is ResultState.Failure){
                CommonUtils.showToast(activity,it.errorMessage)
            }
        })
    }

    /**
     * Sends only the order id and the is_igst flag (0 for GST, 1 for IGST); the label stays as it
     * was until the observer reports success.
     */
    private fun updateTaxType(isIgst: Int){
        val map = HashMap<String, Any>()
        map["order_id"] = orderModel.orderId ?: ""
        map["is_igst"] = isIgst
        orderViewModel.updateTaxTypeOrder(map)
    }


    /**
     * Handles the host's button presses and the picker results; each selection branch updates both
     * the stored field and its label, so the screen and saveOrderDetails stay in step.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        when(event){
            is ButtonOnePressedEvent -> {
                //Meaning save clicked
                saveOrderDetails()

            }
            is ButtonTwoPressedEvent -> {
                //meaning duplicate Clicked
                val mDialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.yes_no_pop, null)
                //AlertDialogBuilder
                val mBuilder = AlertDialog.Builder(requireActivity())
                    .setView(mDialogView)
                //show dialog
                val  mAlertDialog = mBuilder.show()
                // The yes/no layout is reused as a plain confirmation by hiding its subheader and
                // both input fields.
                mDialogView.findViewById<AppCompatTextView>(R.id.headerTV).text = getString(R.string.do_u_want_to_duplicate)
                mDialogView.findViewById<AppCompatTextView>(R.id.subheaderTV).visibility = View.GONE
                mDialogView.findViewById<AppCompatEditText>(R.id.emailET).visibility = View.GONE
                mDialogView.findViewById<AppCompatEditText>(R.id.mobileET).visibility = View.GONE
                //yes button click of custom layout
                mDialogView.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        CommonUtils.hideKeyboard(requireActivity())
                        showLoader()
                        //dismiss dialog
                        mAlertDialog.dismiss()


                        // The request carries the order id, the order type (0 if null), the coupon
                        // id (empty if none) and status_id '21'; the result is shown by the
                        // getUpdateOrdereStatus observer.
                        val map = HashMap<String,Any>()
                        map["order_id"] = orderModel.orderId ?: ""
                        map["order_type"] = orderModel.orderType ?: 0
                        map["coupon_code_id"] = orderModel.ordersCoupons?.couponId ?: ""
                        map["status_id"] = "21"

                        orderViewModel.updateOrder(map)

                    }
                })
                //cancel button click of custom layout
                mDialogView.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                    //dismiss dialog
                    mAlertDialog.dismiss()
                }
            }
            is CarTypeSelectionEvent -> {
                // A null car type is stored but leaves the brand and model labels as they were.
                newSelectedCar = event.carTypeResponse
                if(newSelectedCar != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvCarBrandODIF).text = newSelectedCar?.brand?.name ?: ""
                    requireView().findViewById<AppCompatTextView>(R.id.tvCarModelODIF).text = newSelectedCar?.model?.name ?: ""
                }
            }

            is InsuranceBrokerSelectedEvent ->{
                selectedBroker= event.insuranceBroker
                requireView().findViewById<AppCompatTextView>(R.id.tvBrokerODIF).text = event.insuranceBroker.name ?: ""
            }

            is CarVariantSelectionEvent -> {
                selectedCarVariant = event.carVariant
                requireView().findViewById<AppCompatTextView>(R.id.tvCarVariantODIF).text = (selectedCarVariant?.name
                    ?: "") + " " + (selectedCarVariant?.variant ?: "") + " " + (selectedCarVariant?.fuelType ?: "") + " " + (selectedCarVariant?.yoms ?: "") + "-" + (selectedCarVariant?.yome ?: "")
            }

            is InsuranceCompanySelectedEvent -> {
                // Changing company drops the previous address and clears its label and GSTIN,
                // since addresses are picked per company id; the empty GSTIN makes the TextWatcher
                // show IGST.
                selectedInsuranceCompany = event.selectedInsuranceCompany
                requireView().findViewById<AppCompatTextView>(R.id.tvInsuranceCompanyODIF).text = selectedInsuranceCompany?.companyName ?: ""
                selectedInsuranceAddress = null
                requireView().findViewById<AppCompatTextView>(R.id.tvCompanyAddressODIF).text = ""
                requireView().findViewById<AppCompatEditText>(R.id.etCompanyGstinODIF).setText("")
            }

            is ShopAddressSelectedEvent -> {
                // The address label joins address1, address2, city and state with ', '; setting
                // the GSTIN fires the TextWatcher, which recomputes GST or IGST against the seller
                // GSTIN.
                selectedInsuranceAddress = event.shopAddress
                requireView().findViewById<AppCompatTextView>(R.id.tvCompanyAddressODIF).text = (selectedInsuranceAddress?.address1 ?: "") + ", " + (selectedInsuranceAddress?.address2 ?: "") + ", " + (selectedInsuranceAddress?.city ?: "") + ", " + (selectedInsuranceAddress?.state ?: "")
                requireView().findViewById<AppCompatEditText>(R.id.etCompanyGstinODIF).setText(selectedInsuranceAddress?.gstin ?: "")
            }

            is TimeEvent -> {
                // event.id must be a valid index into AppENUM.newTimeSlotPost.
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODIF).text = AppENUM.newTimeSlotPost[event.id]
            }
        }
    }

    /**
     * Checks stop at the first failure with a toast: a tax type first, then fleet, CR,
     * registration and claim number for the orderOf value tested below, then for every order a
     * company, company address and car variant.
     */
    fun saveOrderDetails(){

        // A label still showing the tax_type placeholder means neither the order nor the user set
        // a tax type.
        if(requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF).text.toString() == getString(R.string.tax_type)){
            CommonUtils.showToast(activity, getString(R.string.select_tax_type))
            return
        }

        if((orderModel.orderOf.equals("Cyvirel",true)) ){
            if(requireView().findViewById<AppCompatTextView>(R.id.tvFleetODIF)?.text.toString().isEmpty()){
                CommonUtils.showToast(activity, getString(R.string.please_select_fleet))
                return
            }

            if(requireView().findViewById<AppCompatTextView>(R.id.tvCrODIF)?.text.toString().isEmpty()){
                CommonUtils.showToast(activity, getString(R.string.please_enter_cr))
                return
            }

            if(requireView().findViewById<AppCompatEditText>(R.id.etRegistrationNoODIF)?.text.toString().isEmpty()){
                CommonUtils.showToast(activity, getString(R.string.enter_registration_number))
                return
            }

            if(requireView().findViewById<AppCompatEditText>(R.id.etClaimNumberODIF)?.text.toString().isEmpty()){
                CommonUtils.showToast(activity, getString(R.string.enter_claim_number))
                return
            }
        }

        if(selectedInsuranceCompany == null ){
            CommonUtils.showToast(activity, getString(R.string.select_insurance_company))
            return
        }
        if(selectedInsuranceAddress == null ){
            CommonUtils.showToast(activity, getString(R.string.select_insurance_company_address))
            return
        }
        if(selectedCarVariant == null ){
            CommonUtils.showToast(activity, getString(R.string.select_car_variant))
            return
        }

        // The map allows nulls because seller_address_id can be null; keys skipped by the
        // conditions below are simply absent from the request.
        val map = HashMap<String, Any?>()
        map["car_id"] = orderModel.carId ?: ""
        map["garage_gst_status"] = (orderModel.garageGstStatus ?: "0")
        map["registration_no"] = requireView().findViewById<AppCompatEditText>(R.id.etRegistrationNoODIF).text.toString()
        // is_igst follows the visible label: 'IGST' gives 1, anything else 0.
        map["is_igst"] = if(requireView().findViewById<AppCompatTextView>(R.id.tvTaxTypeODIF)?.text.toString() == "IGST") 1 else 0
        map["odometer_reading"] = requireView().findViewById<AppCompatEditText>(R.id.etOdometerReadingODIF)?.text.toString()
        map["pick_date"] = requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateODIF)?.text.toString()
        // A time slot with three ':'-separated parts is sent as is; otherwise ':00' is appended,
        // e.g. '14:30' becomes '14:30:00'.
        map["time_slot"] = if(requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODIF)?.text.toString().split(":").size == 3) requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODIF)?.text.toString() else requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODIF)?.text.toString() + ":00"
        map["address"] = requireView().findViewById<AppCompatEditText>(R.id.etAddressODIF)?.text.toString()
        map["email"] = requireView().findViewById<AppCompatEditText>(R.id.etEmailODIF)?.text.toString()
        map["name"] = requireView().findViewById<AppCompatEditText>(R.id.etNameODIF)?.text.toString()
        map["phone"] = requireView().findViewById<AppCompatEditText>(R.id.etPhoneNumberODIF)?.text.toString()
        map["lead_id"] = orderModel.leadId ?: ""
        map["garage_gstin"] = orderModel.garageGstin ?: ""
        map["order_id"] = orderModel.orderId ?: ""
        // The year is added only when a real year is chosen; position 0 is the placeholder.
        if(requireView().findViewById<Spinner>(R.id.spManufactureYearODIF).selectedItemPosition != 0)
            map["year_of_mfg"] = yearsSpinnerArray!![requireView().findViewById<Spinner>(R.id.spManufactureYearODIF).selectedItemPosition]
        map["fleet_id"] = orderModel.fleetId ?: "0"
        map["fleet_type"] = orderModel.getFleetName?.fleetType ?: ""
        // The coupon code is sent only when it is not empty.
        if((orderModel.ordersCoupons?.couponDetail?.code ?: "").isNotEmpty())
            map["coupon_code_id"] = orderModel.ordersCoupons?.couponDetail?.code ?: ""
        map["odometer_reading"] = requireView().findViewById<AppCompatEditText>(R.id.etOdometerReadingODIF)?.text.toString()
        map["cr_id"] = orderModel.cr?.id?: ""
        // arrival_mode is '1' for the pickup label (case-insensitive) and '2' for anything else.
        map["arrival_mode"] = if(requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODIF).text.toString().equals("pickup",true)) "1" else "2"

        // garage_id comes from the shared preference stored under workshop_id.
        map["garage_id"] = orderViewModel.getStringSharedPreference("workshop_id")
        map["order_from"] = 7
        newSelectedCar?.id?.let { map["car_type_id"] = it }
        map["order_type"] = 103
        // Company and address ids are sent only when the insurance-type spinner is on position 1;
        // other positions send 0 and omit them.
        if(requireView().findViewById<Spinner>(R.id.spInsuranceTypeODIF)?.selectedItemPosition == 1){
            map["insurance_order_type"] =  1                   //1 means cashless
            selectedInsuranceCompany?.let { map["insurance_company_id"] = it.id }
            selectedInsuranceAddress?.let{ map["insurance_address_id"] = it.id }
        }else {
            map["insurance_order_type"] = 0
        }

        selectedBroker?.let { map["broker_id"] = it.id }
        // seller_address_id may be null when the garage has no seller address.
        map["seller_address_id"] = orderModel.garage?.sellerAddress?.id
        map["surveyor_name"] = requireView().findViewById<AppCompatEditText>(R.id.etSurveyorNameODIF)?.text.toString().trim()
        map["claim_no"] = requireView().findViewById<AppCompatEditText>(R.id.etClaimNumberODIF).text.toString().trim()
        map["surveyor_email"] = requireView().findViewById<AppCompatEditText>(R.id.etSurveyorEmailODIF)?.text.toString().trim()
        map["surveyor_phone"] = requireView().findViewById<AppCompatEditText>(R.id.etSurveyorPhoneODIF)?.text.toString().trim()
        map["policy_no"] = requireView().findViewById<AppCompatEditText>(R.id.etPolicyNumberODIF).text.toString().trim()
        // Policy and damage types are sent as their spinner text, and only when the spinner is not
        // on its placeholder.
        if(requireView().findViewById<Spinner>(R.id.spPolicyTypeODIF)?.selectedItemPosition != 0)
            map["policy_type"] = (requireView().findViewById<Spinner>(R.id.spPolicyTypeODIF)?.selectedItem.toString()).trim()
        if(requireView().findViewById<Spinner>(R.id.spDamagesODIF)?.selectedItemPosition != 0)
            map["damage_type"] = (requireView().findViewById<Spinner>(R.id.spDamagesODIF)?.selectedItem.toString()).trim()
        map["parts_ordered_etd"] = (requireView().findViewById<AppCompatTextView>(R.id.tvPartsOrderedEtdODIF).text.toString()).trim()
        // order_priority is the spinner position itself, matching how onViewCreated maps '1' to
        // position 1.
        map["order_priority"] = requireView().findViewById<Spinner>(R.id.spOrderPriorityODIF).selectedItemPosition
        map["insurance_order_of"] = orderModel.insuranceOrderOf ?: ""
        // new_car_type_id carries the variant id, separate from car_type_id, which comes from
        // newSelectedCar.
        selectedCarVariant?.let {map["new_car_type_id"] = it.id }

        // The updateDeliveredOrderStatus observer hides this loader once a result arrives.
        showLoader()
        orderViewModel.updateDeliveredOrder(orderModel.orderId?:"",map as HashMap<String, Any>)
    }


}
