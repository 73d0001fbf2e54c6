package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * The agent of a lead (LeadModel.agent). The app reads none of its fields, so it declares none; it
 * exists so that LeadModel can be parsed and parcelled.
 */
class Agent() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Agent> {
        override fun createFromParcel(parcel: Parcel): Agent {
            return Agent(parcel)
        }

        override fun newArray(size: Int): Array<Agent?> {
            return arrayOfNulls(size)
        }
    }
}
