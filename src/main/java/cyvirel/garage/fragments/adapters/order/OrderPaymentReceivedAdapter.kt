/*
 * Shows an order's received payments in a RecyclerView. onCreateViewHolder inflates one row layout
 * per holder, and onBindViewHolder hands each holder to bind. bind reads the model at the holder's
 * layout position and fills in the status, payment type, amount, date and a stamp image. Tapping a
 * row sends the view, its position and its model to the optional click listener.
 */
package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.PaymentListingModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.utils.CommonUtils
import kotlinx.android.synthetic.main.order_payment_received_item.view.*

class OrderPaymentReceivedAdapter(
        val dataList: ArrayList<PaymentListingModel>,
        var recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.order_payment_received_item, parent, false)
        return OrderHistoryViewholder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // The position argument is not used here; bind looks the item up by layoutPosition instead.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderHistoryViewholder).bind()
    }

    inner class OrderHistoryViewholder(view: View) : RecyclerView.ViewHolder(view),
            View.OnClickListener {
        override fun onClick(v: View?) {
            // Sends the tapped view, the row's layout position and the model at that position, so
            // a tap on the third row sends position 2 together with dataList[2].
            recyclerItemClickListener?.onRecyclerItemClicked(
                    v,
                    layoutPosition,
                    dataList[layoutPosition]
            )
        }

        fun bind() {
            // Each chain below clears its text when nothing matches, so an unmatched status or type
            // does not keep the text the recycled view last showed.
            val listItemModel = dataList[layoutPosition]
            listItemModel?.let {
                // The holder itself acts as the row's click listener. It is set again on every
                // bind, so recycled rows still send their taps to onClick.
                itemView.setOnClickListener(this)

                // A null transaction_status becomes -1, which matches no branch and leaves the
                // text empty. A status that converts to 285 takes the third branch and shows
                // payment_opened.
                if ((listItemModel.transaction_status?.toInt() ?: -1) == 300) {
                    itemView.value_transaction.text = itemView.context.getString(R.string.payment_successful)
                } else if ((listItemModel.transaction_status?.toInt() ?: -1) == 280) {
                    itemView.value_transaction.text = itemView.context.getString(R.string.payment_initiated)
                } else if ((listItemModel.transaction_status?.toInt() ?: -1) == 285) {
                    itemView.value_transaction.text = itemView.context.getString(R.string.payment_opened)
                } else if ((listItemModel.transaction_status?.toInt() ?: -1) == 290) {
                    itemView.value_transaction.text = itemView.context.getString(R.string.payment_cancelled)
                } else if ((listItemModel.transaction_status?.toInt() ?: -1) == 325) {
                    itemView.value_transaction.text = itemView.context.getString(R.string.payment_tempered)
                } else if ((listItemModel.transaction_status?.toInt() ?: -1) == 350) {
                    itemView.value_transaction.text = itemView.context.getString(R.string.payment_unsuccessful)
                } else {
                    itemView.value_transaction.text = ""
                }

                /* 1 : paytm gateway
                   2 : paytm
                   3 : cash
                   4 : cheque
                   5 : payumoney gateway
                   6 : instamojo gateway
                   7 : dc/cc
                   8 : mobikwik
                   9 : do received
                   10 : goapp money
                   12 : rajorpay */
                if ((listItemModel.type ?: -1) == 3) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_cash)
                } else if ((listItemModel.type ?: -1) == 4) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_cheque)
                } else if ((listItemModel.type ?: -1) == 2) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_paytm)
                } else if ((listItemModel.type ?: -1) == 1) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_paytm_gateway)
                } else if ((listItemModel.type ?: -1) == 5) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_payumoney_gateway)
                } else if ((listItemModel.type ?: -1) == 6) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_instamojo_gateway)
                } else if ((listItemModel.type ?: -1) == 7) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_dc_cc)
                } else if ((listItemModel.type ?: -1) == 8) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_mobikwik)
                } else if ((listItemModel.type ?: -1) == 10) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_goapp_money)
                } else if ((listItemModel.type ?: -1) == 9) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_do_received)
                } else if ((listItemModel.type ?: -1) == 12) {
                    itemView.value_selecttype.text = itemView.context.getString(R.string.payment_rajorpay)
                } else {
                    // A null type becomes -1 and ends up here. So does code 11 or any other code
                    // missing from the chain, which clears the label.
                    itemView.value_selecttype.text = ""
                }

                // The amount is put into the rs_with_string format. A null amount is passed as an
                // empty string, so the word null never appears.
                itemView.value_amount.text = itemView.context.getString(R.string.rs_with_string, listItemModel.transaction_amount ?: "")

                // Converts created_at from the server pattern to day, short month and 12-hour
                // time. A null value is passed as an empty string, and the result for input that
                // does not match the pattern depends on CommonUtils.
                itemView.value_date.text = CommonUtils.getFormattedDate(
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd MMM, hh:mm a",
                        listItemModel.created_at ?: ""
                )

                // channel is compared with the string "1", so only that exact value shows the
                // first stamp. A null channel or any other value shows the garage stamp instead.
                if (listItemModel.channel == 1.toString()) {
                    // Channel 1 -> Go mechanic
                    itemView.ivCyviRelStamp.visibility = View.VISIBLE
                    // Each branch sets both stamps, so a recycled row can never show the stamp
                    // from its earlier binding alongside the new one.
                    itemView.ivGarageStamp.visibility = View.GONE
                } else {
                    // Other channels -> Garage
                    itemView.ivGarageStamp.visibility = View.VISIBLE
                    itemView.ivCyviRelStamp.visibility = View.GONE
                }
            }
        }
    }
}
