/*
 * Shows a filter screen for an order list, where the user picks either a date range or an order
 * type with status checkboxes, then posts the chosen FilterModel over EventBus and pops itself off
 * the back stack. orderOf, arrivalMode and selectedFilter are read from arguments or saved state
 * in onViewCreated, and onSaveInstanceState writes them back under the same keys. Checking a radio
 * button launches a count request on OrderLeadsViewModel. The LiveData observed in setObserver
 * then refills statusItemsList, re-ticks statuses already in selectedFilter and refreshes the
 * adapter. Apply copies dates and statuses into selectedFilter, while Clear posts an empty
 * FilterModel.
 */
package cyvirel.garage.fragments.views.order

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.garage.R
import cyvirel.garage.api.common.FilterModel
import cyvirel.garage.api.response.CountItemModel
import cyvirel.garage.api.response.CountResponseModel
import cyvirel.garage.api.response.OrderLeadBaseModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.FilterSelectedEvent
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.fragments.adapters.order.OrderFilterItemAdapter
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderLeadsViewModel
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_main_order_filter.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderListFilterFragment : BaseFragment(), RecyclerItemClickListener {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_main_order_filter
    }

    private val viewModel by viewModel<OrderLeadsViewModel>()
    /**
     * Sent unchanged as the first argument of every count request.
     */
    lateinit var orderOf: String
    /**
     * Also copied into each request token under "arrival_mode".
     */
    lateinit var arrivalMode: String
    private lateinit var filterListAdapter: OrderFilterItemAdapter
    /**
     * The filter being edited: replaced on restore, its orderType set by the radio group, its
     * dates and statuses set on Apply, and then posted.
     */
    var selectedFilter: FilterModel = FilterModel()

    private val dataList = ArrayList<OrderLeadBaseModel>()
    /**
     * The adapter is built on this same list object, so clear and addAll here change what it shows
     * and must be followed by notifyDataSetChanged.
     */
    private var statusItemsList = ArrayList<CountItemModel>()
    /**
     * Holds the latest count request, so a newer radio choice or a tab switch can cancel one still
     * running.
     */
    var getOrderStatusesJob: Job? = null


    override fun onSaveInstanceState(outState: Bundle) {
        // The keys match the argument keys, so onViewCreated reads either source with one set of
        // names.
        outState.putString("order_of", orderOf)
        outState.putString("arrival_mode", arrivalMode)
        outState.putParcelable("selected_filter", selectedFilter)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObserver()
        // Saved state takes priority over arguments, so edits made before recreation survive; a
        // missing filter falls back to an empty FilterModel.
        if (savedInstanceState != null) {
            orderOf = savedInstanceState.getString("order_of", "")
            arrivalMode = savedInstanceState.getString("arrival_mode", "")
            selectedFilter = savedInstanceState.getParcelable("selected_filter") ?: FilterModel()

        } else {
            arguments?.let { args ->
                orderOf = args.getString("order_of", "") ?: ""
                arrivalMode = args.getString("arrival_mode", "") ?: ""
                selectedFilter = args.getParcelable("selected_filter") ?: FilterModel()
            }
        }
        // All six views send clicks to onClick below.
        tvFilterByOrderTypeFOLF.setOnClickListener(this)
        tvFilterByDeliveryDateFOLF.setOnClickListener(this)
        tvClearFilterFOLF.setOnClickListener(this)
        tvApplyFilterFOLF.setOnClickListener(this)
        tvFromDateFOLF.setOnClickListener(this)
        tvToDateFOLF.setOnClickListener(this)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        rvOrderStatusFOLF.layoutManager = LinearLayoutManager(activity)
        filterListAdapter = OrderFilterItemAdapter(statusItemsList)
        rvOrderStatusFOLF.adapter = filterListAdapter
        // The two branches differ only in the order type they store and send. Each records the
        // type in selectedFilter, builds a token with order_type and arrival_mode, and starts the
        // request. Results arrive through the LiveData observed in setObserver, not through this
        // coroutine.
        rgOrderTypeFOLF.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == rbRetailFOLF.id) {
                getOrderStatusesJob?.cancel()
                val token = HashMap<String, Any>()
                selectedFilter.orderType = AppENUM.OrderTypeENUM.RETAIL
                token["order_type"] = AppENUM.OrderTypeENUM.RETAIL
                token["arrival_mode"] = arrivalMode
                // lifecycle.coroutineScope cancels this job when the fragment's lifecycle is
                // destroyed.
                getOrderStatusesJob = lifecycle.coroutineScope.launch {
                    viewModel.suspendGetOrderCount(
                        orderOf,
                        viewModel.getStringSharedPreference("workshop_id"),
                        token
                    )
                }
            } else if (checkedId == rbB2BFOLF.id) {
                getOrderStatusesJob?.cancel()
                val token = HashMap<String, Any>()
                selectedFilter.orderType = AppENUM.OrderTypeENUM.B2B
                token["order_type"] = AppENUM.OrderTypeENUM.B2B
                token["arrival_mode"] = arrivalMode
                getOrderStatusesJob = lifecycle.coroutineScope.launch {
                    viewModel.suspendGetOrderCount(
                        orderOf,
                        viewModel.getStringSharedPreference("workshop_id"),
                        token
                    )
                }
            }
        }

        // Seeds the date labels from the filter; Apply reads the labels back, so they are the
        // source of truth for dates.
        tvFromDateFOLF.text = selectedFilter.startDate
        tvToDateFOLF.text = selectedFilter.endDate
    }


    override fun onRecyclerItemClicked(view: View, position: Int, extra: Any?) {

    }

    private fun setObserver() {

        viewModel.getOrderLeadCountLiveData().observe(this,
            EventObserver {
                // The loader is hidden for both success and failure results.
                hideLoader()
                when (it) {
                    is ResultState.Success -> {
                        it.data.let {
                            (it as? CountResponseModel)?.let {
                                // The fresh counts replace the old list entirely, dropping any
                                // ticks made on the previous order type.
                                statusItemsList.clear()
                                filterListAdapter.notifyDataSetChanged()
                                statusItemsList.addAll(it.status_counts)
                                filterListAdapter.notifyDataSetChanged()
                                // Each previously checked status is matched by status_id, with
                                // null treated as 0. For example, if the saved filter has a
                                // checked id 4 and the new counts contain id 4, that new item is
                                // ticked. A null id on both sides also matches.
                                selectedFilter.statusIds.forEach {
                                    if (it.isChecked) {
                                        statusItemsList.find { findingID ->
                                            (it.status_id ?: 0) == (findingID.status_id
                                                ?: 0) /*To set value by ID*/
                                        }?.let {
                                            it.isChecked = true
                                        }
                                    }
                                }
                                filterListAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        // activity!! throws if the fragment is detached when a failure arrives.
                        CommonUtils.showToast(activity!!, it.errorMessage)
                    }
                }
            })
    }


    override fun onClick(v: View) {
        super.onClick(v)
        // Either font can come back null, which is why each assignment below is guarded.
        val boldFont = ResourcesCompat.getFont(activity!!, R.font.roboto_bold)
        val regularFont = ResourcesCompat.getFont(activity!!, R.font.roboto_regular)
        when (v.id) {
            R.id.tvFilterByDeliveryDateFOLF -> {
                if (boldFont != null) {
                    tvFilterByDeliveryDateFOLF.typeface = boldFont
                }
                if (regularFont != null) {
                    tvFilterByOrderTypeFOLF.typeface = regularFont
                }

                // Highlights the active tab and shows only its body; leaving the order-type tab
                // cancels any pending count request.
                tvFilterByDeliveryDateFOLF.background =
                    ContextCompat.getDrawable(
                        v.context,
                        R.color.color_pale_grey
                    )
                tvFilterByOrderTypeFOLF.background = null
                dateFilterBodyWrapperFOLF.visibility = VISIBLE
                orderTypeFilterBodyWrapper.visibility = GONE
                getOrderStatusesJob?.cancel()
            }

            R.id.tvFilterByOrderTypeFOLF -> {

                if (boldFont != null) {
                    tvFilterByOrderTypeFOLF.typeface = boldFont
                    // For any language_code other than "en", the system bold typeface replaces the
                    // bundled bold font.
                    if (viewModel.getStringSharedPreference("language_code") != "en") {
                        tvFilterByOrderTypeFOLF.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }

                if (regularFont != null) {
                    tvFilterByDeliveryDateFOLF.typeface = regularFont
                    if (viewModel.getStringSharedPreference("language_code") != "en") {
                        tvFilterByDeliveryDateFOLF.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }

                tvFilterByOrderTypeFOLF.background =
                    ContextCompat.getDrawable(
                        v.context,
                        R.color.color_pale_grey
                    )
                tvFilterByDeliveryDateFOLF.background = null

                dateFilterBodyWrapperFOLF.visibility = GONE
                orderTypeFilterBodyWrapper.visibility = VISIBLE



                // Cancels the old request first. Setting the radio buttons below fires the group
                // listener whenever the check state changes, which starts a new request. For
                // example, an orderType of "retail" in any case ticks rbRetailFOLF. If orderType
                // matches neither type, nothing is ticked and no request starts.
                getOrderStatusesJob?.cancel()

                rbRetailFOLF.isChecked =
                        selectedFilter.orderType.equals(AppENUM.OrderTypeENUM.RETAIL, true)
                rbB2BFOLF.isChecked = selectedFilter.orderType.equals(AppENUM.OrderTypeENUM.B2B, true)

            }

            R.id.tvFromDateFOLF -> {
                // Both pickers use dd-MM-yyyy; the label text is stored into selectedFilter only
                // on Apply.
                CommonUtils.showDatePicker("dd-MM-yyyy", WeakReference(tvFromDateFOLF), WeakReference(activity))
            }

            R.id.tvToDateFOLF -> {
                CommonUtils.showDatePicker("dd-MM-yyyy", WeakReference(tvToDateFOLF), WeakReference(activity))
            }

            R.id.tvClearFilterFOLF -> {
                // Posts a brand-new FilterModel, so any edits held in selectedFilter are
                // discarded.
                EventBus.getDefault().post(FilterSelectedEvent(FilterModel()))
                activity?.supportFragmentManager?.popBackStack()
            }

            R.id.tvApplyFilterFOLF -> {
                selectedFilter.startDate = tvFromDateFOLF.text.toString()
                selectedFilter.endDate = tvToDateFOLF.text.toString()
                // Assigns the whole list object, unchecked items included, so receivers must test
                // isChecked. The posted filter shares this list with the adapter.
                selectedFilter.statusIds = statusItemsList
                EventBus.getDefault().post(FilterSelectedEvent(selectedFilter))
                activity?.supportFragmentManager?.popBackStack()
            }

        }
    }

}
