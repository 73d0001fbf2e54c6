/*
 * The dashboard is built from one response type, whichever source serves it. The switch sets
 * ordersToFetch, loadDashBoard shows the loader and asks the car or bike view model, and one
 * shared observer hides the loader and then either fills the list and month text or shows the
 * error. The list is created here and handed to DashBoardAdapter once, so each refresh refills it
 * in place. Row clicks and button clicks open other screens through FragmentFactory and
 * CommonUtils.addFragmentUtil.
 */
package cyvirel.garage.fragments.views.home

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

import cyvirel.garage.R
import cyvirel.garage.api.response.DashBoardResponse
import cyvirel.garage.api.response.FtdResponse
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.adapters.home.DashBoardAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.DashBoardViewModel
import cyvirel.garage.viewmodel.OrderBikeViewModel

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The garage's dashboard: today's rows (pickups and walk-ins by stage) and the month's figures, of
 * the car orders or, with the bike switch on, of the bike orders. A row opens the counts of what it
 * shows; the buttons open the screens reached only from here.
 */
class DashBoardFragment : BaseFragment(), RecyclerItemClickListener {

    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    private val orderBikeViewModel: OrderBikeViewModel by viewModel()
    private val ftdList = ArrayList<FtdResponse>()
    private lateinit var dashBoardAdapter: DashBoardAdapter
    /**
     * Either "car" or "bike". It lives as long as the fragment instance, so a view rebuilt from
     * the back stack keeps the last choice.
     */
    private var ordersToFetch = "car"

    override fun getLayoutRes(): Int = R.layout.fragment_dash_board

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dashBoardAdapter = DashBoardAdapter(ftdList, this)
        view.findViewById<RecyclerView>(R.id.rvDashBoardDBF).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = dashBoardAdapter
        }
        // Shared by both sources, so a success from either is cast to DashBoardResponse; any other
        // state only hides the loader.
        val observer = EventObserver<ResultState> {
            hideLoader()
            when (it) {
                is ResultState.Success -> showDashBoard(it.data as DashBoardResponse)
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
            }
        }
        dashBoardViewModel.getDashBoardLiveData().observe(viewLifecycleOwner, observer)
        orderBikeViewModel.dashBoardStatus().observe(viewLifecycleOwner, observer)

        // The bike switch is offered as on the count screens: the garage sees bikes and they are live.
        val remoteConfig = Firebase.remoteConfig
        try {
            // fetchAndActivate only starts a background fetch, while getBoolean below reads the
            // values already active, so a freshly fetched show_bikes takes effect on a later view.
            // Failures are ignored.
            remoteConfig.fetchAndActivate()
        } catch (e: Exception) {
        }
        view.findViewById<SwitchCompat>(R.id.switchBikeDBF).run {
            // Both the stored preference and the remote flag must be true for the switch to
            // appear.
            visibility = if (dashBoardViewModel.getBooleanSharedPreference("is_bikes_visible") &&
                remoteConfig.getBoolean("show_bikes")) View.VISIBLE else View.GONE
            // Set before the listener is attached, so restoring the state does not trigger a
            // second load.
            isChecked = ordersToFetch != "car"
            setOnCheckedChangeListener { _, isChecked ->
                ordersToFetch = if (isChecked) "bike" else "car"
                loadDashBoard()
            }
        }
        view.findViewById<AppCompatButton>(R.id.btnSearchOrderDBF).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.btnSettlementsDBF).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.btnBusinessMetricsDBF).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.btnSparesOrdersDBF).setOnClickListener(this)
        loadDashBoard()
    }

    private fun loadDashBoard() {
        showLoader()
        if (ordersToFetch == "car") {
            dashBoardViewModel.getDashBoard(hashMapOf())
        } else {
            // The bike call runs in a coroutine tied to the fragment's lifecycle and is cancelled
            // when the fragment is destroyed; its result comes back through dashBoardStatus.
            lifecycle.coroutineScope.launch {
                orderBikeViewModel.getDashBoard(hashMapOf())
            }
        }
    }

    private fun showDashBoard(dashBoard: DashBoardResponse) {
        // ftd replaces the list wholly, and a null ftd leaves it empty. Null month figures show as
        // empty text in the format's four slots.
        ftdList.clear()
        ftdList.addAll(dashBoard.ftd.orEmpty())
        dashBoardAdapter.notifyDataSetChanged()
        val mtd = dashBoard.mtd
        requireView().findViewById<AppCompatTextView>(R.id.tvMonthDBF).text = getString(R.string.dashboard_month,
            mtd?.total_orders.orEmpty(), mtd?.total_revenue.orEmpty(), mtd?.pending_escalations.orEmpty(), mtd?.nps.orEmpty())
    }

    /**
     * A row opens today's counts of what it shows: the leads for the leads row, else the orders
     * (bike orders while the bike switch is on).
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        val row = extra as? FtdResponse ?: return
        val bundle = Bundle()
        // Only car rows whose title contains "lead", in any case, open the leads: a car row titled
        // "New Leads" sends type "Cyvirel Leads" with an empty order_of. While the bike switch is
        // on, every row opens orders.
        if (ordersToFetch == "car" && row.title.contains("lead", true)) {
            bundle.putString("type", "Cyvirel Leads")
            bundle.putString("order_of", "")
        } else {
            bundle.putString("type", "Cyvirel Orders")
            bundle.putString("order_of", "cyvirel")
        }
        bundle.putString("order_type", AppENUM.OrderTypeENUM.RETAIL)
        bundle.putInt("days_passed", 0)
        bundle.putString("orders_to_fetch", ordersToFetch)
        CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("ORDER_LEAD_COUNT_FRAGMENT", bundle))
    }

    override fun onClick(v: View) {
        // super hides the keyboard before any screen opens.
        super.onClick(v)
        when (v.id) {
            R.id.btnSearchOrderDBF -> activity?.let {
                // The search screen is a bottom sheet shown over this fragment and is not added to
                // the back stack; if the factory returns null, nothing opens.
                FragmentFactory.fragmentBottomSheet("SEARCH_ORDER_BOTTOM_FRAGMENT", null)?.let { sheet ->
                    sheet.show(it.supportFragmentManager, sheet.javaClass.name)
                }
            }
            R.id.btnSettlementsDBF -> CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("SETTLEMENTS_FRAGMENT", null))
            R.id.btnBusinessMetricsDBF -> CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("BUSINESS_METRICS_FRAGMENT", null))
            R.id.btnSparesOrdersDBF -> CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("SPARES_ORDER_TRACK_FRAGMENT", null))
        }
    }
}
