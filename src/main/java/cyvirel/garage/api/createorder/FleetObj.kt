package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * The fleet of an Order (fleet_obj). The app reads none of its fields, so it declares none; it
 * exists so that Order can be parsed and parcelled.
 */
class FleetObj() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FleetObj> {
        override fun createFromParcel(parcel: Parcel): FleetObj {
            return FleetObj(parcel)
        }

        override fun newArray(size: Int): Array<FleetObj?> {
            return arrayOfNulls(size)
        }
    }
}
