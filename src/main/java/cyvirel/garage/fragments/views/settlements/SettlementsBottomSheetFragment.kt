/*
 * Bottom sheet that collects a remark and escalates an order's settlement through
 * SettlementViewModel. The order id comes from the arguments and the workshop id from a shared
 * preference. Without arguments, the sheet dismisses before any button listener is set. Save shows
 * a loader and sends the request. The observer registered in onActivityCreated hides the loader,
 * then either posts EscalationMarkedEvent and dismisses, or shows the error message from the
 * failure.
 */
package cyvirel.garage.fragments.views.settlements

import android.os.Bundle
import android.view.View
import cyvirel.garage.R
import cyvirel.garage.base.BaseBottomSheetFragment
import cyvirel.garage.eventbus.EscalationMarkedEvent
import cyvirel.garage.fragments.viewmodel.SettlementViewModel
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import kotlinx.android.synthetic.main.fragment_settlement_bottom_sheet.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettlementsBottomSheetFragment : BaseBottomSheetFragment() {

    // Reference to settlement viewModel object
    private val viewModel: SettlementViewModel by viewModel()

    private var orderId: String? = ""
    private var workshopId: String? = "";

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        // The observer is registered before the argument check, so it exists even when the sheet
        // then dismisses.
        setObserver()

        val args = arguments
        if (args != null) {
            orderId = args.getString("order_id", "")
            workshopId = viewModel.getStringSharedPreference("workshop_id");
            btn_save.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        } else {
            dismiss();
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if(v.id == btn_save.id) {
            // Only an empty remark is rejected. The text is neither checked nor sent trimmed, so a
            // remark of only spaces is accepted.
            if(remark.text.toString().isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.please_enter_remark));
                return;
            }
            settlementBottomMaterialLoader.visibility = View.VISIBLE
            val params = HashMap<String, Any>() // creating hash-map object
            params["order_id"] = orderId ?: ""
            params["garage_escalate_remark"] = remark.text.toString();
            // A missing workshop id is passed as an empty string, and the request is still made.
            viewModel.escalateSettlement(workshopId ?: "", params) // Calling escalateSettlement() method of SettlementViewModel

        } else if(v.id == btn_cancel.id) {
            dismiss();
        }
    }

    // Observing response for a life-cycle aware function
    fun setObserver() {
        viewModel.escalateSettlementLiveDataStatus().observe(this, EventObserver {
            settlementBottomMaterialLoader.visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    EventBus.getDefault().post(EscalationMarkedEvent())
                    dismiss()
                }

                is ResultState.Failure -> {
                    // The toast shows the message carried by the failure state, not a fixed string
                    // resource.
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    override fun fragmentLayout(): Int {
        return R.layout.fragment_settlement_bottom_sheet
    }
}
