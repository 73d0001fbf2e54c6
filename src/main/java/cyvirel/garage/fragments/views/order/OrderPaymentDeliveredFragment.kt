/*
 * Shows a yes/no dialog asking whether to mark an order complete, using the order id, status and
 * optional coupon passed in the fragment arguments. Pressing yes sends those values through
 * OrderViewModel.updateDeliveredOrder, and the result arrives through updateDeliveredOrderStatus.
 * A successful update and pressing no both post the same UpdateEvent keyed by order id, then close
 * the dialog and pop the back stack.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.garage.R
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.eventbus.UpdateEvent
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderViewModel
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.HashMap

class OrderPaymentDeliveredFragment :
    cyvirel.garage.base.BaseDialogFragment() {

    private val orderViewModel by viewModel<OrderViewModel>()
    override fun getLayoutRes(): Int = R.layout.order_payment_delivered

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val titleTv = requireView().findViewById<AppCompatTextView>(R.id.title)
        titleTv.text = getString(R.string.complete_caps)

        val messageTv = requireView().findViewById<AppCompatTextView>(R.id.message)
        messageTv.text = getString(R.string.mark_as_complete)

        requireView().findViewById<AppCompatTextView>(R.id.btn_yes).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.btn_no).setOnClickListener(this)

        // Registered before the buttons can be pressed so a result is not missed; the loader is
        // hidden first so it clears for every result state, and states other than Success or
        // Failure only hide it.
        orderViewModel.updateDeliveredOrderStatus().observe(this, EventObserver {
            hideLoader()
            if (it is ResultState.Success) {
                EventBus.getDefault()
                    .post(
                        UpdateEvent(
                            "Payment Updated",
                            arguments?.getString("order_id") ?: ""
                        )
                    )
                dismiss()
                popBackStackAndHideKeyboard()
            } else if (it is ResultState.Failure) {
                CommonUtils.showToast(activity!!, it.errorMessage)
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_yes) {
            val body = HashMap<String, Any>()
            arguments?.let {
                // -1 is the fallback for a missing key, so the coupon field is added to the body
                // only when the caller supplied one.
                if (it.getInt("coupon_code_id", -1) != -1) {
                    body["coupon_code_id"] = it.getInt("coupon_code_id")
                }
                // The loader and request sit inside arguments?.let, so with no arguments pressing
                // yes does nothing at all.
                showLoader()
                body["status_id"] = it.getInt("status_id")
                body["order_id"] = it.getString("order_id").toString()
                orderViewModel.updateDeliveredOrder(it.getString("order_id"), body)
            }
        } else if (v.id == R.id.btn_no) {
            // Declining makes no request but still posts the update event, so listeners refresh
            // exactly as they do after a successful update.
            EventBus.getDefault()
                .post(
                    UpdateEvent(
                        "Payment Updated",
                        arguments?.getString("order_id") ?: ""
                    )
                )
            dismiss()
            popBackStackAndHideKeyboard()

        }
    }

}
