/*
 * Shows a list of CountItemModel entries as rows with a count and a name, and reports taps to a
 * RecyclerItemClickListener. onCreateViewHolder inflates one row per holder. onBindViewHolder
 * hands off to the holder's bind, which fills the two texts and registers the holder as the row's
 * click listener. The adapter and its holders share dataList, which callers can replace or change
 * through the public var.
 */
package cyvirel.garage.fragments.adapters.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.CountItemModel
import cyvirel.garage.interfaces.RecyclerItemClickListener

class CountItemAdapter(var dataList: MutableList<CountItemModel>, val itemClickListener: RecyclerItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CountItemViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CountItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_count_item, parent, false))
    }

 inner class CountItemViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind(){
            // The item is read by layoutPosition rather than by the position argument, so onClick
            // later looks up the same index.
            val countItemModel = dataList[layoutPosition]
            itemView.findViewById<TextView>(R.id.tvItemCountLI).text =
                countItemModel.status_count.toString()
            itemView.findViewById<TextView>(R.id.tvItemTitleLI).text =
                countItemModel.status_name.toString()
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            itemClickListener.onRecyclerItemClicked(v,layoutPosition, dataList[layoutPosition])
        }

    }

}
