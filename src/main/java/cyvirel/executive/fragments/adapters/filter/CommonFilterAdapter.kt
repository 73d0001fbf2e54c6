/*
 * Shows CommonFilterData entries as heading and subheading rows inflated from item_common_filter,
 * and passes a tapped row's position and data to itemClickListener. When isColoredSubheading is
 * set, the subheading is also styled by its value. The text "RETAIL" is kept and colored with
 * colorprim500, while any other value is relabelled with the business string and colored with
 * colortert500. Colors and strings come from the activity, so with a null activity the text color
 * is left unchanged and the non-retail label becomes empty. updateList replaces dataList before it
 * redraws every row.
 */
package cyvirel.executive.fragments.adapters.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.eventbus.CommonFilterData
import cyvirel.garage.interfaces.RecyclerItemClickListener

class CommonFilterAdapter(
    var dataList: List<CommonFilterData>,
    val activity: FragmentActivity?,
    val itemClickListener: RecyclerItemClickListener,
    val isColoredSubheading: Boolean = false
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    inner class FleetListViewHolder(view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        override fun onClick(v: View?) {
            // The item is read from dataList at the clicked layoutPosition when the tap happens.
            itemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }

        fun bind() {
            dataList[layoutPosition]?.let {
                with(itemView) {
                    setOnClickListener(this@FleetListViewHolder)
                    findViewById<AppCompatTextView>(R.id.itemHeading).text = it.heading
                    findViewById<AppCompatTextView>(R.id.itemSubHeading).text = it.subHeading
                    if (isColoredSubheading) {
                        // The comparison is an exact, case-sensitive match, so "Retail" or "RETAIL
                        // " falls into the business branch.
                        if (it.subHeading == "RETAIL") {
                            // getColor goes through the activity's resources; if the activity is
                            // null, the let block is skipped and no color is set.
                            activity?.resources?.getColor(R.color.colorprim500)?.let { id ->
                                findViewById<AppCompatTextView>(R.id.itemSubHeading).setTextColor(
                                    id
                                )
                            }
                        } else {
                            // Anything that is not retail is labelled as business
                            findViewById<AppCompatTextView>(R.id.itemSubHeading).text =
                                activity?.getString(R.string.business)
                            // The business text has already been set above, so a null activity
                            // leaves both the label and its color unset.
                            activity?.resources?.getColor(R.color.colortert500)?.let { id ->
                                findViewById<AppCompatTextView>(R.id.itemSubHeading).setTextColor(
                                    id
                                )
                            }
                        }
                    }
                }

            }
        }
    }
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The cast holds because onCreateViewHolder only makes FleetListViewHolder, and bind reads
     * layoutPosition rather than position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FleetListViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_common_filter, parent, false)
        return FleetListViewHolder(inflater)
    }

    /**
     * The list is swapped wholesale with no diffing, so every visible row is rebound and restyled.
     */
    fun updateList(newFleetDetails: List<CommonFilterData>) {
        dataList = newFleetDetails
        notifyDataSetChanged()
    }
}
