/*
 * Dialog that lets the user enter a payment remark for an order and submit it through
 * OrderViewModel. The coupon id, order id and starting remark come from the arguments on first
 * creation and from the saved instance state after that, so onSaveInstanceState and
 * onActivityCreated must use the same keys. Tapping add_remark builds a request map and shows the
 * loader. The observer set up in onActivityCreated hides the loader; on success it dismisses the
 * dialog and broadcasts the trimmed remark as an UpdateEvent.
 */
package cyvirel.garage.fragments.views.orders

import android.os.Bundle
import android.view.View
import cyvirel.garage.R
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.eventbus.UpdateEvent
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.order_payment_add_remark.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderPaymentAddRemarkFragment : BaseDialogFragment() {

    // Reference to OrderViewModel Object
    private val orderViewModel: OrderViewModel by viewModel()

    /**
     * The value -1 means no coupon, and it is the only value for which onClick leaves coupon_id
     * out of the request.
     */
    private var couponId: Int? = -1
    private var orderId: String? = ""
    private var remark: String? = ""


    override fun getLayoutRes(): Int = R.layout.order_payment_add_remark


    override fun onSaveInstanceState(outState: Bundle) {
        // Null ids are saved as -1 and an empty string, the same defaults the restore code reads
        // back with.
        outState.putInt("coupon_id", couponId ?: -1)
        outState.putString("order_id", orderId ?: "")
        outState.putString("remark_text", remark)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            couponId = savedInstanceState.getInt("coupon_id", -1)
            orderId = savedInstanceState.getString("order_id", "")
            remark = savedInstanceState.getString("remark_text", "")
        } else {
            // With neither saved state nor arguments, the dialog closes itself.
            arguments?.let {
                couponId = it.getInt("coupon_id", -1)
                orderId = it.getString("order_id", "")
                remark = it.getString("remark_text", "")
            } ?: dismiss()
        }
        remark_et.setText(remark ?: "")
        add_remark.setOnClickListener(this)
        /*Observe response*/
        orderViewModel.updateRemarkUpdateLiveDataStatus().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    dismiss()
                    EventBus.getDefault().post(UpdateEvent("Update Remark", remark_et.text.toString().trim()))
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.add_remark && remark_et.text.toString().trim().isNotEmpty()) {
            val paymentRemarkMap = HashMap<String, Any?>().apply {
                // A null couponId is still sent. For example, 7 is sent as coupon_id 7, while -1
                // omits the key.
                if (couponId == null || couponId != -1) {
                    put("coupon_id", couponId)
                }
                put("payment_remark", remark_et.text.toString().trim())
                orderId?.let {
                    put("order_id", it)
                    showLoader()
                    // Here this is the map being built by apply, cast to the non-null value type
                    // the view model takes.
                    orderViewModel.updateRemarkOnOrderPayment(this as HashMap<String, Any>)
                }
            }
        } else {
            // This branch is reached when the trimmed text is empty, so a remark of only spaces is
            // rejected.
            CommonUtils.showToast(activity, getString(R.string.please_enter_remark))
        }
    }

}
