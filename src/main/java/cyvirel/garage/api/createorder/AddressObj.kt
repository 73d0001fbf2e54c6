package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * The address of an Order (address_obj). The app reads none of its fields, so it declares none; it
 * exists so that Order can be parsed and parcelled.
 */
class AddressObj() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressObj> {
        override fun createFromParcel(parcel: Parcel): AddressObj {
            return AddressObj(parcel)
        }

        override fun newArray(size: Int): Array<AddressObj?> {
            return arrayOfNulls(size)
        }
    }
}
