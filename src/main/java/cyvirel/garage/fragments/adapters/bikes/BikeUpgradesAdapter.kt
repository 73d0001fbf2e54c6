/*
 * Shows upgrade options, each with name, brand description, a struck-through price and an extra
 * price. Taps on the row view go to the click listener with the row's layout position.
 * RecyclerView gets holders from onCreateViewHolder, and onBindViewHolder calls bind, which reads
 * dataList at layoutPosition.
 */
package cyvirel.garage.fragments.adapters.bikes

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.bikes.Upgrade
import cyvirel.garage.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.item_upgrade_service.view.*

class BikeUpgradesAdapter(
    val dataList: List<Upgrade>,
    val recyclerItemClickListener: RecyclerItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderServiceItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_upgrade_service,
                parent,
                false
            )
        )
    }


    inner class OrderServiceItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        fun bind() {
            val model = dataList[layoutPosition]
            itemView.tvNameULF.text = model.name ?: ""
            itemView.tvDescriptionULF.text = model.brandDescription ?: ""
            // The price strings are put into the placeholder as they are, with no parsing or
            // two-decimal formatting. So "100" stays "100", and a null price fills the placeholder
            // with an empty string.
            itemView.tvSlashedPriceULF.apply {
                // This assignment adds strike-through to the existing paint flags rather than
                // replacing them.
                this.paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                text =
                    itemView.context?.getString(
                        R.string.price_placeholder,
                        model.strikethroughPrice ?: ""
                    ) ?: ""
            }
            itemView.tvActualPriceULF.text =
                itemView.context?.getString(
                    R.string.price_placeholder,
                    model.extraPrice ?: ""
                ) ?: ""
            // The listener is set on rowBikeUpgradeService, not on itemView, so onClick receives
            // that view and taps outside it are not reported.
            itemView.rowBikeUpgradeService.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // The cast holds because onCreateViewHolder only creates this holder type.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderServiceItemViewHolder).bind()
    }
}
