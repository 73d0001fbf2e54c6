/*
 * Shows settlement orders in a RecyclerView, one card per SettlementOrderResponse, with customer,
 * registration, amounts, pickup date and delivery date. The chipView mode, set through
 * setChipView, decides which action buttons and whether the selection checkbox appear on each
 * card. It is read only when a card is bound, so rows show a new mode only after they are bound
 * again. Taps on the card and on its download, approve and escalate buttons all go to one
 * RecyclerItemClickListener, while the checkbox writes its state straight into the row's model.
 */
package cyvirel.garage.fragments.adapters.settlement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.settlements.SettlementOrderResponse
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.utils.CommonUtils
import kotlinx.android.synthetic.main.item_settlements_list.view.*

class SettlementOrdersAdapter(
    var dataList: List<SettlementOrderResponse>,
    val itemClickListener: RecyclerItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettlementOrderViewHolder).bind()
    }

    // Starts at 1, so the approve, escalate and download layout applies until setChipView is
    // called.
    private var chipView = 1

    // Only stores the value; rows already on screen keep their current buttons until they are
    // bound again.
    fun setChipView(data: Int) {
        chipView = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_settlements_list, parent, false)
        return SettlementOrderViewHolder(view)
    }

    inner class SettlementOrderViewHolder(view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind() {
            // set each item data to the screen
            val data: SettlementOrderResponse? = dataList[layoutPosition]

            if (data != null) {
                // set the customer name
                itemView.tvCustomerNameSL.text = data.customerName

                // set the registration number
                itemView.tvHrNoSL.text = data.registrationNo

                // set your amount
                itemView.tvYourAmountSL.text =
                    itemView.context.getString(R.string.your_amount, data.workshopShare)

                // set the bill amount
                itemView.tvInvoiceAmountSL.text =
                    itemView.context.getString(R.string.invoice_amount, data.invoiceAmount)

                // set the amount collected by the platform
                itemView.tvCollectedByGomechSL.text =
                    itemView.context.getString(
                        R.string.collect_gomec_colon, data.collectedByGom
                    )

                // set the collected by garage
                itemView.tvCollectedByGarageSF.text =
                    itemView.context.getString(
                        R.string.collect_garage_colon, data.collectedByWorkshop
                    )

                // set the pick up date
                itemView.tvPickUpSL.text = ""
                // The pickup text is cleared first because views are recycled, so a null date
                // leaves it empty. A value containing T keeps only the part before the first T and
                // formats it through CommonUtils; otherwise the raw string is shown.
                data.pickupDate?.let {
                    if (it.contains("T")) {
                        itemView.tvPickUpSL.text = itemView.context.getString(
                            R.string.pickup_colon,
                            CommonUtils.getFormattedDateFormServer(it.split("T")[0])
                        )
                    } else {
                        itemView.tvPickUpSL.text = itemView.context.getString(
                            R.string.pickup_colon,
                            it
                        )
                    }
                }

                // set the delivered date
                itemView.tvDeliverdSL.text = ""
                // Same rule as pickup: the text stays cleared when the date is null, the part
                // before T is formatted, and any other string is shown as it is.
                data.deliveryDate?.let {
                    if (it.contains("T")) {
                        itemView.tvDeliverdSL.text = itemView.context.getString(
                            R.string.delivered_colon,
                            CommonUtils.getFormattedDateFormServer(it.split("T")[0])
                        )
                    } else {
                        itemView.tvDeliverdSL.text = itemView.context.getString(
                            R.string.delivered_colon,
                            it
                        )
                    }
                }

                // initialize
                itemView.tvDownloadBillSL.isVisible = true
                itemView.tvApproveSL.isVisible = false
                itemView.tvEscalateSL.isVisible = false

                // A value other than 1, 3 or 4 keeps the defaults set above, with download shown
                // and approve and escalate hidden. It also leaves selectionBox visibility as the
                // recycled view last had it.
                when (chipView) {
                    1 -> {
                        itemView.tvApproveSL.isVisible = true
                        itemView.tvEscalateSL.isVisible = true
                        itemView.tvDownloadBillSL.isVisible = true
                        itemView.selectionBox.isVisible = false
                    }
                    3 -> {
                        itemView.tvApproveSL.isVisible = false
                        itemView.tvEscalateSL.isVisible = true
                        itemView.tvDownloadBillSL.isVisible = false
                        itemView.selectionBox.isVisible = true
                    }
                    4 -> {
                        itemView.tvApproveSL.isVisible = true
                        itemView.tvEscalateSL.isVisible = false
                        itemView.tvDownloadBillSL.isVisible = true
                        itemView.selectionBox.isVisible = false
                    }
                }

                // initialize checkbox
                itemView.selectionBox.setOnCheckedChangeListener(null)
                // The old listener was removed just before, so restoring this row's checked state
                // cannot write into the model of the row this view showed earlier.
                itemView.selectionBox.isChecked = data.isChecked

                // set click listeners
                itemView.setOnClickListener(this)
                itemView.tvDownloadBillSL.setOnClickListener(this)
                itemView.tvApproveSL.setOnClickListener(this)
                itemView.tvEscalateSL.setOnClickListener(this)
                // Writing into data.isChecked keeps the selection in the model, so it survives
                // scrolling and recycling and can be read back from dataList.
                itemView.selectionBox.setOnCheckedChangeListener { _, isChecked ->
                    // keep the item's checked state in sync with the checkbox
                    data.isChecked = isChecked
                }
            }
        }

        override fun onClick(v: View?) {
            // One handler serves the card and all three buttons; the listener tells them apart by
            // v and gets the model at layoutPosition.
            itemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }
    }
}
