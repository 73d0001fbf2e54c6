/*
 * Finds the users linked to a car for a new order, shows them in a list, and lets the user pick
 * one or add a new one. The fragment's arguments decide how it starts: a registration number or a
 * selected car starts a lookup through the view model, and otherwise the add-user dialog opens at
 * once. Two view-model streams are observed. The lookup result refills carUserList, and the save
 * result puts a new user at the front and records the car returned with it. A UserAddedEvent from
 * the dialog starts the save, while tapping a row or next posts a CarUserSelectedEvent with a user
 * and selectedCar.
 */
package cyvirel.garage.fragments.views.createorder

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.fragments.adapters.createorder.CreateOrderUserListAdapter
import cyvirel.executive.fragments.viewmodel.RetailOrderUserDetailsViewModel
import cyvirel.garage.R
import cyvirel.garage.api.createorder.Car
import cyvirel.garage.api.createorder.CarUser
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.api.createorder.SaveUserAndCar
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.eventbus.UserAddedEvent
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel
import unnamed.CarUserSelectedEvent

class UserDetailsFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Built in onActivityCreated over carUserList before setObserver runs, so both observers can
     * call updateList on it.
     */
    private lateinit var orderListAdapter: CreateOrderUserListAdapter

    /**
     * Starts from the SELECTED_CAR argument, is replaced by the car in each save response, and
     * goes with every CarUserSelectedEvent, possibly as null.
     */
    private var selectedCar: Car? = null

    private val retailOrderUserDetailsViewModel: RetailOrderUserDetailsViewModel by lazy {
        getViewModel(RetailOrderUserDetailsViewModel::class)
    }

    /**
     * Row positions in the adapter index straight into this list in onRecyclerItemClicked, and
     * next always sends element 0.
     */
    private var carUserList: ArrayList<CarUser> = ArrayList()

    private var carId: String? = ""
    private var carTypeId: String? = ""
    private var regNo = ""
    private var selectedLead: LeadModel? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_reatil_order_user
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        orderListAdapter = CreateOrderUserListAdapter(carUserList, this)

        carId = arguments?.getString("car_id")
        carTypeId = arguments?.getString("car_type_id")
        selectedCar = arguments?.getParcelable("SELECTED_CAR")
        selectedLead = arguments?.getParcelable("leadModel")
        regNo = arguments?.getString("registration_number", "") ?: ""

        setObserver()

        // Order of choice: a non-empty registration_number wins, then the selected car's
        // registration number. With neither, no lookup runs and the dialog gets the lead and the
        // mobile argument. For example, if registration_number is empty and SELECTED_CAR is
        // present, the car's registrationNo is looked up.
        if (regNo.isNotEmpty())
            getCarUser(arguments?.getString("registration_number", "") ?: "")
        else if (selectedCar != null)
            getCarUser(selectedCar?.registrationNo)
        else {
            val bundle = Bundle()
            arguments?.let {
                (it.getParcelable("leadModel") as LeadModel?)?.let { leadModel ->
                    bundle.putParcelable("leadModel", leadModel)
                }
                bundle.putString("mobile", it.getString("mobile"))
            }
            // If fragmentDialog returns null, nothing is shown. fragmentManager!! throws when the
            // fragment has no manager.
            FragmentFactory.fragmentDialog("ADD_USER_FRAGMENT", bundle)
                ?.let { dialog -> dialog.show(fragmentManager!!, dialog.javaClass.name) }
        }

        // Disables add user and hides next. Only the success branch of the lookup observer turns
        // them back on.
        initializeEventListener()
        initializeUserList()
    }

    /**
     * The loader shown here is hidden by the lookup observer on both success and failure.
     */
    private fun getCarUser(regNo: String? = "") {
        showLoader()
        retailOrderUserDetailsViewModel.getCarUserList(regNo)
    }

    /**
     * Observe the model for getting response
     */
    private fun setObserver() {
        retailOrderUserDetailsViewModel.getCarUserList().observe(viewLifecycleOwner, EventObserver {
            if (it is ResultState.Success) {
                // On success, add user is enabled and next is shown before the list size is
                // checked.
                requireView().findViewById<AppCompatTextView>(R.id.addUser).isEnabled = true
                requireView().findViewById<AppCompatTextView>(R.id.next).visibility = View.VISIBLE
                CommonUtils.getModelFromObject<List<CarUser>>(it.data)?.let { list ->
                    if (list.isNotEmpty()) {
                        // Results replace the existing list, so each successful lookup shows
                        // only the users it returned.
                        carUserList.clear()
                        carUserList.addAll(list)
                        orderListAdapter.updateList(carUserList)
                        // With exactly one user, next stays visible and sends that user. With two
                        // or more, for example three, next is hidden and a row must be tapped.
                        if (list.size == 1) {
                            requireView().findViewById<AppCompatTextView>(R.id.next)
                                .visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.next)
                                .visibility =
                                View.GONE
                        }
                    } else {
                        // An empty result leaves carUserList as it was and opens the add-user
                        // dialog with only the lead, without the mobile that the first-start
                        // dialog passes.
                        val bundle = Bundle()
                        arguments?.let {
                            (it.getParcelable("leadModel") as LeadModel?)?.let { leadModel ->
                                bundle.putParcelable("leadModel", leadModel)
                            }
                        }
                        FragmentFactory.fragmentDialog("ADD_USER_FRAGMENT", bundle)
                            ?.let { dialog -> dialog.show(fragmentManager!!, dialog.javaClass.name) }
                    }
                } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                // Runs after every success, including when the data cannot be read as a user list
                // and only the toast is shown.
                hideLoader()
            } else if (it is ResultState.Failure) {
                // On failure the loader is hidden, the add-user dialog opens with the lead, and
                // the error message is shown.
                hideLoader()
                val bundle = Bundle()
                arguments?.let {
                    (it.getParcelable("leadModel") as LeadModel?)?.let { leadModel ->
                        bundle.putParcelable("leadModel", leadModel)
                    }
                }
                FragmentFactory.fragmentDialog("ADD_USER_FRAGMENT", bundle)
                    ?.let { dialog -> dialog.show(fragmentManager!!, dialog.javaClass.name) }
                CommonUtils.showToast(activity, it.errorMessage)
            }
        })


        // Every save response hides the loader first, since saveUserAndCar showed it.
        retailOrderUserDetailsViewModel.saveUserAndCar().observe(viewLifecycleOwner, EventObserver {
            hideLoader()
            if (it is ResultState.Success) {
                CommonUtils.getModelFromObject<SaveUserAndCar>(it.data)?.let { saveUserCar ->
                    selectedCar = saveUserCar.car
                    saveUserCar.user?.let { carUserData ->
                        carUserList.add(0, CarUser().apply {
                            createdAt = carUserData.createdAt
                            email = carUserData.email
                            mobile = carUserData.mobile
                            name = carUserData.name
                            updatedAt = carUserData.updatedAt
                            updatedAt = carUserData.updatedAt
                            userId = carUserData.id
                            carId = selectedCar?.id ?: ""
                        })
                        orderListAdapter.updateList(carUserList)

                        // The size is 1 only if the list was empty before the insert. Otherwise
                        // next is hidden and the user must choose a row.
                        if (carUserList.size == 1) {
                            requireView().findViewById<AppCompatTextView>(R.id.next)
                                .visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.next)
                                .visibility =
                                View.GONE
                        }
                    }
                } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
            } else if (it is ResultState.Failure) {
                CommonUtils.showToast(activity, it.errorMessage)
            }
        })
    }

    /**
     * Add event listener to all view
     */
    private fun initializeEventListener() {
        requireView().findViewById<AppCompatTextView>(R.id.addUser).isEnabled = false
        requireView().findViewById<AppCompatTextView>(R.id.next).visibility = View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.addUser).setOnClickListener {
            // Opened with no bundle, so this dialog gets neither lead nor mobile.
            FragmentFactory.fragmentDialog("ADD_USER_FRAGMENT", null)
                ?.let { dialog -> dialog.show(fragmentManager!!, dialog.javaClass.name) }
        }

        //Event click on next button
        requireView().findViewById<AppCompatTextView>(R.id.next).setOnClickListener {
            // The empty check keeps carUserList[0] from throwing before any user is loaded.
            if (carUserList.isNotEmpty()) {
                EventBus.getDefault().post(CarUserSelectedEvent(carUserList[0], selectedCar))
            }
        }
    }

    private fun initializeUserList() {
        requireView().findViewById<RecyclerView>(R.id.userList).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = orderListAdapter
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // The position is used as an index into carUserList, so the adapter rows must stay in the
        // same order.
        EventBus.getDefault().post(CarUserSelectedEvent(carUserList[position], selectedCar))
    }

    /**
     * Saves the user sent with a UserAddedEvent
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // Other event types only reach the base class handler.
        if (event is UserAddedEvent) {
            CommonUtils.hideKeyboard(activity)
            saveUserAndCar(event.carUser)
        }
    }

    private fun saveUserAndCar(carUser: CarUser) {
        val params = HashMap<String, Any>()
        // The lead's fleetId is used when set. Because the let block returns Unit and not null,
        // run only executes when there is no lead or its fleetId is null, and then the shared
        // preference value is used.
        selectedLead?.takeIf { it.fleetId != null }?.fleetId?.let {
            params["fleet_id"] = it
        } ?: run {
            params["fleet_id"] = retailOrderUserDetailsViewModel.getStringSharedPreference("fleet_id")
        }

        params["name"] = carUser.name ?: ""
        params["email"] = carUser.email ?: ""
        params["mobile"] = carUser.mobile ?: ""
        // Taken from the arguments, not from selectedCar, and sent as an empty string when the
        // argument is missing.
        params["registration_no"] = arguments?.getString("registration_number") ?: ""
        params["odometer_reading"] = arguments?.getString("odometer_reading") ?: ""
        // Added only when car_type_id was passed in the arguments. Otherwise the key is left out.
        carTypeId?.let {
            params["car_type_id"] = it
        }
        showLoader()
        retailOrderUserDetailsViewModel.saveUserAndCar(params)
    }
}
