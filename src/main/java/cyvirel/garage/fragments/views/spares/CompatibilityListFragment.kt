/*
 * Shows a list of compatible cars in a RecyclerView, with a close button that pops the back stack.
 * The list is loaded into the compatibilityList field from saved state if there is any, or else
 * from the fragment arguments, and that same list is handed to SparesCompatibilityAdapter.
 */
package cyvirel.garage.fragments.views.spares

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.CompatibilityParamModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.adapters.spares.SparesCompatibilityAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener

class CompatibilityListFragment : BaseFragment(), RecyclerItemClickListener,
    View.OnClickListener {
    private lateinit var compatibilityAdapter: SparesCompatibilityAdapter
    private val compatibilityList = ArrayList<CompatibilityParamModel>()

    companion object {
        // The same key is read from the fragment arguments and from the saved state bundle, so
        // callers must store the list under it.
        private const val COMPATIBILITY_LIST = "compatibility_list"
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_upgrade_list_fragment
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(
            COMPATIBILITY_LIST, compatibilityList
        )
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = requireView().findViewById<AppCompatTextView>(R.id.tvTitle)
        title.text = getString(R.string.compatible_cars)

        // The field outlives the view, so a recreated view would otherwise append a second copy of
        // the items.
        compatibilityList.clear()
        if (savedInstanceState != null) {
            compatibilityList.addAll(
                savedInstanceState.getParcelableArrayList(COMPATIBILITY_LIST)
                    ?: emptyList()
            )
        } else {
            // Arguments without the key give an empty list. Null arguments pop the back stack, but
            // the adapter below is still built with the empty list.
            arguments?.run {
                compatibilityList.addAll(
                    this.getParcelableArrayList(COMPATIBILITY_LIST) ?: emptyList()
                )
            } ?: run {
                // Nothing to show without arguments
                activity?.supportFragmentManager?.popBackStack()
            }

        }
        compatibilityAdapter = SparesCompatibilityAdapter(compatibilityList, this)
        val rvList = requireView().findViewById<RecyclerView>(R.id.rvDataList)
        rvList.layoutManager = LinearLayoutManager(activity)
        rvList.adapter = compatibilityAdapter

        requireView().findViewById<AppCompatButton>(R.id.btClose).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The close button is the only matched view, so clicks from any other view do nothing.
            requireView().findViewById<AppCompatButton>(R.id.btClose).id -> {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    /**
     * Item taps are ignored.
     */
    override fun onRecyclerItemClicked(view: View, position: Int, extra: Any?) {

    }

}
