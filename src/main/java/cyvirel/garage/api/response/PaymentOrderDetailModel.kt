package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

/**
 * The order of a payment (order_detail). The app reads none of its fields, so it declares none; it
 * exists so that PaymentListingModel can be parsed and parcelled.
 */
class PaymentOrderDetailModel() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentOrderDetailModel> {
        override fun createFromParcel(parcel: Parcel): PaymentOrderDetailModel {
            return PaymentOrderDetailModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentOrderDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
