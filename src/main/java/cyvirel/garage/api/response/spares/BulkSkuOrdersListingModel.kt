/*
 * Holds one bulk SKU order row that Gson fills from the listing response by the serialized names,
 * and lets it travel between Android components as a Parcelable. writeToParcel writes the fields
 * in declaration order. The Parcel constructor, reached through CREATOR, reads them back in that
 * same order, so the two must change together. Each nullable number is preceded by a 1 or 0
 * presence flag, while strings are written directly.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BulkSkuOrdersListingModel(
    @SerializedName("order_amount")
    var orderAmount: Double? = 0.0,
    @SerializedName("ordered_date")
    var orderedDate: String? = "",
    @SerializedName("parts_ordered")
    var partsOrdered: Int? = 0,
    @SerializedName("sku_order_id")
    var skuOrderId: String? = "0",
    @SerializedName("parts_cancelled")
    var partsCancelled: Int? = 0,
    @SerializedName("parts_delivered")
    var partsDelivered: Int? = 0,
    @SerializedName("parts_returned")
    var partsReturned: Int? = 0
): SkuOrdersBaseListingModel(), Parcelable {
    // Nullable numbers are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null) {
    }

    /**
     * The order here must match the Parcel constructor exactly. For example, a null partsOrdered
     * writes only a 0, so the reader skips the value read and later fields stay aligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The mutable property is copied into a local so that the null check and the write see the
        // same value.
        val orderAmount = this.orderAmount
        if (orderAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(orderAmount)
        } else {
            parcel.writeInt(0)
        }
        // Strings need no flag, because writeString records null itself and readString returns it.
        parcel.writeString(orderedDate)
        val partsOrdered = this.partsOrdered
        if (partsOrdered != null) {
            parcel.writeInt(1)
            parcel.writeInt(partsOrdered)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(skuOrderId)
        val partsCancelled = this.partsCancelled
        if (partsCancelled != null) {
            parcel.writeInt(1)
            parcel.writeInt(partsCancelled)
        } else {
            parcel.writeInt(0)
        }
        val partsDelivered = this.partsDelivered
        if (partsDelivered != null) {
            parcel.writeInt(1)
            parcel.writeInt(partsDelivered)
        } else {
            parcel.writeInt(0)
        }
        val partsReturned = this.partsReturned
        if (partsReturned != null) {
            parcel.writeInt(1)
            parcel.writeInt(partsReturned)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the CREATOR name to rebuild single instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<BulkSkuOrdersListingModel> {
        override fun createFromParcel(parcel: Parcel): BulkSkuOrdersListingModel {
            return BulkSkuOrdersListingModel(parcel)
        }

        override fun newArray(size: Int): Array<BulkSkuOrdersListingModel?> {
            return arrayOfNulls(size)
        }
    }
}
