/*
 * Carries a garage's address lines, city and landmark as nullable Strings mapped from JSON. They
 * pass between Android components as a Parcelable, with writeToParcel and Creator.createFromParcel
 * keeping the same four-field order.
 */
package cyvirel.garage.api.createorder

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
     * The write order here must stay identical to the read order in createFromParcel.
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

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GarageDetail> = Creator()
    }

    class Creator : Parcelable.Creator<GarageDetail> {
        override fun createFromParcel(parcel: Parcel): GarageDetail {
            // The strings are read back positionally into address1, address2, city and landmark,
            // and a null read stays null.
            return GarageDetail(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GarageDetail?> {
            return arrayOfNulls(size)
        }
    }
}
