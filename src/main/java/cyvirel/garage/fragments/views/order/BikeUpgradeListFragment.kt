/*
 * Shows a list of bike upgrades in a vertical RecyclerView and reports which one the user picks.
 * The list is read from saved state when the view is recreated, and otherwise from the fragment
 * arguments, both under the "upgrade_list" key. With neither, the fragment pops itself off the
 * back stack. Tapping a row posts an UpgradeSelectedEvent on the default EventBus and closes the
 * fragment; the close button only pops it.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.bikes.Upgrade
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.UpgradeSelectedEvent
import cyvirel.garage.fragments.adapters.bikes.BikeUpgradesAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import org.greenrobot.eventbus.EventBus

class BikeUpgradeListFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * Filled in onViewCreated and written out in onSaveInstanceState; the adapter is built over
     * this same list.
     */
    private val upgradesList = ArrayList<Upgrade>()
    private lateinit var upgradesAdapter: BikeUpgradesAdapter

    override fun getLayoutRes(): Int {
        return R.layout.fragment_upgrade_list_fragment
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("upgrade_list", upgradesList)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cleared first so that recreating the view does not append the upgrades a second time.
        upgradesList.clear()
        if (savedInstanceState != null) {
            upgradesList.addAll(
                savedInstanceState.getParcelableArrayList<Upgrade>("upgrade_list") ?: emptyList()
            )
        } else if (arguments != null) {
            upgradesList.addAll(
                requireArguments().getParcelableArrayList<Upgrade>("upgrade_list")
                    ?: emptyList()
            )
        } else {
            // Nothing to show without a list of upgrades
            activity?.supportFragmentManager?.popBackStack()
        }

        upgradesAdapter = BikeUpgradesAdapter(upgradesList, this)

        requireView().findViewById<RecyclerView>(R.id.rvDataList).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = upgradesAdapter
        }

        requireView().findViewById<AppCompatButton>(R.id.btClose).apply {
            setOnClickListener(this@BikeUpgradeListFragment)
        }
    }


    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // The position indexes upgradesList directly because the adapter was built over that list.
        EventBus.getDefault()
            .post(UpgradeSelectedEvent(upgradesList[position]))
        popBackStackAndHideKeyboard()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Matches against the close button's id; clicks from any other view do nothing.
            requireView().findViewById<AppCompatButton>(R.id.btClose).id -> {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }
}
