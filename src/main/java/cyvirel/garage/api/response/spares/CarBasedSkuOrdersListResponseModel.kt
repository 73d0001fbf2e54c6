/*
 * Wraps the car-based SKU order list response, which is an epoch string plus a list of order rows,
 * and makes it Parcelable. The writer emits epoch, then a presence flag, the list size and each
 * element. The Parcel constructor reads them back in that order and rebuilds the list as an
 * ArrayList sized to the stored count.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other models, this is a plain class, so it has no generated equals, hashCode or copy.
 */
class CarBasedSkuOrdersListResponseModel(
    @SerializedName("epoch")
    var epoch: String? = "",
    @SerializedName("sku_orders")
    var skuOrders: List<CarBasedSkuOrdersListingModel>? = listOf()
): Parcelable {
    // The list is stored as a presence flag, its size, then each element
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<CarBasedSkuOrdersListingModel>(size).apply {
                repeat(size) {
                    // readParcelable needs the element class's loader to resolve the class name
                    // that writeParcelable stored. The cast narrows its nullable result to the
                    // list's non-null element type.
                    add(parcel.readParcelable<CarBasedSkuOrdersListingModel>(CarBasedSkuOrdersListingModel::class.java.classLoader) as CarBasedSkuOrdersListingModel)
                }
            }
        } else {
            // A 0 flag yields a null list, not an empty one. An empty list writes flag 1 and size
            // 0, so it is read back as an empty ArrayList.
            null
        }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(epoch)
        val skuOrders = this.skuOrders
        if (skuOrders != null) {
            parcel.writeInt(1)
            parcel.writeInt(skuOrders.size)
            // CarBasedSkuOrdersListingModel is @Parcelize, so each element goes through
            // writeParcelable and the reader takes it back with readParcelable, size times.
            for (model in skuOrders) {
                parcel.writeParcelable(model, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarBasedSkuOrdersListResponseModel> {
        override fun createFromParcel(parcel: Parcel): CarBasedSkuOrdersListResponseModel {
            return CarBasedSkuOrdersListResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CarBasedSkuOrdersListResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
