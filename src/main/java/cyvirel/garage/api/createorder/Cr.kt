package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The customer-relation agent (CR) of an order. Its id is sent back as cr_id and its mobile as
 * cr_mobile.
 */
data class Cr(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("mobile")
    var mobile: String? = null
) : Parcelable {
    // The reads must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cr> {
        override fun createFromParcel(parcel: Parcel): Cr {
            return Cr(parcel)
        }

        override fun newArray(size: Int): Array<Cr?> {
            return arrayOfNulls(size)
        }
    }
}
