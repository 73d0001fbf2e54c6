/*
 * Lists CarUser entries as rows inflated from item_car_user, each showing the user's name and
 * mobile number. A tap on a row goes to the supplied RecyclerItemClickListener with the row's
 * position and its CarUser. The holder reads dataList by layoutPosition both when it binds and
 * when it is clicked. Because of that, updateList must replace dataList before
 * notifyDataSetChanged rebinds the rows.
 */
package cyvirel.executive.fragments.adapters.createorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.createorder.CarUser
import cyvirel.garage.interfaces.RecyclerItemClickListener

class CreateOrderUserListAdapter(
    var dataList: List<CarUser>,
    var recyclerItemClickListener: RecyclerItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    inner class RegNoViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        override fun onClick(v: View?) {
            // The CarUser is looked up when the tap happens, so the listener gets whatever entry
            // dataList holds at that position now.
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }

        fun bind() {
            val data = dataList[layoutPosition]
            with(itemView) {
                findViewById<AppCompatTextView>(R.id.carUserName).text = data.name
                findViewById<AppCompatTextView>(R.id.carUserMobile).text = data.mobile
                // The holder itself serves as the click listener, and each bind sets it again on
                // the recycled row view.
                itemView.setOnClickListener(this@RegNoViewHolder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_car_user, parent, false)
        return RegNoViewHolder(inflater)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates RegNoViewHolder; the position
     * argument is unused, and bind uses layoutPosition.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RegNoViewHolder).bind()
    }

    /**
     * The whole list is replaced without diffing, and every row is rebound; an empty list makes
     * getItemCount return 0.
     */
    fun updateList(newList: List<CarUser>) {
        dataList = newList
        notifyDataSetChanged()
    }
}
