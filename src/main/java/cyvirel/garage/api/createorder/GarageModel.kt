/*
 * Holds a garage record mapped by Gson, with id as a string and location_id as a nested CarType
 * object, and moves it between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must list the fields in the same order, since strings are read back
 * purely by position.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.garage.api.response.OrderLeadBaseModel

data class GarageModel(
    @SerializedName("name") var name: String? = "",
    @SerializedName("address") var address: String? = "",
    @SerializedName("location_id") var locationId: CarType?,
    @SerializedName("garage_address") var garageAddress: GarageDetail?,
    @SerializedName("location") var location: String? = "",
    @SerializedName("garage_code") var garageCode: String? = "",
    @SerializedName("cluster_id") var clusterId: String? = "",
    @SerializedName("id") var id: String? = "",
    @SerializedName("garage_contact") var garageContact: String? = "",
) :  OrderLeadBaseModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        // Nested parcelables are prefixed with a presence marker: 1 when set, 0 when null
        locationId?.let {
            parcel.writeInt(1)
            // CarType writes its fields inline right after the marker. CarType.createFromParcel
            // must read back exactly those fields before the garageAddress marker is read.
            it.writeToParcel(parcel, 0)
        }?:parcel.writeInt(0)
        garageAddress?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        }?:parcel.writeInt(0)
        parcel.writeString(location)
        parcel.writeString(garageCode)
        parcel.writeString(clusterId)
        // Here id is written after clusterId, so it is the eighth value read back, not the first
        // as in GarageDetails.
        parcel.writeString(id)
        parcel.writeString(garageContact)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GarageModel> {
        override fun createFromParcel(parcel: Parcel): GarageModel {
            // Arguments are evaluated left to right, so each readInt marker is checked just before
            // the nested object it guards. A 0 leaves the parcel position on the next field.
            return GarageModel(
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() != 0) CarType.createFromParcel(parcel) else null,
                if(parcel.readInt() != 0) GarageDetail.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GarageModel?> {
            return arrayOfNulls(size)
        }
    }
}
