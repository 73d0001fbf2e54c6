/*
 * Shows inventory items as rounded title rows, styled as selected or not by each item's isChecked
 * flag. The adapter does not act on clicks itself. It tags the row view with its position and with
 * the adapter's adapterInfo number, then passes the view to one shared View.OnClickListener. That
 * listener can read the tags to find the item and to tell this list apart from others that use the
 * same listener. setList swaps in a new list and redraws every row.
 */
package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.InventoryItemsModel

class ItemsViewAdapter(
    var inventoryItemsModelList: List<InventoryItemsModel>,
    var adapterInfo : Int,
    var clickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_generic_rounded_border, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(inventoryItemsModelList[position], position)
    }

    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(holder: InventoryItemsModel, pos: Int) {
            view.findViewById<TextView>(R.id.title).setText(holder.itemName)
            // Checked rows get white text on rounded_corners, and unchecked rows get black_trans
            // text on rounded_grey_border_card. Both branches set the text colour and the
            // background so that a recycled row loses its previous look.
            if (holder.isChecked) {
                view.findViewById<TextView>(R.id.title)
                    .setTextColor(itemView.context.resources.getColor(R.color.white))
                view.findViewById<TextView>(R.id.title).background =
                    itemView.context.resources.getDrawable(R.drawable.rounded_corners)
            } else {
                view.findViewById<TextView>(R.id.title)
                    .setTextColor(itemView.context.resources.getColor(R.color.black_trans))
                view.findViewById<TextView>(R.id.title).background =
                    itemView.context.resources.getDrawable(R.drawable.rounded_grey_border_card)
            }
            view.setOnClickListener { v ->
                v.setTag(R.id.position, pos)
                v.setTag(R.id.adapterInfo, adapterInfo)
                clickListener.onClick(v)
            }
        }


    }

    fun setList(list: List<InventoryItemsModel>) {
        inventoryItemsModelList = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return inventoryItemsModelList.size
    }
}
