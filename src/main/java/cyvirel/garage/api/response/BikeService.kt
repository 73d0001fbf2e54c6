package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

/**
 * A service of a bike order (OrderBikeListItemModel.services). The app reads none of its fields,
 * so it declares none; it exists so that OrderBikeListItemModel can be parsed and parcelled.
 */
class BikeService() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BikeService> {
        override fun createFromParcel(parcel: Parcel): BikeService {
            return BikeService(parcel)
        }

        override fun newArray(size: Int): Array<BikeService?> {
            return arrayOfNulls(size)
        }
    }
}
