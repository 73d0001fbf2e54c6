/*
 * Runs a three-step order creation flow inside one frame: it first shows the car details fragment,
 * then swaps in later fragments as events arrive on the default EventBus. A car-details event
 * leads to the user details fragment, and a car-user event leads to the save order fragment. A
 * new-order event opens the order details screen and closes this one. The car fields are shared
 * state across the steps: the first two events fill them, and the bundles for later fragments read
 * them. Events are handled only while the activity is resumed.
 */
package cyvirel.garage.fragments.views.createorder

import android.content.Intent
import android.os.Bundle

import cyvirel.executive.models.eventbus.NewOrderCreatedEvent
import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.createorder.Car
import cyvirel.garage.api.createorder.CarUser
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.fragments.viewmodel.CreateOrderViewModel
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.FragmentFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

import unnamed.CarDetailsEnteredEvent
import unnamed.CarUserSelectedEvent

class CreateOrderActivity : BaseActivity<BaseViewModel>() {
    override fun getLayout() = R.layout.activity_create_order

    private var userType = ""
    private var odometerReading: String? = null
    private var regNo: String? = null
    private var leadId: String? = null
    private var mobile = ""
    private var selectedCar: Car? = null
    private var selectedLead: LeadModel? = null
    private var carUser: CarUser? = null
    private var carBrand: String? = null
    /**
     * These start as empty strings rather than null, and the two car events overwrite them.
     */
    private var carId: String? = ""
    private var carTypeId: String? = ""
    private var completeCarName: String? = null
    private var carModelName: String? = null

    /**
     * Lazy, so the view model is resolved on the first getViewModel call, which happens in
     * initializeViews during onCreate.
     */
    private val viewModelLazy = lazy {
        getViewModel<CreateOrderViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onlyOneBackPressToExit(true)
        // The lead is optional. Without it, selectedLead and leadId stay null, so later bundles
        // send "0" as lead_id.
        selectedLead = intent?.extras?.getParcelable("selected_lead")
        selectedLead?.run {
            // A lead whose leadId is null sets leadId to "", so later bundles send "" rather than
            // the "0" fallback.
            this@CreateOrderActivity.leadId = this.leadId ?: ""
        }
        initializeViews()
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with the unregister in onPause, because EventBus throws if the
        // same subscriber registers twice.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    private fun initializeViews() {
        // Read through getViewModel, which resolves the lazy view model on this first call.
        userType = getViewModel().getStringSharedPreference("user_type")
        val fragmentBundle = buildParams()
        CommonUtils.addFragmentUtil(
            this,
            FragmentFactory.fragment("CAR_DETAILS_FRAGMENT", fragmentBundle),
            true,
            R.id.createOrderFrame
        )
    }

    private fun buildParams(): Bundle {
        val bundle = Bundle()
        // If the ORDER_OF extra is absent, a null value is stored under the key.
        bundle.putString(
            "ORDER_OF",
            intent.getStringExtra("ORDER_OF")
        )
        selectedLead?.run {
            bundle.putParcelable("leadModel", this)
        }
        return bundle
    }

    /**
     * The return type is narrowed to CreateOrderViewModel, so callers here can use its methods
     * without a cast.
     */
    override fun getViewModel(): CreateOrderViewModel = viewModelLazy.value

    /**
     * MAIN thread mode delivers events on the UI thread, which allows the fragment transactions
     * below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onMessageEvent(baseEventBusModel: BaseEventBusModel) {
        // Only these three event types are handled, and any other BaseEventBusModel is ignored.
        when (baseEventBusModel) {
            is CarDetailsEnteredEvent -> {
                // These fields are kept so the CarUserSelectedEvent branch can reuse them if that
                // event carries no car.
                selectedCar = baseEventBusModel.selectedCarByRegNo
                odometerReading = baseEventBusModel.odometerReading
                completeCarName = baseEventBusModel.completeCarName
                regNo = baseEventBusModel.regNo
                carBrand = baseEventBusModel.brand
                carModelName = baseEventBusModel.model
                carId = baseEventBusModel.carId
                carTypeId = baseEventBusModel.carTypeId
                val userDetailsBundle = Bundle()
                userDetailsBundle.putParcelable("car", selectedCar)
                userDetailsBundle.putString(
                    "odometer_reading",
                    odometerReading
                )
                userDetailsBundle.putString(
                    "registration_number",
                    baseEventBusModel.regNo
                )
                userDetailsBundle.putString("mobile", mobile)
                userDetailsBundle.putString("lead_id", leadId ?: "0")
                userDetailsBundle.putParcelable("SELECTED_CAR", selectedCar)
                userDetailsBundle.putString("mobile", mobile)
                // This local shadows the carTypeId field, so the field set from the event above
                // keeps its value.
                var carTypeId: String? = null
                if (selectedLead != null) {
                    userDetailsBundle.putParcelable("leadModel", selectedLead)
                    selectedLead?.let {
                        carTypeId = it.carTypeId?.toString()
                    }
                }
                // Without a car type from the lead, fall back to the entered car details
                if (carTypeId != null) {
                    // For example, a lead with carTypeId 7 sends "7", and car_id is left out of
                    // the bundle.
                    userDetailsBundle.putString("car_type_id", carTypeId)
                } else {
                    userDetailsBundle.putString("car_type_id", baseEventBusModel.carTypeId)
                    userDetailsBundle.putString("car_id", baseEventBusModel.carId)
                }
                CommonUtils.addFragmentUtil(
                    this, FragmentFactory.fragment(
                        "USER_DETAILS_FRAGMENT", userDetailsBundle
                    ), true, R.id.createOrderFrame
                )
            }
            is CarUserSelectedEvent -> {
                carUser = baseEventBusModel.carUser
                // The user's carId replaces the one stored from the car details event.
                carId = baseEventBusModel.carUser.carId

                // When the event has no car, the name, registration and type values stored from
                // the car details event are used instead.
                baseEventBusModel.selectedCar?.let { car ->
                    carBrand = car.carTbl?.brand?.name
                    // A missing part is written as the text "null", so a null brand with model M
                    // and type T gives "null M T".
                    completeCarName = ("${car.carTbl?.brand?.name} " +
                            "${car.carTbl?.model?.name} " +
                            "${car.carTbl?.carType?.name}")
                    carModelName = car.carTbl?.model?.name
                    selectedCar = car
                    regNo = car.registrationNo
                    carTypeId = car.carTypeId
                }
                val bundle = Bundle()
                bundle.putString("car_name", completeCarName)
                bundle.putString("odometer_reading", odometerReading)
                bundle.putString("reg_number", regNo)
                bundle.putString("car_type_id", carTypeId)
                bundle.putString("name", baseEventBusModel.carUser.name)
                bundle.putString("phone", baseEventBusModel.carUser.mobile)
                bundle.putString("email", baseEventBusModel.carUser.email)
                // A user without an id is sent as -1.
                bundle.putInt("user_id", baseEventBusModel.carUser.userId ?: -1)
                bundle.putString("car_brand", carBrand ?: "")
                bundle.putString("car_modelname", carModelName)
                bundle.putString("type", "retail")
                bundle.putParcelable("selected_car", selectedCar)
                // A missing ORDER_FROM extra gives 0.
                bundle.putInt("order_from", intent.getIntExtra("ORDER_FROM", 0))
                bundle.putString("order_of", intent.getStringExtra("ORDER_OF"))
                bundle.putString("lead_id", leadId ?: "0")
                bundle.putString("car_id", carId)
                // The value falls back to "walkin" when there is no lead or its arrivalMode is
                // null.
                bundle.putString("arrival_mode", selectedLead?.arrivalMode ?: "walkin")
                selectedLead?.let {
                    bundle.putParcelable("leadModel", it)
                }
                bundle.putString("car_type_id", carTypeId)
                CommonUtils.addFragmentUtil(
                    this, FragmentFactory.fragment
                        (
                        "SAVE_ORDER_FRAGMENT",
                        bundle
                    ), true, R.id.createOrderFrame
                )
            }
            is NewOrderCreatedEvent -> {
                // This local intent shadows the activity's own intent property inside this branch.
                val intent = Intent(this, OrderDetailsWrapperActivity::class.java).apply {
                    this.putExtra("order_id", baseEventBusModel.newOrder.orderId)
                    this.putExtra("order_model", baseEventBusModel.newOrder)
                }
                startActivity(intent)
                // Finishing removes the creation flow from the back stack, so Back from order
                // details does not return here.
                finish()
            }
        }
    }
}
