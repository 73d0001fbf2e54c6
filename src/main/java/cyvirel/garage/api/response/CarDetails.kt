package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

/**
 * The car of an OrderModelV2 (car_details). The app reads none of its fields, so it declares none;
 * it exists so that OrderModelV2 can be parsed and parcelled.
 */
class CarDetails() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarDetails> {
        override fun createFromParcel(parcel: Parcel): CarDetails {
            return CarDetails(parcel)
        }

        override fun newArray(size: Int): Array<CarDetails?> {
            return arrayOfNulls(size)
        }
    }
}
