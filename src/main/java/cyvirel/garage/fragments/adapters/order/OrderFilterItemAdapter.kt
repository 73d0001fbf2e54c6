/*
 * Lists status filter options as checkboxes and writes each toggle back into the matching
 * CountItemModel's isChecked flag, so the chosen filters can be read from dataList later. The
 * checked state lives in the models, not the views, and each bind restores it from there.
 */
package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.CountItemModel

class OrderFilterItemAdapter(
    dataList: List<CountItemModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var dataList: List<CountItemModel> = dataList


    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterItemViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_list_filter,
            parent,
            false
        )
        return FilterItemViewHolder(view)
    }

    inner class FilterItemViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun bind() {
            val model = dataList[layoutPosition]
            itemView.findViewById<AppCompatCheckBox>(R.id.cbFilterItemLI).text = "${model.status_name}"
            // The listener is cleared before isChecked is set, so a listener left from a recycled
            // row can't fire and write this item's state into another model.
            itemView.findViewById<AppCompatCheckBox>(R.id.cbFilterItemLI).setOnCheckedChangeListener(null)
            itemView.findViewById<AppCompatCheckBox>(R.id.cbFilterItemLI).isChecked = model.isChecked

            // This new listener captures the model from this bind, so toggles change only the item
            // the row is showing now.
            itemView.findViewById<AppCompatCheckBox>(R.id.cbFilterItemLI).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    model.isChecked = isChecked
                }
            })
        }

        override fun onClick(v: View?) {
        }
    }
}
