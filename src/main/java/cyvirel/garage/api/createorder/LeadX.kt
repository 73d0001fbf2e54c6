package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * The lead of a createorder OrderModel. The app reads none of its fields, so it declares none; it
 * exists so that OrderModel can be parsed and parcelled.
 */
class LeadX() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LeadX> {
        override fun createFromParcel(parcel: Parcel): LeadX {
            return LeadX(parcel)
        }

        override fun newArray(size: Int): Array<LeadX?> {
            return arrayOfNulls(size)
        }
    }
}
