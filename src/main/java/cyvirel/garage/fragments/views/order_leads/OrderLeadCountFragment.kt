/*
 * Shows per-status counts of leads or orders for one tab type, where the tab is Cyvirel Leads,
 * Cyvirel Orders or Garage Orders. It also lets the user change the arrival-mode chip, the
 * date-range chip, the tab and, where allowed, car versus bike. State comes from the saved bundle
 * or the fragment arguments in onViewCreated. onActivityCreated then builds the arrival and count
 * lists, and onResume fetches through apiCall. Car fetches go through OrderLeadsViewModel and bike
 * fetches through OrderBikeViewModel. Both results land in observers registered by setObserver,
 * which refill countItemList and the total label. Tapping a bucket opens the list screen with the
 * same filters; switching tabs rewrites the arguments and rebuilds this fragment's view.
 */
package cyvirel.garage.fragments.views.order_leads

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig

import cyvirel.executive.utils.SpacesItemDecoration
import cyvirel.garage.R
import cyvirel.garage.api.request.FilterChipModel
import cyvirel.garage.api.response.CountItemModel
import cyvirel.garage.api.response.CountResponseModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.AddDashboardEvent
import cyvirel.garage.fragments.adapters.common.CountItemAdapter
import cyvirel.garage.fragments.adapters.common.FilterChipAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderBikeViewModel
import cyvirel.garage.viewmodel.OrderLeadsViewModel

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows summary counts of orders/leads by status bucket for a given
 * [type] (Cyvirel Leads / Cyvirel Orders / Garage Orders) and
 * [orderType]. Lets the user pick the [arrivalMode] and date range filters
 * and fetches counts from [OrderLeadsViewModel] for cars or
 * [OrderBikeViewModel] for bikes. Selecting a bucket opens the order/lead
 * list with the chosen filters.
 */
class OrderLeadCountFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Arrival-mode chips, rebuilt in onViewCreated. The selected chip's title decides the
     * arrival_mode sent by apiCall and passed to the list screen. Garage Orders gets a single
     * preselected chip, and the other types get a pickup and a walk-in chip.
     */
    private val filterItemList = ArrayList<FilterChipModel>(listOf())
    /**
     * Status buckets from the last successful count response. This list is shared by reference
     * with countItemAdapter, so every change must be followed by a notify call.
     */
    private val countItemList = ArrayList<CountItemModel>(listOf())
    private lateinit var filterChipAdapter: FilterChipAdapter
    private lateinit var countItemAdapter: CountItemAdapter
    /**
     * Serves car counts and the shared preferences read here: workshop_id, language_code and
     * is_bikes_visible.
     */
    private val viewModel : OrderLeadsViewModel by viewModel()
    private val bikeViewModel : OrderBikeViewModel by viewModel()
    /**
     * Plain label compared by exact text in the title, tab-font and total-label branches. Values
     * outside the three known labels fall into their else branches.
     */
    private var type = "Cyvirel Leads"
    private var orderType = AppENUM.OrderTypeENUM.RETAIL
    /**
     * Date window in days sent as "days". Only 0, 3, 7, 30, 120, 180 and 365 match a chip, so a
     * restored 14 would select no chip yet still be sent as 14.
     */
    private var daysPassed = 0
    private lateinit var dateFilterChipAdapter: FilterChipAdapter
    /**
     * Set by apiCall and cleared by either count observer. While it is true, chip taps are refused
     * with a toast so filters cannot change mid-request.
     */
    private var isLoading = false
    /**
     * When true, back navigation posts AddDashboardEvent instead of popping the back stack.
     */
    private var fromNotification = false
    private val dateFilterItemList = ArrayList<FilterChipModel>(listOf())

    /**
     * Only "pickup" or "walkin" is ever assigned here. It decides which arrival chip starts
     * selected and is updated when an arrival chip is tapped.
     */
    private lateinit var arrivalMode : String

    /**
     * The coroutine of the latest count request. It is cancelled before each new request and in
     * onDestroyView.
     */
    private var searchJob : Job? = null
    /**
     * An empty value means a leads request (lead_type key); "cyvirel" or "garage" means an orders
     * request (order_type key).
     */
    private var orderOf = "cyvirel"
    /**
     * "car" routes requests to OrderLeadsViewModel. Any other value routes them to
     * OrderBikeViewModel and shows the motorcycle icon.
     */
    private var ordersToFetch: String = "car"

    /**
     * onViewCreated reads these keys back from the saved bundle. With no "arrival_mode" entry
     * there it falls back to "pickup".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // lateinit guard: arrivalMode is only set once onViewCreated has read state, so a save
        // before that would otherwise throw.
        if (::arrivalMode.isInitialized) outState.putString("arrival_mode", arrivalMode)
        outState.putString("type", type)
        outState.putString("order_type", orderType)
        outState.putString("order_of", orderOf)
        outState.putBoolean("fromNotification", fromNotification)
        outState.putInt("days_passed", daysPassed)
        outState.putString("orders_to_fetch", ordersToFetch)

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObserver()

        // A saved bundle wins over the arguments, so a recreated screen keeps the tab and filters
        // the user last picked. It does not go back to what the opener passed.
        if(savedInstanceState != null){
            // Missing keys fall back to an empty type and order_of, which gives the garage title
            // and a leads-style request. The other fallbacks are RETAIL, "pickup", today (0) and
            // "car".
            type = savedInstanceState.getString("type","")
            orderType = savedInstanceState.getString("order_type",AppENUM.OrderTypeENUM.RETAIL)
            orderOf = savedInstanceState.getString("order_of", "")
            arrivalMode = savedInstanceState.getString("arrival_mode", "pickup")
            fromNotification = savedInstanceState.getBoolean("fromNotification",false)
            daysPassed = savedInstanceState.getInt("days_passed",0)
            ordersToFetch = savedInstanceState.getString("orders_to_fetch", "car")
        }else{
            arguments?.run {
                type = getString("type","")
                orderType = getString("order_type",AppENUM.OrderTypeENUM.RETAIL)
                orderOf = getString("order_of","")
                arrivalMode = getString("arrival_mode", "pickup")
                fromNotification =  getBoolean("fromNotification",false)
                daysPassed = getInt("days_passed",0)
                ordersToFetch = getString("orders_to_fetch", "car")

            } ?: run {
                CommonUtils.showToast(activity, resources.getString(R.string.sorry_error_occurred))
                activity?.run {
                    supportFragmentManager.popBackStack()
                }
            }
        }
        // Exact, case-sensitive match on type. Anything other than the two Cyvirel labels,
        // including an empty type, gets the garage title.
        requireView().findViewById<AppCompatTextView>(R.id.tvTitleOLLCF).text = when(type){
            "Cyvirel Leads" -> getString(R.string.cyvirel_lead)
            "Cyvirel Orders" -> getString(R.string.cyvirel_orders)
            else -> getString(R.string.garage_orders)
        }
        requireView().findViewById<AppCompatImageView>(R.id.tvBackOLLCF).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.tvOpenNavDialogOLLCF).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.tvCloseNavDialogOLLCF).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundOLLCF).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvGMLeadOLLCF).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvGMOrdersOLLCF).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSelfOrdersOLLCF).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOrderListOLLCF).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvReconciliationOLLCF).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)
        // A pull-to-refresh hides the full-screen loader first. Because the refresh spinner is
        // already showing, apiCall then skips showLoader.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshCountOLCF).setOnRefreshListener {
            hideLoader()
            apiCall()
        }
        // Cleared before refilling because onViewCreated runs again each time a tab switch
        // detaches and reattaches this fragment.
        filterItemList.clear()
        // The leads tab has no date filter and no car/bike switch. The switch is made INVISIBLE
        // rather than GONE, so its space in the layout is kept.
        if (type.equals("Cyvirel Leads", true)) {
            requireView().findViewById<AppCompatTextView>(R.id.tvShowingFor).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvDateFilter).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitchCF).visibility = View.INVISIBLE
        }

        // Check for bikes is live or not
        val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

        // fetchAndActivate only starts an asynchronous fetch. getBoolean below reads whichever
        // values are active right now, so a newly fetched flag takes effect on a later view
        // creation.
        try {
            remoteConfig.fetchAndActivate()
        } catch (e: Exception) {
        }
        val isLiveForBikes: Boolean = remoteConfig.getBoolean("show_bikes")

        // Garage orders get one fixed, selected "Walkin" chip. Its lowercased title does not equal
        // the pickup string, so apiCall sends arrival_mode "walkin".
        if (type.equals("Garage Orders", true)) {

            filterItemList.add(FilterChipModel("Walkin", true))
            requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitchCF).visibility = View.INVISIBLE

        } else {

            // Exactly one of the two chips starts selected. "pickup" in any case selects PICKUP,
            // and every other value selects WALKIN.
            if (arrivalMode.equals("pickup", true)) {
                filterItemList.add(FilterChipModel(getString(R.string.pickup).uppercase(Locale.getDefault()), true))
                filterItemList.add(FilterChipModel(getString(R.string.walkin).uppercase(Locale.getDefault()), false))
            } else {
                filterItemList.add(FilterChipModel(getString(R.string.pickup).uppercase(Locale.getDefault()), false))
                filterItemList.add(FilterChipModel(getString(R.string.walkin).uppercase(Locale.getDefault()), true))
            }

            // The switch is shown only when both the is_bikes_visible preference and the remote
            // show_bikes flag are true. Either one being false hides it.
            requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitchCF).visibility = if (viewModel.getBooleanSharedPreference("is_bikes_visible") && isLiveForBikes) View.VISIBLE else View.INVISIBLE


            // Both branches set the same rounded background and differ only in the icon: car for
            // "car", motorcycle for anything else. With no attached activity, nothing is set.
            if (ordersToFetch == "car") {
                activity?.let { context ->
                    requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitchCF).background = ContextCompat.getDrawable(context, R.drawable.switch_full_rounded_selected)
                    requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitchCF).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_car_light_24dp))
                }
            } else {
                activity?.let { context ->
                    requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitchCF).background = ContextCompat.getDrawable(context, R.drawable.switch_full_rounded_selected)
                    requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitchCF).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_motorcycle_light_24dp))
                }
            }

        }
        // Exactly one chip is selected when daysPassed is one of these seven values. Example: a
        // restored daysPassed of 30 selects the last-month chip only.
        dateFilterItemList.clear()
        dateFilterItemList.add(FilterChipModel(getString(R.string.today),daysPassed == 0, days = 0))
        dateFilterItemList.add(FilterChipModel(getString(R.string.last_3_days),daysPassed == 3, days = 3))
        dateFilterItemList.add(FilterChipModel(getString(R.string.last_7_days),daysPassed == 7, days = 7))
        dateFilterItemList.add(FilterChipModel(getString(R.string.last_month),daysPassed == 30, days = 30))
        dateFilterItemList.add(FilterChipModel(getString(R.string.last_quarter),daysPassed == 120, days = 120))
        dateFilterItemList.add(FilterChipModel(getString(R.string.last_6_months),daysPassed == 180, days = 180))
        dateFilterItemList.add(FilterChipModel(getString(R.string.last_year),daysPassed == 365, days = 365))
        requireView().findViewById<RecyclerView>(R.id.rvDateFilter).run {
            layoutManager = LinearLayoutManager(requireActivity(),LinearLayoutManager.HORIZONTAL,false)
           // The "date" tag comes back as the extra in onRecyclerItemClicked, which is how a date
           // chip tap is told apart from an arrival chip tap.
           dateFilterChipAdapter = FilterChipAdapter(dateFilterItemList,this@OrderLeadCountFragment,"date")
            adapter = dateFilterChipAdapter
        }
    }

    /**
     * Always consumes the back press. When opened from a notification it asks MainActivity for the
     * dashboard (AddDashboardEvent) instead of popping the back stack.
     */
    override fun handleBackPress(): Boolean {
        activity?.run {
            if(fromNotification){
                EventBus.getDefault().post(AddDashboardEvent())
            }else{
                supportFragmentManager.popBackStack()

            }
        }
        return true
    }

    /**
     * Runs after onViewCreated, so type and filterItemList are already filled when the tab fonts
     * and adapters are set up here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Either font may resolve to null. Its block is then skipped and those tabs keep their
        // layout typeface.
        val fontBold = ResourcesCompat.getFont(requireActivity(), R.font.roboto_bold)
        val fontRegular = ResourcesCompat.getFont(requireActivity(), R.font.roboto_regular)
        // The active tab is drawn bold and the other two regular. When language_code is not "en",
        // the Roboto faces are swapped for the system default face of the same style.
        if (type.equals("Cyvirel Leads", true)) {
            fontBold?.run {
                requireView().findViewById<TextView>(R.id.tvGMLeadOLLCF).typeface = this
                if(viewModel.getStringSharedPreference("language_code") != "en"){
                    requireView().findViewById<TextView>(R.id.tvGMLeadOLLCF).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            }
            fontRegular?.run {
                requireView().findViewById<TextView>(R.id.tvGMOrdersOLLCF).typeface = this
                requireView().findViewById<TextView>(R.id.tvSelfOrdersOLLCF).typeface = this

                if(viewModel.getStringSharedPreference("language_code") != "en"){
                    requireView().findViewById<TextView>(R.id.tvGMOrdersOLLCF).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    requireView().findViewById<TextView>(R.id.tvSelfOrdersOLLCF).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }
        }else{
            // Matching is by case-insensitive substring. "Cyvirel Orders" hits this branch and
            // "Garage Orders" the next one. An empty type matches neither, so no tab fonts are
            // set.
            if(type.lowercase(Locale.getDefault()).contains("order") && type.lowercase(Locale.getDefault()).contains("cyvirel")){
                fontBold?.run {
                    requireView().findViewById<TextView>(R.id.tvGMOrdersOLLCF).typeface = this
                    if(viewModel.getStringSharedPreference("language_code") != "en"){
                        requireView().findViewById<TextView>(R.id.tvGMOrdersOLLCF).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }
                fontRegular?.run {
                    requireView().findViewById<TextView>(R.id.tvGMLeadOLLCF).typeface = this
                    requireView().findViewById<TextView>(R.id.tvSelfOrdersOLLCF).typeface = this

                    if(viewModel.getStringSharedPreference("language_code") != "en"){
                        requireView().findViewById<TextView>(R.id.tvGMLeadOLLCF).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<TextView>(R.id.tvSelfOrdersOLLCF).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }
            }else if(type.lowercase(Locale.getDefault()).contains("order") && (type.lowercase(Locale.getDefault()).contains("self") || type.lowercase(Locale.getDefault()).contains("garage"))){
                fontBold?.run {
                    requireView().findViewById<TextView>(R.id.tvSelfOrdersOLLCF).typeface = this

                    if(viewModel.getStringSharedPreference("language_code") != "en"){
                        requireView().findViewById<TextView>(R.id.tvSelfOrdersOLLCF).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }
                fontRegular?.run {
                    requireView().findViewById<TextView>(R.id.tvGMOrdersOLLCF).typeface = this
                    requireView().findViewById<TextView>(R.id.tvGMLeadOLLCF).typeface = this

                    if(viewModel.getStringSharedPreference("language_code") != "en"){
                        requireView().findViewById<TextView>(R.id.tvGMOrdersOLLCF).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<TextView>(R.id.tvGMLeadOLLCF).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }
            }

        }

        requireView().findViewById<RecyclerView>(R.id.rvFiltersOLLCF).run {
            layoutManager = LinearLayoutManager(requireActivity(),LinearLayoutManager.HORIZONTAL,false)
            // The tag "arrival_mode" returns as the extra on chip taps. Any extra other than
            // "date" is handled as an arrival chip.
            filterChipAdapter = FilterChipAdapter(filterItemList,this@OrderLeadCountFragment,"arrival_mode")
            adapter = filterChipAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLCF).run {
            // Buckets are laid out two per row, with the dp_6 spacing decoration between cells.
            layoutManager = GridLayoutManager(requireActivity(),2)
            countItemAdapter = CountItemAdapter(countItemList, this@OrderLeadCountFragment)
            adapter = countItemAdapter
            addItemDecoration(SpacesItemDecoration(resources.getDimensionPixelOffset(R.dimen.dp_6)))
        }
    }

    /**
     * Every resume empties the buckets and fetches again, including a return from the list screen.
     * countItemAdapter already exists here because onActivityCreated ran first.
     */
    override fun onResume() {
        super.onResume()
        countItemList.clear()
        countItemAdapter.notifyDataSetChanged()
        apiCall()
    }

    /**
     * Builds the request from the current fields and starts it on the view model chosen by
     * ordersToFetch. The result arrives later through the observers in setObserver.
     */
    private fun apiCall() {
        isLoading = true
        // The full-screen loader is skipped during a swipe refresh, which already shows its own
        // spinner.
        if(!requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshCountOLCF).isRefreshing) {
            showLoader()
        }
        val map = HashMap<String,Any>()
        map["days"] = daysPassed
        // Example: the leads tab has order_of "", so it sends lead_type=RETAIL. The Cyvirel Orders
        // tab has order_of "cyvirel", so it sends order_type=RETAIL.
        if (orderOf == "")
            map["lead_type"] = orderType
        else
            map["order_type"] = orderType

        // The first selected chip sets arrival_mode, and the loop stops there. If no chip is
        // selected, the key is left out.
        for(item in filterItemList){
            if(item.isSelected) {
                // The lowercased chip title is compared with the pickup string. Anything that does
                // not match is sent as "walkin".
                map["arrival_mode"] = if(item.title.lowercase(Locale.getDefault()) == getString(R.string.pickup)) "pickup" else "walkin"
                break
            }
        }
        // Cancelling the previous job first means only the most recently started request keeps
        // running.
        searchJob?.cancel()
        if(ordersToFetch == "car"){
            // The job runs in the fragment lifecycle scope, so it is also cancelled when the
            // fragment is destroyed.
            searchJob = lifecycle.coroutineScope.launch {
                // Car counts are scoped to the workshop_id stored in preferences and to orderOf.
                viewModel.getOrderLeadCount(orderOf, viewModel.getStringSharedPreference("workshop_id"),map)
            }
        }else{
            searchJob = lifecycle.coroutineScope.launch {
                // Bike counts receive only the filter map, with no orderOf and no workshop id.
                bikeViewModel.getOrderLeadCount(map)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops an in-flight count request once the views its result would update are gone.
        searchJob?.cancel()
    }

    /**
     * Handles two kinds of tap. Filter chip taps arrive from both chip adapters and carry their
     * tag as extra, while count cell taps come from CountItemAdapter.
     */
    override fun onRecyclerItemClicked(itemView: View?, position: Int, extra: Any?) {
        when(itemView?.id){
            R.id.flCountFilterChipFCI -> {
                // Filter changes are blocked until the current request finishes, so the chips
                // never show a selection different from the request in flight.
                if(isLoading){
                    CommonUtils.showToast(activity, getString(R.string.wait_loading))
                    return
                }
                // A non-String extra gives null, so no selection changes. Both adapters are still
                // refreshed and a new request starts.
                val filterType = extra as? String
                filterType?.let {
                    if (filterType.equals("date")) {
                        // The tapped index becomes the only selected date chip. Example: position
                        // 2 sets daysPassed to 7.
                        dateFilterItemList.forEachIndexed { index, filterChipModel ->
                            if (index == position) {
                                daysPassed = filterChipModel.days
                                filterChipModel.isSelected = true
                            } else {
                                filterChipModel.isSelected = false
                            }
                        }
                    }
                    else {
                        filterItemList.forEachIndexed { index, filterChipModel ->
                            if (index == position) {
                                // The tapped arrival chip becomes the only selected one, and
                                // arrivalMode is set to "pickup" or "walkin" by the same title
                                // rule apiCall uses.
                                arrivalMode = if(filterChipModel.title.lowercase(Locale.getDefault()) == getString(R.string.pickup)) "pickup" else "walkin"
                                filterChipModel.isSelected = true
                            } else {
                                filterChipModel.isSelected = false
                            }
                        }
                    }
                }
                // Both adapters are refreshed because either list may have changed, and then the
                // counts are fetched again with the new selection.
                filterChipAdapter.notifyDataSetChanged()
                dateFilterChipAdapter.notifyDataSetChanged()
                apiCall()
            }
            R.id.rowCountItemLI -> {
                // A bucket with no status_id cannot be filtered on, so the tap shows a toast and
                // nothing opens.
                if(countItemList[position].status_id.isNullOrEmpty()){
                    CommonUtils.showToast(activity, getString(R.string.no_data_for_bucket))
                    return
                }
                // The list screen receives the same type, order type, arrival mode, days and
                // car/bike choice as this screen. It also gets all current buckets and the tapped
                // bucket's status_id as the preselected filter.
                val bundle = Bundle()
                bundle.putString("type",type)
                bundle.putString("order_type",orderType)
                // The arrival mode is taken from the chip that is actually selected, using the
                // same first-match title rule as apiCall. If no chip is selected, the key is left
                // out.
                for (item in filterItemList) {
                    if(item.isSelected) {
                        if(item.title.lowercase(Locale.getDefault()) == getString(R.string.pickup))
                            bundle.putString("arrival_mode","pickup")
                        else
                            bundle.putString("arrival_mode","walkin")
                        break
                    }
                }
                bundle.putString("order_of",orderOf)
                bundle.putInt("days_passed",daysPassed)
                bundle.putParcelableArrayList(" filter_items",countItemList)
                bundle.putString("selected_filter",countItemList[position].status_id ?: "")
                bundle.putString("orders_to_fetch", ordersToFetch)

                CommonUtils.addFragmentUtil(activity,FragmentFactory.fragment("ORDER_LEAD_LIST",bundle))
            }
            else -> {}
        }
    }

    /**
     * Registers both count observers against viewLifecycleOwner, so they are dropped when the view
     * is destroyed. It is called at the start of onViewCreated, before any request can be made.
     */
    private fun setObserver() {
        viewModel.getOrderLeadCountLiveData().observe(viewLifecycleOwner, EventObserver { event ->
            isLoading = false
            if(event is ResultState.Success){
                hideLoader()
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshCountOLCF).run { isRefreshing = false }
                // A successful result hides any error view left by an earlier failure.
                requireView().findViewById<ConstraintLayout>(R.id.errorView).run { visibility = View.GONE }
                (event.data as? CountResponseModel)?.run {
                    // The old buckets are cleared and announced before the new ones are added. If
                    // the payload is not a CountResponseModel, the old list and label stay on
                    // screen.
                    countItemList.clear()
                    countItemAdapter.notifyDataSetChanged()
                    countItemList.addAll(status_counts)
                    countItemAdapter.notifyDataSetChanged()
                    // Only "Cyvirel Leads" uses the leads label; every other type counts
                    // orders. A null total_count shows as 0.
                    when(type){
                        "Cyvirel Orders" -> {
                            // filter_count receives the lowercased label and the total. Example: a
                            // total_count of 12 on the Cyvirel Orders tab passes "order" text and
                            // 12.
                            requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLCF).text = resources.getString(R.string.filter_count,getString(R.string.order_label).lowercase(Locale.getDefault()), total_count ?: 0)
                        }
                        "Cyvirel Leads" -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLCF).text = resources.getString(R.string.filter_count,getString(R.string.leads_label).lowercase(Locale.getDefault()), total_count ?: 0)
                        }
                        else -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLCF).text = resources.getString(R.string.filter_count,getString(R.string.order_label).lowercase(Locale.getDefault()), total_count ?: 0)
                        }
                    }
                }
            }else if(event is ResultState.Failure){
                // A failure with an empty message only clears isLoading. The loader, refresh
                // spinner and error view are left as they are.
                if(event.errorMessage.isNotEmpty()) {
                    hideLoader()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshCountOLCF).run { isRefreshing = false }
                    // Shows the error view whose try-again button calls apiCall again.
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).run { visibility = View.VISIBLE }
                    CommonUtils.showToast(activity,event.errorMessage)
                }
            }
        })

        // Bike results get the same handling as car results. Both observers write to the same
        // list, label and error view.
        bikeViewModel.getOrderLeadCountLiveData().observe(viewLifecycleOwner, EventObserver { event ->
            isLoading = false
            if(event is ResultState.Success){
                hideLoader()
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshCountOLCF).run { isRefreshing = false }
                requireView().findViewById<ConstraintLayout>(R.id.errorView).run { visibility = View.GONE }
                (event.data as? CountResponseModel)?.run {
                    countItemList.clear()
                    countItemAdapter.notifyDataSetChanged()
                    countItemList.addAll(status_counts)
                    countItemAdapter.notifyDataSetChanged()
                    // Label choice is the same as for car results: the leads label only for
                    // "Cyvirel Leads", and order wording for every other type.
                    when(type){
                        "Cyvirel Orders" -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLCF).text = resources.getString(R.string.filter_count,getString(R.string.order_label).lowercase(Locale.getDefault()), total_count ?: 0)
                        }
                        "Cyvirel Leads" -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLCF).text = resources.getString(R.string.filter_count,getString(R.string.leads_label).lowercase(Locale.getDefault()), total_count ?: 0)
                        }
                        else -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLCF).text = resources.getString(R.string.filter_count,getString(R.string.order_label).lowercase(Locale.getDefault()), total_count ?: 0)
                        }
                    }
                }
            }else if(event is ResultState.Failure){
                if(event.errorMessage.isNotEmpty()) {
                    hideLoader()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshCountOLCF).run { isRefreshing = false }
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).run { visibility = View.VISIBLE }
                    CommonUtils.showToast(activity,event.errorMessage)
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val fragmentManager: FragmentManager? = activity?.supportFragmentManager
        // The transaction is begun for every click but committed only by the three tab branches,
        // which detach in it and attach in a second one: the fragment manager (1.3+) keeps the view
        // of a fragment detached and attached in one transaction, so the tab would not reload.
        val fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
        // Each branch key is simply the view's id, so these branches match the same way as the
        // R.id constants above.
        when (v.id) {
            R.id.tvBackOLLCF -> {
                // The back arrow follows the same rule as the system back press, including the
                // notification case.
                handleBackPress()
            }
            R.id.tvOpenNavDialogOLLCF -> {
                // The filter menu opens as an overlay: a dimming background layer plus the card.
                // Tapping the background or the close icon hides both.
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundOLLCF).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.cvFilterMainOLLCF).visibility = View.VISIBLE
            }
            R.id.tvCloseNavDialogOLLCF -> {
                requireView().findViewById<CardView>(R.id.cvFilterMainOLLCF).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundOLLCF).visibility = View.GONE
            }
            R.id.flFilterDialogBackgroundOLLCF -> {
                requireView().findViewById<CardView>(R.id.cvFilterMainOLLCF).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundOLLCF).visibility = View.GONE
            }
            // Each tab writes its type, order_of and current orderType into the arguments, then
            // rebuilds the view. An empty order_of here makes apiCall send lead_type.
            requireView().findViewById<TextView>(R.id.tvGMLeadOLLCF).id -> {
                (this::getArguments)()?.putString("order_type",orderType)
                (this::getArguments)()?.putString("type","Cyvirel Leads")
                (this::getArguments)()?.putString("order_of","")
                // commitNow makes the detach finish before the attach transaction is queued, so
                // the view is torn down and built again with the new values.
                fragmentTransaction?.detach(this)
                fragmentTransaction?.commitNow()
                fragmentManager?.beginTransaction()?.attach(this)?.commit()
            }
            requireView().findViewById<TextView>(R.id.tvGMOrdersOLLCF).id -> {
                (this::getArguments)()?.putString("order_type",orderType)
                (this::getArguments)()?.putString("type","Cyvirel Orders")
                (this::getArguments)()?.putString("order_of","Cyvirel".lowercase(Locale.getDefault()))
                fragmentTransaction?.detach(this)
                fragmentTransaction?.commitNow()
                fragmentManager?.beginTransaction()?.attach(this)?.commit()
            }
            requireView().findViewById<TextView>(R.id.tvSelfOrdersOLLCF).id -> {
                (this::getArguments)()?.putString("order_type",orderType)
                (this::getArguments)()?.putString("type","Garage Orders")
                (this::getArguments)()?.putString("order_of","Garage".lowercase(Locale.getDefault()))
                fragmentTransaction?.detach(this)
                fragmentTransaction?.commitNow()
                fragmentManager?.beginTransaction()?.attach(this)?.commit()
            }
            requireView().findViewById<TextView>(R.id.tvOrderListOLLCF).id ->{
                // Pops this screen and everything above it off the back stack, using the entry
                // named after this class, before the all-orders list is added.
                activity?.supportFragmentManager?.popBackStack(OrderLeadCountFragment::class.java.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("ALL_ORDER_LIST_FRAGMENT", null))
            }
            requireView().findViewById<TextView>(R.id.tvReconciliationOLLCF).id ->{
                CommonUtils.showToast(activity, getString(R.string.wip))

            }
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).id -> {
                // The old buckets are cleared and the loader is shown before a fresh request is
                // started after an error.
                countItemList.clear()
                countItemAdapter.notifyDataSetChanged()
                showLoader()
                apiCall()
            }
            else -> {}
        }
    }

    /**
     * BaseFragment inflates this layout, and every view id looked up here belongs to it.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_lead_count
    }
}
