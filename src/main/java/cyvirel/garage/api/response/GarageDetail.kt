/*
 * Holds two address lines, a city and a landmark decoded by Gson, and passes them through a Parcel
 * as four strings in a fixed order.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GarageDetail(
    @SerializedName("address_1")
    var address1: String? = "",
    @SerializedName("address_2")
    var address2: String? = "",
    @SerializedName("city")
    var city: String? = "",
    @SerializedName("landmark")
    var landmark: String? = ""
) : Parcelable {
    /**
     * The read order must mirror writeToParcel: address1, address2, city, landmark.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Null fields survive the round trip as null rather than as the empty-string defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(city)
        parcel.writeString(landmark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GarageDetail> {
        override fun createFromParcel(parcel: Parcel): GarageDetail {
            return GarageDetail(parcel)
        }

        override fun newArray(size: Int): Array<GarageDetail?> {
            return arrayOfNulls(size)
        }
    }
}
