package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * One entry of a car's spec list (CarSpecsList, CarSpectModel). The app reads none of its fields,
 * so it declares none; it exists so that the spec lists can be parsed and parcelled.
 */
class Spect() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Spect> {
        override fun createFromParcel(parcel: Parcel): Spect {
            return Spect(parcel)
        }

        override fun newArray(size: Int): Array<Spect?> {
            return arrayOfNulls(size)
        }
    }
}
