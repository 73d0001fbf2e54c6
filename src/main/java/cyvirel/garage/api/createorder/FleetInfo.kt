/*
 * Carries a fleet's identity, location and flags as six nullable strings mapped from JSON by Gson
 * and passed between Android components as a Parcelable. writeToParcel writes the strings in
 * declaration order, and the Parcel constructor, invoked through CREATOR, reads them back by
 * position, so the two lists must stay aligned.
 */
package cyvirel.garage.api.createorder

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
        var fleetType: String? = ""
) : Parcelable    {
        /**
         * Arguments are positional. Because all six fields are strings, swapping two reads, such
         * as location and locationId, would compile and run but silently put each value into the
         * other field.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(name)
                parcel.writeString(location)
                parcel.writeString(locationId)
                parcel.writeString(isDemo)
                parcel.writeString(fleetType)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField val CREATOR: Parcelable.Creator<FleetInfo> = object: Parcelable.Creator<FleetInfo> {
                        override fun createFromParcel(parcel: Parcel): FleetInfo {
                                return FleetInfo(parcel)
                        }

                        override fun newArray(size: Int): Array<FleetInfo?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
