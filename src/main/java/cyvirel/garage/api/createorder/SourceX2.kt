package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * The source of a lead (LeadModel.source). The app reads none of its fields, so it declares none;
 * it exists so that LeadModel can be parsed and parcelled.
 */
class SourceX2() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SourceX2> {
        override fun createFromParcel(parcel: Parcel): SourceX2 {
            return SourceX2(parcel)
        }

        override fun newArray(size: Int): Array<SourceX2?> {
            return arrayOfNulls(size)
        }
    }
}
