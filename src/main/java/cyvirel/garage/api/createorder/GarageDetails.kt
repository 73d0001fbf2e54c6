/*
 * Holds one garage record mapped from JSON by Gson and passes it between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must keep the same field order, because
 * the parcel stores values by position with no names. Nullable ints and the nested GarageDetail
 * get a leading presence marker, and isCheck is stored as 1 or 0. Sorting goes by name, ignoring
 * case.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.garage.api.response.OrderLeadBaseModel
import java.util.Locale

data class GarageDetails(

    @SerializedName("id") var id: Int? = 0,
    @SerializedName("name") var name: String? = "",
    @SerializedName("address") var address: String? = "",
    @SerializedName("location_id") var locationId: Int? = 0,
    @SerializedName("isCheck") var isCheck : Boolean = false,
    @SerializedName("garage_address") var garageAddress: GarageDetail? =null,
    @SerializedName("location") var location: String? = "",
    @SerializedName("garage_code") var garageCode: String? = "",

    @SerializedName("cluster_id") var clusterDd: String? = "",
    @SerializedName("garage_contact") var garageContact: String? = "",

    ): OrderLeadBaseModel(), Parcelable, Comparable<GarageDetails> {
    /**
     * Lowercases both names with the default locale, so "alpha" sorts before "Beta". A null name
     * on either side throws at !!.
     */
    override fun compareTo(other: GarageDetails): Int  = this.name!!.lowercase(Locale.getDefault()).compareTo(other.name!!.lowercase(Locale.getDefault()))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are prefixed with a presence marker: 1 when set, 0 when null
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        }?:parcel.writeInt(0)
        parcel.writeString(name)
        parcel.writeString(address)
        locationId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)

        }?:parcel.writeInt(0)
        parcel.writeInt(if (isCheck) 1 else 0)
        garageAddress?.let {
            parcel.writeInt(1)
            // The nested object writes its own fields inline, so its reader must consume exactly
            // those fields before location is read.
            it.writeToParcel(parcel, 0)
        }?:parcel.writeInt(0)
        parcel.writeString(location)
        parcel.writeString(garageCode)
        parcel.writeString(clusterDd)
        parcel.writeString(garageContact)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GarageDetails> {
        override fun createFromParcel(parcel: Parcel): GarageDetails {
            // Kotlin evaluates arguments left to right, so reads follow the write order. An id of
            // null was written as a single 0, so no second int is read; an id of 5 arrives as 1,
            // then 5.
            return GarageDetails(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt() != 0,
                if(parcel.readInt()!=0) GarageDetail.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GarageDetails?> {
            return arrayOfNulls(size)
        }
    }
}
