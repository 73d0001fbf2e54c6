/*
 * Lets the user build a spare-parts filter by choosing a car brand, model, variant and fuel type
 * in that order from one shared list, then posts the result over EventBus and closes itself. The
 * choices live in selectedFilter, which is restored from saved state or the arguments. Each
 * level's options are fetched through SparesViewModel, cached in that level's own list and copied
 * into dataList, which the adapter shows. A tab click or Refresh calls apiCall, the matching
 * LiveData observer fills the cache and clears isLoading, and a row click records the choice and
 * empties every level below it.
 */
package cyvirel.garage.fragments.views.spares

import android.graphics.Typeface
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.request.FilterChipModel
import cyvirel.garage.api.request.spares.SpareFilterModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.SpareFilterSelectedEvent
import cyvirel.garage.fragments.adapters.spares.SparesFilterAdapter
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver

import java.util.Collections
import java.util.Comparator
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as its own click listener for the tab and button views and for the adapter's rows, so user
 * input reaches the fragment through onClick and onRecyclerItemClicked.
 */
class SparesFlterFragment() : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * Level codes kept in selectedFilterType. apiCall and onRecyclerItemClicked test the first
     * three by value and treat any other value as the fuel level.
     */
    companion object {
        val CAR_BRAND_FILTER = 1
        val CAR_MODEL_FILTER = 2
        val CAR_VARIANT_FILTER = 3
        val CAR_FUEL_TYPE_FILTER = 4
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_spares_filter
    }

    /**
     * Stores the picked values under the same key that onViewCreated reads back.
     * selectedFilterType and the cached option lists are not saved, so a recreated fragment starts
     * again at the brand level and fetches again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("selected_filter", selectedFilter)
        super.onSaveInstanceState(outState)
    }

    /**
     * Supplies the four fetch calls, the LiveData that carries their results, and the language
     * preference read when the tabs are styled.
     */
    private val sparesViewModel: SparesViewModel by viewModel()
    private lateinit var dataAdapter: SparesFilterAdapter
    /**
     * Handed to the adapter at construction, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced. After each load or row click it holds the same
     * FilterChipModel objects, in the same order, as the cache of the current level.
     */
    private var dataList = ArrayList<FilterChipModel>()
    /**
     * Set to true by apiCall and back to false by whichever of the four observers fires. While it
     * is set, tab clicks, Refresh and further apiCall requests only show a wait toast.
     */
    private var isLoading = false
    /**
     * Fonts for the active and inactive tabs, loaded in onViewCreated. getFont may yield null, and
     * then the matching tab styling in onClick is skipped.
     */
    private var boldface: Typeface? = null
    private var regface: Typeface? = null
    /**
     * The level the list currently shows. It decides which ViewModel call apiCall makes and which
     * cache onRecyclerItemClicked updates.
     */
    private var selectedFilterType = CAR_BRAND_FILTER
    /**
     * Holds the brand, model, variant and fuel chosen so far. onClick only opens a lower tab when
     * the level above is non-empty, and choosing or failing an upper level blanks the levels below
     * it.
     */
    private var selectedFilter = SpareFilterModel()
    private lateinit var comparator: Comparator<FilterChipModel>

    /**
     * Per-level caches. A non-empty cache lets a tab click show its options again without a
     * request, while an empty one starts a fetch. Row clicks empty the caches below the clicked
     * level so that they are fetched again for the new parent.
     */
    private var carBrandsList = ArrayList<FilterChipModel>()
    private var carModelsList = ArrayList<FilterChipModel>()
    private var carVariantsList = ArrayList<FilterChipModel>()
    private var carFuelTypesList = ArrayList<FilterChipModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state takes priority over the arguments, so selections made before recreation are
        // kept. A missing parcel in either source falls back to an empty SpareFilterModel.
        if (savedInstanceState != null) {
            selectedFilter = savedInstanceState.getParcelable<SpareFilterModel>("selected_filter") ?: SpareFilterModel()
        } else {
            if (arguments != null) {

                selectedFilter = arguments?.getParcelable<SpareFilterModel>("selected_filter") ?: SpareFilterModel()

            } else {
                // With neither saved state nor arguments the fragment pops itself. The rest of
                // this method still runs afterwards, using the default empty filter.
                activity?.let { act ->

                    val manager = act.supportFragmentManager
                    manager.popBackStack()
                }
            }
        }


        // Selected items come first; within each group titles are sorted case-insensitively
        comparator =
            Comparator { lhs, rhs ->
                if (lhs.isSelected && rhs.isSelected) {
                    // Both items selected: they are ordered by lowercased title in the default
                    // locale. title must be non-null, or the !! throws while sorting.
                    return@Comparator lhs.title!!.lowercase(Locale.getDefault())
                        .compareTo(rhs.title!!.lowercase(Locale.getDefault()))
                } else if (!lhs.isSelected && !rhs.isSelected) {
                    return@Comparator lhs.title!!.lowercase(Locale.getDefault())
                        .compareTo(rhs.title!!.lowercase(Locale.getDefault()))
                } else if (lhs.isSelected && !rhs.isSelected) {
                    // Mixed pair: the selected side sorts first. For example, a selected "BMW"
                    // against an unselected "Audi" returns -1, giving [BMW, Audi] even though Audi
                    // comes first alphabetically. Two unselected items "audi" and "Ford" compare
                    // as "audi" against "ford" and stay in that order.
                    return@Comparator -1
                } else
                    return@Comparator 1
            }


        // The adapter keeps a reference to dataList and reports row taps back to this fragment
        // through RecyclerItemClickListener.
        requireView().findViewById<RecyclerView>(R.id.rvSpareFilterItems).let { rv ->
            rv.layoutManager = LinearLayoutManager(activity)
            dataAdapter = SparesFilterAdapter(dataList, this)
            rv.adapter = dataAdapter
        }

        // All seven controls share onClick, which tells them apart by view id.
        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).setOnClickListener(this)

        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).setOnClickListener(this)

        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).setOnClickListener(this)

        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).setOnClickListener(this)

        requireView().findViewById<AppCompatTextView>(R.id.tvClearFilterSFF).setOnClickListener(this)

        requireView().findViewById<AppCompatTextView>(R.id.tvApplyFilterSFF).setOnClickListener(this)

        requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).setOnClickListener(this)



        // Fails at once when there is no activity, so the !! on activity in the next two lines
        // holds.
        activity ?: throw NullPointerException()
        boldface = ResourcesCompat.getFont(activity!!, R.font.roboto_bold)
        regface = ResourcesCompat.getFont(activity!!, R.font.roboto_regular)

        // The first request always loads brands, because selectedFilterType starts at
        // CAR_BRAND_FILTER and is not restored from state.
        setObserver()
        showLoader()
        apiCall()
    }


    /**
     * Each branch matches one view's id; looking the view up only gives the same value as its R.id
     * constant. The four tab branches follow one pattern: refuse while loading, require the parent
     * level, switch selectedFilterType, show the cached list or fetch it, then restyle the tabs.
     */
    override fun onClick(v: View) {
        when (v.id) {
            requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).id -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, getString(R.string.wait_loading), true)
                    return
                }

                selectedFilterType = CAR_BRAND_FILTER
                // An empty cache means the level was never fetched or was cleared by a row click
                // at a higher level, so a new request is made for the current parent value. The
                // list is emptied first so that the previous tab's options are not shown while
                // loading.
                if (carBrandsList.isEmpty()) {
                    dataList.clear()
                    dataAdapter.notifyDataSetChanged()
                    apiCall()
                } else {
                    // Cached options need no reload, so the Refresh button is hidden.
                    requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.GONE
                    dataList.clear()
                    dataAdapter.notifyDataSetChanged()
                    dataList.addAll(carBrandsList)
                    dataAdapter.notifyDataSetChanged()
                }

                // The active tab gets the bold font. When the stored language_code is anything
                // other than "en", the system default bold replaces it, and the inactive tabs
                // below likewise get the system default normal style.
                if (boldface != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).typeface = boldface
                    if (sparesViewModel.getStringSharedPreference("language_code") != "en") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }

                if (regface != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).typeface = regface
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).typeface = regface
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).typeface = regface
                    if (sparesViewModel.getStringSharedPreference("language_code") != "en") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }

                // A pale grey background marks the active tab, and the backgrounds of the other
                // three are cleared.
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).background = v.context.let { ContextCompat.getDrawable(it, R.color.color_pale_grey) }
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).background = null
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).background = null
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).background = null
            }

            requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).id -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, getString(R.string.wait_loading), true)
                    return
                }

                // Models depend on a brand. Without one the tab does not switch, and the current
                // list stays on screen.
                if (selectedFilter.carBrand.isNullOrEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.select_car_brand_first), true)
                    return
                }

                selectedFilterType = CAR_MODEL_FILTER
                if (carModelsList.isEmpty()) {
                    dataList.clear()
                    dataAdapter.notifyDataSetChanged()
                    apiCall()
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.GONE
                    dataList.clear()
                    dataAdapter.notifyDataSetChanged()
                    dataList.addAll(carModelsList)
                    dataAdapter.notifyDataSetChanged()
                }

                if (boldface != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).typeface = boldface
                    if (sparesViewModel.getStringSharedPreference("language_code") != "en") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }

                if (regface != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).typeface = regface
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).typeface = regface
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).typeface = regface
                    if (sparesViewModel.getStringSharedPreference("language_code") != "en") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }

                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).background = v.context.let { ContextCompat.getDrawable(it, R.color.color_pale_grey) }
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).background = null
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).background = null
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).background = null
            }

            requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).id -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, getString(R.string.wait_loading), true)
                    return
                }

                // apiCall requests variants by the chosen model, so a model must be picked first.
                if (selectedFilter.carModel.isNullOrEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.select_car_model_first), true)
                    return
                }

                selectedFilterType = CAR_VARIANT_FILTER
                if (carVariantsList.isEmpty()) {
                    dataList.clear()
                    dataAdapter.notifyDataSetChanged()
                    apiCall()
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.GONE
                    dataList.clear()
                    dataAdapter.notifyDataSetChanged()
                    dataList.addAll(carVariantsList)
                    dataAdapter.notifyDataSetChanged()
                }

                if (boldface != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).typeface = boldface
                    if (sparesViewModel.getStringSharedPreference("language_code") != "en") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }

                if (regface != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).typeface = regface
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).typeface = regface
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).typeface = regface
                    if (sparesViewModel.getStringSharedPreference("language_code") != "en") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }

                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).background = v.context.let { ContextCompat.getDrawable(it, R.color.color_pale_grey) }
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).background = null
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).background = null
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).background = null
            }

            requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).id -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, getString(R.string.wait_loading), true)
                    return
                }

                // apiCall requests fuel types by the chosen variant, so a variant must be picked
                // first.
                if (selectedFilter.carVariant.isNullOrEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.select_car_variant_first), true)
                    return
                }

                selectedFilterType = CAR_FUEL_TYPE_FILTER
                if (carFuelTypesList.isEmpty()) {
                    dataList.clear()
                    dataAdapter.notifyDataSetChanged()
                    apiCall()
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.GONE
                    dataList.clear()
                    dataAdapter.notifyDataSetChanged()
                    dataList.addAll(carFuelTypesList)
                    dataAdapter.notifyDataSetChanged()
                }

                if (boldface != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).typeface = boldface
                    if (sparesViewModel.getStringSharedPreference("language_code") != "en") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }

                if (regface != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).typeface = regface
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).typeface = regface
                    requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).typeface = regface
                    if (sparesViewModel.getStringSharedPreference("language_code") != "en") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }

                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarFuel).background = v.context.let { ContextCompat.getDrawable(it, R.color.color_pale_grey) }
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarBrand).background = null
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarModel).background = null
                requireView().findViewById<AppCompatTextView>(R.id.tvFilterByCarVariant).background = null
            }

            requireView().findViewById<AppCompatTextView>(R.id.tvClearFilterSFF).id -> {
                // Posts a fresh empty filter rather than the current one, so the receiver sees
                // every field cleared, then closes the screen.
                selectedFilter = SpareFilterModel()
                EventBus.getDefault().post(SpareFilterSelectedEvent(selectedFilter))
                activity?.let { act ->

                    val manager = act.supportFragmentManager
                    manager.popBackStack()
                }
            }

            requireView().findViewById<AppCompatTextView>(R.id.tvApplyFilterSFF).id -> {
                // Posts whatever has been chosen so far, which may stop at any level, for example
                // a brand and model with variant and fuel still empty.
                EventBus.getDefault().post(SpareFilterSelectedEvent(selectedFilter))
                activity?.let { act ->

                    val manager = act.supportFragmentManager
                    manager.popBackStack()
                }
            }

            // This button is made visible only after an empty or failed result. It reloads the
            // level in selectedFilterType using the same parent value as before.
            requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).id -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, getString(R.string.wait_loading), true)
                    return
                }

                dataList.clear()
                dataAdapter.notifyDataSetChanged()
                apiCall()
            }
        }
    }

    /**
     * Registers four observers, one per level, with the same structure. Each clears isLoading and
     * the loader. On success with items, it appends them to that level's cache, marks the stored
     * choice again, sorts and displays them. On a null, non-list, empty or failed result, it
     * empties the list and the cache, clears the stored choice for that level and the levels
     * below, and shows Refresh and a toast. The observers are bound to the fragment's lifecycle.
     */
    private fun setObserver() {
        sparesViewModel.getCarBrandsStatus().observe(
            this,
            EventObserver {
                // Any outcome ends the load, so this runs before the state is inspected.
                isLoading = false
                hideLoader()
                // Hidden on every result, and shown again only by the empty and failure branches.
                requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {

                        // as? only checks that the payload is a List. A payload of another type
                        // becomes null and is handled like an empty result, and the element type
                        // is not checked.
                        val data = it.data as? List<String>
                        if (data != null) {
                            if (data.isEmpty()) {
                                dataList.clear()
                                dataAdapter.notifyDataSetChanged()
                                carBrandsList.clear()
                                // With no brands nothing below can be valid, so the whole filter
                                // is reset.
                                selectedFilter = SpareFilterModel()
                                requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                                CommonUtils.showToast(activity, getString(R.string.no_data_found), true)
                            } else {
                                // Items are appended to the cache, and each starts unselected.
                                for (item in data) {
                                    carBrandsList.add(FilterChipModel(item, false))
                                }

                                // Restores the highlight for a brand chosen earlier, such as one
                                // passed in through the arguments. Only the first exact,
                                // case-sensitive title match is marked.
                                if (!selectedFilter.carBrand.isNullOrEmpty()) {
                                    for (item in carBrandsList) {
                                        if ((selectedFilter.carBrand ?: "") == item.title) {
                                            item.isSelected = true
                                            break
                                        }
                                    }
                                }

                                dataList.clear()
                                dataAdapter.notifyDataSetChanged()

                                // The cache is sorted before it is copied, so carBrandsList and
                                // dataList end up with the same objects in the same order.
                                // onRecyclerItemClicked relies on this when it indexes both lists
                                // by position.
                                Collections.sort(carBrandsList, comparator)
                                dataList.addAll(carBrandsList)
                                dataAdapter.notifyDataSetChanged()
                            }
                        } else {
                            // A null or non-list payload goes through the same reset as an empty
                            // list.
                            dataList.clear()
                            dataAdapter.notifyDataSetChanged()
                            carBrandsList.clear()
                            selectedFilter = SpareFilterModel()
                            requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                            CommonUtils.showToast(activity, getString(R.string.no_data_found), true)
                        }
                    }
                    is ResultState.Failure -> {
                        // A failed request shows the server's errorMessage instead of the no-data
                        // text, and otherwise resets the same way as the empty case.
                        dataList.clear()
                        dataAdapter.notifyDataSetChanged()
                        carBrandsList.clear()
                        selectedFilter = SpareFilterModel()
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                        CommonUtils.showToast(activity, it.errorMessage, true)
                    }
                    else -> {

                    }
                }
            }
        )

        sparesViewModel.getCarModelsStatus().observe(
            this,
            EventObserver {
                isLoading = false
                hideLoader()
                requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {

                        val data = it.data as? List<String>
                        if (data != null) {
                            if (data.isEmpty()) {
                                dataList.clear()
                                dataAdapter.notifyDataSetChanged()
                                carModelsList.clear()
                                // Unlike the brand level, only the model and the levels below it
                                // are blanked, so the chosen brand stays and the model tab can be
                                // tried again.
                                selectedFilter.carModel = ""
                                selectedFilter.carVariant = ""
                                selectedFilter.carFuel = ""
                                requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                                CommonUtils.showToast(activity, getString(R.string.no_data_found), true)
                            } else {
                                for (item in data) {
                                    carModelsList.add(FilterChipModel(item, false))
                                }

                                // Example: a stored carModel of "Civic" against fetched ["Jazz",
                                // "Civic"] marks Civic, and the sort moves it to the top as
                                // [Civic, Jazz].
                                if (!selectedFilter.carModel.isNullOrEmpty()) {
                                    for (item in carModelsList) {
                                        if ((selectedFilter.carModel ?: "") == item.title) {
                                            item.isSelected = true
                                            break
                                        }
                                    }
                                }

                                dataList.clear()
                                dataAdapter.notifyDataSetChanged()

                                Collections.sort(carModelsList, comparator)
                                dataList.addAll(carModelsList)
                                dataAdapter.notifyDataSetChanged()
                            }
                        } else {
                            dataList.clear()
                            dataAdapter.notifyDataSetChanged()
                            carModelsList.clear()
                            selectedFilter.carModel = ""
                            selectedFilter.carVariant = ""
                            selectedFilter.carFuel = ""
                            requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                            CommonUtils.showToast(activity, getString(R.string.no_data_found), true)
                        }
                    }
                    is ResultState.Failure -> {
                        // A failure keeps the brand, blanks model, variant and fuel, and shows the
                        // server's message.
                        dataList.clear()
                        dataAdapter.notifyDataSetChanged()
                        carModelsList.clear()
                        selectedFilter.carModel = ""
                        selectedFilter.carVariant = ""
                        selectedFilter.carFuel = ""
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                        CommonUtils.showToast(activity, it.errorMessage, true)
                    }
                    else -> {

                    }
                }
            }
        )

        sparesViewModel.getCarVariantsStatus().observe(
            this,
            EventObserver {
                isLoading = false
                hideLoader()
                requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {

                        val data = it.data as? List<String>
                        if (data != null) {
                            if (data.isEmpty()) {
                                dataList.clear()
                                dataAdapter.notifyDataSetChanged()
                                carVariantsList.clear()
                                // Keeps the brand and model, and blanks the variant and fuel.
                                selectedFilter.carVariant = ""
                                selectedFilter.carFuel = ""
                                requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                                CommonUtils.showToast(activity, getString(R.string.no_data_found), true)
                            } else {
                                for (item in data) {
                                    carVariantsList.add(FilterChipModel(item, false))
                                }

                                if (!selectedFilter.carVariant.isNullOrEmpty()) {
                                    for (item in carVariantsList) {
                                        if ((selectedFilter.carVariant ?: "") == item.title) {
                                            item.isSelected = true
                                            break
                                        }
                                    }
                                }

                                dataList.clear()
                                dataAdapter.notifyDataSetChanged()

                                // The same comparator as the other levels keeps carVariantsList
                                // and dataList aligned by position.
                                Collections.sort(carVariantsList, comparator)
                                dataList.addAll(carVariantsList)
                                dataAdapter.notifyDataSetChanged()
                            }
                        } else {
                            dataList.clear()
                            dataAdapter.notifyDataSetChanged()
                            carVariantsList.clear()
                            selectedFilter.carVariant = ""
                            selectedFilter.carFuel = ""
                            requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                            CommonUtils.showToast(activity, getString(R.string.no_data_found), true)
                        }
                    }
                    is ResultState.Failure -> {
                        dataList.clear()
                        dataAdapter.notifyDataSetChanged()
                        carVariantsList.clear()
                        selectedFilter.carVariant = ""
                        selectedFilter.carFuel = ""
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                        CommonUtils.showToast(activity, it.errorMessage, true)
                    }
                    else -> {

                    }
                }
            }
        )

        sparesViewModel.getCarFuelTypesStatus().observe(
            this,
            EventObserver {
                isLoading = false
                hideLoader()
                requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {

                        val data = it.data as? List<String>
                        if (data != null) {
                            if (data.isEmpty()) {
                                dataList.clear()
                                dataAdapter.notifyDataSetChanged()
                                carFuelTypesList.clear()
                                // Fuel is the last level, so only its own value is blanked.
                                selectedFilter.carFuel = ""
                                requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                                CommonUtils.showToast(activity, getString(R.string.no_data_found), true)
                            } else {
                                for (item in data) {
                                    carFuelTypesList.add(FilterChipModel(item, false))
                                }

                                // Marks the stored fuel type again if it is among the results.
                                if (!selectedFilter.carFuel.isNullOrEmpty()) {
                                    for (item in carFuelTypesList) {
                                        if ((selectedFilter.carFuel ?: "") == item.title) {
                                            item.isSelected = true
                                            break
                                        }
                                    }
                                }

                                dataList.clear()
                                dataAdapter.notifyDataSetChanged()

                                Collections.sort(carFuelTypesList, comparator)
                                dataList.addAll(carFuelTypesList)
                                dataAdapter.notifyDataSetChanged()
                            }
                        } else {
                            dataList.clear()
                            dataAdapter.notifyDataSetChanged()
                            carFuelTypesList.clear()
                            selectedFilter.carFuel = ""
                            requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                            CommonUtils.showToast(activity, getString(R.string.no_data_found), true)
                        }
                    }
                    is ResultState.Failure -> {
                        dataList.clear()
                        dataAdapter.notifyDataSetChanged()
                        carFuelTypesList.clear()
                        selectedFilter.carFuel = ""
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefreshSFF).visibility = View.VISIBLE
                        CommonUtils.showToast(activity, it.errorMessage, true)
                    }
                    else -> {

                    }
                }
            }
        )
    }

    /**
     * Single entry point for fetching. It refuses while a request is outstanding; otherwise it
     * shows the loader, sets isLoading and asks the ViewModel for the level in selectedFilterType.
     * The result arrives through the matching observer in setObserver, which clears isLoading
     * again.
     */
    private fun apiCall() {
        if (isLoading) {
            CommonUtils.showToast(activity, getString(R.string.wait_loading), true)
            return
        }
        showLoader()
        if (selectedFilterType == CAR_BRAND_FILTER) {
            isLoading = true
            sparesViewModel.getCarBrandsList()
        } else if (selectedFilterType == CAR_MODEL_FILTER) {
            isLoading = true
            // Each lower level is requested by the trimmed value of the level above it, with null
            // sent as an empty string.
            sparesViewModel.getCarModelsList((selectedFilter.carBrand ?: "").trim())
        } else if (selectedFilterType == CAR_VARIANT_FILTER) {
            isLoading = true
            sparesViewModel.getCarVariantsList((selectedFilter.carModel ?: "").trim())
        } else {
            isLoading = true
            sparesViewModel.getCarFuelTypesList((selectedFilter.carVariant ?: "").trim())
        }
    }

    /**
     * Handles a row tap. It deselects every option of the current level, selects the tapped one in
     * both the cache and dataList, and stores its title. It then sorts both lists again so the
     * choice moves to the top, and empties the caches and stored values of all lower levels so
     * they must be fetched again for the new parent.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when (view?.id) {
            R.id.rowSpareFilterSFF -> {
                if (selectedFilterType == CAR_BRAND_FILTER) {
                    for (item in carBrandsList) {
                        item.isSelected = false
                    }

                    // position indexes both lists, which works only because the cache and dataList
                    // hold the same items in the same order after each sort. Example: with [Audi,
                    // BMW, Ford] and BMW tapped at position 1, both lists become [BMW, Audi, Ford]
                    // and carBrand becomes BMW.
                    carBrandsList[position].isSelected = true
                    dataList[position].isSelected = true
                    selectedFilter.carBrand = dataList[position].title
                    Collections.sort(carBrandsList, comparator)
                    Collections.sort(dataList, comparator)
                    dataAdapter.notifyDataSetChanged()

                    // A new brand invalidates every model, variant and fuel list, so their caches
                    // are emptied and the next tab click fetches them again.
                    carModelsList.clear()
                    carVariantsList.clear()
                    carFuelTypesList.clear()

                    selectedFilter.carModel = ""
                    selectedFilter.carVariant = ""
                    selectedFilter.carFuel = ""
                } else if (selectedFilterType == CAR_MODEL_FILTER) {
                    for (item in carModelsList) {
                        item.isSelected = false
                    }

                    carModelsList[position].isSelected = true
                    dataList[position].isSelected = true
                    selectedFilter.carModel = dataList[position].title
                    Collections.sort(carModelsList, comparator)
                    Collections.sort(dataList, comparator)
                    dataAdapter.notifyDataSetChanged()

                    // A new model keeps the brand but invalidates the variants and fuel types.
                    carVariantsList.clear()
                    carFuelTypesList.clear()

                    selectedFilter.carVariant = ""
                    selectedFilter.carFuel = ""
                } else if (selectedFilterType == CAR_VARIANT_FILTER) {
                    for (item in carVariantsList) {
                        item.isSelected = false
                    }

                    carVariantsList[position].isSelected = true
                    dataList[position].isSelected = true
                    selectedFilter.carVariant = dataList[position].title
                    Collections.sort(carVariantsList, comparator)
                    Collections.sort(dataList, comparator)
                    dataAdapter.notifyDataSetChanged()

                    // A new variant invalidates only the fuel types.
                    carFuelTypesList.clear()

                    selectedFilter.carFuel = ""
                } else {
                    // Fuel is the last level, so after selecting it nothing below needs clearing.
                    for (item in carFuelTypesList) {
                        item.isSelected = false
                    }

                    carFuelTypesList[position].isSelected = true
                    dataList[position].isSelected = true
                    selectedFilter.carFuel = dataList[position].title
                    Collections.sort(carFuelTypesList, comparator)
                    Collections.sort(dataList, comparator)
                    dataAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
