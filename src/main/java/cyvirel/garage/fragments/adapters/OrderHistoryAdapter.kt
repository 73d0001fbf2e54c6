/*
 * Shows order history records in a RecyclerView, one row per record, using the item_order_history
 * layout. onCreateViewHolder inflates a row, and onBindViewHolder takes the record at the row's
 * position and passes it to the holder's bind. bind writes the status, update time, creator, net
 * amount and cr name into the row's text views.
 */
package cyvirel.garage.fragments.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.OrderHistoryModel
import cyvirel.garage.utils.DateUtil

/**
 * getItemCount and onBindViewHolder both read dataList by index, so the row count and the bound
 * records always match the same list.
 */
class OrderHistoryAdapter(
    val dataList: List<OrderHistoryModel>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is ignored, so every row uses one holder type; the view is not attached here
     * because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderHistoryViewholder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_order_history,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * The cast cannot fail, because onCreateViewHolder only creates OrderHistoryViewholder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderHistoryViewholder).bind(dataList[position])
    }

    inner class OrderHistoryViewholder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {
        /**
         * Every view gets a value on each call, even an empty one, so a recycled row never keeps
         * text from an earlier record.
         */
        fun bind(data: OrderHistoryModel) {

           // 0 shows the status text from the model, and 1 to 3 show fixed strings. Any other
           // value clears the text.
           when(data.sendStatus){
               0 -> {
                   // Shows empty text if status or its status field is null.
                   itemView.findViewById<AppCompatTextView>(R.id.orderHistoryStatus).text = data.status?.status ?: ""
               }
               1 -> {
                   itemView.findViewById<AppCompatTextView>(R.id.orderHistoryStatus).text = itemView.context?.getString(R.string.jobcard_sent) ?: ""
               }
               2 -> {
                   itemView.findViewById<AppCompatTextView>(R.id.orderHistoryStatus).text = itemView.context?.getString(R.string.estimate_sent) ?: ""
               }
               3 -> {
                   itemView.findViewById<AppCompatTextView>(R.id.orderHistoryStatus).text = itemView.context?.getString(R.string.bill_sent) ?: ""
               }
               else -> {
                   itemView.findViewById<AppCompatTextView>(R.id.orderHistoryStatus).text = ""
               }
           }


            // A null updatedAt is passed as empty text, and a null result from the formatter is
            // shown as empty text.
            val dateTime = DateUtil.getFormattedDateUtcToGmt("yyyy-MM-dd HH:mm:ss", "dd MMM, hh:mm a", data.updatedAt ?: "")
            itemView.findViewById<AppCompatTextView>(R.id.orderHistoryDate).text = dateTime ?: ""
            itemView.findViewById<AppCompatTextView>(R.id.orderHistoryCreatedBy).text = data.createdBy?.name ?: ""
            // Net amount is amount minus discount, with null counted as 0.0; for example 500.0 and
            // 50.0 give "450.0" in the placeholder.
            itemView.findViewById<AppCompatTextView>(R.id.orderHistoryAmount).text = itemView.context?.getString(R.string.order_history_amount_placeholder, ((data.amount ?: 0.0) - (data.discountAmount ?: 0.0)).toString())

            // Shows empty text when cr or its name is null.
            itemView.findViewById<AppCompatTextView>(R.id.orderHistoryCr).text = data?.cr?.name ?: ""
        }
    }
}
