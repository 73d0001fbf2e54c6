/*
 * Shows bike service packages as rows with name, category and, when showPrice is set, a
 * struck-through list price and an actual price, both including the selected upgrade. RecyclerView
 * asks onCreateViewHolder for a holder, then onBindViewHolder casts it and calls bind, which reads
 * the item at the holder's layoutPosition. Taps on the row and on its cancel button both reach the
 * shared listener with that position, which can tell them apart only by the view passed.
 */
package cyvirel.garage.fragments.adapters.bikes

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.item_bike_job_card_service.view.*
import java.text.DecimalFormat

class BikeOrderServiceAdapter(
    val dataList: List<PackageResponseModel>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val showPrice: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Always shows two decimals, so 480.0 becomes "480.00".
     */
    val precision = DecimalFormat("0.00")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderServiceItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_bike_job_card_service,
                parent,
                false
            )
        )
    }


    inner class OrderServiceItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        fun bind() {
            // Uses layoutPosition instead of onBindViewHolder's position argument, so the row and
            // its clicks use the same index.
            val model = dataList[layoutPosition]
            itemView.tvNameBJF.text = model.name ?: ""
            itemView.tvCategoryNameBJF.text = model.catName ?: ""

            if (showPrice) {
                if ((model.strikethroughPrice ?: "0.0").toDouble() == (model.price ?: "0.0").toDouble()) {
                    itemView.tvStrikeThroughPriceBJF.visibility = View.GONE
                } else {
                    itemView.tvStrikeThroughPriceBJF.visibility = View.VISIBLE
                }
                itemView.tvActualPriceBJF.visibility = View.VISIBLE
                // Package price plus the price of the selected upgrade, if any
                val strikeThroughPrice = (model.strikethroughPrice ?: "0.0").toDouble() +
                        (model.upgradeSelected?.strikethroughPrice ?: "0.0").toDouble()
                // Example: strikethrough "500", price "400", upgrade strikethrough "100",
                // extraPrice "80" gives 600.00 struck through and 480.00 actual.
                val actualPrice = (model.price ?: "0.0").toDouble() +
                        (model.upgradeSelected?.extraPrice ?: "0.0").toDouble()
                itemView.tvStrikeThroughPriceBJF.apply {
                    // This adds strike-through to the paint flags already on the view.
                    this.paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    text =
                        itemView.context?.getString(R.string.price_placeholder,
                            precision.format(strikeThroughPrice)) ?: ""
                }
                itemView.tvActualPriceBJF.text =
                    itemView.context?.getString(R.string.price_placeholder,
                        precision.format(actualPrice)) ?: ""
            } else {
                // Recycled views may still show prices from an earlier bind, so both prices are
                // hidden here.
                itemView.tvStrikeThroughPriceBJF.visibility = View.GONE
                itemView.tvActualPriceBJF.visibility = View.GONE
            }
            // The button and the whole row share this holder as listener.
            itemView.btnCancelItemBJF.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderServiceItemViewHolder).bind()
    }
}
