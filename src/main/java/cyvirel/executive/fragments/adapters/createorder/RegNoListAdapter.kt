/*
 * Lists Car entries as rows inflated from item_registration_number, each showing only the
 * registration number. A tap sends the row's position and its Car to the supplied
 * RecyclerItemClickListener. Binding and clicking both index dataList by layoutPosition, so
 * updateList swaps the list before it asks for a full redraw.
 */
package cyvirel.executive.fragments.adapters.createorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.createorder.Car
import cyvirel.garage.interfaces.RecyclerItemClickListener

class RegNoListAdapter(
    var dataList: List<Car>,
    var recyclerItemClickListener: RecyclerItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    inner class RegNoViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        override fun onClick(v: View?) {
            // The Car is fetched from the current dataList when the click happens, not captured at
            // bind time.
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }

        fun bind() {
            val data = dataList[layoutPosition]
            with(itemView) {
                findViewById<AppCompatTextView>(R.id.regNumberItem).text = data.registrationNo
                // The holder is its own click listener, and it is set again on each bind of a
                // recycled view.
                itemView.setOnClickListener(this@RegNoViewHolder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_registration_number, parent, false)
        return RegNoViewHolder(inflater)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Only RegNoViewHolder is ever created, so the cast holds; bind ignores position and reads
     * layoutPosition.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RegNoViewHolder).bind()
    }

    /**
     * The list is replaced with no diffing, and notifyDataSetChanged rebinds all rows.
     */
    fun updateList(newList: List<Car>) {
        dataList = newList
        notifyDataSetChanged()
    }
}
