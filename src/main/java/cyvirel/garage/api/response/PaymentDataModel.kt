/*
 * Bundles a discount amount, an optional order and an optional list of payment listings, and
 * parcels them. writeToParcel writes the double, then a flag and the order, then a flag, a count
 * and each listing. createFromParcel reads in exactly that order. A null list writes only flag 0,
 * while an empty list writes 1 then 0, so the two cases survive the round trip.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

data class PaymentDataModel(
    val discount_amount: Double,
    val order: PaymentOrderModel?,
    val payment: List<PaymentListingModel>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(discount_amount)
        // nested object and list are each preceded by a presence flag (1 = present, 0 = null)
        val orderModel = order
        if (orderModel != null) {
            parcel.writeInt(1)
            orderModel.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val list = payment
        if (list != null) {
            parcel.writeInt(1)
            // The count lets the reader know how many records follow; a list of three writes 1, 3,
            // then three listings.
            parcel.writeInt(list.size)
            for (model in list) {
                model.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentDataModel> {
        override fun createFromParcel(parcel: Parcel): PaymentDataModel {
            val discountAmount = parcel.readDouble()
            val orderModel = if (parcel.readInt() != 0) {
                PaymentOrderModel.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            // The list stays null unless the presence flag was nonzero.
            var list: ArrayList<PaymentListingModel>? = null
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                val items = ArrayList<PaymentListingModel>(count)
                // Counts down from the stored size, so a count of 0 gives an empty list rather
                // than null.
                while (count != 0) {
                    items.add(PaymentListingModel.CREATOR.createFromParcel(parcel))
                    count--
                }
                list = items
            }
            return PaymentDataModel(discountAmount, orderModel, list)
        }

        override fun newArray(size: Int): Array<PaymentDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
