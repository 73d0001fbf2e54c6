package cyvirel.garage.fragments.views.home

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.DashBoardResponse
import cyvirel.garage.api.response.FtdResponse
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.adapters.home.DashBoardAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.DashBoardViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The garage's dashboard: today's rows (pickups and walk-ins by stage) and the month's figures.
 */
class DashBoardFragment : BaseFragment(), RecyclerItemClickListener {

    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    private val ftdList = ArrayList<FtdResponse>()
    private lateinit var dashBoardAdapter: DashBoardAdapter

    override fun getLayoutRes(): Int = R.layout.fragment_dash_board

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dashBoardAdapter = DashBoardAdapter(ftdList, this)
        view.findViewById<RecyclerView>(R.id.rvDashBoardDBF).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = dashBoardAdapter
        }
        dashBoardViewModel.getDashBoardLiveData().observe(viewLifecycleOwner, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> showDashBoard(it.data as DashBoardResponse)
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
            }
        })
        showLoader()
        dashBoardViewModel.getDashBoard(hashMapOf())
    }

    private fun showDashBoard(dashBoard: DashBoardResponse) {
        ftdList.clear()
        ftdList.addAll(dashBoard.ftd.orEmpty())
        dashBoardAdapter.notifyDataSetChanged()
        val mtd = dashBoard.mtd
        requireView().findViewById<AppCompatTextView>(R.id.tvMonthDBF).text = getString(R.string.dashboard_month,
            mtd?.total_orders.orEmpty(), mtd?.total_revenue.orEmpty(), mtd?.pending_escalations.orEmpty(), mtd?.nps.orEmpty())
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
    }
}
