/*
 * Renders FilterChipModel entries as tappable chips whose look depends on each entry's isSelected
 * flag. Holders are inflated in onCreateViewHolder and filled by bind, which also sets the holder
 * as the click listener. On a tap, the listener receives the view, the row position and the
 * adapter's optional type string instead of the model, so one listener can serve several chip
 * lists and find the chip by its position. The adapter never changes isSelected itself, so a new
 * selection appears only after the row is bound again.
 */
package cyvirel.garage.fragments.adapters.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.request.FilterChipModel
import cyvirel.garage.interfaces.RecyclerItemClickListener

class FilterChipAdapter(var dataList: MutableList<FilterChipModel>, val itemClickListener: RecyclerItemClickListener, val type: String? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterChipViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterChipViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_chip, parent, false))
    }

 inner class FilterChipViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind(){
            val filterChipModel = dataList[layoutPosition]
            itemView.findViewById<TextView>(R.id.tvFilterChipNameFI).text = filterChipModel.title
            // Both branches set the background and the text colour, so a recycled view never keeps
            // the other state's styling.
            if(filterChipModel.isSelected){
                itemView.findViewById<CardView>(R.id.rowFilterChipLI).background = ContextCompat.getDrawable(itemView.context, R.drawable.rounded_corners_gradient )
                itemView.findViewById<TextView>(R.id.tvFilterChipNameFI).setTextColor(ContextCompat.getColor(itemView.context, R.color.white) )
            }else{
                itemView.findViewById<CardView>(R.id.rowFilterChipLI).background = ContextCompat.getDrawable(itemView.context, R.drawable.rounded_corners_light_gray )
                itemView.findViewById<TextView>(R.id.tvFilterChipNameFI).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_charcoal_grey) )
            }
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            itemClickListener.onRecyclerItemClicked(v,layoutPosition, type)
        }

    }

}
