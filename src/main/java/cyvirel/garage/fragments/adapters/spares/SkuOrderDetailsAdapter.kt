/*
 * Renders each spare-part order line of a list of Sku items as one card, and routes taps on its
 * two action buttons back to a caller-supplied click listener. onCreateViewHolder inflates a
 * single layout, and onBindViewHolder hands off to PartDetailsViewHolder.bind. bind fills the card
 * from dataList in stages: a header (car details, or an "ordered on" date for bulk orders), a
 * nested horizontal photo list, the part fields, and then three status checks. Later status checks
 * overwrite the button state set by earlier ones. Every nested photo list shares the adapter's one
 * RecycledViewPool.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.Sku
import cyvirel.garage.interfaces.NewPhotoListener
import cyvirel.garage.interfaces.RecyclerItemClickListener
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * dataList is read by position on every bind and click. isBulkOrder is fixed for the adapter's
 * lifetime and only changes what the header shows. mPhotoListener is passed to every nested
 * SparesPhotoAdapter.
 */
class SkuOrderDetailsAdapter(
    val dataList: List<Sku>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    internal var mPhotoListener: NewPhotoListener, val isBulkOrder: Boolean = false) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Shared pool across all outer holders
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Parses date-only strings such as placedOn. DateFormat.parse(String) stops once the pattern
     * is matched, so a value with trailing time text still parses.
     */
    private val insdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * Parses full timestamps for the dispatch and delivery fields. A date-only string fails here
     * with a ParseException, and the catch blocks below turn that into blank text.
     */
    private val insdf2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
    /**
     * Output pattern used for every date shown: day of month plus an English short month name,
     * with no year.
     */
    private val outsdf = SimpleDateFormat("dd MMM", Locale.ENGLISH)

    /**
     * One holder per card. It registers itself as the click listener for both action buttons, so
     * onClick receives whichever button was tapped.
     */
    inner class PartDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        // Always two decimals, so a totalAmount of 12.5 shows as "12.50" and a null amount shows
        // as "0.00".
        val precision = DecimalFormat("0.00")
        fun bind() {
            // Reads the item through layoutPosition instead of the position given to
            // onBindViewHolder.
            val obj = dataList[layoutPosition]
            // Both branches fill the same header views, and both hide the whole carDetails group
            // when skuCarModel is null.
            if(!isBulkOrder){
                obj.skuCarModel?.let {
                    itemView.findViewById<Group>(R.id.carDetails).visibility=View.VISIBLE
                    // The image is made visible again here because the bulk branch sets it to GONE
                    // on the same view id.
                    itemView.findViewById<AppCompatImageView>(R.id.ivCarImageItemSOTDF).visibility=View.VISIBLE
                    // Brand and name are joined with no separator, and a missing part becomes an
                    // empty string.
                    itemView.findViewById<AppCompatTextView>(R.id.tvCarNameItemSOTDF).text = (it.carBrand ?: "")+(it.carName?:"")
                    itemView.findViewById<AppCompatTextView>(R.id.tvCarRegItemSOTDF).text = it.carRegNo ?: ""

                    // The else branch clears the image request, so a recycled card cannot keep
                    // showing the previous item's car image.
                    if(!it.carImageUrl.isNullOrEmpty()) {
                        Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivCarImageItemSOTDF)
                            .context)
                            .load(it.carImageUrl)
                            .into(itemView.findViewById(R.id.ivCarImageItemSOTDF))
                    } else {
                        Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivCarImageItemSOTDF).context)
                            .clear(itemView.findViewById<AppCompatImageView>(R.id.ivCarImageItemSOTDF))
                    }
                    itemView.findViewById<AppCompatTextView>(R.id.tvOrderPartsItemSOTDF).text =
                        itemView.context?.getString(
                            R.string.ordered_parts_placeholder,
                            it.totalParts ?: 0
                        )
                    // Pending count is total minus cancelled, delivered and returned, with each
                    // null counted as 0. For example, 10 total, 2 cancelled, 3 delivered and 1
                    // returned gives 4.
                    itemView.findViewById<AppCompatTextView>(R.id.tvPendingPartsItemSOTDF).text =
                        itemView.context?.getString(
                            R.string.pending_parts_placeholder, ((it.totalParts
                                ?: 0) - (it.partsCancelled ?: 0) - (it.partsDelivered
                                ?: 0)) - (it.partsReturned ?: 0)
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvOrderAmountSOTDF).text =
                        itemView.context?.getString(
                            R.string.order_amount_placeholder,
                            precision.format(it.totalAmount ?: 0.0)
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvOrderIdItemSOTDF).text =
                        itemView.context?.getString(
                            R.string.order_id_placeholder,
                            obj.skuOrderId ?: ""
                        )
                }
                ?: run {
                    // Hides the header group when the item has no car model.
                    itemView.findViewById<Group>(R.id.carDetails).visibility=View.GONE
                }
            }else{
                // In bulk mode the car-name and registration views hold an "ordered on" label and
                // the placed date, and the car image is removed from the layout.
                obj.skuCarModel?.let {
                    itemView.findViewById<Group>(R.id.carDetails).visibility=View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvCarNameItemSOTDF).text = itemView.context?.getString(R.string.ordered_on)
                    itemView.findViewById<AppCompatImageView>(R.id.ivCarImageItemSOTDF).visibility=View.GONE


                    // A null placedOn becomes an empty string, which fails to parse, so the date
                    // view is left blank instead of throwing.
                    try {
                        itemView.findViewById<AppCompatTextView>(R.id.tvCarRegItemSOTDF).text = outsdf.format(
                            insdf.parse(obj.placedOn?:""))
                    }catch (ex:Exception){
                        itemView.findViewById<AppCompatTextView>(R.id.tvCarRegItemSOTDF).text = ""
                    }
                    itemView.findViewById<AppCompatTextView>(R.id.tvOrderPartsItemSOTDF).text =
                        itemView.context?.getString(
                            R.string.ordered_parts_placeholder,
                            it.totalParts ?: 0
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvPendingPartsItemSOTDF).text =
                        itemView.context?.getString(
                            R.string.pending_parts_placeholder, ((it.totalParts
                                ?: 0) - (it.partsCancelled ?: 0) - (it.partsDelivered
                                ?: 0)) - (it.partsReturned ?: 0)
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvOrderAmountSOTDF).text =
                        itemView.context?.getString(
                            R.string.order_amount_placeholder,
                            precision.format(it.totalAmount ?: 0.0)
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvOrderIdItemSOTDF).text =
                        itemView.context?.getString(
                            R.string.order_id_placeholder,
                            obj.skuOrderId ?: ""
                        )
                }
                ?: run {
                    itemView.findViewById<Group>(R.id.carDetails).visibility=View.GONE
                }
            }

            // A new horizontal layout manager and a new SparesPhotoAdapter over this item's
            // spareImages are created on every bind. The 0 passed to SparesPhotoAdapter is the
            // value that class receives as its third argument.
            itemView.findViewById<RecyclerView>(R.id.rvCarImageSOTDF).let {
                val layoutManager =
                    LinearLayoutManager(
                        it.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                // Asks the nested list to prefetch four photo items when it scrolls into view.
                layoutManager.initialPrefetchItemCount = 4
                itemView.findViewById<RecyclerView>(R.id.rvCarImageSOTDF).layoutManager =
                    layoutManager
                itemView.findViewById<RecyclerView>(R.id.rvCarImageSOTDF).adapter =
                    SparesPhotoAdapter(
                        obj.spareImages,
                        mPhotoListener,
                        0
                    )
            }

            // All inner photo lists share viewPool, so photo view holders can be reused across
            // cards.
            itemView.findViewById<RecyclerView>(R.id.rvCarImageSOTDF)?.let {
                it.setRecycledViewPool(viewPool)
            }

            itemView.findViewById<AppCompatTextView>(R.id.tvOrderItemSOTDF).text = obj.partName ?: ""
            // A null quantity is shown as 1, not 0.
            itemView.findViewById<AppCompatTextView>(R.id.tvOrderItemQtySOTDF).text = itemView.context?.getString(R.string.qty_val, (obj.quantity ?: 1).toString())
            itemView.findViewById<AppCompatTextView>(R.id.tvPartNoItemSOTDF).text = itemView.context?.getString(R.string.part_no_val, obj.partNumber ?: "")
            // price is passed through as given, with "0.0" used when it is null.
            itemView.findViewById<AppCompatTextView>(R.id.tvOrderItemPriceItemSOTDF).text = itemView.context?.getString(R.string.price_val, obj.price ?: "0.0")
            itemView.findViewById<AppCompatTextView>(R.id.tvAWBNoItemSOTDF).text = itemView.context?.getString(R.string.awb_no_val, obj.awbNumber ?: "")
            try {
                itemView.findViewById<AppCompatTextView>(R.id.tvPlacedOnItemSOTDF).text = outsdf.format(insdf.parse(obj.placedOn?:""))
            }catch (ex:Exception){
                itemView.findViewById<AppCompatTextView>(R.id.tvPlacedOnItemSOTDF).text = ""
            }

            itemView.findViewById<AppCompatTextView>(R.id.lblExpDispatchDateItemSOTDF).text = itemView.context?.getString(R.string.exp_dispatch_date)

            // Both buttons are reset to enabled and visible first, because a recycled holder may
            // carry the state of a previous item. Only the status checks below disable or hide
            // them.
            itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).isEnabled = true
            itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).isEnabled = true
            itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).visibility = View.VISIBLE

            // Status 75 or 90: cancel is hidden, the dispatch icon is set, and the date comes from
            // dispatchDate. Any other status hides mark-received and shows expectedDispatchDate
            // under the expected-dispatch label.
            if ((obj.siStatusId?:-1) == 75 || (obj.siStatusId?:-1) == 90) {//order shipped
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).isEnabled = false
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).visibility = View.INVISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDisDateItemSOTDF).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_shipped_true))

                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).isEnabled = true
                itemView.findViewById<AppCompatTextView>(R.id.lblExpDispatchDateItemSOTDF).text =
                    itemView.context?.getString(R.string.dispatched_date)
                // A parse failure, including a null date turned into an empty string, blanks the
                // field.
                itemView.findViewById<AppCompatTextView>(R.id.tvExpDispatchDateItemSOTDF).text = try {
                    outsdf.format(insdf2.parse(obj.dispatchDate?:""))
                }catch (ex: Exception){
                    ""
                }
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).visibility = View.INVISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).isEnabled = false
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDisDateItemSOTDF).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_shipped_false))

                itemView.findViewById<AppCompatTextView>(R.id.lblExpDispatchDateItemSOTDF).text =
                    itemView.context?.getString(R.string.exp_dispatch_date)
                itemView.findViewById<AppCompatTextView>(R.id.tvExpDispatchDateItemSOTDF).text = try {
                    outsdf.format(insdf2.parse(obj.expectedDispatchDate?:""))
                }catch (ex: Exception){
                    ""
                }

            }
            // Status 90 runs after the check above, so it keeps mark-received visible but disabled
            // and relabels it. It also swaps the delivery icon and shows deliveryDate.
            if ((obj.siStatusId?:-1) == 90) {//order delivered
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).isEnabled = false
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).isEnabled = false
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDisDateItemSOTDF).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_shipped_true))
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDelDate).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_delivered_true))

                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).visibility = View.INVISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).text =
                    itemView.context?.getText(R.string.received)
                itemView.findViewById<AppCompatTextView>(R.id.lblExpDeliveryDateItemSOTDF).text =
                    itemView.context?.getText(R.string.delivery_date)
                itemView.findViewById<AppCompatTextView>(R.id.tvDeliveryDateItemSOTDF).text = try {
                    outsdf.format(insdf2.parse(obj.deliveryDate?:""))
                }catch (ex: Exception){
                    ""
                }

                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).visibility = View.INVISIBLE
            } else {//order not delivered
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).text =
                    itemView.context?.getText(R.string.mark_received)
                itemView.findViewById<AppCompatTextView>(R.id.lblExpDeliveryDateItemSOTDF).text =
                    itemView.context?.getText(R.string.exp_delivery_date)
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDelDate).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_delivered_false))

                itemView.findViewById<AppCompatTextView>(R.id.tvDeliveryDateItemSOTDF).text = try {
                    outsdf.format(insdf2.parse(obj.expectedDeliveryDate?:""))
                }catch (ex: Exception){
                    ""
                }

            }

            // Runs last, so for status 60 or 65 it overrides the earlier checks: cancel is visible
            // but disabled with the cancelled text, and mark-received is hidden. For every other
            // status the cancel text is reset.
            if ((obj.siStatusId?:-1) == 60 || (obj.siStatusId?:-1) == 65) {//order cancelled
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).isEnabled = false
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).isEnabled = false
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).text =
                    itemView.context?.getString(R.string.cancelled)
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).text =
                    itemView.context?.getString(R.string.cancel)
            }
            // Listeners are attached on every bind. Both buttons go to the same onClick, so the
            // receiver must use the view's id to tell them apart.
            itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOTDF).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOTDF).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Passes the tapped view and the holder's layoutPosition, which the receiver can use
            // as an index into dataList.
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition)
        }
    }

    /**
     * Only one view type is ever created, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PartDetailsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_spare_order_track_detail,
                parent, false
            )
        )
    }

    override fun getItemCount() = dataList.size

    /**
     * The cast holds because onCreateViewHolder only ever returns PartDetailsViewHolder, and bind
     * reads its own position from the holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PartDetailsViewHolder).bind()
    }


}
