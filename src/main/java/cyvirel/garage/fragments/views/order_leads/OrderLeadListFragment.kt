/*
 * Shows a paged, filterable list of leads, car orders or bike orders for one workshop, with status
 * chips, date-range chips and a side panel that switches between list kinds. onViewCreated reads
 * the screen settings from saved state or arguments and builds both chip lists. onActivityCreated
 * then wires the three RecyclerViews and the paging scroll listener, and onResume resets paging
 * and starts the first request. apiCall builds a query map and launches a delayed coroutine on one
 * of three view models. The observers registered in setObserver append results to the shared
 * dataList, update the count label and adjust epoch, page and hasMoreData for the next request,
 * while chip taps, retry and driver assignment clear or reuse the list and go back through
 * apiCall.
 */
package cyvirel.garage.fragments.views.order_leads

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupMenu

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.api.request.FilterChipModel
import cyvirel.garage.api.response.CountItemModel
import cyvirel.garage.api.response.GarageDriverModel
import cyvirel.garage.api.response.LeadListResponseModel
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.api.response.OrderBikeListResponseModel
import cyvirel.garage.api.response.OrderLeadBaseModel
import cyvirel.garage.api.response.CountResponseModel
import cyvirel.garage.api.response.OrderListItemModel
import cyvirel.garage.api.response.OrderListResponseModel
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.adapters.common.FilterChipAdapter
import cyvirel.garage.fragments.adapters.common.OrderLeadListAdapter
import cyvirel.garage.fragments.viewmodel.DriverViewModel
import cyvirel.garage.fragments.views.createorder.CreateOrderActivity
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.DashBoardViewModel
import cyvirel.garage.viewmodel.OrderBikeViewModel
import cyvirel.garage.viewmodel.OrderLeadsViewModel

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Receives taps from the chip and list adapters through onRecyclerItemClicked, popup menu picks
 * through onMenuItemClick, and view clicks through onClick. All list kinds share one adapter and
 * one dataList whose element type depends on which request filled it, so click handling picks
 * behaviour by screen type and casts the row at the tapped position.
 */
class OrderLeadListFragment : BaseFragment(), RecyclerItemClickListener,
    PopupMenu.OnMenuItemClickListener,
    BaseActivity.ActivityEventsListener {

    /* Adapters */
    internal lateinit var filterChipAdapter: FilterChipAdapter
    /**
     * Adapter for the date-range chips. It is created in onViewCreated, so it exists before any
     * chip tap reaches onRecyclerItemClicked, which notifies it on every selection change.
     */
    private lateinit var dateFilterChipAdapter: FilterChipAdapter
    /**
     * Built in onActivityCreated around dataList. onResume and every observer call
     * notifyDataSetChanged on it, so it must exist before onResume runs, which the fragment
     * lifecycle order ensures.
     */
    private lateinit var listItemAdapter: OrderLeadListAdapter

    /* Parsed information */
    internal lateinit var workshopId: String
    /**
     * Sent only as order_type in the Bundles that open the count fragment from handleBackPress and
     * the side panel; requests and saved state use orderType instead.
     */
    internal var ordertype = AppENUM.OrderTypeENUM.RETAIL
    /**
     * Status chips. The first entry with isSelected supplies status_ids in apiCall, and its title
     * is what row taps and menu picks test for the text 'assign'.
     */
    internal val filterItemList = arrayListOf<FilterChipModel>()
    /**
     * Shared backing list for listItemAdapter. It holds LeadModel, OrderListItemModel or
     * OrderBikeListItemModel elements depending on which observer filled it, and its size is the
     * offset sent for the next lead or car-order page.
     */
    private val dataList = arrayListOf<OrderLeadBaseModel>()

    /* State variables */
    private var searchJob: Job? = null
    /**
     * Screen kind. The exact values 'Cyvirel Leads', 'Cyvirel Orders' and 'Garage Orders' choose
     * the title, switch visibility, request target and click behaviour; other values fall into the
     * else branches.
     */
    internal var type: String = "Cyvirel Leads"
    /**
     * Passed to getOrderList and to the list adapter through setOrderOf.
     */
    private var orderOf: String = "cyvirel"
    /**
     * Sent as order_type in lead and car-order requests and as lead_type in the count request; a
     * value equal to 'insurance' ignoring case marks opened orders as insurance.
     */
    private var orderType = AppENUM.OrderTypeENUM.RETAIL
    /**
     * Compared case-insensitively with 'pickup'; any other value, including empty, is shown and
     * handled as walk-in.
     */
    internal var arrivalMode = "pickup"
    /**
     * Status buckets handed in by the caller or restored from saved state; onViewCreated turns
     * them into filterItemList.
     */
    internal var listOfFiltersPassed = arrayListOf<CountItemModel>()
    internal var driverList = arrayListOf<GarageDriverModel>()
    /**
     * Lead whose row opened the assign-driver popup; onMenuItemClick reads it after the popup
     * closes.
     */
    internal var leadClicked: LeadModel? = null
    /**
     * status_id of the chosen status chip. It is kept apart from the chip list so it survives
     * state saving and reselects the right chip when onViewCreated rebuilds the list.
     */
    internal var selectedFilter = ""
    /**
     * Value returned by the server with a page and sent back as 'epoch' on later pages. Every
     * refresh clears it to empty, and apiCall leaves it out of the map while it is empty, so the
     * first page of a new query goes out without it.
     */
    private var epoch = ""
    /**
     * Range in days behind the date chips. Only 0, 3, 7, 30, 120, 180 and 365 match a chip, so any
     * other value, e.g. 14, leaves every date chip unselected while still being sent as 'days'.
     */
    private var daysPassed = 7
    /**
     * Cleared when a page returns fewer than 50 items or a bike request fails with 204 and a
     * message; the scroll listener asks for more only while it is true, and each refresh sets it
     * back to true.
     */
    private var hasMoreData = true
    /**
     * When true, back replaces this screen with a count fragment instead of popping, the date
     * range starts at today, and onResume may load counts before the list.
     */
    private var fromNotification = false
    /**
     * 'car' sends lead and car-order requests with offset paging; any other value sends requests
     * to the bike-order view model with page numbers.
     */
    private var ordersToFetch = "car"
    /**
     * Page number for bike orders only, starting at 1; the car path uses dataList.size as offset
     * instead.
     */
    private var page = 1
    private val dateFilterItemList = arrayListOf<FilterChipModel>()
    /**
     * Koin-injected view models; this one runs the lead, order and count requests and exposes
     * their LiveData.
     */
    private val viewModel: OrderLeadsViewModel by viewModel()
    /**
     * Used in this class only to read workshop_id from shared preferences.
     */
    internal val dashboardViewModel: DashBoardViewModel by viewModel()
    /**
     * Supplies driver lists and assignment results, both observed in setObserver.
     */
    internal val driverViewModel: DriverViewModel by viewModel()
    /**
     * Loads bike orders when ordersToFetch is not 'car'.
     */
    private val orderBikeViewModel: OrderBikeViewModel by viewModel()
    /**
     * Set in apiCall and cleared by the three list observers. Chip taps and retry are refused with
     * a toast while it is true; the scroll listener does not check it.
     */
    private var isLoading = false

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_lead_list
    }

    /**
     * Writes the screen settings under the same keys onViewCreated reads, so a recreated fragment
     * restores type, filters and date range. Paging state, epoch and the loaded rows are not
     * saved, since onResume reloads from the first page anyway.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putString("type", type)
            putString("order_type", orderType)
            putString("order_of", orderOf)
            putString("arrival_mode", arrivalMode)
            putParcelableArrayList(" filter_items", listOfFiltersPassed)
            putString("selected_filter", selectedFilter)
            putBoolean("fromNotification", fromNotification)
            putInt("days_passed", daysPassed)
            putString("orders_to_fetch", ordersToFetch)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Restores settings, sets title and subtitle, hooks up click listeners, sets up the bike/car
     * switch and builds both chip lists. It runs before onActivityCreated, which relies on
     * filterItemList and dateFilterItemList being filled here.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before any request can start, so a result from apiCall or the
        // count request always has a handler.
        setObserver()
        workshopId = dashboardViewModel.getStringSharedPreference("workshop_id")
        // Saved state wins over arguments, so choices made on screen, such as the selected chip or
        // days, survive recreation instead of reverting to the launch values.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type") ?: ""
            orderType =
                savedInstanceState.getString("order_type") ?: AppENUM.OrderTypeENUM.RETAIL
            orderOf = savedInstanceState.getString("order_of") ?: ""
            arrivalMode = savedInstanceState.getString("arrival_mode") ?: ""
            listOfFiltersPassed =
                savedInstanceState.getParcelableArrayList(" filter_items")
                    ?: arrayListOf()
            selectedFilter = savedInstanceState.getString("selected_filter") ?: ""
            fromNotification = savedInstanceState.getBoolean("fromNotification")
            daysPassed = savedInstanceState.getInt("days_passed", 7)
            ordersToFetch = savedInstanceState.getString("orders_to_fetch") ?: "car"
        } else if (arguments != null) {
            type = arguments?.getString("type") ?: ""
            orderType =
                arguments?.getString("order_type") ?: AppENUM.OrderTypeENUM.RETAIL
            orderOf = arguments?.getString("order_of") ?: ""
            arrivalMode = arguments?.getString("arrival_mode") ?: ""
            listOfFiltersPassed =
                arguments?.getParcelableArrayList(" filter_items") ?: arrayListOf()
            selectedFilter = arguments?.getString("selected_filter") ?: ""
            fromNotification = arguments?.getBoolean("fromNotification") ?: false
            daysPassed = arguments?.getInt("days_passed", 7) ?: 7
            ordersToFetch = arguments?.getString("orders_to_fetch") ?: "car"
        } else {
            // With neither source there are no settings to show, so an error toast is shown and
            // the top back-stack entry is popped; the rest of this method still runs with the
            // field defaults.
            CommonUtils.showToast(activity, resources.getString(R.string.sorry_error_occurred))
            val fm = activity?.supportFragmentManager
            fm?.popBackStack()
        }
        // A screen opened from a notification always starts on the 'Today' range, overriding any
        // saved or passed days, so the 'Today' chip is the selected one.
        if (fromNotification) daysPassed = 0
        // Any type other than the two Cyvirel values is titled as garage orders.
        requireView().findViewById<AppCompatTextView>(R.id.tvTitleOLLF).text = when (type) {
            "Cyvirel Leads" -> getString(R.string.cyvirel_lead)
            "Cyvirel Orders" -> getString(R.string.cyvirel_orders)
            else -> getString(R.string.garage_orders)
        }

        // Lowercasing makes 'Pickup' and 'PICKUP' both show the pickup subtitle; every other value
        // shows walk-in.
        requireView().findViewById<AppCompatTextView>(R.id.tvSubTitleOLLF).text = when (
            arrivalMode.toLowerCase(Locale.getDefault())
        ) {
            "pickup" -> getString(R.string.pickup)
            else -> getString(R.string.walkin)
        }


        // Every view registered below routes its taps to onClick.
        view.findViewById<AppCompatImageView>(R.id.tvBackOLLF).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.tvOpenNavDialogOLLF).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.flFilterDialogBackgroundOLLF).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.tvCloseNavDialogOLLF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvGMLeadOLLF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvGMOrdersOLLF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvSelfOrdersOLLF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvOrderListOLLF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvReconciliationOLLF).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)

        // fetchAndActivate starts an asynchronous fetch and returns at once, so getBoolean below
        // reads the value active at this moment, which may be one activated on an earlier launch;
        // the try keeps any exception from the call out of view setup.
        val remoteConfig = Firebase.remoteConfig
        try {
            remoteConfig.fetchAndActivate()
        } catch (ignore: Exception) {
        }
        val isBikesVisible = remoteConfig.getBoolean("show_bikes")
        // Leads get no bike/car switch, showing-for label or date chips; the switch is made
        // invisible rather than gone so it keeps its space in the toolbar.
        if (type == "Cyvirel Leads") {
            requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitch).visibility =
                View.INVISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvShowingForOLLF).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvDateFilterOLLF).visibility =
                View.GONE
        } else if (type == "Garage Orders") {
            // The switch is visible only if both the stored preference and the remote flag allow
            // bikes.
            requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitch).visibility =
                if (viewModel.getBooleanSharedPreference("is_bikes_visible") && isBikesVisible)
                    View.VISIBLE
                else View.INVISIBLE

            // Both branches give the switch the same selected background and differ only in the
            // car or motorcycle icon for the current ordersToFetch.
            if ((ordersToFetch ?: "") == "car") {
                activity?.run {
                    requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitch)
                        .background = ContextCompat.getDrawable(
                        this,
                        R.drawable.switch_full_rounded_selected
                    )
                    requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitch).setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_car_light_24dp)
                    )
                }
            } else {
                activity?.run {
                    requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitch)
                        .background = ContextCompat.getDrawable(
                        this,
                        R.drawable.switch_full_rounded_selected
                    )
                    requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitch).setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_motorcycle_light_24dp)
                    )
                }
            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.bikeCarSwitch).visibility =
                View.INVISIBLE
        }

        // The chip lists are fields that outlive the view, so they are cleared before rebuilding
        // to keep them from doubling when the view is created again on the same instance.
        filterItemList.clear()
        dateFilterItemList.clear()
        // Marks the chip whose status_id equals selectedFilter, e.g. selectedFilter '5' with
        // buckets '3' and '5' selects the second chip. If none match, no chip is selected and
        // apiCall sends no status_ids; null names and ids become empty strings.
        listOfFiltersPassed.forEach { item ->
            if (item.status_id == selectedFilter) {
                filterItemList.add(FilterChipModel(item.status_name ?: "", true, item.status_id ?: ""))
            } else {
                filterItemList.add(FilterChipModel(item.status_name ?: "", false, item.status_id ?: ""))
            }
        }
        // Seven fixed ranges in this order; a chip is selected when daysPassed equals its days, so
        // at most one is selected, and its index is what the delayed scroll in onActivityCreated
        // moves to.
        dateFilterItemList.add(
            FilterChipModel(
                getString(R.string.today),
                daysPassed == 0,
                days = 0
            )
        )
        dateFilterItemList.add(
            FilterChipModel(
                getString(R.string.last_3_days),
                daysPassed == 3,
                days = 3
            )
        )
        dateFilterItemList.add(
            FilterChipModel(
                getString(R.string.last_7_days),
                daysPassed == 7,
                days = 7
            )
        )
        dateFilterItemList.add(
            FilterChipModel(
                getString(R.string.last_month),
                daysPassed == 30,
                days = 30
            )
        )
        dateFilterItemList.add(
            FilterChipModel(
                getString(R.string.last_quarter),
                daysPassed == 120,
                days = 120
            )
        )
        dateFilterItemList.add(
            FilterChipModel(
                getString(R.string.last_6_months),
                daysPassed == 180,
                days = 180
            )
        )
        dateFilterItemList.add(
            FilterChipModel(
                getString(R.string.last_year),
                daysPassed == 365,
                days = 365
            )
        )
        // This adapter passes 'date' as the extra on chip taps, which onRecyclerItemClicked uses
        // to tell these chips from the status chips.
        requireView().findViewById<RecyclerView>(R.id.rvDateFilterOLLF).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            dateFilterChipAdapter =
                FilterChipAdapter(dateFilterItemList, (this@OrderLeadListFragment), "date")
            adapter = dateFilterChipAdapter
        }
    }


    /**
     * From a notification, a count fragment for Cyvirel Leads with the same arrival mode and the
     * notification flag replaces this screen; otherwise the top back-stack entry is popped.
     * Returning true marks the back press as handled in both cases.
     */
    override fun handleBackPress(): Boolean {
        if (fromNotification)
            CommonUtils.replaceFragmentUtil(
                activity, FragmentFactory.fragment("ORDER_LEAD_COUNT_FRAGMENT", Bundle().apply {
                    putString("order_type", ordertype)
                    putString("type", "Cyvirel Leads")
                    putString("arrival_mode", arrivalMode)
                    putBoolean("fromNotification", true)
                }),
                false
            )
        else
            activity?.supportFragmentManager?.popBackStack()
        return true
    }

    /**
     * Highlights the side-panel entry for the current type, then builds the status chip list and
     * the main list and attaches the paging scroll listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val robotoBold = ResourcesCompat.getFont(requireActivity(), R.font.roboto_bold)
        val robotoRegular = ResourcesCompat.getFont(requireActivity(), R.font.roboto_regular)

        // Case-insensitive match. The selected entry gets Roboto Bold and the other two Roboto
        // Regular; for a language code other than 'en', setTypeface then replaces the Roboto face
        // with the platform default face of the same style.
        if (type.equals("Cyvirel Leads", true)) {
            robotoBold?.run {
                requireView().findViewById<AppCompatTextView>(R.id.tvGMLeadOLLF).typeface =
                    this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    requireView().findViewById<AppCompatTextView>(R.id.tvGMLeadOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.BOLD)
                    )
                }
            }
            robotoRegular?.run {
                requireView().findViewById<AppCompatTextView>(R.id.tvGMOrdersOLLF).typeface =
                    this
                requireView().findViewById<AppCompatTextView>(R.id.tvSelfOrdersOLLF).typeface =
                    this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    requireView().findViewById<AppCompatTextView>(R.id.tvGMOrdersOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.tvSelfOrdersOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                    )
                }
            }
        } else if (type.toLowerCase(Locale.getDefault())
                .contains("order") && type.toLowerCase(Locale.getDefault()).contains("cyvirel")
        ) {
            // Reached when type contains both 'order' and 'cyvirel' ignoring case, e.g. 'Cyvirel
            // Orders'; the orders entry is bolded.
            robotoBold?.run {
                requireView().findViewById<AppCompatTextView>(R.id.tvGMOrdersOLLF).typeface =
                    this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    requireView().findViewById<AppCompatTextView>(R.id.tvGMOrdersOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.BOLD)
                    )
                }
            }
            robotoRegular?.run {
                requireView().findViewById<AppCompatTextView>(R.id.tvGMLeadOLLF).typeface =
                    this
                requireView().findViewById<AppCompatTextView>(R.id.tvSelfOrdersOLLF).typeface =
                    this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    requireView().findViewById<AppCompatTextView>(R.id.tvGMLeadOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.tvSelfOrdersOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                    )
                }
            }
        } else if (type.toLowerCase(Locale.getDefault()).contains("order") &&
            (type.toLowerCase(Locale.getDefault()).contains("self") ||
                    type.toLowerCase(
                        Locale.getDefault()
                    ).contains("garage"))
        ) {
            // Reached for types containing 'order' and either 'self' or 'garage', e.g. 'Garage
            // Orders' lowercases to 'garage orders'. A type matching none of the three branches
            // leaves every entry in its layout typeface.
            robotoBold?.run {
                requireView().findViewById<AppCompatTextView>(R.id.tvSelfOrdersOLLF).typeface =
                    this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    requireView().findViewById<AppCompatTextView>(R.id.tvSelfOrdersOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.BOLD)
                    )
                }
            }
            robotoRegular?.run {
                requireView().findViewById<AppCompatTextView>(R.id.tvGMOrdersOLLF).typeface =
                    this
                requireView().findViewById<AppCompatTextView>(R.id.tvGMLeadOLLF).typeface =
                    this
                if (viewModel.getStringSharedPreference("language_code") != "en") {
                    requireView().findViewById<AppCompatTextView>(R.id.tvGMOrdersOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.tvGMLeadOLLF).setTypeface(
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                    )
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvFiltersOLLF).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Taps from these chips carry the 'bucket' extra, which sends onRecyclerItemClicked
            // down the status branch.
            filterChipAdapter = FilterChipAdapter(filterItemList, (this@OrderLeadListFragment), "bucket")
            adapter = filterChipAdapter
        }
        // The delay gives the chip list time to lay out before scrolling; with no selected chip,
        // indexOfFirst returns -1 and takeIf skips the scroll.
        Handler().postDelayed({
            filterItemList.indexOfFirst { it.isSelected }.takeIf { it >= 0 }?.run {
                requireView().findViewById<RecyclerView>(R.id.rvFiltersOLLF)?.smoothScrollToPosition(
                    this
                )
            }
        }, 300)

        // Same for the date chips, e.g. daysPassed 30 scrolls to index 3.
        Handler().postDelayed({
            dateFilterItemList.indexOfFirst { it.isSelected }.takeIf { it >= 0 }?.run {
                requireView().findViewById<RecyclerView>(R.id.rvDateFilterOLLF)?.smoothScrollToPosition(
                    this
                )
            }
        }, 300)

        requireView().findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLF).apply {
            layoutManager = LinearLayoutManager(activity)
            // The adapter holds dataList itself, so the observers add to the list and only need to
            // notify.
            listItemAdapter = OrderLeadListAdapter(dataList, arrivalMode, (this@OrderLeadListFragment))
            listItemAdapter.setOrderOf(orderOf)
            adapter = listItemAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLF)
            .addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    requireView().findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLF).run {
                        val lm = layoutManager as LinearLayoutManager
                        // An empty list never pages, so the first page always comes from the calls
                        // in this class outside the listener: onResume, a chip tap, a retry or a
                        // driver assignment.
                        if (dataList.size == 0) return
                        if (ordersToFetch == "car") {
                            // Car and lead path: the next request fires once the last row is fully
                            // visible, e.g. 50 rows loaded and row 49 fully shown. Repeated scroll
                            // events before the response call apiCall again, but each call cancels
                            // the previous pending job, so one request goes out.
                            if (lm.findLastCompletelyVisibleItemPosition() == dataList.size - 1 && hasMoreData)
                                apiCall(type)
                        } else {
                            // Bike path: the trigger is the last row of the current page, e.g.
                            // page 1 fires at row 49 and moves to page 2, whose trigger is row 99.
                            // Since page is raised before the call, further events at the same row
                            // no longer match.
                            if (hasMoreData && ((page * 50) - 1) == lm.findLastCompletelyVisibleItemPosition()) {
                                page++
                                apiCall(type)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Builds the query for the current filters and launches the matching view-model call after a
     * 500 ms pause. The type parameter shadows the field; the calls in this class pass the field
     * itself. Results arrive through the observers set up in setObserver.
     */
    internal fun apiCall(type: String) {
        showLoader()
        isLoading = true
        val hashMap = hashMapOf<String, Any>()
        // Car and lead queries page by offset, the number of rows already in dataList, e.g. 100
        // after two full pages.
        if (ordersToFetch == "car") {
            hashMap["limit"] = 50
            hashMap["offset"] = dataList.size
            hashMap["days"] = daysPassed
            if (epoch.isNotEmpty()) hashMap["epoch"] = epoch
            hashMap["order_type"] = orderType
            hashMap["arrival_mode"] = (arrivalMode ?: "").toLowerCase(Locale.getDefault())
            // At most one status chip is selected; with none, the request carries no status
            // filter.
            filterItemList.firstOrNull { it.isSelected }?.let {
                hashMap["status_ids"] = it.id
            }
        } else {
            // Bike queries page by number instead of offset; a negative page is sent as 0.
            hashMap["page"] = if (page < 0) 0 else page
            hashMap["limit"] = 50
            // The bike request carries workshop_id in the map, while lead and car-order calls
            // receive it as a separate argument.
            hashMap["workshop_id"] =
                viewModel.getStringSharedPreference("workshop_id")
            hashMap["days"] = daysPassed
            if (epoch.isNotEmpty()) hashMap["epoch"] = epoch
            hashMap["arrival_mode"] = (arrivalMode ?: "").toLowerCase(Locale.getDefault())
            filterItemList.firstOrNull { it.isSelected }?.let {
                hashMap["status_ids"] = it.id
            }
        }
        // Cancelling the pending job before launching the next makes apiCall a debounce: two calls
        // 200 ms apart produce one request, built from the later call's map.
        searchJob?.cancel()
        if (type == "Cyvirel Leads") {
            // lifecycle is the fragment's own lifecycle, not the view's, so onDestroyView cancels
            // this job explicitly.
            searchJob = lifecycle.coroutineScope.launch {
                delay(500L)
                viewModel.getLeadList(
                    viewModel.getStringSharedPreference("workshop_id"),
                    hashMap
                )
            }
        } else {
            // Every type other than 'Cyvirel Leads' goes to getOrderList for cars or to the bike
            // view model otherwise.
            if (ordersToFetch == "car") {
                searchJob = lifecycle.coroutineScope.launch {
                    delay(500L)
                    viewModel.getOrderList(orderOf,
                        viewModel.getStringSharedPreference("workshop_id"),
                        hashMap)
                }
            } else {
                searchJob = lifecycle.coroutineScope.launch {
                    delay(500L)
                    orderBikeViewModel.getBikeOrderList(hashMap)
                }
            }
        }
    }

    /**
     * Each resume starts from an empty list on page 1 with no epoch, so coming back from an order
     * screen reloads the first page under the current filters.
     */
    override fun onResume() {
        super.onResume()
        dataList.clear()
        listItemAdapter.notifyDataSetChanged()
        page = 1
        epoch = ""
        hasMoreData = true
        // The count label shows 0 until a response replaces it; only 'Cyvirel Leads' uses the
        // leads wording.
        when (type) {
            "Cyvirel Leads" -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                    resources.getString(
                        R.string.filter_count,
                        getString(R.string.leads_label).toLowerCase(Locale.getDefault()),
                        0
                    )
            }
            "Cyvirel Orders" -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                    resources.getString(
                        R.string.filter_count,
                        getString(R.string.order_label).toLowerCase(Locale.getDefault()),
                        0
                    )
            }
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                    resources.getString(
                        R.string.filter_count,
                        getString(R.string.order_label).toLowerCase(Locale.getDefault()),
                        0
                    )
            }
        }
        // A notification launch with no status buckets asks for counts first; the count observer
        // hands the result to FilterCountObserver instead of loading the list here.
        if (fromNotification && filterItemList.size == 0) {
            showLoader()
            val hashMap = hashMapOf<String, Any>()
            // The same orderType travels as lead_type in this request.
            hashMap["lead_type"] = orderType
            hashMap["arrival_mode"] = arrivalMode
            lifecycle.coroutineScope.launch {
                viewModel.getOrderLeadCount(
                    "", viewModel.getStringSharedPreference("workshop_id"), hashMap
                )
            }
        } else apiCall(type)
    }

    /**
     * Stops a pending delayed request so its view-model call does not start after the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    /**
     * Handles taps on list rows (rowOrderLeadLI) and on chips from both chip adapters
     * (flCountFilterChipFCI); for chips, extra is 'date' or 'bucket'.
     */
    override fun onRecyclerItemClicked(
        view: View?,
        position: Int,
        extra: Any?
    ) {
        when (view?.id) {
            R.id.rowOrderLeadLI -> {
                if (type == "Cyvirel Leads") {
                    // Pickup leads: only under a chip whose title contains 'assign' does a tap
                    // open the popup with the assign-driver menu; under any other chip the tap
                    // does nothing.
                    if (arrivalMode.equals("pickup", true)) {
                        // This local type is the selected chip's title and shadows the screen type
                        // field.
                        var type = ""
                        filterItemList.firstOrNull { it.isSelected }?.let {
                            type = it.title
                        }
                        if (type.toLowerCase(Locale.getDefault()).contains("assign")) {
                            // Stored for onMenuItemClick, which runs only after the user picks
                            // from the popup.
                            leadClicked = dataList[position] as LeadModel
                            activity?.let {
                                PopupMenu(it, view).run {
                                    menuInflater.inflate(R.menu.menu_assign_driver, menu)
                                    setOnMenuItemClickListener(this@OrderLeadListFragment)
                                    show()
                                }
                            }
                        }
                    } else {
                        // Walk-in leads under an 'assign' chip: a lead with an order id opens that
                        // order, and one with a null id opens order creation with the lead
                        // attached.
                        val item = dataList[position] as LeadModel
                        var type = ""
                        filterItemList.firstOrNull { it.isSelected }?.let {
                            type = it.title
                        }
                        if (type.toLowerCase(Locale.getDefault()).contains("assign")) {
                            if (item.orderId != null) {
                                // A non-null but empty order id leads to no action.
                                if (!item.orderId.isNullOrEmpty()) {
                                    // Subscription leads are not opened; a work-in-progress toast
                                    // is shown instead.
                                    if (item.leadType.orEmpty().equals("Subscription", true)) {
                                        CommonUtils.showToast(
                                            context,
                                            resources.getString(R.string.subscription_wip)
                                        )
                                    } else {
                                        activity?.let {
                                            val intent = Intent(
                                                activity,
                                                OrderDetailsWrapperActivity::class.java
                                            )
                                            // With CLEAR_TOP, an OrderDetailsWrapperActivity
                                            // already in the task is brought forward by closing
                                            // the activities above it.
                                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            intent.putExtra("order_id", item.orderId)
                                            it.startActivity(intent)
                                        }
                                    }
                                }
                            } else {
                                val intent = Intent(activity, CreateOrderActivity::class.java)
                                intent.putExtra("Order ID", "")
                                intent.putExtra("ORDER_OF", "cyvirel")
                                intent.putExtra("ORDER_FROM", 1)
                                intent.putExtra("selected_lead", dataList[position] as LeadModel)
                                startActivity(intent)
                            }
                        }
                    }
                } else {
                    // Order rows are told apart by element type: bike items open with is_bike set,
                    // and any other row is read as OrderListItemModel.
                    if (dataList[position] is OrderBikeListItemModel) {
                        val item = dataList[position] as OrderBikeListItemModel
                        val intent = Intent(activity, OrderDetailsWrapperActivity::class.java)
                        intent.putExtra("order_id", item.orderId ?: "")
                        intent.putExtra("is_bike", true)
                        startActivity(intent)
                    } else {
                        val item = dataList[position] as OrderListItemModel
                        // is_subscription '1' blocks opening; null counts as '0'.
                        if ((item.is_subscription ?: "0") == "1") {
                            CommonUtils.showToast(
                                context,
                                resources.getString(R.string.subscription_wip)
                            )
                        } else {
                            val intent = Intent(activity, OrderDetailsWrapperActivity::class.java)
                            intent.putExtra("order_id", item.order_id ?: "")
                            // is_insurance is true when orderType equals 'insurance' ignoring
                            // case.
                            intent.putExtra(
                                "is_insurance",
                                orderType.equals("insurance", true)
                            )
                            startActivity(intent)
                        }
                    }
                }
            }
            R.id.flCountFilterChipFCI -> {
                // Chip taps are refused while a request is outstanding, so the selection and the
                // list cannot change under a page that is still on its way.
                if (isLoading) {
                    CommonUtils.showToast(context, getString(R.string.wait_loading))
                }else {
                    // When extra is not a String the selection stays as it is, but the list below
                    // is still cleared and reloaded.
                    if ((extra as? String) != null) {
                        if (extra == "date") {
                            // Single selection: the tapped date chip becomes selected and sets
                            // daysPassed, e.g. index 4 gives 120; every other date chip is
                            // cleared.
                            dateFilterItemList.forEachIndexed { index, filterChipModel ->
                                if (index == position) {
                                    daysPassed = filterChipModel.days
                                    filterChipModel.isSelected = true
                                } else {
                                    filterChipModel.isSelected = false
                                }
                            }
                        } else {
                            // A bucket without a status id cannot be queried, so the tap only
                            // shows a toast and keeps the current selection and rows.
                            if (filterItemList[position].id.isEmpty() ?: true) {
                                CommonUtils.showToast(context, getString(R.string.no_data_for_type))
                                return
                            }
                            filterItemList.forEachIndexed { index, filterChipModel ->
                                if (index == position) {
                                    // selectedFilter follows the tapped chip so
                                    // onSaveInstanceState keeps the choice.
                                    selectedFilter = filterChipModel.id
                                    filterChipModel.isSelected = true
                                } else {
                                    filterChipModel.isSelected = false
                                }
                            }
                        }
                    }
                    // Any selection change resets paging to page 1, empty epoch, empty list and
                    // more data allowed before apiCall, so the new query starts at offset 0.
                    searchJob?.cancel()
                    filterChipAdapter.notifyDataSetChanged()
                    dateFilterChipAdapter.notifyDataSetChanged()
                    page = 1
                    epoch = ""
                    dataList.clear()
                    hasMoreData = true
                    listItemAdapter.notifyDataSetChanged()
                    apiCall(type)
                }
            }
        }
    }

    /**
     * Registers every LiveData observer with the fragment as owner, each wrapped in EventObserver.
     * The three list observers clear isLoading and append to dataList; the driver observers hand
     * off or reload, and the count observer hands off to FilterCountObserver.
     */
    private fun setObserver() {
        viewModel.getLeadListLiveData().observe(this as LifecycleOwner, EventObserver {
            hideLoader()
            isLoading = false
            when (it) {
                is ResultState.Success -> {
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                        View.GONE
                    (it.data as? LeadListResponseModel)?.run {
                        // Rows are appended, matching the offset apiCall sent for rows after the
                        // current ones.
                        dataList.addAll(this.leads)
                        listItemAdapter.notifyDataSetChanged()
                        // Unlike the order and bike observers, lead pages overwrite epoch on every
                        // page.
                        this@OrderLeadListFragment.epoch = this.epoch ?: ""
                        // Only 'Cyvirel Leads' gets the leads wording; a null count shows 0.
                        when (type) {
                            "Cyvirel Leads" -> {
                                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                    resources.getString(
                                        R.string.filter_count,
                                        getString(R.string.leads_label).toLowerCase(Locale.getDefault()),
                                        this.count ?: 0
                                    )
                            }
                            "Cyvirel Orders" -> {
                                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                    resources.getString(
                                        R.string.filter_count,
                                        getString(R.string.order_label).toLowerCase(Locale.getDefault()),
                                        this.count ?: 0
                                    )
                            }
                            else -> {
                                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                    resources.getString(
                                        R.string.filter_count,
                                        getString(R.string.order_label).toLowerCase(Locale.getDefault()),
                                        this.count ?: 0
                                    )
                            }
                        }
                        // A short page, e.g. 37 rows, is taken as the last; a full page of 50
                        // leaves paging on, so a total that is an exact multiple of 50 costs one
                        // more request.
                        if (this.leads.size < 50) hasMoreData = false
                    }
                }
                is ResultState.Failure -> {
                    // Error code 204 shows neither the error view nor a toast; the loader is
                    // already hidden above.
                    if (it.errorCode != 204) {
                        requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                            View.VISIBLE
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })
        viewModel.getOrderListLiveData().observe(this as LifecycleOwner, EventObserver {
            hideLoader()
            isLoading = false
            when (it) {
                is ResultState.Success -> {
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                        View.GONE
                    (it.data as? OrderListResponseModel)?.run {
                        listItemAdapter.notifyDataSetChanged()
                        dataList.addAll(this.orders)
                        listItemAdapter.notifyDataSetChanged()
                        // Order pages keep the epoch from the first page of a query; later pages
                        // do not replace it until a refresh clears it.
                        if (this@OrderLeadListFragment.epoch.isEmpty())
                            this@OrderLeadListFragment.epoch = this.epoch ?: ""
                        when (type) {
                            "Cyvirel Leads" -> {
                                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                    resources.getString(
                                        R.string.filter_count,
                                        getString(R.string.leads_label).toLowerCase(Locale.getDefault()),
                                        this.count ?: 0
                                    )
                            }
                            "Cyvirel Orders" -> {
                                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                    resources.getString(
                                        R.string.filter_count,
                                        getString(R.string.order_label).toLowerCase(Locale.getDefault()),
                                        this.count ?: 0
                                    )
                            }
                            else -> {
                                requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                    resources.getString(
                                        R.string.filter_count,
                                        getString(R.string.order_label).toLowerCase(Locale.getDefault()),
                                        this.count ?: 0
                                    )
                            }
                        }
                        // Same 50-row rule as for leads.
                        if (this.orders.size < 50) hasMoreData = false
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode != 204) {
                        requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                            View.VISIBLE
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })
        orderBikeViewModel.getBikeOrderListLiveData().observe(this as LifecycleOwner, EventObserver {
            // Unlike the other list observers, this one hides the loader per branch rather than up
            // front.
            isLoading = false
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                        View.GONE
                    if (it.data != null) {
                        (it.data as? OrderBikeListResponseModel)?.run model@{
                            bikeOrders?.run {
                                // Fewer than 50 bike orders ends paging.
                                if (this.size < 50) hasMoreData = false
                                if (this@OrderLeadListFragment.epoch.isEmpty())
                                    this@OrderLeadListFragment.epoch = this@model.epoch ?: ""
                                // totalCount arrives as a string and is parsed for the label; null
                                // is read as '0'.
                                when (type) {
                                    "Cyvirel Leads" -> {
                                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                            resources.getString(
                                                R.string.filter_count,
                                                getString(R.string.leads_label).toLowerCase(Locale.getDefault()),
                                                (this@model.totalCount ?: "0").toInt()
                                            )
                                    }
                                    "Cyvirel Orders" -> {
                                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                            resources.getString(
                                                R.string.filter_count,
                                                getString(R.string.order_label).toLowerCase(Locale.getDefault()),
                                                (this@model.totalCount ?: "0").toInt()
                                            )
                                    }
                                    else -> {
                                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterCountOLLF).text =
                                            resources.getString(
                                                R.string.filter_count,
                                                getString(R.string.order_label).toLowerCase(Locale.getDefault()),
                                                (this@model.totalCount ?: "0").toInt()
                                            )
                                    }
                                }
                                // Count and epoch are set before the rows are appended and shown.
                                dataList.addAll(this)
                                listItemAdapter.notifyDataSetChanged()
                            }
                        } ?: run {
                            dataList.clear()
                            listItemAdapter.notifyDataSetChanged()
                        }
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode != 204) {
                        hideLoader()
                        // The error view appears only when nothing has loaded, so a failed later
                        // page keeps the rows already shown.
                        if (dataList.size == 0)
                            requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                                View.VISIBLE
                        // Undoes the page++ of the scroll listener so the same page is asked for
                        // next time; this branch never takes page below 1.
                        if (page > 1) page--
                        CommonUtils.showToast(activity, it.errorMessage)
                    } else if (it.errorMessage.isNotEmpty()) {
                        hideLoader()
                        // A 204 with a message ends paging and steps page back by one.
                        hasMoreData = false
                        page--
                    }
                }
            }
        })
        // Driver list results go to DriverListObserver, wrapped in EventObserver like the others.
        driverViewModel.run {
            getDriverListStatus().observe(this@OrderLeadListFragment as LifecycleOwner,
                EventObserver(DriverListObserver(this@OrderLeadListFragment)))
            getAssignDriverStatus().observe(this@OrderLeadListFragment as LifecycleOwner,
                EventObserver {
                    hideLoader()
                    when (it) {
                        is ResultState.Success -> {
                            CommonUtils.showToast(activity, getString(R.string.driver_assigned))
                            // After a driver is assigned the list reloads from offset 0; page is
                            // not reset, which affects only bike queries.
                            epoch = ""
                            dataList.clear()
                            listItemAdapter.notifyDataSetChanged()
                            hasMoreData = true
                            apiCall(type)
                        }
                        is ResultState.Failure -> {
                            CommonUtils.showToast(activity, it.errorMessage)
                        }
                    }
                })
        }

        // Receives the count request made by onResume on a notification launch; a success whose
        // data is not a CountResponseModel is ignored.
        viewModel.getOrderLeadCountLiveData().observe(this as LifecycleOwner, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    (it.data as? CountResponseModel)?.run {
                        // The whole ResultState is passed on, not the unwrapped model.
                        FilterCountObserver(this@OrderLeadListFragment).invoke(it)
                    }
                }
                is ResultState.Failure -> {
                    FilterCountObserver(this@OrderLeadListFragment).invoke(it)
                }
            }
        })
    }

    /**
     * Handles the toolbar, side-panel and retry taps registered in onViewCreated.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvBackOLLF -> {
                // Behaves like the system back press, including the notification case.
                handleBackPress()
            }
            R.id.tvOpenNavDialogOLLF -> {
                // The dim background and the panel card are shown and hidden together; tapping the
                // background closes the panel just like the close icon.
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundOLLF).visibility =
                    View.VISIBLE
                requireView().findViewById<CardView>(R.id.cvFilterMainOLLF).visibility =
                    View.VISIBLE
            }
            R.id.tvCloseNavDialogOLLF -> {
                requireView().findViewById<CardView>(R.id.cvFilterMainOLLF).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundOLLF).visibility =
                    View.GONE
            }
            R.id.flFilterDialogBackgroundOLLF -> {
                requireView().findViewById<CardView>(R.id.cvFilterMainOLLF).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flFilterDialogBackgroundOLLF).visibility =
                    View.GONE
            }
            R.id.tvGMLeadOLLF -> {
                // POP_BACK_STACK_INCLUSIVE pops back to and including the entry named by
                // OrderLeadCountFragment's class name, if such an entry exists, before a new count
                // fragment for the chosen type is added.
                activity?.supportFragmentManager?.popBackStack(
                    OrderLeadCountFragment::class.java.name,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ORDER_LEAD_COUNT_FRAGMENT", Bundle().apply {
                        putString("order_type", ordertype)
                        putString("type", "Cyvirel Leads")
                    })
                )
            }
            R.id.tvGMOrdersOLLF -> {
                activity?.supportFragmentManager?.popBackStack(
                    OrderLeadCountFragment::class.java.name,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ORDER_LEAD_COUNT_FRAGMENT", Bundle().apply {
                        putString("order_type", ordertype)
                        putString("type", "Cyvirel Orders")
                        // Unlike the leads entry, the two order entries also pass a lowercase
                        // order_of.
                        putString("order_of", "Cyvirel".toLowerCase(Locale.getDefault()))
                    })
                )
            }
            R.id.tvSelfOrdersOLLF -> {
                activity?.supportFragmentManager?.popBackStack(
                    OrderLeadCountFragment::class.java.name,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ORDER_LEAD_COUNT_FRAGMENT", Bundle().apply {
                        putString("order_type", ordertype)
                        // 'Garage Orders' is one of the exact type values this fragment tests for
                        // the bike/car switch.
                        putString("type", "Garage Orders")
                        putString("order_of", "Garage".toLowerCase(Locale.getDefault()))
                    })
                )
            }
            R.id.tvOrderListOLLF -> {
                activity?.supportFragmentManager?.popBackStack(
                    OrderLeadCountFragment::class.java.name,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                // After the same pop, the full order list is added with no arguments.
                CommonUtils.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ALL_ORDER_LIST_FRAGMENT", null)
                )
            }
            R.id.tvReconciliationOLLF -> {
                // Reconciliation only shows a work-in-progress toast.
                CommonUtils.showToast(context, getString(R.string.wip))
            }
            R.id.tryAgainButton -> {
                // Retry repeats apiCall with the current filters; dataList is not cleared, so car
                // and lead queries continue from the offset of the rows already shown.
                if (isLoading) {
                    CommonUtils.showToast(context, getString(R.string.wait_loading))
                }else {
                    showLoader()
                    apiCall(type)
                }
            }
        }
    }

    /**
     * Handles the two popup entries for leadClicked. Assign-driver asks for the driver list, whose
     * result goes to DriverListObserver; open-order either opens an existing order or, under an
     * 'assign' chip, starts order creation from the lead. It always returns true, marking the pick
     * as handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        item?.run {
            if (itemId == R.id.menu_assign_driver) {
                showLoader()
                driverViewModel.getDriverList(workshopId)
            } else if (itemId == R.id.open_order) {
                leadClicked?.run {
                    // A lead with a non-null order id returns here whether or not anything opened;
                    // an empty id, or a subscription lead, opens no order screen.
                    if (this.orderId != null) {
                        if (!this.orderId.isNullOrEmpty()) {
                            if (this.leadType.orEmpty().equals("subscription", true)) {
                                CommonUtils.showToast(
                                    context,
                                    resources.getString(R.string.subscription_wip)
                                )
                            } else {
                                activity?.let {
                                    val intent = Intent(activity, OrderDetailsWrapperActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    intent.putExtra("order_id", this.orderId)
                                    it.startActivity(intent)
                                }
                            }
                        }
                        return true
                    }
                }
                // Reached for leads with a null order id; creation starts only under a chip whose
                // title contains 'assign', and this local type is that title.
                var type = ""
                filterItemList.firstOrNull { it.isSelected }?.let {
                    type = it.title
                }
                if (type.toLowerCase(Locale.getDefault()).contains("assign")) {
                    val intent = Intent(activity, CreateOrderActivity::class.java)
                    intent.putExtra("Order ID", "")
                    intent.putExtra("ORDER_OF", "cyvirel")
                    intent.putExtra("ORDER_FROM", 1)
                    intent.putExtra("selected_lead", leadClicked)
                    startActivity(intent)
                }
            }
        }
        return true
    }

}
