/*
 * Wraps a single fleet type string that Gson maps from the fleet_type key and that can be passed
 * through an Android Parcel. The one string written by writeToParcel is read back by the Parcel
 * constructor that CREATOR calls.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FleetData(
        @SerializedName("fleet_type")
        var fleetType: String? = ""
) : Parcelable    {
        constructor(parcel: Parcel) : this(parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // A null fleetType is written as null and read back as null, so no presence flag
                // is needed.
                parcel.writeString(fleetType)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField val CREATOR: Parcelable.Creator<FleetData> = object: Parcelable.Creator<FleetData> {
                        override fun createFromParcel(parcel: Parcel): FleetData {
                                return FleetData(parcel)
                        }

                        override fun newArray(size: Int): Array<FleetData?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
