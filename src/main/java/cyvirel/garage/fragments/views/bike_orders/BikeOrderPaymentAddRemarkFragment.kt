/*
 * Dialog that collects a payment remark for an order and sends it through the order view model.
 * Arguments supply the prefilled text, the order id and an optional coupon id. A click builds the
 * request map and shows the loader. The observer hides the loader, then either dismisses and
 * broadcasts the remark or shows an error toast.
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
import kotlinx.android.synthetic.main.order_payment_add_remark.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class BikeOrderPaymentAddRemarkFragment : BaseDialogFragment() {

    private val orderViewModel by lazy { getViewModel<OrderBikeViewModel>() }

    override fun getLayoutRes(): Int {
        return R.layout.order_payment_add_remark
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var arguments: Bundle?
        arguments = getArguments()
        if (arguments != null) {
            remark_et.setText(arguments.getString("remark_text", ""))
        }
        add_remark.setOnClickListener(this)

        // Every result, success or failure, ends the loader started in onClick.
        orderViewModel.updateRemarkUpdateLiveDataStatus()
            .observe(this, EventObserver<ResultState> {
                hideLoader()
                when (it) {
                    is ResultState.Success -> {
                        dismiss()
                        // Subscribers get the trimmed remark tagged "Update Remark".
                        EventBus.getDefault()
                            .post(UpdateEvent("Update Remark", remark_et.text.toString().trim()))
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                    }
                }
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Only add_remark with non-blank text sends a request; any other click, or a
        // whitespace-only remark, reaches the prompt toast.
        if (v.id == R.id.add_remark && remark_et.text.toString().trim().length > 0) {
            var arguments: Bundle?
            arguments = getArguments()
            if (arguments != null) {
                val map = HashMap<String, Any>()
                // -1 marks an absent coupon, so the key is omitted; coupon_id 5 adds coupon_id=5.
                if (arguments.getInt("coupon_id", -1) != -1) {
                    map["coupon_id"] = arguments.getInt("coupon_id")
                }
                map["payment_remark"] = remark_et.text.toString().trim()

                val orderId = arguments.getString("order_id")
                // Without an order id nothing is sent and no loader appears.
                if (orderId != null) {
                    map["order_id"] = orderId
                    showLoader()
                    orderViewModel.updateRemarkOnOrderPayment(map)
                }
            }
        } else {
            CommonUtils.showToast(activity!!, getString(R.string.please_enter_remark))
        }
    }

}
