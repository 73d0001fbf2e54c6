/*
 * Shows at most 50 searched SKUs as cards with part name, SKU code, lowest price and a thumbnail
 * loaded through Glide. Taps on the whole card and on the compatibility text both go to the
 * holder's single onClick. The listener therefore tells the two apart only by the view it
 * receives, along with the layout position and the item at that position in dataList.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.interfaces.RecyclerItemClickListener

class SearchedSparesAdapter(val dataList: List<SearchedSkuModel>, val recyclerItemClickListener: RecyclerItemClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_searched_sku, parent, false)
        return SearchedPartServiceItemViewHolder(view)
    }

    /**
     * Uses the same limit of 50 as the category list. With 80 results, only indices 0 to 49 are
     * ever bound.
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
            itemView.findViewById<AppCompatTextView>(R.id.tvPartNameSSF).text = item.partName?:""
            // The code and price are filled into string resources. A null partNumber fills the SKU
            // placeholder with an empty string and a null lowestPrice fills the price placeholder
            // with "0.0". If the context is null, the text falls back to "" and "0.0".
            itemView.findViewById<AppCompatTextView>(R.id.tvPartNumberSSF).text = itemView.context?.getString(R.string.sku_code_placeholder, item.partNumber?:"")?:""
            itemView.findViewById<AppCompatTextView>(R.id.tvPartPriceSSF).text = itemView.context?.getString(R.string.price_placeholder, item.lowestPrice?:"0.0")?:"0.0"
            val imageUrlList = item.imageUrl
            val context = itemView.context
            // A null or empty list or missing context shows the rounded_corner_cloudy placeholder, and only
            // the first URL of a non-empty list is loaded.
            if (imageUrlList != null && context != null){
                if (imageUrlList.isNotEmpty()){
                    // If the first URL is null, an empty string is passed to load. error(...)
                    // shows rounded_corner_cloudy when the request fails, and onLoadFailed is then
                    // called directly on the target that into returns, with the same drawable.
                    Glide.with(context).load(imageUrlList[0]?:"").error(R.drawable.rounded_corner_cloudy).into(itemView.findViewById<AppCompatImageView>(R.id.ivPartImageSSf)).onLoadFailed(ContextCompat.getDrawable(context, R.drawable.rounded_corner_cloudy))
                } else {
                    Glide.with(context).load(R.drawable.rounded_corner_cloudy).into(itemView.findViewById<AppCompatImageView>(R.id.ivPartImageSSf))
                }
            } else
            {
                // With a null imageUrl list, the placeholder is set on the view directly, without
                // going through Glide.
                if (context != null) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivPartImageSSf).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner_cloudy))
                }
            }
            // Both listeners are set again on every bind because holders are recycled between
            // items.
            itemView.findViewById<AppCompatTextView>(R.id.tvCompatibilitySF).setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }

    }
}
