/*
 * Shows selected services as estimate rows, each giving the work item, the service name, and the
 * price, quantity and total with two decimals. The adapter inflates the same row layout for every
 * item. On each bind, the view holder reads the model at its current layout position. Taps on the
 * cancel area and on the row wrapper go to the supplied listener together with the position and
 * the adapter's type string. For the type "INSURANCE_SURVEYOR_BILL" the cancel area is hidden.
 */
package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.interfaces.RecyclerItemClickListener

import java.text.DecimalFormat

class OrderEstimateAdapter(
    val dataList: List<SelectedServiceModel>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val type: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var isCheckBox = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_order_estimate,
            parent,
            false
        )
        return OrderEstimateViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderEstimateViewHolder).bind()
    }

    inner class OrderEstimateViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        /**
         * The pattern always gives two fraction digits: 12.5 shows as "12.50", and a null price,
         * quantity or total falls back to 0.0 and shows as "0.00".
         */
        val precision: DecimalFormat = DecimalFormat("0.00")

        fun bind() {
            // The layout position is read on every bind, so the model always matches the row's
            // current place in dataList.
            val model: SelectedServiceModel? = dataList[layoutPosition]
            model?.let {
                // The work label uses workDoneName first, then workDoneDetail's name, and an empty
                // string when both are missing, so a recycled row never keeps the previous item's
                // text.
                if (model.workDoneName.isNullOrEmpty())
                    itemView.findViewById<AppCompatTextView>(R.id.mechWorkToBeDone).text =
                        "${if (model.workDoneDetail?.name.isNullOrEmpty()) "" else model.workDoneDetail?.name}"
                else
                    itemView.findViewById<AppCompatTextView>(R.id.mechWorkToBeDone).text =
                        "${if (model.workDoneName.isNullOrEmpty()) "" else model?.workDoneName}"
                itemView.findViewById<AppCompatTextView>(R.id.mechServiceName).text =
                    "${if (model.serviceName.isNullOrEmpty()) "" else model.serviceName}"

                itemView.findViewById<AppCompatTextView>(R.id.mechPrice).text =
                    itemView.context?.getString(
                        R.string.estimate_price,
                        precision.format(model.price?.toDouble() ?: 0.0)
                    )

                itemView.findViewById<AppCompatTextView>(R.id.mechQuantity).text =
                    itemView.context?.getString(
                        R.string.estimate_qty,
                        precision.format(model.quantity?.toDouble() ?: 0.0)
                    )

                itemView.findViewById<AppCompatTextView>(R.id.mechTotal).text =
                    itemView.context?.getString(
                        R.string.estimate_total,
                        precision.format(model.total?.toDouble() ?: 0.0)
                    )
            }

            // INVISIBLE keeps the cancel area's space in the row, so the other columns don't
            // shift; its click listener is still attached just below.
            if (type == "INSURANCE_SURVEYOR_BILL")
                itemView.findViewById<RelativeLayout>(R.id.serviceCancel).visibility =
                    View.INVISIBLE
            itemView.findViewById<RelativeLayout>(R.id.serviceCancel).setOnClickListener(this)
            itemView.findViewById<ConstraintLayout>(R.id.mechWrapper).setOnClickListener(this)

        }

        /**
         * The cancel area and the row wrapper share this handler, so the listener tells them apart
         * by the view it receives.
         */
        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(
                v,
                layoutPosition,
                type
            )
        }
    }

    fun setCheckBox(checkBox: Boolean) {

        isCheckBox = false
    }

}
