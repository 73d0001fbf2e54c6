/*
 * Searches spare-part SKUs for one order and car and lets the user pick a result. Typed text and
 * filter changes both go through a one-second debounced coroutine that builds a query map and
 * calls the view model. Results come back through the `searchedPartStatus` observer and fill
 * `dataList`, which the adapter shows. A row tap or a back/cancel action reports to the caller
 * over EventBus, carrying `passedModel`, and then pops this screen. The order and car ids, search
 * string, filter and model are restored from saved state first, then from arguments.
 */
package cyvirel.garage.fragments.views.spares

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.request.spares.SpareFilterModel
import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.api.response.spares.SearchedSkuResponseModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.SearchCancelledEvent
import cyvirel.garage.eventbus.SearchedSkuClickedEvent
import cyvirel.garage.eventbus.SpareFilterSelectedEvent
import cyvirel.garage.fragments.adapters.spares.SearchedSparesAdapter
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.setSafeOnClickListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchSparesFragment : BaseFragment(),
    RecyclerItemClickListener,
    View.OnClickListener {

    /**
     * Assigned in onViewCreated; reading it earlier, for example from an event or the observer,
     * throws.
     */
    internal lateinit var dataAdapter: SearchedSparesAdapter

    private val sparesViewModel by viewModel<SparesViewModel>()

    /**
     * While true, tapping a row shows a wait toast instead of posting a selection.
     */
    private var isLoading = false

    /**
     * The adapter holds this same list, so it is cleared and refilled in place followed by
     * notifyDataSetChanged. Assigning a new list would detach it from the adapter.
     */
    internal var dataList: ArrayList<SearchedSkuModel> = ArrayList()

    internal var orderId = ""

    internal var carId = ""

    private var passedSearchString = ""

    /**
     * Its brand, model, variant and fuel go into every search map. It is replaced by
     * SpareFilterSelectedEvent and handed to the filter screen.
     */
    internal var selectedFilter: SpareFilterModel = SpareFilterModel()

    /**
     * Sent back unchanged in SearchedSkuClickedEvent and SearchCancelledEvent so the receiver gets
     * the model it passed in. It may be null.
     */
    private var passedModel: SelectedServiceModel? = null

    /**
     * Runs the delayed refresh on the main thread. Its callbacks are removed in onDestroyView, so
     * a pending refresh cannot open a screen after the view is gone.
     */
    private val refreshHandler = Handler(Looper.getMainLooper())

    /**
     * These keys are the same ones onViewCreated reads back, so a recreated fragment resumes with
     * the same order, car, filter and model.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order_id", orderId)
        outState.putString("car_id", carId)
        outState.putString("passed_search", passedSearchString)
        outState.putParcelable("selected_filter", selectedFilter)
        outState.putParcelable("order_model", passedModel)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutRes() = R.layout.fragment_search_part_service

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The filter icon is the only entry point to SpareFilterSelectedEvent, which
        // onMessageEvent handles.
        view.findViewById<AppCompatImageView>(R.id.ivMainFilterSPSF).visibility = View.VISIBLE
        // Saved state takes precedence over arguments, so a filter chosen after opening survives
        // recreation. A missing id falls back to "0" and a missing filter to a blank
        // SpareFilterModel.
        if (savedInstanceState != null) {
            orderId = savedInstanceState.getString("order_id", "0")
            carId = savedInstanceState.getString("car_id", "0")
            passedSearchString = savedInstanceState.getString("passed_search", "")
            passedModel = savedInstanceState.getParcelable("order_model")
            selectedFilter = savedInstanceState.getParcelable("selected_filter") ?: SpareFilterModel()
        } else if (arguments != null) {
            orderId = requireArguments().getString("order_id", "0")
            carId = requireArguments().getString("car_id", "0")
            passedSearchString = requireArguments().getString("passed_search", "")
            passedModel = requireArguments().getParcelable("order_model")
            selectedFilter = requireArguments().getParcelable("selected_filter") ?: SpareFilterModel()
        } else {
            // With no source at all the screen pops itself, but the setup below still runs on this
            // pass.
            activity?.supportFragmentManager?.popBackStack()
        }

        // Built before setObserver and before the watcher is attached, because both callbacks
        // touch dataAdapter.
        dataAdapter = SearchedSparesAdapter(dataList, this)
        setObserver()
        // The layout is shared with a package screen, so its package placeholders are hidden here.
        view.findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility = View.GONE
        view.findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility = View.GONE
        view.findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility = View.GONE
        view.findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility = View.GONE
        view.findViewById<AppCompatEditText>(R.id.searchBar).setHint(R.string.search_part)
        view.findViewById<AppCompatEditText>(R.id.searchBar).requestFocus()
        view.findViewById<AppCompatTextView>(R.id.tvPartsPlaceholder).text = getString(R.string.sku_parts)
        view.findViewById<AppCompatEditText>(R.id.searchBar).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(searchString: Editable?) {
                // Cancelling the previous job debounces the input. For example, typing "oil"
                // quickly cancels the jobs for "o" and "oi", and only "oil" is searched one second
                // after the last key.
                searchJob?.cancel()
                view.findViewById<AppCompatTextView>(R.id.tvRefresh2).visibility = View.GONE
                // The loader shows and the list empties at once, before the delay, so stale
                // results never sit next to new text.
                showLoader()
                dataList.clear()
                dataAdapter.notifyDataSetChanged()
                // This runs on the fragment's lifecycle scope rather than the view's, which is why
                // onDestroyView cancels it explicitly.
                searchJob = lifecycle.coroutineScope.launch {
                    searchString?.let {
                        // Debounce typing before searching
                        delay(1000L)
                        val map = hashMapOf<String, String?>().apply {
                            it.toString().let { searchString ->
                                put("order_id", orderId)
                                put("car_id", carId)
                                put("search_string", searchString)
                                put("car_make", selectedFilter.carBrand)
                                put("car_model", selectedFilter.carModel)
                                put("car_variant", selectedFilter.carVariant)
                                put("car_fuel", selectedFilter.carFuel)
                                // For empty text no request is made: the loader is hidden and the
                                // list stays empty, since it was cleared above, with the refresh
                                // link still hidden.
                                if (searchString.isNotEmpty()) {
                                    sparesViewModel.searchPart(this as HashMap<String, Any>)
                                } else {
                                    hideLoader()
                                }
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        view.findViewById<RecyclerView>(R.id.partsServicesList).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = dataAdapter
        }
        // The clear button uses this fragment directly as its listener. The other two views go
        // through setSafeOnClickListener, and all three end in onClick.
        view.findViewById<AppCompatButton>(R.id.clearSearch).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvRefresh2).setSafeOnClickListener {
            onClick(it)
        }
        view.findViewById<AppCompatImageView>(R.id.ivMainFilterSPSF).setSafeOnClickListener {
            onClick(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
        refreshHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The position indexes dataList, the same list the adapter displays.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        val model = dataList[position]
        view?.let {
            when (it.id) {
                R.id.searchedSkuRowSSF -> {

                    if (isLoading) {
                        CommonUtils.showToast(activity, getString(R.string.wait_loading))
                    } else {
                        // Posts the chosen SKU with the caller's model, then pops back to the
                        // caller.
                        EventBus.getDefault().post(SearchedSkuClickedEvent(passedModel, dataList[position]))
                        activity?.supportFragmentManager?.popBackStack()
                    }
                }
                R.id.tvCompatibilitySF -> {
                    // A null and an empty compatibility list both show the same "no info" toast.
                    // Otherwise the list is copied into an ArrayList for the bundle.
                    model.compatibilityParams?.let { list ->
                        if (list.isNotEmpty()) {
                            val bundle = Bundle().apply {
                                putParcelableArrayList("compatibility_list", ArrayList(model.compatibilityParams ?: emptyList()))
                            }
                            CommonUtils.addFragmentUtil(
                                activity,
                                FragmentFactory.fragment("SPARE_COMPATIBILITY_LIST_FRAGMENT", bundle),
                                true
                            )
                        } else {
                            CommonUtils.showToast(activity, getString(R.string.no_compatibility_info_found), true)
                        }
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_compatibility_info_found), true)
                }
                else -> {}
            }
        }
    }

    /**
     * Returns true after posting the cancellation and popping this screen.
     */
    override fun handleBackPress(): Boolean {
        EventBus.getDefault().post(SearchCancelledEvent(passedModel))
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    /**
     * Each branch compares against an id looked up in the current view. If the view is null, every
     * branch resolves to null and none match a real id.
     */
    override fun onClick(v: View) {
        when (v.id){
            view?.findViewById<AppCompatButton>(R.id.clearSearch)?.id -> {
                // When the search field is empty, the clear button cancels and leaves the screen.
                // Otherwise it only empties the text, which fires the watcher and clears the list.
                if (view?.findViewById<AppCompatEditText>(R.id.searchBar)?.text.toString().isEmpty()) {
                    EventBus.getDefault().post(SearchCancelledEvent(passedModel))
                    activity?.supportFragmentManager?.popBackStack()
                } else {
                    view?.findViewById<AppCompatEditText>(R.id.searchBar)?.setText("")
                }
            }
            view?.findViewById<AppCompatTextView>(R.id.tvRefresh2)?.id -> {
                // Shows the loader for 2000 ms, then opens the categories screen with the order,
                // car and model.
                showLoader()
                refreshHandler.postDelayed({
                    hideLoader()
                    val addOnsListFragment = FragmentFactory.fragment(
                        "SEARCH_SPARE_CATEGORIES_FRAGMENT",
                        Bundle().also {
                            it.putString("order_id", orderId)
                            it.putString("car_id", carId)
                            it.putParcelable("order_model", passedModel)
                        }
                    )
                    CommonUtils.addFragmentUtil(activity, addOnsListFragment, true)
                }, 2000L)
            }
            view?.findViewById<AppCompatImageView>(R.id.ivMainFilterSPSF)?.id -> {
                // The filter screen receives the current filter, and its choice arrives back in
                // onMessageEvent.
                val filterFragment = FragmentFactory.fragment(
                    "SPARE_FILTER_FRAGMENT",
                    Bundle().also {
                        it.putParcelable("selected_filter", selectedFilter)
                    }
                )
                CommonUtils.addFragmentUtil(activity, filterFragment, true)
            }
        }
    }

    /**
     * Holds the one pending debounced search. Both the watcher and onMessageEvent cancel it before
     * launching a new one.
     */
    internal var searchJob: Job? = null

    private fun setObserver() {
        // Every outcome except the suppressed empty 204 hides the loader, whatever the result
        // type.
        sparesViewModel.searchedPartStatus.observe(this@SearchSparesFragment, EventObserver {
            // The empty 204 is a search cancelled by a newer one, whose loader stays.
            if (it is ResultState.Failure && it.errorCode == 204 && it.errorMessage.isEmpty()) return@EventObserver
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    (it.data as? SearchedSkuResponseModel)?.let { model ->
                        val list = model.data ?: emptyList()
                        dataList.clear()
                        dataList.addAll(list)
                        dataAdapter.notifyDataSetChanged()
                        if (list.isNotEmpty()) {
                            view?.findViewById<AppCompatTextView>(R.id.tvRefresh2)?.visibility = View.GONE
                        } else {
                            view?.findViewById<AppCompatTextView>(R.id.tvRefresh2)?.visibility = View.VISIBLE
                        }
                    } ?: run {
                        view?.findViewById<AppCompatTextView>(R.id.tvRefresh2)?.visibility = View.VISIBLE
                    }
                }
                is ResultState.Failure -> {
                    // Failures with an empty message produce no toast and only hide the loader.
                    // For example, a 500 with a message shows the generic error toast.
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred), true)
                    }
                }
            }
        })
    }

    /**
     * Mirrors the text watcher but is triggered by a new filter. It re-runs the search for
     * whatever text the field holds.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is SpareFilterSelectedEvent -> {
                selectedFilter = event.selectedFilter
                searchJob?.cancel()
                showLoader()
                dataList.clear()
                dataAdapter.notifyDataSetChanged()
                searchJob = lifecycle.coroutineScope.launch {
                    // The text is read when the job starts. Any further typing would trigger the
                    // watcher, which cancels this job anyway.
                    val searchString = view?.findViewById<AppCompatEditText>(R.id.searchBar)?.text.toString()
                    delay(1000L)
                    val map = hashMapOf<String, String?>().apply {
                        put("order_id", orderId)
                        put("car_id", carId)
                        put("search_string", searchString)
                        put("car_make", selectedFilter.carBrand)
                        put("car_model", selectedFilter.carModel)
                        put("car_variant", selectedFilter.carVariant)
                        put("car_fuel", selectedFilter.carFuel)
                        // With an empty field the new filter is only stored and the loader hidden,
                        // and no request is sent until text is entered.
                        if (searchString.isNotEmpty()) {
                            sparesViewModel.searchPart(this as HashMap<String, Any>)
                        } else {
                            hideLoader()
                        }
                    }
                }
            }
        }
    }
}
