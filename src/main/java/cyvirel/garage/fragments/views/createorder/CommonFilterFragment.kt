/*
 * Shows a dialog with a searchable list of one kind of item, chosen by the "FRAGMENT_TYPE"
 * argument, and posts the tapped item on the default EventBus. initializeFilter runs one
 * initializer, which binds CommonFilterAdapter to recyclerViewDataList. Except for time slots, it
 * then disables search, observes a CommonFilterViewModel LiveData and asks the view model to
 * fetch. setDataInList stores the result in that kind's "all" and "filtered" lists and turns the
 * filtered one into rows. Typing rebuilds the filtered list from the "all" list, and a tap's row
 * position indexes the filtered list, or the time slot array.
 */
package cyvirel.garage.fragments.views.createorder

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.fragments.adapters.filter.CommonFilterAdapter
import cyvirel.executive.models.eventbus.ShopAddressSelectedEvent
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.R
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.eventbus.CarTypeSelectionEvent
import cyvirel.garage.eventbus.CarVariantSelectionEvent
import cyvirel.garage.eventbus.CommonFilterData
import cyvirel.garage.eventbus.InsuranceBrokerSelectedEvent
import cyvirel.garage.eventbus.InsuranceCompanySelectedEvent
import cyvirel.garage.eventbus.TimeEvent
import cyvirel.garage.fragments.viewmodel.CommonFilterViewModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonFilterUtil
import cyvirel.garage.utils.CommonUtils

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One dialog class serves every list kind. Each method that depends on the kind switches on the
 * same "FRAGMENT_TYPE" strings, so a new kind needs a branch in initializeFilter, setDataInList
 * and onRecyclerItemClicked.
 */
class CommonFilterFragment : BaseDialogFragment(), RecyclerItemClickListener {

    /**
     * Assigned by whichever initializer runs. If no initializer runs, it stays unset, and touching
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var commonFilterAdapter : CommonFilterAdapter
    /**
     * Only the pickup-time initializer adds to this list. It holds the converted rows for all time
     * slots.
     */
    private lateinit var allDataList: ArrayList<CommonFilterData>
    /**
     * Rows shown by the adapter. Every update clears and refills this same list in place, never
     * reassigning it, and then calls notifyDataSetChanged.
     */
    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>

    /**
     * Injected through Koin's viewModel delegate. It is created on first access, which happens
     * inside whichever initializer runs.
     */
    private val commonFilerViewModel: CommonFilterViewModel by viewModel()

    /**
     * Each all/filtered pair below is assigned only by its own initializer. Because they are
     * lateinit, reading the pair of a different kind throws. The "all" list keeps every fetched
     * item, and the "filtered" list must match the displayed rows index for index.
     */
    private lateinit var allInsuranceCompanyList: ArrayList<InsuranceCompany>
    private lateinit var filteredInsuranceCompanyList: ArrayList<InsuranceCompany>

    private lateinit var allCarVariantList: ArrayList<CarVariant>
    private lateinit var filteredCarVariantList: ArrayList<CarVariant>

    private lateinit var allInsuranceBrokerList: ArrayList<InsuranceBroker>
    private lateinit var filteredInsuranceBrokerList: ArrayList<InsuranceBroker>

    private lateinit var allCarTypeList: ArrayList<CarTypeResponse>
    private lateinit var filteredCarTypeList: ArrayList<CarTypeResponse>

    private lateinit var allShopAddressList: ArrayList<ShopAddress>
    private lateinit var filteredShopAddressList: ArrayList<ShopAddress>

    /**
     * Set only in pickup-time mode, where the click handler indexes it directly by row position.
     */
    private lateinit var allPickupTimeList: Array<String>

    override fun getLayoutRes(): Int {
        return R.layout.fragment_common_fiter
    }

    /**
     * The dialog's view already exists at this point, so the requireView calls in initializeViews
     * succeed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeViews()
    }

    /**
     * Both row lists are created before initializeFilter because every initializer passes
     * recyclerViewDataList to the adapter.
     */
    private fun initializeViews() {
        allDataList = arrayListOf()
        recyclerViewDataList = arrayListOf()
        setCancelButtonListener()

        // Hides the keyboard whenever the search field loses focus.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                CommonUtils.hideKeyboard(activity)
            }
        }
        initializeFilter()
    }

    /**
     * Focuses the search field and makes its right-hand compound drawable act as a button. A tap
     * on it dismisses the dialog when the field is empty, or clears the text otherwise.
     */
    private fun setCancelButtonListener() {

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).requestFocus()

        // Only ACTION_UP is checked, so the decision is made when the finger lifts.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP) {
                    // The hit zone is the rightmost strip as wide as the drawable. For example,
                    // with a field width of 600 and a drawable bounds width of 48, any touch at x
                    // 552 or beyond counts.
                    if (event.x >= requireView().findViewById<AppCompatEditText>(R.id.searchInList).width - requireView().findViewById<AppCompatEditText>(R.id.searchInList).compoundDrawables[DRAWABLE_RIGHT].bounds.width()) {
                        if (requireView().findViewById<AppCompatEditText>(R.id.searchInList).text.toString().isEmpty()) {
                            dismiss()
                        } else {
                            // Clearing the text fires the TextWatcher's empty branch, which
                            // restores the full list from the "all" list.
                            requireView().findViewById<AppCompatEditText>(R.id.searchInList).setText("")
                            commonFilterAdapter.notifyDataSetChanged()
                        }
                        // Returning true consumes the tap, so the field does not also handle it.
                        // Touches outside the zone return false and reach the field as usual.
                        return true
                    }
                }
                return false
            }
        })
    }

    /**
     * A missing or unrecognized type matches no branch, so no initializer runs and the list stays
     * empty.
     */
    private fun initializeFilter() {
        when(arguments?.getString("FRAGMENT_TYPE")) {
            "FRAGMENT_SAVE_ORDER_TIME" -> {
                initializePickUpTimeFilter()
            }
            "FRAGMENT_CAR_DETAILS" -> {
                initializeCarFilter()
            }
            "FRAGMENT_CAR_VARIANT" -> {
                initializeCarVariantFilter()
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER" -> {
                initializeInsuranceBrokerFilter()
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_COMPANY" -> {
                initializeInsuranceCompanyFilter()
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS" -> {
                initializeInsuranceCompanyAddressFilter()
            }
        }
    }

    /**
     * Time slots come from AppENUM at once, so there is no loader and no fetch.
     */
    private fun initializePickUpTimeFilter() {
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }

        allPickupTimeList = AppENUM.getNewTimeSlotList()
        val filteredCommonFilterList = CommonFilterUtil.convertTimeSlotListToCommonList(allPickupTimeList)
        allDataList.addAll(filteredCommonFilterList)
        recyclerViewDataList.addAll(filteredCommonFilterList)
        commonFilterAdapter.notifyDataSetChanged()
        // Search is hidden in this mode, so row positions always match allPickupTimeList, which
        // onRecyclerItemClicked indexes directly.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    /**
     * Follows the same order as the other remote kinds: bind the adapter, show the loader, disable
     * search, observe, add the watcher, then request the data.
     */
    private fun initializeCarFilter() {

        allCarTypeList = arrayListOf()
        filteredCarTypeList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }
        showLoader()
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
            // Search stays disabled until the first result arrives, so typing cannot filter an
            // empty list.
            this.isEnabled = false
        }
        // The observer is tied to the fragment's own lifecycle rather than to the view's. It hides
        // the loader and re-enables search whenever the LiveData emits, even when the list is
        // empty.
        commonFilerViewModel.carTypeListLiveData.observe(this, Observer<List<CarTypeResponse>> { carTypeList ->
            hideLoader()
            setDataInList(carTypeList)

            requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
                this.isEnabled = true
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Both lists are cleared and refilled together, so the filtered list and the rows keep
            // the same length and order. An empty query copies the whole "all" list, and any other
            // text takes whatever filterAllCarTypeList returns for it.
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (text.isNullOrEmpty()) {
                    recyclerViewDataList.clear()
                    filteredCarTypeList.clear()
                    filteredCarTypeList.addAll(allCarTypeList)
                    recyclerViewDataList.addAll(CommonFilterUtil.convertCarTypeListToCommonList(filteredCarTypeList))
                    commonFilterAdapter.notifyDataSetChanged()
                } else {
                    recyclerViewDataList.clear()
                    filteredCarTypeList.clear()
                    filteredCarTypeList.addAll(CommonFilterUtil.filterAllCarTypeList(text.toString(), allCarTypeList))
                    recyclerViewDataList.addAll(CommonFilterUtil.convertCarTypeListToCommonList(filteredCarTypeList))
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }

        })

        // The fetch is requested only after the observer and watcher exist. Its result therefore
        // reaches setDataInList and can be searched right away.
        commonFilerViewModel.getCarTypeCOList()
    }

    /**
     * Same flow as the car type filter, backed by carVariantStatus and the car variant lists.
     */
    private fun initializeCarVariantFilter() {
        allCarVariantList = arrayListOf()
        filteredCarVariantList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }
        showLoader()
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
            this.isEnabled = false
        }

        // The lambda parameter is named carTypeList, but it receives the variant list from
        // carVariantStatus.
        commonFilerViewModel.carVariantStatus.observe(this, Observer<List<CarVariant>> { carTypeList ->
            hideLoader()
            setDataInList(carTypeList)

            requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
                this.isEnabled = true
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Rebuilds filteredCarVariantList from allCarVariantList on each keystroke, so clicks
            // keep indexing what is shown.
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (text.isNullOrEmpty()) {
                    recyclerViewDataList.clear()
                    filteredCarVariantList.clear()
                    filteredCarVariantList.addAll(allCarVariantList)
                    recyclerViewDataList.addAll(CommonFilterUtil.convertCarVariantListToCommonList(filteredCarVariantList))
                    commonFilterAdapter.notifyDataSetChanged()
                } else {
                    recyclerViewDataList.clear()
                    filteredCarVariantList.clear()
                    filteredCarVariantList.addAll(CommonFilterUtil.filterAllCarVariantList(text.toString(), allCarVariantList))
                    recyclerViewDataList.addAll(CommonFilterUtil.convertCarVariantListToCommonList(filteredCarVariantList))
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }

        })

        commonFilerViewModel.getCarVariantList()
    }

    /**
     * Same flow as the car type filter, backed by insuranceBrokerStatus and the broker lists.
     */
    private fun initializeInsuranceBrokerFilter() {
        allInsuranceBrokerList = arrayListOf()
        filteredInsuranceBrokerList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }
        showLoader()
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
            this.isEnabled = false
        }

        commonFilerViewModel.insuranceBrokerStatus.observe(this, Observer<List<InsuranceBroker>> { brokerList ->
            hideLoader()
            setDataInList(brokerList)

            requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
                this.isEnabled = true
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Empty text restores every broker. Otherwise filterInsuranceBrokerList decides what
            // stays, and the rows are rebuilt from its result.
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (text.isNullOrEmpty()) {
                    recyclerViewDataList.clear()
                    filteredInsuranceBrokerList.clear()
                    filteredInsuranceBrokerList.addAll(allInsuranceBrokerList)
                    recyclerViewDataList.addAll(CommonFilterUtil.convertInsuranceBrokerListToCommonList(filteredInsuranceBrokerList))
                    commonFilterAdapter.notifyDataSetChanged()
                } else {
                    recyclerViewDataList.clear()
                    filteredInsuranceBrokerList.clear()
                    filteredInsuranceBrokerList.addAll(CommonFilterUtil.filterInsuranceBrokerList(text.toString(), allInsuranceBrokerList))
                    recyclerViewDataList.addAll(CommonFilterUtil.convertInsuranceBrokerListToCommonList(filteredInsuranceBrokerList))
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }

        })

        commonFilerViewModel.getInsuranceBrokerList()
    }

    /**
     * Same flow as the car type filter, backed by insuranceCompanyStatus and the company lists.
     */
    private fun initializeInsuranceCompanyFilter() {
        allInsuranceCompanyList = arrayListOf()
        filteredInsuranceCompanyList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }
        showLoader()
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
            this.isEnabled = false
        }

        commonFilerViewModel.insuranceCompanyStatus.observe(this, Observer<List<InsuranceCompany>> { companyList ->
            hideLoader()
            setDataInList(companyList)

            requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
                this.isEnabled = true
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Rebuilds filteredInsuranceCompanyList from allInsuranceCompanyList on each
            // keystroke, so clicks keep indexing what is shown.
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (text.isNullOrEmpty()) {
                    recyclerViewDataList.clear()
                    filteredInsuranceCompanyList.clear()
                    filteredInsuranceCompanyList.addAll(allInsuranceCompanyList)
                    recyclerViewDataList.addAll(CommonFilterUtil.convertInsuranceCompanyListToCommonList(filteredInsuranceCompanyList))
                    commonFilterAdapter.notifyDataSetChanged()
                } else {
                    recyclerViewDataList.clear()
                    filteredInsuranceCompanyList.clear()
                    filteredInsuranceCompanyList.addAll(CommonFilterUtil.filterInsuranceCompanyList(text.toString(), allInsuranceCompanyList))
                    recyclerViewDataList.addAll(CommonFilterUtil.convertInsuranceCompanyListToCommonList(filteredInsuranceCompanyList))
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }

        })

        commonFilerViewModel.getInsuranceCompanyList()
    }

    /**
     * Same flow as the car type filter, backed by insuranceCompanyAddressStatus and the shop
     * address lists.
     */
    private fun initializeInsuranceCompanyAddressFilter() {
        allShopAddressList = arrayListOf()
        filteredShopAddressList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }
        showLoader()
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
            this.isEnabled = false
        }

        commonFilerViewModel.insuranceCompanyAddressStatus.observe(this, Observer<List<ShopAddress>> { addressList ->
            hideLoader()
            setDataInList(addressList)

            requireView().findViewById<AppCompatEditText>(R.id.searchInList).apply {
                this.isEnabled = true
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Empty text restores every address. Otherwise filterShopAddressList decides what
            // stays.
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (text.isNullOrEmpty()) {
                    recyclerViewDataList.clear()
                    filteredShopAddressList.clear()
                    filteredShopAddressList.addAll(allShopAddressList)
                    recyclerViewDataList.addAll(CommonFilterUtil.convertShopAddressListToCommonList(filteredShopAddressList))
                    commonFilterAdapter.notifyDataSetChanged()
                } else {
                    recyclerViewDataList.clear()
                    filteredShopAddressList.clear()
                    filteredShopAddressList.addAll(CommonFilterUtil.filterShopAddressList(text.toString(), allShopAddressList))
                    recyclerViewDataList.addAll(CommonFilterUtil.convertShopAddressListToCommonList(filteredShopAddressList))
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }


        })

        // Addresses are requested for the "company_id" argument. If the arguments are null or lack
        // that key, 0 is sent.
        commonFilerViewModel.getInsuranceCompanyAddressList(arguments?.getInt("company_id", 0) ?: 0)
    }

    /**
     * Takes Any so that all five observers can share it. It switches on the type argument again to
     * pick the cast and the target lists. An empty or mistyped result leaves every list unchanged.
     */
    private fun setDataInList(dataToSet: Any) {
        when(arguments?.getString("FRAGMENT_TYPE")) {
            "FRAGMENT_SAVE_ORDER_INSURANCE_COMPANY" -> {
                // Because of type erasure, "as? List<InsuranceCompany>" only checks that the value
                // is a List. The element type is not checked at runtime.
                val insuranceCompanyList = dataToSet as? List<InsuranceCompany>
                insuranceCompanyList?.let {
                    // Items are appended, not swapped in, so a second emission from the LiveData
                    // adds its items again after the ones already stored.
                    if (it.isNotEmpty()) {
                        allInsuranceCompanyList.addAll(it)
                        // sort() on these lists compiles only because the element type is
                        // Comparable, so the displayed order comes from its compareTo. Both lists
                        // are sorted so they start out in the same order.
                        allInsuranceCompanyList.sort()
                        filteredInsuranceCompanyList.addAll(it)
                        filteredInsuranceCompanyList.sort()
                        val listToSet = CommonFilterUtil.convertInsuranceCompanyListToCommonList(filteredInsuranceCompanyList)
                        // The rows are replaced only after the filtered list is sorted, so row N
                        // and filteredInsuranceCompanyList[N] refer to the same company.
                        recyclerViewDataList.clear()
                        recyclerViewDataList.addAll(listToSet)
                        commonFilterAdapter.notifyDataSetChanged()
                    }
                }
            }
            "FRAGMENT_CAR_VARIANT" -> {
                // The cast checks only that the value is a List, not its elements.
                val carVariantList = dataToSet as? List<CarVariant>
                carVariantList?.let {
                    if (it.isNotEmpty()) {
                        allCarVariantList.addAll(it)
                        allCarVariantList.sort()
                        filteredCarVariantList.addAll(it)
                        // Sorting both lists the same way keeps filteredCarVariantList and the
                        // rows in step for the click handler.
                        filteredCarVariantList.sort()
                        val listToSet = CommonFilterUtil.convertCarVariantListToCommonList(filteredCarVariantList)
                        recyclerViewDataList.clear()
                        recyclerViewDataList.addAll(listToSet)
                        commonFilterAdapter.notifyDataSetChanged()
                    }
                }
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER" -> {
                // A null or empty broker list skips this block, leaving the rows empty while
                // search is already re-enabled.
                val insuranceBrokerList = dataToSet as? List<InsuranceBroker>
                insuranceBrokerList?.let {
                    if (it.isNotEmpty()) {
                        allInsuranceBrokerList.addAll(it)
                        allInsuranceBrokerList.sort()
                        filteredInsuranceBrokerList.addAll(it)
                        // The broker lists are sorted with the type's compareTo before the rows
                        // are rebuilt.
                        filteredInsuranceBrokerList.sort()
                        val listToSet = CommonFilterUtil.convertInsuranceBrokerListToCommonList(filteredInsuranceBrokerList)
                        recyclerViewDataList.clear()
                        recyclerViewDataList.addAll(listToSet)
                        commonFilterAdapter.notifyDataSetChanged()
                    }
                }
            }
            "FRAGMENT_CAR_DETAILS" -> {
                // Handles car types from carTypeListLiveData in the same way: append, sort, then
                // convert the filtered list into rows.
                val carList = dataToSet as? List<CarTypeResponse>
                carList?.let {
                    if (it.isNotEmpty()) {
                        allCarTypeList.addAll(it)
                        allCarTypeList.sort()
                        filteredCarTypeList.addAll(it)
                        filteredCarTypeList.sort()
                        val listToSet = CommonFilterUtil.convertCarTypeListToCommonList(filteredCarTypeList)
                        recyclerViewDataList.clear()
                        recyclerViewDataList.addAll(listToSet)
                        commonFilterAdapter.notifyDataSetChanged()
                    }
                }
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS" -> {
                // Handles shop addresses in the same way. The sorted filtered list becomes the
                // rows, which the click handler indexes.
                val addressList = dataToSet as? List<ShopAddress>
                addressList?.let {
                    if (it.isNotEmpty()) {
                        allShopAddressList.addAll(it)
                        allShopAddressList.sort()
                        filteredShopAddressList.addAll(it)
                        filteredShopAddressList.sort()
                        val listToSet = CommonFilterUtil.convertShopAddressListToCommonList(filteredShopAddressList)
                        recyclerViewDataList.clear()
                        recyclerViewDataList.addAll(listToSet)
                        commonFilterAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Only the car type LiveData's observers are removed here. The other LiveData observers stay
     * bound to the fragment's lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        commonFilerViewModel.carTypeListLiveData.removeObservers(this)
    }

    /**
     * The dialog is dismissed first, then the item is posted. The position refers to the filtered
     * list, so a tap after searching sends the item in that row. For example, if the brokers are
     * [A, B, C] and typing leaves the filtered list as [C], a tap at position 0 posts C.
     */
    override fun onRecyclerItemClicked(view: View, position: Int, extra: Any?) {
        dismiss()
        when(arguments?.getString("FRAGMENT_TYPE")) {
            "FRAGMENT_SAVE_ORDER_TIME" -> {
                // TimeEvent gets an empty first string, the slot text and its index.
                EventBus.getDefault().post(TimeEvent("", allPickupTimeList[position], position))
            }
            "FRAGMENT_CAR_DETAILS" -> {
                // Indexes filteredCarTypeList, which holds the current search result, rather than
                // allCarTypeList.
                EventBus.getDefault().post(CarTypeSelectionEvent(filteredCarTypeList[position]))
            }
            "FRAGMENT_CAR_VARIANT" -> {
                EventBus.getDefault().post(CarVariantSelectionEvent(filteredCarVariantList[position]))
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER" -> {
                EventBus.getDefault().post(InsuranceBrokerSelectedEvent(filteredInsuranceBrokerList[position]))
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_COMPANY" -> {
                EventBus.getDefault().post(InsuranceCompanySelectedEvent(filteredInsuranceCompanyList[position]))
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS" -> {
                // The posted address comes from the filtered list, so it matches the row that was
                // tapped.
                EventBus.getDefault().post(ShopAddressSelectedEvent(filteredShopAddressList[position]))
            }
        }
    }

    companion object {
        /**
         * Index into compoundDrawables, whose order is left, top, right, bottom. Index 2 is the
         * right-hand drawable used as the clear or close button.
         */
        const val DRAWABLE_RIGHT = 2
    }
}
