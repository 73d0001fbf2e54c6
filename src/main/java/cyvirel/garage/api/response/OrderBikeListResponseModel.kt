/*
 * Holds a bike-order list response whose fields Gson fills from the annotated JSON keys, and lets
 * Android pass it through a Parcel. writeToParcel writes epoch, then the order list, then
 * totalCount, and CREATOR.createFromParcel reads them back in that exact order. Each item is
 * written by its own writeToParcel and read by OrderBikeListItemModel.CREATOR, so the item format
 * must match on both sides.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderBikeListResponseModel(

    @SerializedName("epoch")
    var epoch: String? = "",
    @SerializedName("bike_orders")
    var bikeOrders: List<OrderBikeListItemModel>? = ArrayList(),
    @SerializedName("total_count")
    var totalCount: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(epoch)
        // A list is written as a presence flag, then its size and items
        val bikeOrders = bikeOrders
        if (bikeOrders != null) {
            parcel.writeInt(1)
            parcel.writeInt(bikeOrders.size)
            for (model in bikeOrders) {
                model.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable lookup
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<OrderBikeListResponseModel> {
        override fun createFromParcel(parcel: Parcel): OrderBikeListResponseModel {
            val epoch = parcel.readString()
            val bikeOrders: ArrayList<OrderBikeListItemModel>?
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                bikeOrders = ArrayList(size)
                repeat(size) {
                    bikeOrders.add(OrderBikeListItemModel.CREATOR.createFromParcel(parcel))
                }
            } else {
                bikeOrders = null
            }
            val totalCount = parcel.readString()
            // Reads are positional, so any change to the write order in writeToParcel must be
            // mirrored here.
            return OrderBikeListResponseModel(epoch, bikeOrders, totalCount)
        }

        override fun newArray(size: Int): Array<OrderBikeListResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
