/*
 * Shows a searchable list of spare-part categories for one order and car. Typing goes through
 * SearchCategoryWatcher, which sends the request to the view model. The observer set up in
 * setObserver then replaces dataList with the results and toggles the loader and refresh text.
 * Picking a row posts a SearchedSkuClickedEvent with the passed model and item on EventBus, then
 * pops back past SearchSparesFragment. orderId, carId and passedModel come from arguments or saved
 * state and are saved again in onSaveInstanceState.
 */
package cyvirel.garage.fragments.views.spares

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.SearchedSkuClickedEvent
import cyvirel.garage.fragments.adapters.spares.SearchSpareCategoriesAdapter
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchSpareCategoriesFragment :
    BaseFragment(),
    RecyclerItemClickListener,
    View.OnClickListener {

    val sparesViewModel by viewModel<SparesViewModel>()
    /**
     * The adapter gets this same instance at creation, so results must be changed in place with
     * clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    var dataList: ArrayList<SearchedSkuModel> = ArrayList()
    /**
     * Filled from saved state or arguments, where a missing key gives "0"; stays empty if neither
     * bundle exists.
     */
    var orderId = ""
    var carId = ""
    /**
     * Replaced by SearchCategoryWatcher on every edit after it cancels the previous job, and
     * cancelled in onDestroyView.
     */
    var searchJob: Job? = null
    lateinit var dataAdapter: SearchSpareCategoriesAdapter
    private var passedModel: SelectedServiceModel? = null
    private var isLoading = false

    override fun getLayoutRes(): Int {
        return R.layout.fragment_search_part_service
    }

    /**
     * Uses the same keys as the arguments so onViewCreated reads either bundle the same way after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order_id", orderId)
        outState.putString("car_id", carId)
        outState.putParcelable("order_model", passedModel)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state wins over arguments, so a recreated fragment keeps the ids it last saved.
        if (savedInstanceState != null) {
            orderId = savedInstanceState.getString("order_id", "0")
            carId = savedInstanceState.getString("car_id", "0")
            passedModel = savedInstanceState.getParcelable<SelectedServiceModel>("order_model")
        } else {
            val bundle = arguments
            if (bundle != null) {
                orderId = bundle.getString("order_id", "0")
                carId = bundle.getString("car_id", "0")
                passedModel = bundle.getParcelable<SelectedServiceModel>("order_model")
            } else {
                // The pop is only requested; the setup below still runs, with empty ids.
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        // Built before the watcher and observer are attached because both call
        // notifyDataSetChanged on it.
        dataAdapter = SearchSpareCategoriesAdapter(dataList, this)
        setObserver()
        requireView().findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility =
            View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.searchBar)
            .setHint(R.string.search_category)
        requireView().findViewById<AppCompatEditText>(R.id.searchBar).requestFocus()
        requireView().findViewById<AppCompatTextView>(R.id.tvPartsPlaceholder)
            .setText(getString(R.string.sku_categories))
        requireView().findViewById<AppCompatEditText>(R.id.searchBar)
            .addTextChangedListener(SearchCategoryWatcher(this))
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.partsServicesList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = dataAdapter
        requireView().findViewById<AppCompatButton>(R.id.clearSearch).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).setOnClickListener(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // lifecycle.coroutineScope is tied to the fragment, not its view, so without this a
        // pending debounced search could still reach the view model after the view is gone.
        searchJob?.cancel()
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, `object`: Any?) {
        when (view?.id) {
            R.id.searchedSkuRowSSCF -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, getString(R.string.wait_loading))
                } else {
                    // The selected item itself is changed before posting, so the receiver gets
                    // partNumber copied from partName and isStockOne false.
                    dataList[position].isStockOne = false
                    dataList[position].partNumber = dataList[position].partName
                    CommonUtils.hideKeyboard(activity)
                    EventBus.getDefault()
                        .post(SearchedSkuClickedEvent(passedModel, dataList[position]))
                    // Flag 1 is POP_BACK_STACK_INCLUSIVE: the entry named after
                    // SearchSparesFragment is popped together with everything above it, this
                    // fragment included.
                    activity?.supportFragmentManager?.popBackStack(
                        SearchSparesFragment::class.java.name,
                        1
                    )
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // A tap with text present clears the box, which goes through the watcher and starts a
            // new search for the empty string; a tap on an already empty box leaves the screen.
            requireView().findViewById<AppCompatButton>(R.id.clearSearch).id -> {
                if (requireView().findViewById<AppCompatEditText>(R.id.searchBar).text.toString()
                        .isEmpty()
                ) {
                    activity?.supportFragmentManager?.popBackStack()
                } else {
                    requireView().findViewById<AppCompatEditText>(R.id.searchBar).setText("")
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).id -> {
                // Retries by resetting the text, so the watcher again clears the list, shows the
                // loader and searches after the one-second delay.
                requireView().findViewById<AppCompatEditText>(R.id.searchBar).setText("")
            }
        }
    }

    private fun setObserver() {
        sparesViewModel.getSearchCategoriesStatus().observe(this, EventObserver {
            // The loader is hidden for every result, including failures, but the empty 204 of a
            // search cancelled by a newer one, whose loader stays.
            if (it is ResultState.Failure && it.errorCode == 204 && it.errorMessage.isEmpty()) return@EventObserver
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // The as? cast checks only that data is a List, not its element type; if data
                    // is not a List, nothing changes but the loader is still hidden.
                    val data = it.data as? List<SearchedSkuModel>
                    data?.let {
                        dataList.clear()
                        dataList.addAll(data)
                        dataAdapter.notifyDataSetChanged()
                        // An empty result leaves the list empty and shows tvRefresh so the user
                        // can retry; any rows hide it.
                        if (data.isNotEmpty()) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility =
                                View.VISIBLE
                        }
                    }
                }
                is ResultState.Failure -> {
                    // Failures with an empty message, other than the filtered 204, hide the loader
                    // without any toast.
                    if (it.errorMessage.isNotEmpty())
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.sorry_error_occurred)
                        )
                }
                else -> {

                }
            }
        })
    }
}
