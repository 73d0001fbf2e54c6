/*
 * Shows a bottom sheet that collects one payment against an order. The user picks a payment mode
 * and, for a cheque, a cheque number and a bank, then enters an amount that is checked against the
 * amount still due before the fields are posted as a StartPaymentEvent and the sheet closes.
 * onActivityCreated reads the amounts and order from saved state or arguments, wires the spinner
 * listeners and save click, and fills both spinners through setData and setMode; with neither
 * bundle it dismisses at once. The selected mode label is kept in selectType, which both toggles
 * the visible field groups and picks the numeric type code in updatePayment.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import cyvirel.garage.R
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseBottomSheetFragment
import cyvirel.garage.eventbus.StartPaymentEvent
import cyvirel.garage.eventbus.UpdateEvent
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.order_add_payment.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderAddPaymentFragment : BaseBottomSheetFragment() {
    private var totalPaid: Double = 0.0
    private var billAmount: Double = 0.0
    /**
     * totalDue is the upper limit for the entered amount in onClick; a value equal to it passes, a
     * larger one is rejected.
     */
    private var totalDue: Double = 0.0
    /**
     * Only a value of 1 makes updatePayment add GM_TRANSACTION_ID to the request.
     */
    private var update: Int = 0
    private var paymentDataModel: OrderModel? = null
    /**
     * Holds the label text of the chosen payment mode, not its spinner position.
     */
    private var selectType: String = ""
    private var garageId: String = ""
    private var gmTransactionId: String = ""
    private var channelType: String = ""


    private val orderViewModel: OrderViewModel by viewModel()

    override fun fragmentLayout(): Int = R.layout.order_add_payment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the back key or a touch outside the sheet close it.
        setCancelable(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys match the ones read back in onActivityCreated, so a recreated sheet keeps its
        // amounts and order; the transaction id is always stored as an empty string.
        outState.putDouble("billAmount", billAmount)
        outState.putDouble("totalPaid", totalPaid)
        outState.putDouble("totalDue", totalDue)
        outState.putString("garage_id", garageId)
        outState.putString("gm_transaction_id","")
        outState.putParcelable("orderModel", paymentDataModel)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is registered first, with the fragment as lifecycle owner, so it is in
        // place before any payment result arrives.
        setObserver()
        channelType = AppENUM.PaymentStaticValue.GARAGE_ORDER_OF
        if (savedInstanceState != null) {
            totalPaid = savedInstanceState.getDouble("totalPaid", 0.0)
            billAmount = savedInstanceState.getDouble("billAmount", 0.0)
            totalDue = savedInstanceState.getDouble("totalDue", 0.0)
            paymentDataModel = savedInstanceState.getParcelable("orderModel")
            garageId = savedInstanceState.getString("garage_id", "")
             gmTransactionId = savedInstanceState.getString("gm_transaction_id", "")



        }
        // Saved state takes precedence over arguments, and if both are null the elvis branch
        // dismisses. The amounts are read again from whichever bundle is used, so on a restore
        // they equal the values set just above, while garageId is always replaced by the shared
        // preference value.
        run {
            (savedInstanceState ?: arguments)?.let {
                totalPaid = it.getDouble("totalPaid", 0.0)
                billAmount = it.getDouble("billAmount", 0.0)
                totalDue = it.getDouble("totalDue", 0.0)
                // The garage taking the payment: the workshop this user logged in for.
                garageId = orderViewModel.getStringSharedPreference("workshop_id")
                // The model is only copied when the key is present, so a bundle without it leaves
                // paymentDataModel as it was.
                if (it.get("orderModel")!=null)
                paymentDataModel = it.getParcelable("orderModel")

                // Listeners, spinner adapters and the save click are attached both on a fresh start
                // and when restoring from saved state.
                requireView().findViewById<AppCompatSpinner>(R.id.select_type_sp)
                    .onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        selectType = parent.getItemAtPosition(position).toString()
                        // Comparison ignores case. Cash hides both the cheque and bank groups,
                        // cheque shows both and switches the cheque number to a numeric keyboard,
                        // and any other mode hides both. The amount field is visible in every
                        // case.
                        if (selectType.equals(AppENUM.PaymentStaticValue.CASH, true)) {
                            requireView().findViewById<Group>(R.id.groupChequeOAPF).visibility =
                                View.GONE
                            requireView().findViewById<Group>(R.id.groupSelectBankOAPF).visibility =
                                View.GONE
                            requireView().findViewById<AppCompatEditText>(R.id.amount_et)
                                .visibility = View.VISIBLE

                        } else if (selectType.equals(AppENUM.PaymentStaticValue.CHEQUE, true)) {
                            requireView().findViewById<Group>(R.id.groupChequeOAPF).visibility =
                                View.VISIBLE
                            requireView().findViewById<Group>(R.id.groupSelectBankOAPF).visibility =
                                View.VISIBLE
                            requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et)
                                .apply {
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                }

                            requireView().findViewById<AppCompatEditText>(R.id.amount_et)
                                .apply {
                                    visibility= View.VISIBLE
                                }
                        } else {
                            requireView().findViewById<Group>(R.id.groupSelectBankOAPF).visibility =
                                View.GONE
                            requireView().findViewById<Group>(R.id.groupChequeOAPF).visibility =
                                View.GONE
                            requireView().findViewById<AppCompatEditText>(R.id.amount_et)
                                .visibility = View.VISIBLE
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                }

                // Bank choice is not tracked through this listener; updatePayment reads the
                // spinner's selectedItem directly.
                requireView().findViewById<AppCompatSpinner>(R.id.select_bank_sp).onItemSelectedListener  =
                    object : AdapterView.OnItemSelectedListener{
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }

                    }
            requireView().findViewById<AppCompatTextView>(R.id.save_tv).setOnClickListener(this)
                // The spinners are filled only after their listeners are attached.
                setData()
            } ?: kotlin.run {
                dismiss()
            }

        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.save_tv -> {
                // A leading dot is prefixed with a zero before validation and submission, so ".5"
                // becomes "0.5".
                if (amount_et.text.toString().startsWith(".")){
                amount_et.setText("0" + amount_et.text)
                }
                // Position 0 counts as no payment mode chosen, since setMode always resets the
                // selection to it.
                if (select_type_sp.selectedItemPosition == 0) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.choose_payment_option)
                    )
                } else if (amount_et.text.toString()
                        .equals("", true)
                ) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.please_enter_amount)
                    )
                } else if (amount_et.text.toString()
                        .toFloat() == 0.0.toFloat()
                ) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.please_enter_valid_amount)
                    )
                } else if (amount_et.text.toString().toFloat() > totalDue) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.paying_amount_should_less_than_amount)
                    )
                } else {
                    updatePayment()
                }
            }

        }
    }

    private fun setData() {
        requireView().findViewById<AppCompatSpinner>(R.id.select_bank_sp).adapter =
            ArrayAdapter<String>(
                requireActivity(),
                android.R.layout.simple_spinner_item,
                AppENUM.PaymentStaticValue.BANK_LIST
            )
        // The first bank entry is preselected, so a cheque always has a bank value.
        select_bank_sp.setSelection(0)
        paymentDataModel?.let {
            // The order's orderType selects the mode list. Without an order, 0 is passed, which
            // falls through to the general PAYMENT_MODE list.
            setMode(it.orderType!!)
        } ?: kotlin.run {
            setMode(0)
        }
    }

    private fun setMode(orderType: Int) {
        requireView().findViewById<AppCompatSpinner>(R.id.select_type_sp).adapter =
            ArrayAdapter<String>(
                requireActivity(), android.R.layout.simple_spinner_item,
                when (orderType) {
                    // insurance orders offer their own payment modes
                    103 -> {
                        AppENUM.PaymentStaticValue.INSURANCE_PAYMENT_MODE
                    }
                    else -> {
                        AppENUM.PaymentStaticValue.PAYMENT_MODE
                    }
                }
            )
        requireView().findViewById<AppCompatSpinner>(R.id.select_type_sp).setSelection(0)
    }

    private fun updatePayment() {
        val params = hashMapOf<String, String>()
        // Without an order model the order id is sent as an empty string.
        params["order_id"] = paymentDataModel?.orderId?:""
        // Only the cheque mode adds the cheque number as the transaction id and the selected bank
        // name.
        if (selectType == AppENUM.PaymentStaticValue.CHEQUE) {
            params[AppENUM.PaymentStaticValue.TRANSACTION_ID] =
                requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).text.toString()
            params[AppENUM.PaymentStaticValue.BANK_NAME] =
                requireView().findViewById<AppCompatSpinner>(R.id.select_bank_sp).selectedItem.toString()
        }
        // Each recognised label maps to the code its branch assigns, for example cash sends "3"
        // and cheque sends "4". A label that matches none of the branches leaves the TYPE key out
        // of the map.
        if (selectType.equals(AppENUM.PaymentStaticValue.CASH, true)) {
            params[AppENUM.PaymentStaticValue.TYPE] = 3.toString()
        } else if (selectType.equals(AppENUM.PaymentStaticValue.CHEQUE, true)) {
            params[AppENUM.PaymentStaticValue.TYPE] = 4.toString()
        } else if (selectType.equals(AppENUM.PaymentStaticValue.ONLINE_PAYTM, true)) {
            params[AppENUM.PaymentStaticValue.TYPE] = 1.toString()
        } else if (selectType.equals(AppENUM.PaymentStaticValue.PAYTM, true)) {
            params[AppENUM.PaymentStaticValue.TYPE] = 2.toString()
        } else if (selectType.equals(AppENUM.PaymentStaticValue.ONLINE_PAY_U_MONEY, true)) {
            params[AppENUM.PaymentStaticValue.TYPE] = 5.toString()
        } else if (selectType.equals(AppENUM.PaymentStaticValue.ONLINE_INSTAMOJO, true)) {
            params[AppENUM.PaymentStaticValue.TYPE] = 6.toString()
        } else if (selectType.equals(AppENUM.PaymentStaticValue.DEBIT_CREDIT_CARD, true)) {
            params[AppENUM.PaymentStaticValue.TYPE] = 7.toString()
        } else if (selectType.equals(AppENUM.PaymentStaticValue.D0_RECEIVED, true)) {
            params[AppENUM.PaymentStaticValue.TYPE] = 9.toString()
        }

        if (update == 1) {
            params[AppENUM.PaymentStaticValue.GM_TRANSACTION_ID] = gmTransactionId
        }

        // Every request carries the same fixed status, the channel set in onActivityCreated, and
        // the garage id as the collector.
        params[AppENUM.PaymentStaticValue.TRANSACTION_STATUS] = 300.toString()
        params[AppENUM.PaymentStaticValue.CHANNEL] = channelType
        params[AppENUM.PaymentStaticValue.COLLECTION_BY] = garageId
        params[AppENUM.PaymentStaticValue.TRANSACTION_AMOUNT] =
            amount_et.text.toString()

        // The sheet posts the request and closes straight away; it does not call the view model or
        // wait for a result.
        EventBus.getDefault().post(StartPaymentEvent(params))
        dismiss()

    }

    private fun setObserver() {

        // EventObserver wraps the handler for the payment LiveData, and the loader is hidden
        // before the result is handled.
        orderViewModel.updatePaymentLiveData().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // On success, the update event carries the order id and the sheet closes. This
                    // only happens when an order model is present.
                    paymentDataModel?.let { order ->
                        EventBus.getDefault().post(UpdateEvent("Payment Updated", order.orderId ?: ""))
                        dismiss()
                    }
                }
                is ResultState.Failure -> {
                    // On failure, the error is shown as a toast and the sheet stays open.
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }
}
