/*
 * Shows a mixed list of spare-part rows in a RecyclerView, with two card layouts chosen by each
 * item's runtime type. SearchedSkuModel items get an editable order card: name, a horizontal photo
 * strip, a starting price, an OEM/OES choice, a quantity and action buttons. Every other item is
 * cast to Sku and gets a tracking card whose labels, icons and buttons follow its status id. Both
 * holders pass every click, with the row's layoutPosition, to recyclerItemClickListener, which has
 * to tell the controls apart by view id. The date formats and the nested photo view pool are
 * shared by all rows.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.api.response.spares.Sku
import cyvirel.garage.api.response.spares.SkuBaseModel
import cyvirel.garage.interfaces.NewPhotoListener
import cyvirel.garage.interfaces.RecyclerItemClickListener
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The list itself is never changed here, but binding an order row can rewrite that item's
 * partType. Any element that is not a SearchedSkuModel must be a Sku, or its bind throws
 * ClassCastException.
 */
class SkuOrderedAndUnOrderedAdapter(
    val dataList: List<SkuBaseModel>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    internal var mPhotoListener: NewPhotoListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type ids returned by getItemViewType and read back in onCreateViewHolder.
     */
    private val SKU_TO_BE_ORDERED = 1
    private val SKU_ALREADY_ORDERED = 2
    /**
     * insdf reads date-only placedOn values; insdf2 reads full timestamps for the dispatch and
     * delivery dates; outsdf prints day plus English month abbreviation. All holders share these
     * instances.
     */
    private val insdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val insdf2: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
    private val outsdf: SimpleDateFormat = SimpleDateFormat("dd MMM", Locale.ENGLISH)
    /**
     * One pool shared by every nested photo RecyclerView, so photo views released by one row can
     * be reused by another.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Any viewType other than SKU_TO_BE_ORDERED gets the tracking layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == SKU_TO_BE_ORDERED) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_spare_order, parent, false)
            holder = PartsToBeOrderedDetailsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_spare_order_track, parent, false)
            holder = PartsOrderedDetailsViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (dataList[position] is SearchedSkuModel) {
            SKU_TO_BE_ORDERED
        } else {
            SKU_ALREADY_ORDERED
        }
    }

    /**
     * Runs the same type test as getItemViewType, so the holder cast matches the layout built for
     * that type. bind takes no position and reads layoutPosition itself.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (dataList[position] is SearchedSkuModel) {
           val pToBE =  holder as PartsToBeOrderedDetailsViewHolder
            pToBE.bind()
        } else {
            val pTA = holder as PartsOrderedDetailsViewHolder
            pTA.bind()
        }
    }

    /**
     * Order card for a SearchedSkuModel. All its tappable controls share this one click handler.
     */
    inner class PartsToBeOrderedDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        /**
         * Two fixed decimals, e.g. a lowestPrice of "12.5" shows as "12.50".
         */
        val precision = DecimalFormat("0.00")
        override fun onClick(v: View?) {
            recyclerItemClickListener
                .onRecyclerItemClicked(v, layoutPosition)

        }

        fun bind() {
            val searchItem = dataList[layoutPosition] as SearchedSkuModel
            // A new horizontal layout manager is set on every bind; the prefetch count of 4 lets
            // the nested list prepare four photos ahead of time.
            itemView.findViewById<RecyclerView>(R.id.rvOrderImageSpF).layoutManager = LinearLayoutManager(
                itemView.findViewById<RecyclerView>(
                    R.id.rvOrderImageSpF
                ).context, RecyclerView.HORIZONTAL, false
            ).apply {
                initialPrefetchItemCount = 4
            }

            itemView.findViewById<AppCompatTextView>(R.id.tvOrderItemSpF).text = searchItem.partName ?: ""
            itemView.findViewById<RecyclerView>(R.id.rvOrderImageSpF).let {recyclerView ->
                recyclerView.adapter =
                    SparesPhotoAdapter(searchItem.spareImages, mPhotoListener, layoutPosition)
                    recyclerView.setRecycledViewPool(viewPool)
                    recyclerView            }
            itemView.findViewById<AppCompatTextView>(R.id.tvItemPriceSpF).text = itemView.context?.run {
                getString(R.string.price_from,
                    precision.format((searchItem.lowestPrice ?: "0.0").toDouble()))
            }
            // Holders are recycled, so both groups are shown again first and the branches below
            // hide the ones that don't apply.
            itemView.findViewById<Group>(R.id.oesGroup).visibility = View.VISIBLE
            itemView.findViewById<Group>(R.id.oemGroup).visibility = View.VISIBLE
            // Stock-one items keep only the group that matches partType and show their real part
            // number.
            if (searchItem.isStockOne == true) {
                // Elvis binds tighter than ==, so this reads (partType ?: "oem") == "oem" and a
                // null type counts as OEM.
                if (searchItem.partType ?: "oem" == "oem") {
                    itemView.findViewById<Group>(R.id.oesGroup).visibility = View.GONE
                }
                else {
                    itemView.findViewById<Group>(R.id.oemGroup).visibility = View.GONE
                }
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderPartNumberSpF).text =  itemView.context?.run {
                    getString(R.string.sku_code_placeholder, searchItem.partNumber ?: "")
                }
            }
            else {
                // When the item is not stock-one, the variant flags decide visibility, and a
                // missing variant forces partType onto the model. If both flags are false, both
                // groups hide and partType ends as "oem", because the second write wins. The model
                // change persists, so later binds and the click listener see it.
                if (searchItem.hasOemVariants == true)
                    itemView.findViewById<Group>(R.id.oemGroup).visibility = View.VISIBLE
                else {
                    itemView.findViewById<Group>(R.id.oemGroup).visibility = View.GONE
                    searchItem.partType = "oes"
                }
                if (searchItem.hasOesVariants == true)
                    itemView.findViewById<Group>(R.id.oesGroup).visibility = View.VISIBLE
                else {
                    itemView.findViewById<Group>(R.id.oesGroup).visibility = View.GONE
                    searchItem.partType = "oem"
                }
                // Rows that are not stock-one show "NA" in place of a part number.
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderPartNumberSpF).text = itemView.context?.run {
                    getString(R.string.sku_code_placeholder, "NA")
                }
            }

            // The radio images mirror partType. Any value other than "oem" or null, including
            // "oes", selects OES.
            if (searchItem.partType ?: "oem" == "oem") {
                itemView.findViewById<AppCompatImageView>(R.id.rbOesRadio).setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.findViewById<AppCompatImageView>(R.id
                        .rbOesRadio).context,
                        R.drawable.btn_radio_off))
                itemView.findViewById<AppCompatImageView>(R.id.rbOemRadio).setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.findViewById<AppCompatImageView>(R.id
                            .rbOemRadio).context,
                        R.drawable.btn_radio_on))
            }
            else {
                itemView.findViewById<AppCompatImageView>(R.id.rbOesRadio).setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.findViewById<AppCompatImageView>(R.id
                            .rbOesRadio).context,
                        R.drawable.btn_radio_on))
                itemView.findViewById<AppCompatImageView>(R.id.rbOemRadio).setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.findViewById<AppCompatImageView>(R.id
                            .rbOemRadio).context,
                        R.drawable.btn_radio_off))
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvQuantitySOF).text = searchItem.quantity.toString()
            // Each choice has both an image and a text label wired to onClick, so the listener
            // must treat rbOesRadio/rbOESSpF and rbOemRadio/rbOEMSpF as pairs. Listeners are
            // reassigned on every bind.
            itemView.findViewById<AppCompatImageView>(R.id.rbOesRadio).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(R.id.rbOESSpF).setOnClickListener(this)
            itemView.findViewById<AppCompatImageView>(R.id.rbOemRadio).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(R.id.rbOEMSpF).setOnClickListener(this)
            itemView.findViewById<AppCompatImageView>(R.id.ivDecrementQuantitySOF).setOnClickListener(this)
            itemView.findViewById<AppCompatImageView>(R.id.ivIncrementQuantitySOF).setOnClickListener(this)
            itemView.findViewById<AppCompatButton>(R.id.btnOrderSpF).setOnClickListener(this)
            itemView.findViewById<AppCompatImageView>(R.id.ivAddImageSpF).setOnClickListener(this)
            itemView.findViewById<AppCompatImageView>(R.id.ivCloseSpF).setOnClickListener(this)
        }
    }

    /**
     * Tracking card for an already ordered Sku. Only the cancel and mark-received texts are made
     * clickable.
     */
    inner class PartsOrderedDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        override fun onClick(v: View?) {
            recyclerItemClickListener
                .onRecyclerItemClicked(v, layoutPosition)
        }



        fun bind() {
            // Any item that reached this holder failed the SearchedSkuModel test and must be a
            // Sku.
            val skuItem = dataList[layoutPosition] as Sku
            itemView.findViewById<AppCompatTextView>(R.id.tvIdSOF).text = itemView.context?.run {
                getString(R.string.id_val, skuItem.skuOrderId ?: "")
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvOrderItemSOF).text = skuItem.partName ?: ""
            // A null quantity is shown as 1.
            itemView.findViewById<AppCompatTextView>(R.id.tvOrderItemQtySOF).text = itemView.context?.run {
                getString(R.string.qty_val, 
                    (skuItem.quantity ?: 1).toString())
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvPartNoItemSOF).text = itemView.context?.run {
                getString(R.string.part_no_val, skuItem.partNumber ?: "")
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvOrderItemPriceItemSOF).text = itemView.context?.run {
                // The price string is shown as given, unlike lowestPrice, which is parsed and
                // formatted.
                getString(R.string.price_val,
                    (skuItem.price ?: "0.0"))
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvAWBNoItemSOF).text = itemView.context?.run {
                getString(R.string.awb_no_val, skuItem.awbNumber ?: "")
            }
            // placedOn is date-only and parsed with insdf. A null or unparsable value leaves the
            // field blank rather than failing the bind.
            try {
                itemView.findViewById<AppCompatTextView>(R.id.tvPlacedOnItemSOF).text = outsdf.format(insdf.parse(skuItem.placedOn ?: ""))
            }
            catch (ex: Exception) {
                itemView.findViewById<AppCompatTextView>(R.id.tvPlacedOnItemSOF).text = ""
            }

            // Resets label, enabled state and visibility, since a recycled holder may still carry
            // another row's state.
            itemView.findViewById<AppCompatTextView>(R.id.lblExpDispatchDateItemSOF).text = itemView.context?.getString(R.string.exp_dispatch_date)
            itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).isEnabled = true
            itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).isEnabled = true
            itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).visibility = View.VISIBLE
            // The three status blocks run in order, and later ones override earlier ones. With
            // status 90, this block hides cancel and shows the dispatch date. The delivered block
            // then disables both buttons and relabels mark-received as received. The final block
            // only resets the cancel text.
            if (skuItem.siStatusId ?: -1 == 75 || skuItem.siStatusId ?: -1 == 90) { //item is dispatched
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).isEnabled = false
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).visibility = View.INVISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDisDateItemSOF).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_shipped_true))
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).isEnabled = true
                itemView.findViewById<AppCompatTextView>(R.id.lblExpDispatchDateItemSOF).text = itemView.context?.getString(R.string.dispatched_date)
                // Dispatch dates are full timestamps, so insdf2 is used; a failed parse yields an
                // empty string.
                itemView.findViewById<AppCompatTextView>(R.id.tvExpDispatchDateItemSOF).text = try {
                    outsdf.format(insdf2.parse(skuItem.dispatchDate ?: ""))
                }
                catch (ex: Exception) {
                    ""
                }
            }
            else {
                // Rows not yet dispatched cannot be marked received, and the expected dispatch
                // date is shown instead.
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).visibility = View.INVISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).isEnabled = false
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDisDateItemSOF).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_shipped_false))
                itemView.findViewById<AppCompatTextView>(R.id.lblExpDispatchDateItemSOF).text = itemView.context?.getString(R.string.exp_dispatch_date)
                itemView.findViewById<AppCompatTextView>(R.id.tvExpDispatchDateItemSOF).text = try {
                    outsdf.format(insdf2.parse(skuItem.expectedDispatchDate ?: ""))
                }
                catch (ex: Exception) {
                    ""
                }
            }

            // Overrides the dispatched block's enabled mark-received button: it stays visible but
            // disabled.
            if (skuItem.siStatusId ?: -1 == 90) { //item is delivered
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).isEnabled = false
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).isEnabled = false
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDisDateItemSOF).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_shipped_true))
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDelDate).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_delivered_true))

                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).visibility = View.INVISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).text = itemView.context?.getText(
                    R.string.received)
                itemView.findViewById<AppCompatTextView>(R.id.lblExpDeliveryDateItemSOF).text = itemView.context?.getText(
                    R.string.delivery_date)
                itemView.findViewById<AppCompatTextView>(R.id.tvDeliveryDateItemSOF).text = try {
                    outsdf.format(insdf2.parse(skuItem.deliveryDate ?: ""))
                }
                catch (ex: Exception) {
                    ""
                }
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).visibility = View.INVISIBLE
            }
            else {
                // Non-delivered rows restore the mark-received text and expected-delivery label
                // that a recycled delivered row may have changed.
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).text = itemView.context?.getText(
                    R.string.mark_received)
                itemView.findViewById<AppCompatTextView>(R.id.lblExpDeliveryDateItemSOF).text = itemView.context?.getText(
                    R.string.exp_delivery_date)
                itemView.findViewById<AppCompatImageView>(R.id.ivExpDelDate).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_delivered_false))
                itemView.findViewById<AppCompatTextView>(R.id.tvDeliveryDateItemSOF).text = try {
                    outsdf.format(insdf2.parse(skuItem.expectedDeliveryDate ?: ""))
                }
                catch (ex: Exception) {
                    ""
                }
            }

            // Runs last so it wins over the earlier blocks. With status 60, the first block has
            // already hidden mark-received; this one shows cancel as a disabled "cancelled" label.
            if (skuItem.siStatusId ?: -1 == 60 || skuItem.siStatusId ?: -1 == 65) { //item is cancelled
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).isEnabled = false
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).isEnabled = false
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).text = itemView.context?.getString(R.string.cancelled)
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).visibility = View.INVISIBLE
            }
            else {
                // Restores the cancel text, since a recycled holder may still read "cancelled".
                itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).text = itemView.context?.getString(R.string.cancel)
            }

            // Both texts are wired even when disabled or invisible; disabled views don't deliver
            // clicks, but the listener still gets taps from enabled ones by id.
            itemView.findViewById<AppCompatTextView>(R.id.tvMarkReceivedItemSOF).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(R.id.tvCancelItemSOF).setOnClickListener(this)
        }



    }
}
