/*
 * Shows a list of filter chips in a RecyclerView, with each chip's title and a bottom-line
 * background and darker text on the selected one. Each holder's bind reads its model from dataList
 * at the holder's layout position. Every tap is passed to the supplied RecyclerItemClickListener
 * with that position and model, so the caller decides how selection changes.
 */
package cyvirel.garage.fragments.adapters.settlement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.request.SettlementFilterChipModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.item_filter_chip_with_bottom.view.*

class SettlementFilterChipAdapter(
    var dataList: List<SettlementFilterChipModel>,
    val itemClickListener: RecyclerItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettlementFilterChipViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_filter_chip_with_bottom, parent, false)
        return SettlementFilterChipViewHolder(view)
    }

    inner class SettlementFilterChipViewHolder(view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind() {
            val data: SettlementFilterChipModel = dataList[layoutPosition]
            itemView.tvFilterChipNameFI.text = data.title
            // Both branches set the background and the text colour, because a recycled view may
            // still show the previous chip's selected look.
            if (data.isSelected) {
                itemView.rowFilterChipLI.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bottom_line)
                itemView.tvFilterChipNameFI.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.color_charcoal_grey)
                )
            } else {
                itemView.rowFilterChipLI.background = null
                itemView.tvFilterChipNameFI.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.color_cloudy_blue)
                )
            }
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Passes the tapped view, its position and the chip model, so the listener can tell
            // which chip was chosen.
            itemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }
    }
}
