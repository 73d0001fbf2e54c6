/*
 * Shows at most 50 searched SKU results as a list of part names and passes taps back to the
 * listener it was given. Each row's click handler looks the item up again at the holder's current
 * layoutPosition, then calls onRecyclerItemClicked with the view, that position and the item.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.interfaces.RecyclerItemClickListener

class SearchSpareCategoriesAdapter(val dataList: List<SearchedSkuModel>, val recyclerItemClickListener: RecyclerItemClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_spare_category, parent, false)
        return SearchedPartServiceItemViewHolder(view)
    }

    /**
     * Limits the row count to 50. A list of 120 results shows indices 0 to 49 only, while a list
     * of 7 shows all 7. Items past index 49 are never bound or clicked.
     */
    override fun getItemCount(): Int {
        return if (dataList.size<=50)
        {
            dataList.size
        } else 50
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SearchedPartServiceItemViewHolder).bind(dataList[position])
    }

    inner class SearchedPartServiceItemViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {

        fun bind(item: SearchedSkuModel){
            // A null partName shows as empty text.
            itemView.findViewById<AppCompatTextView>(R.id.tvPartNameSSCF).text = item.partName?:""
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }

    }
}
