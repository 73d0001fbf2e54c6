package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

/**
 * Who collected a payment (collected_by_gomech, collected_by_garage). The app reads none of its
 * fields, so it declares none; it exists so that PaymentListingModel can be parsed and parcelled.
 */
class PaymentCollectiveByModel() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentCollectiveByModel> {
        override fun createFromParcel(parcel: Parcel): PaymentCollectiveByModel {
            return PaymentCollectiveByModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentCollectiveByModel?> {
            return arrayOfNulls(size)
        }
    }
}
