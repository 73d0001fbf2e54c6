/*
 * Lists the vehicles a spare part fits, one row per CompatibilityParamModel, showing make with
 * model, variant year and fuel engine through formatted string resources. bind takes no argument
 * and reads its item from dataList itself. A tap on a row reports only the view and the layout
 * position, so the listener must look up the item in dataList. getItemCount reads the current size
 * of the mutable list on every call.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.CompatibilityParamModel
import cyvirel.garage.interfaces.RecyclerItemClickListener

class SparesCompatibilityAdapter(val dataList: MutableList<CompatibilityParamModel>, val recyclerItemClickListener: RecyclerItemClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_compatibility_model, parent, false)
        return OrderServiceItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderServiceItemViewHolder).bind()
    }

    inner class OrderServiceItemViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind(){
            // The item is read at layoutPosition, not at the position passed to onBindViewHolder,
            // so what is shown depends on the holder's layout position at bind time.
            val currentItem = dataList[layoutPosition]
            // A null make or model becomes an empty string inside car_info_placeholder. If the
            // context is null, the text is left empty. The variant and engine lines below follow
            // the same rule.
            itemView.findViewById<AppCompatTextView>(R.id.tvNameCLF).text = itemView.context?.getString(R.string.car_info_placeholder, currentItem.make?:"", currentItem.model?:"")?:""
            itemView.findViewById<AppCompatTextView>(R.id.tvVariantCLF).text = itemView.context?.getString(R.string.car_variant_info_placeholder, currentItem.variantYear?:"")?:""
            itemView.findViewById<AppCompatTextView>(R.id.tvEngineCLF).text = itemView.context?.getString(R.string.car_engine_info_placeholder, currentItem.fuelEngine?:"")?:""
            // Only the rowSpareCompatibility layout takes the click, so the v passed to onClick is
            // that layout.
            itemView.findViewById<ConstraintLayout>(R.id.rowSpareCompatibility).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition)
        }
    }

}
