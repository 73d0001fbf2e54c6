/*
 * Request that places or updates several spare items against one order, Gson-mapped for the API
 * and Parcelable between Android components. The parcel holds the order id, then an item count,
 * then each SkuToOrder in list order, and createFromParcel reads them in that same sequence.
 */
package cyvirel.garage.api.request.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PlaceOrUpdateSkuCarWiseOrder(
        @SerializedName("order_id")
        var orderId: String? = "0",
        @SerializedName("spare_items")
        var skuToOrder: List<SkuToOrder> = listOf()
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(orderId)
        skuToOrder.apply {
            // The count prefix tells the reader how many items to rebuild; an empty list writes 0
            // and nothing after it.
            dest.writeInt(this.size)
            forEach {
                it.writeToParcel(dest, 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceOrUpdateSkuCarWiseOrder> = object : Parcelable.Creator<PlaceOrUpdateSkuCarWiseOrder> {
            override fun createFromParcel(source: Parcel): PlaceOrUpdateSkuCarWiseOrder =
                    PlaceOrUpdateSkuCarWiseOrder(
                            source.readString(),
                            ArrayList<SkuToOrder>().apply {
                                // Loops over the stored count, so 2 gives indices 0 and 1, and
                                // each pass reads one item from the parcel.
                                source.readInt().apply {
                                    for (i in 0 until this)
                                        add(SkuToOrder.CREATOR.createFromParcel(source))
                                }
                            }
                    )

            override fun newArray(size: Int): Array<PlaceOrUpdateSkuCarWiseOrder?> = arrayOfNulls(size)
        }
    }
}
