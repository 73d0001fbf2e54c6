package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The garage of an order: its id, contact number and seller address (whose GSTIN decides GST
 * against IGST on insurance orders).
 */
data class Garage(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("garage_contact")
    var garageContact: String? = null,
    @SerializedName("seller_address")
    var sellerAddress: SellerAddress? = null
) : Parcelable {
    // Nullable numbers and nested objects are preceded by a presence flag (1 = value follows,
    // 0 = null), so the reads here must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) SellerAddress.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(garageContact)
        sellerAddress?.let { parcel.writeInt(1); it.writeToParcel(parcel, 0) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Garage> {
        override fun createFromParcel(parcel: Parcel): Garage {
            return Garage(parcel)
        }

        override fun newArray(size: Int): Array<Garage?> {
            return arrayOfNulls(size)
        }
    }
}
