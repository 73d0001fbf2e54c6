/*
 * Holds fleet fields that Gson decodes under the annotated JSON keys, all as nullable strings, and
 * moves them through a Parcel for passing between Android components.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FleetInfo(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("location")
    var location: String? = "",
    @SerializedName("location_id")
    var locationId: String? = "",
    @SerializedName("is_demo")
    var isDemo: String? = "",
    @SerializedName("fleet_type")
    var fleetType: String? = "",
    @SerializedName("fleet_deal_id")
    var fleetDealId: String? = ""
) : Parcelable {
    /**
     * Reads the seven strings in the same order writeToParcel writes them. Reordering either side
     * alone shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Null values are written as null strings and come back as null, not as the empty-string
     * defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(location)
        parcel.writeString(locationId)
        parcel.writeString(isDemo)
        parcel.writeString(fleetType)
        parcel.writeString(fleetDealId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the field name CREATOR when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<FleetInfo> {
        override fun createFromParcel(parcel: Parcel): FleetInfo {
            return FleetInfo(parcel)
        }

        override fun newArray(size: Int): Array<FleetInfo?> {
            return arrayOfNulls(size)
        }
    }
}
