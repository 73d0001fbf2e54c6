/*
 * Shows car orders, bike orders and leads from one mixed list in a single row layout.
 * getItemViewType picks a type code from each item's runtime class, and onBindViewHolder casts the
 * item back and calls the matching bind method. All three bind methods fill the same TextViews
 * with different fields and share the adapter's two date formats. setOrderOf should be called
 * before binding so order rows can show the cr name, and every row's click goes to
 * itemClickListener with the item at its layout position.
 */
package cyvirel.garage.fragments.adapters.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.api.response.OrderLeadBaseModel
import cyvirel.garage.api.response.OrderListItemModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.utils.setSafeOnClickListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Every element of dataList must be an OrderListItemModel, an OrderBikeListItemModel or a
 * LeadModel, because anything else is treated as a lead and cast to LeadModel. arrivalMode picks
 * the pickup or walk-in label for car orders and leads.
 */
class OrderLeadListAdapter(var dataList: List<OrderLeadBaseModel>, val arrivalMode: String, val itemClickListener: RecyclerItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Display format shared by all rows, e.g. a Monday, 5 February 2024 prints as "Mon, 05 Feb
     * 24".
     */
    val sdf = SimpleDateFormat("EEE, dd MMM yy", Locale.ENGLISH)
    /**
     * Parses server timestamps such as "2024-02-05T10:30:00" with no fraction or zone, so they are
     * read in the device's default time zone.
     */
    val insdf = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.ENGLISH)
    /**
     * Stays null until setOrderOf runs, and while null bindOrder leaves tvCrNameLI untouched.
     */
    private var orderOf: String? = null

    /**
     * Type codes returned by getItemViewType; LEAD_TYPE is the fallback for any class not matched
     * first.
     */
    companion object {
        const val ORDER_TYPE = 1
        const val LEAD_TYPE = 2
        const val BIKE_ORDER_TYPE = 3
    }

    fun setOrderOf(orderOf: String) {
        this.orderOf = orderOf
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ORDER_TYPE -> {
                (holder as OrderLeadItemViewHolder).bindOrder(dataList[position] as OrderListItemModel)
            }
            BIKE_ORDER_TYPE->{
                (holder as OrderLeadItemViewHolder).bindBikeOrder(dataList[position] as OrderBikeListItemModel)
            }
            else -> {
                (holder as OrderLeadItemViewHolder).bindLead(dataList[position] as LeadModel)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // All types share one layout and one holder class, so viewType is not needed here.
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.item_order_lead_list, parent, false)
        return OrderLeadItemViewHolder(viewHolder)
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            dataList[position] is OrderListItemModel -> ORDER_TYPE
            dataList[position] is OrderBikeListItemModel-> BIKE_ORDER_TYPE
            else -> LEAD_TYPE
        }
    }

    /**
     * Inner so it can read sdf, insdf, orderOf, arrivalMode and dataList from the adapter.
     */
    inner class OrderLeadItemViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Each field goes into a fixed slot of the shared layout, which need not match the slot's
         * id.
         */
        fun bindOrder(item: OrderListItemModel) {           
            itemView.findViewById<TextView>(R.id.tvCarRegLI).text = item.registration_no ?: ""

            itemView.findViewById<TextView>(R.id.tvCustomerNameLI).text = item.car_name ?: ""
            itemView.findViewById<TextView>(R.id.tvCustomerMobileLI).text = item.name ?: ""
            itemView.findViewById<TextView>(R.id.tvCarNameLI).text = item.order_id ?: ""

            // One Calendar is reused for every timestamp in this row, and each assignment to
            // timeInMillis replaces the last.
            val cal = Calendar.getInstance(TimeZone.getDefault())
            // created_at holds epoch milliseconds as text; null becomes 0, which prints as 01 Jan
            // 70 or 31 Dec 69 depending on the zone, and non-numeric text throws
            // NumberFormatException, which is not caught here.
            cal.timeInMillis = (item.created_at ?: "0").toLong()
            val createdAt = sdf.format(cal.time)

            cal.timeInMillis = (item.updated_at ?: "0").toLong()
            val updatedAt = sdf.format(cal.time)

            itemView.findViewById<TextView>(R.id.tvCreatedAtLI).text = itemView.context.resources.getString(R.string.created_at_placeholder, createdAt)
            itemView.findViewById<TextView>(R.id.tvUpdatedAtLI).text = itemView.context.resources.getString(R.string.updated_at_placeholder, updatedAt)

            // Case-insensitive; when orderOf is null the comparison gives null, not false, so
            // recycled rows keep their old cr name text.
            if (orderOf?.equals("Garage", true) == false) {
                itemView.findViewById<TextView>(R.id.tvCrNameLI).text = item.cr_name ?: ""
            }
            // Any arrivalMode other than "pickup" in any case falls through to walk_in_time.
            if (arrivalMode.equals("pickup", true)) {
                cal.timeInMillis = (item.pick_up_time ?: "0").toLong()
                val pickupTime = sdf.format(cal.time)
                itemView.findViewById<TextView>(R.id.tvPickupWalkinDateTimeLI).text = itemView.context.resources.getString(R.string.pickup_date_time, pickupTime)
            } else {
                cal.timeInMillis = (item.walk_in_time ?: "0").toLong()
                val walkinTime = sdf.format(cal.time)
                itemView.findViewById<TextView>(R.id.tvPickupWalkinDateTimeLI).text = itemView.context.resources.getString(R.string.walkin_date_time, walkinTime)
            }
            itemView.setOnClickListener(this@OrderLeadItemViewHolder)
        }

        fun bindBikeOrder(item: OrderBikeListItemModel) {           
            itemView.findViewById<TextView>(R.id.tvCarRegLI).text = item.orderId ?: ""

            itemView.findViewById<TextView>(R.id.tvCustomerNameLI).text = item.bikeInfo?.name ?:""
            itemView.findViewById<TextView>(R.id.tvCustomerMobileLI).text = item.bikeInfo?.userInfo?.mobile?:""

            if(item.createdAt!=null){
                try{
                    // Cuts everything from the last dot on, e.g. "2024-02-05T10:30:00.123Z"
                    // becomes "2024-02-05T10:30:00" and shows as "Mon, 05 Feb 24"; a value without
                    // a dot, or one that fails to parse, shows a blank date.
                    if(item.createdAt.isNotEmpty()&&item.createdAt.contains(".")){
                        val createdAtFormatted= sdf.format(insdf.parse(item.createdAt.substring(0,item.createdAt.lastIndexOf("."))))
                        itemView.findViewById<TextView>(R.id.tvCreatedAtLI).text = itemView.context.resources.getString(R.string.created_at_placeholder, createdAtFormatted)
                    } else {
                        itemView.findViewById<TextView>(R.id.tvCreatedAtLI).text = itemView.context.resources.getString(R.string.created_at_placeholder, "")
                    }
                }catch (ex:Exception){
                    itemView.findViewById<TextView>(R.id.tvCreatedAtLI).text = itemView.context.resources.getString(R.string.created_at_placeholder, "")
                }
            }else{
                itemView.findViewById<TextView>(R.id.tvCreatedAtLI).text = itemView.context.resources.getString(R.string.created_at_placeholder, "")
            }
            if(item.updatedAt!=null){
                try {
                    // Same trimming and fallbacks as createdAt above.
                    if(item.updatedAt.isNotEmpty()&&item.updatedAt.contains(".")){
                        val updatedAtFormatted= sdf.format(insdf.parse(item.updatedAt.substring(0,item.updatedAt.lastIndexOf("."))))
                        itemView.findViewById<TextView>(R.id.tvUpdatedAtLI).text = itemView.context.resources.getString(R.string.updated_at_placeholder, updatedAtFormatted)
                    } else {
                        itemView.findViewById<TextView>(R.id.tvUpdatedAtLI).text = itemView.context.resources.getString(R.string.updated_at_placeholder, "")
                    }
                }catch (ex:Exception){
                    itemView.findViewById<TextView>(R.id.tvUpdatedAtLI).text = itemView.context.resources.getString(R.string.updated_at_placeholder, "")
                }

            }else{
                itemView.findViewById<TextView>(R.id.tvUpdatedAtLI).text = itemView.context.resources.getString(R.string.updated_at_placeholder, "")
            }
            itemView.findViewById<TextView>(R.id.tvCrNameLI).text = item.bikeInfo?.brandName ?: ""
            // pickDate is shown as stored, without reformatting, and always under the pickup label
            // whatever arrivalMode is.
            itemView.findViewById<TextView>(R.id.tvPickupWalkinDateTimeLI).text = itemView.context.resources.getString(R.string.pickup_date_time, item.pickDate ?: "")

            itemView.setOnClickListener(this@OrderLeadItemViewHolder)
        }

        fun bindLead(item: LeadModel) {            
            itemView.findViewById<TextView>(R.id.tvCustomerNameLI).text = item.name ?: ""
            itemView.findViewById<TextView>(R.id.tvCarNameLI).text = item.registrationNo ?: ""
            itemView.findViewById<TextView>(R.id.tvCarRegLI).text = item.crData?.name ?:""
            itemView.findViewById<TextView>(R.id.tvCustomerMobileLI).text = item.mobile ?: ""
            var createdAt=""
            var updatedAt=""

            // Not trimmed first, because parse(String) stops after the pattern and ignores
            // trailing text such as ".123Z"; a null becomes "", which fails to parse and leaves
            // the date blank.
            try {
                createdAt=sdf.format(insdf.parse(item.createdAt?:""))
            }catch (ex:Exception){
                // unparseable date stays blank
            }
            try {
                updatedAt= sdf.format(insdf.parse(item.updatedAt?:""))
            }catch (ex:Exception){
                // unparseable date stays blank
            }
            itemView.findViewById<TextView>(R.id.tvCreatedAtLI).text = itemView.context.resources.getString(R.string.created_at_placeholder,createdAt)
            itemView.findViewById<TextView>(R.id.tvUpdatedAtLI).text = itemView.context.resources.getString(R.string.updated_at_placeholder,updatedAt)
            itemView.findViewById<TextView>(R.id.tvCrNameLI).text = item.leadId ?: ""
            if (arrivalMode.equals("pickup", true))
                // The same raw pickUpDate fills both labels; only the wording depends on
                // arrivalMode.
                itemView.findViewById<TextView>(R.id.tvPickupWalkinDateTimeLI).text = itemView.context.resources.getString(R.string.pickup_date_time, item.pickUpDate ?: "")
            else
                itemView.findViewById<TextView>(R.id.tvPickupWalkinDateTimeLI).text = itemView.context.resources.getString(R.string.walkin_date_time, item.pickUpDate ?: "")
            // Leads go through setSafeOnClickListener, while the other two types register this
            // holder directly; both paths end in onClick.
            itemView.setSafeOnClickListener { onClick(it) }
        }

        override fun onClick(v: View) {
            // Looks the item up again by layoutPosition at click time, so the listener gets
            // whatever dataList holds at that index then.
            itemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }
    }
}
