/*
 * Confirmation dialog that asks whether to mark a bike order complete and, on yes, sends the
 * delivered status through the order view model. The click handler builds the request from the
 * arguments and shows the loader. The observer hides the loader and, on success, posts a "Payment
 * Updated" event with the order id before dismissing and popping the back stack. Choosing no posts
 * the same event and closes the same way without any request.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.view.View
import cyvirel.garage.R
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.eventbus.UpdateEvent
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderBikeViewModel
import kotlinx.android.synthetic.main.order_payment_delivered.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class BikeOrderPaymentDeliveredFragment : BaseDialogFragment() {

    private val orderViewModel by lazy { getViewModel<OrderBikeViewModel>() }

    override fun getLayoutRes(): Int {
        return R.layout.order_payment_delivered
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        title.text = getString(R.string.complete_caps)

        message.text = getString(R.string.mark_as_complete)
        btn_yes.setOnClickListener(this)
        btn_no.setOnClickListener(this)
        // Every result hides the loader; a failure keeps the dialog open and shows the returned
        // error message.
        orderViewModel.updateDeliveredOrderStatus()
            .observe(this, EventObserver<ResultState> {
                hideLoader()
                when (it) {
                    is ResultState.Success -> {
                        EventBus.getDefault()
                            .post(UpdateEvent("Payment Updated", arguments?.getString("order_id") ?: ""))
                        dismiss()
                        popBackStackAndHideKeyboard()
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity!!, it.errorMessage)
                    }
                }
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_yes -> {

                val map = HashMap<String, Any>()
                var arguments = getArguments()
                if (arguments != null) {
                    // A -1 default marks a missing coupon code id, which is then left out of the
                    // request.
                    if (arguments.getInt("coupon_code_id", -1) != -1) {
                        map["coupon_code_id"] = arguments.getInt("coupon_code_id")
                    }
                    showLoader()
                    // getInt returns 0 when status_id is absent.
                    map["status_id"] = arguments.getInt("status_id")
                    map["order_id"] = arguments.getString("order_id").toString()
                    // The order id goes both into the map and as a separate argument to the view
                    // model.
                    orderViewModel.updateDeliveredOrder(arguments.getString("order_id"), map)
                }


            }

            R.id.btn_no -> {
                // No request is made here, yet listeners still receive the refresh event.
                EventBus.getDefault()
                    .post(UpdateEvent("Payment Updated", arguments?.getString("order_id") ?: ""))
                dismiss()
                popBackStackAndHideKeyboard()
            }
        }
    }
}
