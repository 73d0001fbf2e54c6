package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * An escalation type (EscalationObj) and a car type kind (CarTypeObj). The app reads none of its
 * fields, so it declares none; it exists so that those objects can be parsed and parcelled.
 */
class Type() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Type> {
        override fun createFromParcel(parcel: Parcel): Type {
            return Type(parcel)
        }

        override fun newArray(size: Int): Array<Type?> {
            return arrayOfNulls(size)
        }
    }
}
