/*
 * Holds a fleet record parsed from JSON through Gson's key mapping and passes it between Android
 * components as a Parcelable. writeToParcel flattens the three nullable Ints and the name into a
 * Parcel, and Creator.createFromParcel rebuilds them by reading in exactly the same order.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FleetName(
    @SerializedName("fleet_type")
    val fleetType: Int? = 0,
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("location")
    val location: Int? = 0,
    @SerializedName("name")
    val name: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable Int is preceded by a presence flag (1 = value follows, 0 = null)
        if (fleetType != null) {
            parcel.writeInt(1)
            parcel.writeInt(fleetType)
        } else {
            parcel.writeInt(0)
        }
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        if (location != null) {
            parcel.writeInt(1)
            parcel.writeInt(location)
        } else {
            parcel.writeInt(0)
        }
        // The name needs no presence flag because Parcel.writeString accepts null and readString
        // returns it.
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FleetName> = Creator()
    }

    class Creator : Parcelable.Creator<FleetName> {
        override fun createFromParcel(parcel: Parcel): FleetName {
            // Each flag read decides whether a value follows: flag 0 gives null and reads no
            // value, so the next readInt is already the next field's flag.
            return FleetName(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FleetName?> {
            return arrayOfNulls(size)
        }
    }
}
