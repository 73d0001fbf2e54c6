package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

/**
 * A user attached to an order (OrderModel.user) or a payment (collected_by_gomech). The app reads
 * none of its fields, so it declares none; it exists so that those objects can be parsed and
 * parcelled.
 */
class User() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
