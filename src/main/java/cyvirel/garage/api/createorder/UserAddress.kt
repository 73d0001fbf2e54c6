package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * The address of a lead's user (LeadModel.user_address). The app reads none of its fields, so it
 * declares none; it exists so that LeadModel can be parsed and parcelled.
 */
class UserAddress() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserAddress> {
        override fun createFromParcel(parcel: Parcel): UserAddress {
            return UserAddress(parcel)
        }

        override fun newArray(size: Int): Array<UserAddress?> {
            return arrayOfNulls(size)
        }
    }
}
