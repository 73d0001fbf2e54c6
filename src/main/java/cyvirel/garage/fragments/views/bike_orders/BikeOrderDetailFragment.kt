/*
 * Shows one bike order as a read-only form, taking the order from the fragment arguments under the
 * key "order_model". onViewCreated stores that model in orderModel and copies its bike, schedule
 * and customer values into the layout's fields, using an empty string or "pickup" wherever a value
 * is null. The arrival mode picks pickup or walk-in wording for the date and time headers. All
 * fields are then disabled, and every onResume posts a PageChangedEvent naming the order-detail
 * page.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import cyvirel.garage.R
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.fragments.eventbus.ButtonTwoPressedEvent
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.viewmodel.OrderBikeViewModel

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class BikeOrderDetailFragment : BaseFragment() {
    /**
     * Stays null only when there are no arguments; the bindings below then fall back to their
     * defaults.
     */
    private var orderModel: OrderBikeListItemModel? = null
    private val orderViewModel: OrderBikeViewModel by viewModel()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_bike_order_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // If a bundle exists but holds nothing under "order_model", a default-constructed
            // model is used instead, so the screen still opens rather than closing.
            val data = it.getParcelable<OrderBikeListItemModel>("order_model") ?: OrderBikeListItemModel()
            orderModel = data
        } ?: run {
            CommonUtils.showToast(
                activity,
                resources.getString(R.string.no_data_found)
            )
            activity?.finish()
        }

        requireView().findViewById<AppCompatEditText>(R.id.etRegistrationNoODF).setText(orderModel?.bikeInfo?.registrationNo ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etOdometerReadingODF).setText(orderModel?.bikeInfo?.odometerReading ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.tvBikeBrandODF).setText(orderModel?.bikeInfo?.brandName ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.tvBikeModelODF).setText(orderModel?.bikeInfo?.name ?: "")
        // A null arrival mode is shown as "pickup", matching the default used by the header choice
        // just below.
        requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODF).setText(orderModel?.arrivalMode ?: "pickup")

        // The match is exact and case-sensitive, so any value other than "pickup", such as
        // "walkin" or an empty string, gets the walk-in headers.
        when(orderModel?.arrivalMode ?: "pickup") {
            "pickup" -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateHeaderODF).setText(getString(R.string.pickup_date))
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeHeaderODF).setText(getString(R.string.pickup_time))
            }
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateHeaderODF).setText(getString(R.string.walkin_date))
                requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeHeaderODF).setText(getString(R.string.walkin_time))
            }
        }

        // Input and output patterns are both yyyy-MM-dd, so the stored date is parsed and written
        // back in the same form.
        requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateODF).setText(
            CommonUtils.getFormattedDate(
                "yyyy-MM-dd",
                "yyyy-MM-dd",
                orderModel?.pickDate ?: ""
            )
        )
        requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODF).setText(orderModel?.timeSlot ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etNameODF).setText(orderModel?.bikeInfo?.userInfo?.name ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etPhoneNumberODF).setText(orderModel?.bikeInfo?.userInfo?.mobile ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etEmailODF).setText(orderModel?.bikeInfo?.userInfo?.email ?: "")

        // Runs after every field is filled, so the text is set while the views are still enabled
        // and the user then cannot edit any of it.
        disableAllInputFields()
    }

    private fun disableAllInputFields() {
        requireView().findViewById<AppCompatEditText>(R.id.etRegistrationNoODF).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.etOdometerReadingODF).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.tvBikeBrandODF).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.tvBikeModelODF).isEnabled = false
        requireView().findViewById<AppCompatTextView>(R.id.tvArrivalModelODF).isEnabled = false
        requireView().findViewById<AppCompatTextView>(R.id.tvPickUpDateODF).isEnabled = false
        requireView().findViewById<AppCompatTextView>(R.id.tvPickUpTimeODF).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.etNameODF).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.etPhoneNumberODF).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.etEmailODF).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        // Posted on each resume rather than once, so coming back to this fragment announces the
        // order-detail page again.
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_DETAIL))
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is ButtonOnePressedEvent -> {

            }
            is ButtonTwoPressedEvent -> {

            }
        }
    }


}
