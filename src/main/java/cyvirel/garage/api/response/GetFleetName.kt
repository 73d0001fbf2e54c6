package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The fleet of an order (get_fleet_name); fleetType "1" is a retail fleet.
 */
data class GetFleetName(
    @SerializedName("fleet_type")
    var fleetType: String? = null
) : Parcelable {
    // The reads must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fleetType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetFleetName> {
        override fun createFromParcel(parcel: Parcel): GetFleetName {
            return GetFleetName(parcel)
        }

        override fun newArray(size: Int): Array<GetFleetName?> {
            return arrayOfNulls(size)
        }
    }
}
