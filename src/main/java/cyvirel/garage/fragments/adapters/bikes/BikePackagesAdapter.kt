/*
 * Lists package names in the item_spare_filter row layout and sends any tap on a row to the click
 * listener with that row's layout position. RecyclerView gets each holder from onCreateViewHolder,
 * and onBindViewHolder calls bind, which reads dataList at layoutPosition.
 */
package cyvirel.garage.fragments.adapters.bikes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.item_spare_filter.view.*

class BikePackagesAdapter(
    val dataList: List<PackageResponseModel>,
    val recyclerItemClickListener: RecyclerItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderServiceItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_spare_filter,
                parent,
                false
            )
        )
    }


    inner class OrderServiceItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        fun bind() {
            // A null name shows as empty text.
            itemView.tvNameSFF.text = dataList[layoutPosition].name ?: ""
            itemView.setOnClickListener(this)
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
