/*
 * Gathers a car's registration number, odometer reading and brand/model/type text for an order,
 * and posts them as a CarDetailsEnteredEvent once all three are filled. Three sources write the
 * same fields: a "leadModel" argument at start, a car-type picker that answers with
 * CarTypeSelectionEvent, and a registration search that answers with RegNoSelectedEvent. The
 * private fields keep the ids and names behind the displayed text so that the next button can post
 * them alongside it. Arguments are read before the listeners are attached, and the "FLEET"
 * argument is passed on to the registration search.
 */
package cyvirel.garage.fragments.views.createorder

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import cyvirel.executive.models.eventbus.RegNoSelectedEvent
import cyvirel.garage.R
import cyvirel.garage.api.createorder.Car
import cyvirel.garage.api.createorder.FleetDetails
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.CarTypeSelectionEvent
import cyvirel.garage.utils.FragmentFactory
import org.greenrobot.eventbus.EventBus
import unnamed.CarDetailsEnteredEvent

class CarDetailsFragment : BaseFragment() {

    /**
     * Set only by a RegNoSelectedEvent that carries a car, and cleared when the search returns
     * only text.
     */
    private var carId: String? = null
    /**
     * Null until a lead, the picker or the search supplies a value; it is posted as "" while still
     * null.
     */
    private var carTypeId: String? = null
    /**
     * Unlike the ids, these start as empty strings and are posted unchanged, so a picker result
     * without a brand or model leaves null here.
     */
    private var carBrand: String? = ""
    private var carModelName: String? = ""
    private var selectedCarByRegNo: Car? = null
    private var selectedFleet: FleetDetails? = null
    private var selectedLead: LeadModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeViews()
    }

    private fun initializeViews() {
        arguments?.apply {
            selectedFleet = getParcelable("FLEET")
            getParcelable<LeadModel>("leadModel").let {
                it?.let {
                    selectedLead = it
                    requireView().findViewById<TextInputEditText>(R.id.regNo).setText(selectedLead?.registrationNo)
                    requireView().findViewById<TextInputEditText>(R.id.odometerReading).setText(selectedLead?.odometerReading)
                    selectedLead?.carType?.let { carTbl ->
                        requireView().findViewById<TextInputEditText>(R.id.carDetails)
                            .setText(getString(R.string.car_name_db,
                                carTbl.brand?.name?:"",
                                carTbl.model?.name?:"",
                                carTbl.carType?.name?:""))
                        carBrand = carTbl.brand?.name
                        carModelName = carTbl.model?.name
                        // The lead's car table id becomes the type id; carId is not set from a
                        // lead, so it stays null and is posted as "".
                        carTypeId = carTbl.id.toString()
                    }
                }
            }
        }
        setEventListeners()
    }

    private fun setEventListeners() {
        // Each field is checked without returning early, so one tap marks every empty field at
        // once, and the event is posted only when none is empty.
        requireView().findViewById<AppCompatTextView>(R.id.nextButton).setOnClickListener {
            val regNo = requireView().findViewById<TextInputEditText>(R.id.regNo)
            if (regNo.text!!.isEmpty()) {
                regNo.error = getString(R.string.enter_registration_number)
            }
            val odometerReading = requireView().findViewById<TextInputEditText>(R.id.odometerReading)
            if (odometerReading.text!!.isEmpty()) {
                odometerReading.error = getString(R.string.enter_odometer_reading)
            }
            val carDetails = requireView().findViewById<TextInputEditText>(R.id.carDetails)
            if (carDetails.text!!.isEmpty()) {
                carDetails.error = getString(R.string.enter_car_brand_name_type)
            }
            if (regNo.text!!.length > 0 && odometerReading.text!!.length > 0 && carDetails.text!!.length > 0) {
                // Brand and model are sent as stored, while a missing type id or car id becomes an
                // empty string.
                EventBus.getDefault().post(CarDetailsEnteredEvent(
                    selectedCarByRegNo,
                    regNo.getText().toString(),
                    odometerReading.getText().toString(),
                    carDetails.getText().toString(),
                    carBrand,
                    carModelName,
                    carTypeId ?: "",
                    carId ?: ""
                )
                )
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.searchRegNo)?.apply {
            setOnClickListener {
                val bundle = Bundle()
                bundle.putParcelable("FLEET", selectedFleet)
                val dialogFragment: BaseDialogFragment? =
                    FragmentFactory.fragmentDialog("REGISTRATION_NUMBER_FILTER", bundle)
                if (dialogFragment != null) {
                    dialogFragment.show(fragmentManager!!, dialogFragment.javaClass.name)
                }
                requireView().findViewById<TextInputEditText>(R.id.regNo).isFocusable = true
            }
        }
        requireView().findViewById<TextInputEditText>(R.id.carDetails)?.apply {
            setOnClickListener {
                // The car type picker is only offered for orders not placed by cyvirel
                if (!arguments?.getString("ORDER_OF", "").equals("cyvirel", true)) {
                    val bundle = Bundle()
                    bundle.putString("FRAGMENT_TYPE", "FRAGMENT_CAR_DETAILS")
                    val dialogFragment = FragmentFactory.fragmentDialog("COMMON_FILTER_FRAGMENT", bundle)
                    dialogFragment?.apply { show(this@CarDetailsFragment.fragmentManager!!, javaClass.name) }
                }
            }
        }
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // A picker result replaces the type text and the brand, model and type id, but it keeps
        // any car chosen by registration, so carId can point at a searched car while the type
        // comes from the picker.
        if (event is CarTypeSelectionEvent) {
            requireView().findViewById<TextInputEditText>(R.id.carDetails)
                .setText(getString(R.string.car_name_db,
                    event.carTypeResponse.brand?.name?:"",
                    event.carTypeResponse.model?.name?:"",
                    event.carTypeResponse.carType?.name?:""))
            carBrand = event.carTypeResponse.brand?.name
            carModelName = event.carTypeResponse.model?.name
            carTypeId = event.carTypeResponse.id?.toString()
        } else if (event is RegNoSelectedEvent) {
            // A matched car fills all three fields and takes both ids from the car and its car
            // table.
            if (event.car != null) {
                selectedCarByRegNo = event.car
                requireView().findViewById<TextInputEditText>(R.id.regNo).setText(event.car!!.registrationNo)
                requireView().findViewById<TextInputEditText>(R.id.odometerReading).setText(event.car!!.odometerReading)
                requireView().findViewById<TextInputEditText>(R.id.carDetails)
                    .setText(getString(R.string.car_name_db,
                        event.car?.carTbl?.brand?.name?:"",
                        event.car?.carTbl?.model?.name?:"",
                        event.car?.carTbl?.carType?.name?:""))
                carBrand = event.car?.carTbl?.brand?.name?:""
                carModelName = event.car?.carTbl?.model?.name?:""
                carId = event.car?.id
                carTypeId = event.car?.carTbl?.id
            } else if (event.searchString != null) {
                carId = null
                selectedCarByRegNo = null
                requireView().findViewById<TextInputEditText>(R.id.regNo).setText(event.searchString)
                carBrand = ""
                carModelName = ""
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_retail_order_car_details

}
