/*
 * Shows a mixed list of spare-part orders in a RecyclerView and picks one of two row layouts from
 * the runtime type of each item. getItemViewType and onBindViewHolder use the same test, whether
 * the item is a CarBasedSkuOrdersListingModel, so every other item gets the bulk layout and is
 * cast to BulkSkuOrdersListingModel. Each holder reads its model from the shared dataList at its
 * layoutPosition and fills text views from nullable fields with fallbacks. Row taps go to the
 * supplied RecyclerItemClickListener along with that position.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.BulkSkuOrdersListingModel
import cyvirel.garage.api.response.spares.CarBasedSkuOrdersListingModel
import cyvirel.garage.api.response.spares.SkuOrdersBaseListingModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

class SparesTrackingListingAdapter constructor(val dataList: List<SkuOrdersBaseListingModel>, val recyclerItemClickListener: RecyclerItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids; the values only need to differ and to match between getItemViewType and
     * onCreateViewHolder.
     */
    private val CAR_BASED_MODEL: Int = 1
    private val BULK_BASED_MODEL: Int = 2
    /**
     * insdf parses year-month-day strings and outsdf writes day plus short month name;
     * Locale.ENGLISH keeps month names the same whatever the device language is.
     */
    private val insdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val outsdf = SimpleDateFormat("dd MMM", Locale.ENGLISH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than CAR_BASED_MODEL gets the bulk layout.
        var holder = if (viewType == CAR_BASED_MODEL) {
            CarBasedSkuOrderListingViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_spare_car_based_order_track, parent, false
                )
            )
        } else {
            BulkBasedSkuOrderListingViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_spare_bulk_order_track, parent, false
                )
            )
        }
        return holder;
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (dataList[position] is CarBasedSkuOrdersListingModel) {
            CAR_BASED_MODEL
        } else {
            BULK_BASED_MODEL
        }
    }

    /**
     * The holder casts hold only because getItemViewType made the same type test for this
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (dataList[position] is CarBasedSkuOrdersListingModel) {
            (holder as CarBasedSkuOrderListingViewHolder).bind()
        } else {
            (holder as BulkBasedSkuOrderListingViewHolder).bind()
        }
    }

    inner class CarBasedSkuOrderListingViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        /**
         * The "0.00" pattern always prints two decimals and at least one integer digit, so 1234.5
         * becomes "1234.50" and 0.5 becomes "0.50".
         */
        val precision = DecimalFormat("0.00")
        fun bind() {
            val model = dataList[layoutPosition]
            model?.let {
                model as CarBasedSkuOrdersListingModel
                // Brand and model are joined with no separator, and a missing part adds nothing.
                itemView.findViewById<AppCompatTextView>(R.id.tvCarNameCBItem).text =
                    (model.cars?.carTbl?.brand ?: "") + (model.cars?.carTbl?.model
                        ?: "")
                itemView.findViewById<AppCompatTextView>(R.id.tvCarRegCBItem).text =
                    model.cars?.registrationNo ?: ""
                // Glide loads only when the image URL is neither null nor empty; else it clears the
                // view.
                if (!model.cars?.carTbl?.carModel?.carImageUrl.isNullOrEmpty()) {
                    Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivCarImageCBItem).context)
                        .load(model.cars?.carTbl?.carModel?.carImageUrl ?: "")
                        .into(itemView.findViewById<AppCompatImageView>(R.id.ivCarImageCBItem))
                } else {
                    // Holders are recycled, so clearing cancels any earlier load and removes an
                    // image left from another row.
                    Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivCarImageCBItem).context)
                        .clear(itemView.findViewById<AppCompatImageView>(R.id.ivCarImageCBItem))
                }
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderIdCBItem).text =
                    itemView.context?.getString(
                        R.string.order_id_placeholder,
                        (model.skuOrderId ?: "")
                    )
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderPartsCBItem).text =
                    itemView.context?.getString(
                        R.string.ordered_parts_placeholder, (model.partsOrdered ?: 0)
                    )
                // Pending is ordered minus cancelled, delivered and returned, with each null taken
                // as 0; for example 10 ordered, 2 cancelled, 5 delivered and 1 returned gives 2.
                itemView.findViewById<AppCompatTextView>(R.id.tvPendingPartsCBItem).text =
                    itemView.context?.getString(
                        R.string.pending_parts_placeholder, (model.partsOrdered ?: 0)
                                - (model.partsCancelled ?: 0) - (model.partsDelivered
                            ?: 0) - (model.partsReturned ?: 0)
                    )
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderAmountCBItem).text =
                    itemView.context?.getString(
                        R.string.order_amount_placeholder, precision.format(
                            model.orderAmount?.toDouble() ?: 0.0
                        )
                    )
            }
            // The listener is set on each bind, outside the null check, so the row answers taps
            // even when nothing was filled in.
            itemView.findViewById<CardView>(R.id.rowOrderCarBased).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The position is read at tap time, so the listener gets the row's current layout
            // position.
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition)
        }
    }

    inner class BulkBasedSkuOrderListingViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val precision = DecimalFormat("0.00")
        fun bind() {
            // The bulk row has no car fields; instead it shows an order date, which the car-based
            // row does not.
            val model = dataList[layoutPosition]
            model?.let {
                model as BulkSkuOrdersListingModel
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderNoBOItem).text =
                    itemView.context?.getString(
                        R.string.order_id_placeholder,
                        (model.skuOrderId ?: "")
                    )
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderPartsBOItem).text =
                    itemView.context?.getString(
                        R.string.ordered_parts_placeholder,
                        model.partsOrdered ?: 0
                    )
                itemView.findViewById<AppCompatTextView>(R.id.tvPendingPartsBOItem).text =
                    itemView.context?.getString(
                        R.string.pending_parts_placeholder, (model.partsOrdered ?: 0)
                                - (model.partsCancelled ?: 0) - (model.partsDelivered
                            ?: 0) - (model.partsReturned ?: 0)
                    )
                // Here orderAmount is passed to the formatter as it is, with no conversion.
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderAmountBOItem).text =
                    itemView.context?.getString(
                        R.string.order_amount_placeholder,
                        precision.format(model.orderAmount ?: 0.0)
                    )
                // A null orderedDate becomes an empty string, which fails to parse; any parse
                // failure is caught and blanks the date view, so a recycled row never keeps an
                // older date.
                try {
                    (itemView.findViewById<AppCompatTextView>(R.id.tvOrderDateBOItem)).setText(
                        outsdf.format(insdf.parse(model.orderedDate?:""))
                    )
                } catch (e: Exception) {
                    (itemView.findViewById<AppCompatTextView>(R.id.tvOrderDateBOItem)).setText(
                        ""
                    )
                }

            }
            // Same as the car-based row: the tap target is the whole card, and it is set again on
            // each bind.
            itemView.findViewById<CardView>(R.id.rowOrderBulkBased).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition)
        }
    }
}
