/*
 * Bottom sheet that collects a payment for a bike order: the caller's arguments give the due
 * totals and the order model, and the user picks a payment mode and amount. The payment-mode
 * spinner decides which cheque and bank fields are shown and which numeric type code is sent.
 * Saving runs the checks in onClick and then updatePayment, which builds a string map, posts it as
 * a StartPaymentEvent and closes the sheet. A separate observer on the view model's update-payment
 * result posts an UpdateEvent and closes the sheet on success, or shows the error on failure.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import cyvirel.garage.R
import cyvirel.garage.api.response.bikes.PaymentResponseModel
import cyvirel.garage.base.BaseBottomSheetFragment
import cyvirel.garage.eventbus.StartPaymentEvent
import cyvirel.garage.eventbus.UpdateEvent
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM.PaymentStaticValue
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderBikeViewModel
import kotlinx.android.synthetic.main.order_add_payment.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class BikeOrderAddPaymentFragment : BaseBottomSheetFragment() {

    /**
     * Text of the payment mode picked in the spinner, written by its listener; updatePayment
     * compares it with the PaymentStaticValue names to run the cheque checks and pick the TYPE
     * code.
     */
    private var selectType = ""
    private var garageId = ""
    /**
     * Sent as GM_TRANSACTION_ID only when update equals 1.
     */
    private var gmTransactionId = ""
    private var billAmount = 0.0
    private var totalPaid = 0.0
    /**
     * Upper limit for the entered amount in onClick: with totalDue 500.0, an entry of "600" is
     * rejected with a toast.
     */
    private var totalDue = 0.0
    private var mTotal = 0.0
    private var channelType = ""
    /**
     * Flag checked in updatePayment; only the value 1 adds GM_TRANSACTION_ID to the map.
     */
    private var update = 0
    private var paymentDataModel: PaymentResponseModel? = null
    private val orderViewModel: OrderBikeViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

    }

    override fun fragmentLayout(): Int {
        return R.layout.order_add_payment
    }

    /**
     * The observer is registered before the arguments are read, so the result stream is watched
     * however the rest of setup goes; the listeners are attached before setData fills the
     * spinners, so the first selection already updates field visibility.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObserver()
        channelType = PaymentStaticValue.GARAGE_ORDER_OF
        arguments?.let {
            totalPaid = it.getDouble("totalPaid", 0.0)
            billAmount = it.getDouble("billAmount", 0.0)
            totalDue = it.getDouble("totalDue", 0.0)

            // The key is checked first so paymentDataModel stays null when the caller sent no
            // order model.
            if (it["orderModel"] != null) {
                paymentDataModel = it.getParcelable("orderModel")
            }
            select_type_sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onNothingSelected(parent: AdapterView<*>?) {}

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The shown item text is kept as is, and the branches below compare it without
                    // regard to case.
                    selectType = parent.getItemAtPosition(position).toString()

                    if (selectType.equals(PaymentStaticValue.CASH, true)) {
                        groupChequeOAPF.visibility = View.GONE
                        groupSelectBankOAPF.visibility = View.GONE
                        amount_et.visibility = View.VISIBLE
                    } else if (selectType.equals(PaymentStaticValue.CHEQUE, true)) {
                        groupChequeOAPF.visibility = View.VISIBLE
                        groupSelectBankOAPF.visibility = View.VISIBLE
                        // Cheque numbers are typed on a numeric keyboard.
                        cheque_no_et.inputType = InputType.TYPE_CLASS_NUMBER
                        amount_et.visibility = View.VISIBLE
                    } else {
                        groupSelectBankOAPF.visibility = View.GONE
                        groupChequeOAPF.visibility = View.GONE
                        amount_et.visibility = View.VISIBLE
                    }
                }
            }

            select_bank_sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                }
            }
            save_tv.setOnClickListener(this)
            setData()
        } ?: run {
            dismiss()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.save_tv -> {

                // An entry such as ".5" is rewritten to "0.5", so the field and the
                // TRANSACTION_AMOUNT sent later hold the leading zero.
                if (amount_et.text.toString().startsWith(".")) {
                    amount_et.setText("0${amount_et.text}")
                }
                // Position 0 counts as no choice; setMode selects it every time the list is
                // loaded.
                if (select_type_sp.selectedItemPosition == 0) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.choose_payment_option)
                    )
                } else if (amount_et.text.toString().equals("", true)) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.please_enter_amount)
                    )
                } else if (amount_et.text.toString().toFloat() == 0f) {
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
        //Bank list
        select_bank_sp.adapter =
            ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, PaymentStaticValue.BANK_LIST)
        // The bank spinner starts on its first entry; for cheques updatePayment rejects a bank
        // named "Select Bank".
        select_bank_sp.setSelection(0)
        setMode(0)
    }

    /**
     * Type 103 loads the insurance payment modes and any other value loads the normal list;
     * setData passes 0, so the normal list is used here.
     */
    private fun setMode(type: Int) {
        select_type_sp.adapter =
            ArrayAdapter(
                activity!!, android.R.layout.simple_spinner_item,
                if (type != 103)
                    PaymentStaticValue.PAYMENT_MODE
                else
                    PaymentStaticValue.INSURANCE_PAYMENT_MODE
            )
        select_type_sp.setSelection(0)
    }

    private fun updatePayment() {
        // Every value goes in as a String, and order_id falls back to "" when there is no order
        // model.
        val map = HashMap<String, String>()
        map["order_id"] = paymentDataModel?.order?.orderId ?: ""
        when {
            selectType == PaymentStaticValue.CHEQUE -> {
                // Cheque numbers shorter than six characters are rejected, so "12345" fails; the
                // method returns before any event is posted.
                if (cheque_no_et.text.toString().length == 0 || cheque_no_et.text.toString().length < 6) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_a_valid_cheque_number))
                    return
                } else if (select_bank_sp.selectedItem.toString().length == 0 || select_bank_sp.selectedItem.toString() == "Select Bank") {
                    CommonUtils.showToast(activity, getString(R.string.please_select_bank))
                    return
                }
                map[PaymentStaticValue.TRANSACTION_ID] = cheque_no_et.text.toString()
                map[PaymentStaticValue.BANK_NAME] = select_bank_sp.selectedItem.toString()
            }
        }
        // Payment type code for the selected mode
        if (selectType.equals(PaymentStaticValue.CASH, true))
            map[PaymentStaticValue.TYPE] = 3.toString()
        else if (selectType.equals(PaymentStaticValue.CHEQUE, true))
            map[PaymentStaticValue.TYPE] = 4.toString()
        else if (selectType.equals(PaymentStaticValue.ONLINE_PAYTM, true))
            map[PaymentStaticValue.TYPE] = 1.toString()
        else if (selectType.equals(PaymentStaticValue.PAYTM, true))
            map[PaymentStaticValue.TYPE] = 2.toString()
        else if (selectType.equals(PaymentStaticValue.ONLINE_PAY_U_MONEY, true))
            map[PaymentStaticValue.TYPE] = 5.toString()
        else if (selectType.equals(PaymentStaticValue.ONLINE_INSTAMOJO, true))
            map[PaymentStaticValue.TYPE] = 6.toString()
        else if (selectType.equals(PaymentStaticValue.DEBIT_CREDIT_CARD, true))
            map[PaymentStaticValue.TYPE] = 7.toString()
        else if (selectType.equals(PaymentStaticValue.D0_RECEIVED, true))
            map[PaymentStaticValue.TYPE] = 9.toString()
        if (update == 1) {
            map[PaymentStaticValue.GM_TRANSACTION_ID] = gmTransactionId
        }
        // Every payment from this sheet is sent with the fixed status 300 and the GARAGE_ORDER_OF
        // channel set in onActivityCreated.
        map[PaymentStaticValue.TRANSACTION_STATUS] = 300.toString()
        map[PaymentStaticValue.CHANNEL] = channelType
        map[PaymentStaticValue.COLLECTION_BY] = garageId
        // The amount is sent exactly as typed, after the leading-zero rewrite in onClick.
        map[PaymentStaticValue.TRANSACTION_AMOUNT] = amount_et.text.toString()

        // The sheet only posts the request and closes; whoever subscribes to StartPaymentEvent
        // receives the map.
        EventBus.getDefault().post(StartPaymentEvent(map))
        dismiss()
    }

    private fun setObserver() {

        // The loader is hidden for every result; on success the UpdateEvent is posted and the
        // sheet closed only when an order model was supplied, and on failure the error text is
        // shown in a toast.
        orderViewModel.updatePaymentLiveData().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> if (paymentDataModel != null) {
                    EventBus.getDefault().post(
                        UpdateEvent(
                            "Payment Updated",
                            paymentDataModel?.order?.orderId ?: ""
                        )
                    )
                    dismiss()
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
            }
        })
    }

}
