/*
 * Lists an order's service items, filling in a service name and a work-done text for each row of
 * dataList. Only each row's cancel control is clickable. Its tap reaches the listener with the row
 * position and the adapter's type string, not the item itself.
 */
package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.ServiceItemModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.item_service.view.*

class OrderServiceAdapter(
        val dataList: List<ServiceItemModel>,
        val recyclerItemClickListener: RecyclerItemClickListener,
        val type: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderServiceItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_service,
                        parent,
                        false
                )
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderServiceItemViewHolder).bind()
    }

    inner class OrderServiceItemViewHolder(view: View) : RecyclerView.ViewHolder(view),
            View.OnClickListener {

        fun bind() {
            // Uses layoutPosition rather than the position passed to onBindViewHolder. A null name
            // shows as empty text.
            val item = dataList[layoutPosition]
            itemView.serviceNameJobCard.text = item.serviceName ?: ""
            itemView.workToBeDoneJobCard.text = item.workDoneName ?: ""
            itemView.serviceCancelJobCard.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The third argument is the type given to the constructor and is the same for every
            // row, so the receiver must use the position to find which item was cancelled.
            recyclerItemClickListener.onRecyclerItemClicked(
                    v,
                    layoutPosition,
                    type
            )
        }
    }
}
