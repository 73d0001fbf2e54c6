/*
 * Holds a payment listing's order totals and status as eight nullable strings and moves them
 * through a Parcel in one fixed order, so a copy rebuilt by CREATOR matches the original field for
 * field. No amount is parsed or checked here.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

/**
 * The order totals of a payment listing (PaymentDataModel.order). Like PaymentDataModel, its
 * properties carry the wire names themselves; the amounts arrive as strings.
 */
data class PaymentOrderModel(
    var amount: String? = null,
    var total_amount: String? = null,
    var total_paid: String? = null,
    var total_due: String? = null,
    var garage_total_amount: String? = null,
    var gomech_total_amount: String? = null,
    var payment_status: String? = null,
    var payment_remark: String? = null
) : Parcelable {
    // The reads must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes all eight strings without presence flags, because writeString already records a null.
     * The order here, from amount to payment_remark, is the order the Parcel constructor reads
     * them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(total_amount)
        parcel.writeString(total_paid)
        parcel.writeString(total_due)
        parcel.writeString(garage_total_amount)
        parcel.writeString(gomech_total_amount)
        parcel.writeString(payment_status)
        parcel.writeString(payment_remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator by the name CREATOR. createFromParcel hands the parcel to the
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<PaymentOrderModel> {
        override fun createFromParcel(parcel: Parcel): PaymentOrderModel {
            return PaymentOrderModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentOrderModel?> {
            return arrayOfNulls(size)
        }
    }
}
