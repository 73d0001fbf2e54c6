/*
 * Bottom sheet that takes a typed order id and opens OrderDetailsWrapperActivity for it, either
 * directly or after a server lookup depending on a radio button. When the bike option is checked
 * the id is passed straight to the activity with an is_bike flag; otherwise it goes to
 * OrderViewModel.getOrderDetails and the observer from setObserver decides what to open. The
 * progress bar is shown before the lookup and hidden when any result arrives. The sheet is
 * dismissed once an activity is started or the lookup fails.
 */
package cyvirel.garage.fragments.views.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.garage.R
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseBottomSheetFragment
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.HashMap

class OrderSearchBottomSheetFragment : BaseBottomSheetFragment() {

    private val viewModel by viewModel<OrderViewModel>()
    override fun fragmentLayout(): Int {
        return R.layout.fragment_search_orderid
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.tvRemark).text =
            getString(R.string.enter_orderid)
        requireView().findViewById<AppCompatEditText>(R.id.remark).hint =
            getString(R.string.enter_orderid)
        isCancelable = true
        setObserver()
        requireView().findViewById<AppCompatTextView>(R.id.btn_save).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.btn_cancel).setOnClickListener(this)
        // The keyboard's search action reuses the save button's click path; returning false leaves
        // the event unconsumed so the editor's default handling still runs.
        requireView().findViewById<AppCompatEditText>(R.id.remark).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                requireView().findViewById<AppCompatTextView>(R.id.btn_save).callOnClick()
            }
            return@setOnEditorActionListener false
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == requireView().findViewById<AppCompatTextView>(R.id.btn_save).id) {
            val isBikeOrderType = requireView().findViewById<AppCompatRadioButton>(R.id.bikeOrderType)
                .isChecked
            if (isBikeOrderType){
                // Bike orders skip the lookup entirely, so no server check or subscription check
                // happens and any non-empty text is opened as typed.
                if (requireView().findViewById<AppCompatEditText>(R.id.remark).text.toString()
                        .isEmpty()
                ) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_order_id))
                    return
                }
                activity?.let {
                    val intent = Intent(activity, OrderDetailsWrapperActivity::class.java)
                    // With CLEAR_TOP, if the details activity is already in the task, the
                    // activities above it are closed instead of another copy being stacked on top.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra(
                        "order_id",
                        requireView().findViewById<AppCompatEditText>(R.id.remark).text.toString()
                            .trim()
                    )
                    intent.putExtra(
                        "is_bike",
                        true
                    )
                    it.startActivity(intent)
                }
                dismiss()
            }else{
                if (requireView().findViewById<AppCompatEditText>(R.id.remark).text.toString()
                        .isEmpty()
                ) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_order_id))
                    return
                }
                // Shown here and hidden by the observer in setObserver whatever the result, so the
                // sheet stays open while the lookup runs.
                requireView().findViewById<ProgressBar>(R.id.settlementBottomMaterialLoader).visibility =
                    ProgressBar.VISIBLE
                val body = HashMap<String, Any>()
                body["order_id"] = requireView().findViewById<AppCompatEditText>(R.id.remark).text.toString().trim()
                viewModel.getOrderDetails(body)
            }
        } else if (v.id == requireView().findViewById<AppCompatTextView>(R.id.btn_cancel).id) {
            dismiss()
        }
    }

    /**
     * Must be registered before any lookup is sent, which onActivityCreated ensures by calling it
     * before attaching the click listeners.
     */
    fun setObserver() {
        viewModel.getOrderDetailsLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.settlementBottomMaterialLoader).visibility =
                ProgressBar.GONE
            if (it is ResultState.Success) {
                it.data?.let { it1 ->
                    @Suppress("UNCHECKED_CAST")
                    (it1 as? List<OrderModel>)?.let { it2 ->
                        if (it2.size > 0) {
                            // Only the first match is used; a result of three orders opens the
                            // first one.
                            val orderModel = it2[0]
                            // A missing flag counts as "0"; for "1" the toast is shown and
                            // return@let leaves this block before the activity is started or the
                            // sheet dismissed.
                            if ((orderModel.isSubscription ?: "0") == "1") {
                                CommonUtils.showToast(activity, getString(R.string.subscription_wip))
                                return@let
                            }
                            activity?.let {
                                val intent =
                                    Intent(activity, OrderDetailsWrapperActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                // Unlike the bike path, no is_bike extra is added to this intent.
                                intent.putExtra("order_id", orderModel.orderId ?: "")
                                it.startActivity(intent)
                            }

                            dismiss()
                        } else {
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                        }
                    }
                }
            } else if (it is ResultState.Failure) {
                CommonUtils.showToast(activity, it.errorMessage)
                // A failed lookup closes the sheet, whereas an empty result keeps it open for
                // another try.
                dismiss()
            }
        })
    }

}
