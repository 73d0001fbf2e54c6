/*
 * Lists FtdResponse entries as dashboard cards, each showing a formatted title and a pickup and
 * walk-in line. Taps are passed to a RecyclerItemClickListener together with the tapped
 * FtdResponse. bind fills each card from dataList at the holder's layoutPosition and registers the
 * holder as the click listener.
 */
package cyvirel.garage.fragments.adapters.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.FtdResponse
import cyvirel.garage.interfaces.RecyclerItemClickListener

import java.util.Locale

class DashBoardAdapter(var dataList: MutableList<FtdResponse>, val itemClickListener: RecyclerItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DashboardItemViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DashboardItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dash_board, parent, false))
    }

 inner class DashboardItemViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind(){
            val ftdResponse = dataList[layoutPosition]

            // A missing pickup or walkin count falls back to "0", so a pickup of "3" with no
            // walkin fills the string's arguments with "3" and "0".
            itemView.findViewById<AppCompatTextView>(R.id.tvSubHeaderItemDA).text = itemView.context.getString(R.string.pickup_and_walking, ftdResponse.pickup ?: "0", ftdResponse.walkin ?: "0")
            // Underscores become spaces and the result is upper-cased in the device locale, so
            // "open_jobs" becomes "OPEN JOBS".
            itemView.findViewById<AppCompatTextView>(R.id.tvHeaderItemDA).text =
                ftdResponse.title.replace("_"," ").toUpperCase(Locale.getDefault())
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            itemClickListener.onRecyclerItemClicked(v,layoutPosition, dataList[layoutPosition])
        }

    }

}
