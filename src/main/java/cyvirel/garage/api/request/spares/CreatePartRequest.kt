/*
 * Request naming one spare item against an order, Gson-mapped for the API and Parcelable for
 * passing between Android components. The parcel holds values only, with no keys, so writeToParcel
 * and createFromParcel must read and write in the same order.
 */
package cyvirel.garage.api.request.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CreatePartRequest(
        @SerializedName("order_id")
        var orderId: String? = "0",
        @SerializedName("spare_item")
        var skuToOrder: SkuToOrder? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(orderId)
        // A 1/0 marker goes before the optional item so the reader knows whether item data
        // follows; a null item writes only 0.
        dest.writeInt(skuToOrder?.let { 1 } ?: 0)
        skuToOrder?.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreatePartRequest> = object : Parcelable.Creator<CreatePartRequest> {
            override fun createFromParcel(source: Parcel): CreatePartRequest =
                    CreatePartRequest(
                            source.readString(),
                            if (source.readInt() != 0) SkuToOrder.CREATOR.createFromParcel(source) else null
                    )

            override fun newArray(size: Int): Array<CreatePartRequest?> = arrayOfNulls(size)
        }
    }
}
