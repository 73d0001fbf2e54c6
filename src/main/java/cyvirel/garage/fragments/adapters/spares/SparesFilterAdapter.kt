/*
 * Shows filter chips whose colours follow each FilterChipModel's isSelected flag, and reports taps
 * by position. bind only reads isSelected and onClick only notifies the listener, so a chip's look
 * changes only after its model in dataList is changed and the row is bound again.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.request.FilterChipModel
import cyvirel.garage.interfaces.RecyclerItemClickListener

class SparesFilterAdapter(val dataList: MutableList<FilterChipModel>, val recyclerItemClickListener: RecyclerItemClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_spare_filter, parent, false)
        return SelectPartBrandViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SelectPartBrandViewHolder).bind(dataList[position])
    }

    inner class SelectPartBrandViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {

        fun bind(item: FilterChipModel){
            itemView.findViewById<AppCompatTextView>(R.id.tvNameSFF).text = item.title?:""
            val context = itemView.context

            // With a null context the colours are left as they were. A selected chip gets a
            // gunmetal background with white text, and an unselected one gets a transparent
            // background with gunmetal text. Because both branches set both colours, a recycled
            // row never keeps the colours of its previous item.
            if (context != null){
                if (item.isSelected){
                    itemView.findViewById<LinearLayout>(R.id.rowSpareFilterSFF).setBackgroundColor(ContextCompat.getColor(context, R.color.gunmetal))
                    itemView.findViewById<AppCompatTextView>(R.id.tvNameSFF).setTextColor(ContextCompat.getColor(context, R.color.white))
                } else
                {
                    itemView.findViewById<LinearLayout>(R.id.rowSpareFilterSFF).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                    itemView.findViewById<AppCompatTextView>(R.id.tvNameSFF).setTextColor(ContextCompat.getColor(context, R.color.gunmetal))
                }
            }
            // The click is taken on the rowSpareFilterSFF layout, which becomes the v passed to
            // the listener.
            itemView.findViewById<LinearLayout>(R.id.rowSpareFilterSFF).setOnClickListener(this)
        }

        /**
         * Only the view and layoutPosition are passed, so the listener has to read dataList at
         * that index to find the chip that was tapped.
         */
        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition)
        }


    }
}
