/*
 * Fills a RecyclerView with Service search results, one inflated row per item showing its name,
 * alternate name and assembly. The adapter caps how many rows exist, the holder chooses for each
 * row which text views to show, and a row click passes the position and its Service to the
 * supplied listener.
 */
package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.Service
import cyvirel.garage.interfaces.RecyclerItemClickListener

class SearchPartServiceAdapter(
    val dataList: List<Service>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val orderType: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_service_result, parent, false)
        return SearchedPartServiceItemViewHolder(view)
    }

    // Show at most 50 search results
    override fun getItemCount(): Int {
        // With 120 results this returns 50, so positions 50 to 119 are never bound or clickable.
        return if (dataList.size >= 50) 50 else dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SearchedPartServiceItemViewHolder).bind(dataList[position])
    }

    inner class SearchedPartServiceItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        fun bind(item: Service) {
            // Only an empty displayName falls back to partName; a null displayName fails this
            // check and is set as the text unchanged.
            if (item.displayName?.isEmpty() == true) {
                itemView.findViewById<AppCompatTextView>(R.id.tvPartName).text = item.partName
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvPartName).text = item.displayName
            }

            // The alternate name appears only when altName is non-null, non-empty and not the
            // literal text null in any letter case; both branches set visibility because a
            // recycled row keeps the previous item's state.
            if (item.altName?.isEmpty() == false && !(item.altName.equals(
                    "null",
                    ignoreCase = true
                ))
            ) {
                itemView.findViewById<AppCompatTextView>(R.id.tvAlternateName).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvAlternateName).text = item.altName
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvAlternateName).visibility =
                    View.GONE
            }

            if (item.assembly?.isEmpty() == false) {
                itemView.findViewById<AppCompatTextView>(R.id.tvAssembly).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvAssembly).text = item.assembly

            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvAssembly).visibility = View.GONE
            }

            itemView.setOnClickListener(this)
        }

        /**
         * layoutPosition indexes dataList directly, so the list must still hold the shown item at
         * that row when the click arrives.
         */
        override fun onClick(p0: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(
                p0,
                layoutPosition,
                dataList[layoutPosition]
            )
        }
    }

}
