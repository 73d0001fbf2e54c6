/*
 * Shows the SKUs chosen for ordering in a list and lets the user confirm or go back. The list is
 * restored from saved state under "sku_order_list", or else read from the arguments under the same
 * key. It is saved again on state save so it survives recreation. Done posts a
 * StartPlaceOrderFlowEvent carrying the list on the default EventBus and then pops the back stack;
 * back only pops.
 */
package cyvirel.garage.fragments.views.spares

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.request.spares.SkuToOrder
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.StartPlaceOrderFlowEvent
import cyvirel.garage.fragments.adapters.spares.SelectPartBrandAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import org.greenrobot.eventbus.EventBus

class SelectPartBrandFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener{

    private var dataList = ArrayList<SkuToOrder>()
    private lateinit var dataAdapter: SelectPartBrandAdapter

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("sku_order_list", dataList)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes priority over the arguments, so a recreated fragment keeps its saved
        // list rather than the one it was launched with; a missing list becomes empty.
        if (savedInstanceState != null) {
            val list = savedInstanceState.getParcelableArrayList<SkuToOrder>("sku_order_list")
            dataList = list ?: arrayListOf()
        } else {
            val bundle = arguments
            if (bundle != null) {
                val list = bundle.getParcelableArrayList<SkuToOrder>("sku_order_list")
                dataList = list ?: arrayListOf()
            } else {
                // With no arguments the pop is requested, but the setup below still runs with the
                // empty list.
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvSkusToBeOrderedSPBF).layoutManager =
            LinearLayoutManager(activity)
        // The adapter gets this very list instance, the same one that is saved and posted on done.
        dataAdapter = SelectPartBrandAdapter(dataList)
        requireView().findViewById<RecyclerView>(R.id.rvSkusToBeOrderedSPBF).adapter = dataAdapter
        requireView().findViewById<AppCompatTextView>(R.id.doneSPBF).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.icBackSPBF).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Branch values are looked up from the view on each click and are simply the ids of
            // the done and back views.
            requireView().findViewById<AppCompatTextView>(R.id.doneSPBF).id -> {
                EventBus.getDefault().post(StartPlaceOrderFlowEvent(dataList))
                activity?.supportFragmentManager?.popBackStack()
            }
            requireView().findViewById<AppCompatImageView>(R.id.icBackSPBF).id -> {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_select_part_brand
    }

    // SelectPartBrandAdapter hands on no row clicks, so there is nothing to do here.
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {}
}
