/*
 * Shows a list of SkuToOrder rows that the caller owns: the adapter keeps the list it is given
 * rather than a copy, so after changing that list the caller must notify the adapter.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.request.spares.SkuToOrder

/**
 * The parts about to be ordered, each with its brand, quantity and price.
 */
class SelectPartBrandAdapter(private val dataList: ArrayList<SkuToOrder>) :
    RecyclerView.Adapter<SelectPartBrandAdapter.SelectPartBrandViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectPartBrandViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_part_brand, parent, false)
        return SelectPartBrandViewHolder(view)
    }

    override fun onBindViewHolder(holder: SelectPartBrandViewHolder, position: Int) {
        val sku = dataList[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.partNameSPB).text = sku.partName
        // Missing values fall back: a null brandName becomes empty, a null quantity becomes 1 and
        // a null price becomes empty; brandName null, quantity null and price "450" show "  x1  Rs
        // 450".
        holder.itemView.findViewById<AppCompatTextView>(R.id.brandNameSPB).text =
            "${sku.brandName.orEmpty()}  x${sku.quantity ?: 1}  Rs ${sku.price.orEmpty()}"
    }

    override fun getItemCount(): Int = dataList.size

    class SelectPartBrandViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
