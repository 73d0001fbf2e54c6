/*
 * A dialog where the user types a registration number and then sees matching cars within the fleet
 * passed in arguments under "FLEET". Each edit waits one second, then asks the view model for
 * matches. The view model does not return the matches directly. They arrive later through the
 * observed regNoList, which fills carList and shows it in the adapter. An empty match posts a
 * selection event carrying only the typed text, and tapping a row dismisses the dialog and posts
 * the chosen car on the default EventBus. The observer and text watcher both rely on carList and
 * carListAdapter, which onActivityCreated builds before calling initializeViews.
 */
package cyvirel.garage.fragments.views.createorder

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager

import cyvirel.executive.fragments.adapters.createorder.RegNoListAdapter
import cyvirel.executive.models.eventbus.RegNoSelectedEvent
import cyvirel.garage.R
import cyvirel.garage.api.createorder.Car
import cyvirel.garage.api.createorder.FleetDetails
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.fragments.viewmodel.RegistrationNoFilterViewModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver

import kotlinx.android.synthetic.main.fragment_registraion_number_filter.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class RegistrationNumberFilter : BaseDialogFragment(), RecyclerItemClickListener {

    private val reggNoFilterViewModel: RegistrationNoFilterViewModel by lazy {
        getViewModel<RegistrationNoFilterViewModel>()
    }

    private lateinit var carListAdapter: RegNoListAdapter
    /**
     * Given to the adapter at construction and again through updateList; cleared on every edit and
     * filled from each successful search.
     */
    private lateinit var carList: ArrayList<Car>
    /**
     * The pending debounced search, cancelled on each new edit and in onDestroyView so an older
     * query does not run after the text changes or the view is destroyed.
     */
    private var searchJob: Job? = null
    private var selectedFleet: FleetDetails? = null

    override fun getLayoutRes() = R.layout.fragment_registraion_number_filter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must exist before initializeViews, because the observer and text watcher registered
        // there read and modify both the list and the adapter.
        carList = arrayListOf()
        carListAdapter = RegNoListAdapter(carList, this)
        initializeViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    private fun initializeViews() {
        setObserver()
        setCancelButtonListener()
        arguments?.apply {
            selectedFleet = getParcelable("FLEET")
        }
        regNoFilter.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) CommonUtils.hideKeyboard(activity)
            }
        regNoList.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = carListAdapter
        }

        regNoFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(searchString: Editable?) {
                showLoader()
                searchJob?.cancel()
                carList.clear()
                carListAdapter.notifyDataSetChanged()
                // Every keystroke cancels the previous job, so only an edit followed by a full
                // second without typing reaches searchRegNumber; typing three letters 300 ms apart
                // runs only the last job.
                searchJob = lifecycle.coroutineScope.launch {
                    searchString?.let {
                        // debounce typing before querying
                        delay(1000L)
                        searchRegNumber()
                        CommonUtils.hideKeyboard(activity)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private suspend fun searchRegNumber() {
        // Clearing the field also fires the watcher, which showed the loader; this hides it again
        // without querying.
        if (regNoFilter.text.toString().isEmpty()) {
            hideLoader()
            return
        }
        showLoader()
        // A missing FLEET argument sends a null fleet id.
        reggNoFilterViewModel.getRegNoList(regNoFilter.text.toString(), selectedFleet?.id)
    }

    private fun setObserver() {
        reggNoFilterViewModel.regNoList.observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { listResponse ->
                        val cars = listResponse as? List<Car> ?: return@let
                        if (cars.isNotEmpty()) {
                            regNoList.visibility = View.VISIBLE
                            // The watcher cleared carList before this search began, so these
                            // results replace the previous ones.
                            carList.addAll(cars)
                            carListAdapter.updateList(carList)
                        } else {
                            // No match still reports the typed text to listeners, with a null car.
                            EventBus.getDefault().post(RegNoSelectedEvent(null, regNoFilter.text.toString()))
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.no_data_found)
                            )
                        }
                    }
                }
                is ResultState.Failure -> {
                    // A 204 code shows the same message as an empty result but posts no event.
                    if (it.errorCode == 204) {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    } else {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.sorry_error_occurred)
                        )
                    }
                }
            }
            // Reached after both the success and failure branches.
            hideLoader()
        })
    }


    // The right compound drawable clears the text, or closes the dialog when already empty
    @SuppressLint("ClickableViewAccessibility")
    private fun setCancelButtonListener() {
        regNoFilter.apply {
            requestFocus()
            setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        // Counts an ACTION_UP as a tap on the right drawable when x falls within
                        // the drawable's width from the field's right edge; with width 600 and a
                        // 48-wide drawable, x >= 552 counts.
                        if (event.x >= regNoFilter.width - regNoFilter.compoundDrawables[CommonFilterFragment.DRAWABLE_RIGHT].bounds.width()) {
                            if (regNoFilter.text.toString().isEmpty()) {
                                dismiss()
                            } else {
                                regNoFilter.setText("")
                            }
                            // Consuming the tap stops the field from also treating it as a cursor
                            // placement.
                            return@setOnTouchListener true
                        }
                    }
                }
                return@setOnTouchListener false
            }
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        dismiss()
        // Sends the clicked Car taken from extra together with the current search text.
        EventBus.getDefault().post(RegNoSelectedEvent(extra as Car, regNoFilter.text.toString()))

    }
}
