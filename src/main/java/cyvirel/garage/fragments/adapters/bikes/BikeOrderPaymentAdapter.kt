/*
 * Shows a list of Payment records as rows in a RecyclerView, one row per entry in dataList.
 * onCreateViewHolder inflates each row as an OrderHistoryViewholder, and onBindViewHolder hands it
 * to that holder's bind. bind reads the Payment at the holder's layoutPosition and fills in the
 * status text, payment type, amount, date and which stamp is visible. A tap on a row goes through
 * the holder's onClick to the optional listener, along with the row's position and its Payment.
 * dataList is the caller's own list, so getItemCount reflects its current size whenever
 * RecyclerView asks.
 */
package cyvirel.garage.fragments.adapters.bikes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.bikes.Payment
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.utils.CommonUtils
import kotlinx.android.synthetic.main.order_payment_received_item.view.*

class BikeOrderPaymentAdapter(val dataList: ArrayList<Payment>, recyclerItemClickListener: RecyclerItemClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Nullable, so when no listener is given, taps on a row do nothing, because onClick calls it
    // with a safe call. It is a var, so it can be replaced after construction.
    var recyclerItemClickListener: RecyclerItemClickListener? = null

    init {
        this.recyclerItemClickListener = recyclerItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // attachToRoot is false because RecyclerView adds the row to the parent itself. Passing
        // parent still gives the row the parent's layout params.
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.order_payment_received_item, parent, false)
        return OrderHistoryViewholder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // The cast holds because onCreateViewHolder only ever builds OrderHistoryViewholder. The
    // position argument is unused, and bind reads layoutPosition instead.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderHistoryViewholder).bind()
    }

    inner class OrderHistoryViewholder(itemview: View) : RecyclerView.ViewHolder(itemview), View.OnClickListener {

        override fun onClick(view: View?) {
            // The row's current layoutPosition indexes dataList, so the listener gets the Payment
            // this row shows, not the one it showed when it was first bound.
            recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition, dataList[layoutPosition])

        }

        fun bind() {
            // Indexes by layoutPosition, which is meant to match the position RecyclerView is
            // binding.
            val item = dataList[layoutPosition]
            item?.let {
                val view = this.itemView
                // Set on each bind. Setting it again just registers the same holder as the click
                // handler.
                view.setOnClickListener(this)
                // Elvis binds tighter than ==, so a null status becomes -1, matches no branch, and
                // clears value_transaction so a recycled row never keeps the previous item's text.
                if (it.transactionStatus?.toInt() ?: -1 == 300) {
                    view.value_transaction.text = view.context.getString(R.string.payment_successful)
                } else if (it.transactionStatus?.toInt() ?: -1 == 280) {
                    view.value_transaction.text = view.context.getString(R.string.payment_initiated)
                } else if (it.transactionStatus?.toInt() ?: -1 == 285) {
                    view.value_transaction.text = view.context.getString(R.string.payment_opened)
                } else if (it.transactionStatus?.toInt() ?: -1 == 290) {
                    view.value_transaction.text = view.context.getString(R.string.payment_cancelled)
                } else if (it.transactionStatus?.toInt() ?: -1 == 325) {
                    view.value_transaction.text = view.context.getString(R.string.payment_tempered)
                } else if (it.transactionStatus?.toInt() ?: -1 == 350) {
                    view.value_transaction.text = view.context.getString(R.string.payment_unsuccessful)
                } else {
                    view.value_transaction.text = ""
                }

                // A null or unlisted type clears value_selecttype so it never keeps the text
                // the row last held.
                if (it.type ?: -1 == 3) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_cash)
                } else if (it.type ?: -1 == 4) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_cheque)
                } else if (it.type ?: -1 == 2) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_paytm)
                } else if (it.type ?: -1 == 1) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_paytm_gateway)
                } else if (it.type ?: -1 == 5) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_payumoney_gateway)
                } else if (it.type ?: -1 == 6) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_instamojo_gateway)
                } else if (it.type ?: -1 == 7) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_dc_cc)
                } else if (it.type ?: -1 == 8) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_mobikwik)
                } else if (it.type ?: -1 == 10) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_goapp_money)
                } else if (it.type ?: -1 == 9) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_do_received)
                } else if (it.type ?: -1 == 12) {
                    view.value_selecttype.text = view.context.getString(R.string.payment_rajorpay)
                } else {
                    view.value_selecttype.text = ""
                }

                // A null amount is passed to rs_with_string as an empty string, so the row shows
                // the template with no number.
                view.value_amount.text = view.context.getString(R.string.rs_with_string, it.transactionAmount ?: "")
                // Reformats createdAt from the yyyy-MM-dd'T'HH:mm:ss pattern to dd MMM, hh:mm a. A
                // null createdAt is passed to getFormattedDate as an empty string.
                view.value_date.text = CommonUtils.getFormattedDate("yyyy-MM-dd'T'HH:mm:ss", "dd MMM, hh:mm a", it.createdAt?:"")
                // Only channel 1 shows the CyviRel stamp; everything else shows the garage stamp
                if (it.channel==null || it.channel!=1) {
                    // Each branch sets both stamps, so a recycled row never shows the stamp left
                    // over from its previous item.
                    view.ivGarageStamp.visibility = View.VISIBLE
                    view.ivCyviRelStamp.visibility = View.GONE
                }else{
                    view.ivCyviRelStamp.visibility = View.VISIBLE
                    view.ivGarageStamp.visibility = View.GONE
                }

            }

        }

    }

}
