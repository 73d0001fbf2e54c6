/*
 * Shows each WorkDone entry as a checkbox row and writes each checkbox change back into the list
 * items. Binding sets the label from orderType and the subscription flag, restores the checked
 * state from isCheck, and then attaches a listener that updates that same item. A row click passes
 * the position and its item to the supplied listener.
 */
package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import cyvirel.garage.R
import cyvirel.garage.api.response.subparts.WorkDone
import cyvirel.garage.interfaces.RecyclerItemClickListener

class SubOrderAdapter(var workDone: ArrayList<WorkDone>,
                      var orderType: String?, val recyclerItemClickListener: RecyclerItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_box_text, parent, false)
        return GarageListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val wrk = workDone[position]
            (holder as GarageListItemViewHolder).bind(wrk)
    }

    override fun getItemCount(): Int {
        return workDone.size
    }

    inner class GarageListItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(p0: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(p0, layoutPosition, workDone[layoutPosition])
       }

        fun bind(wrk: WorkDone) {

            // With a null orderType every label is blank; otherwise a name of Oil with
            // is_subscription 1 reads Oil PLUS, and a null name gives just PLUS with its leading
            // space.
            if (orderType !=null) {

                // Subscription work is marked with a " PLUS" suffix
                itemView.findViewById<MaterialCheckBox>(R.id.name).text = (wrk.workDoneName ?: "").plus(
                    if (wrk.is_subscription==1)" PLUS" else ""
                )
            } else {

                itemView.findViewById<MaterialCheckBox>(R.id.name).text =  ""
            }

            // The old listener is removed first because a recycled checkbox still carries the
            // previous row's listener, and setting isChecked would otherwise write this row's
            // state into that row's item.
            itemView.findViewById<MaterialCheckBox>(R.id.name).setOnCheckedChangeListener(null)
            itemView.findViewById<MaterialCheckBox>(R.id.name).isChecked = wrk.isCheck == true
            itemView.findViewById<MaterialCheckBox>(R.id.name).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // The state lives in the WorkDone object itself, so it survives scrolling and
                    // is seen by whoever holds the workDone list.
                    wrk.isCheck = isChecked
                }
            })
            itemView.setOnClickListener(this)
        }
    }

}
