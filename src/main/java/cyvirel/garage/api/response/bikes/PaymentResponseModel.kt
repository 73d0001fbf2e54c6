/*
 * Holds a payment result from JSON, made up of a discount, an order and a list of payments, and
 * makes it Parcelable. Unlike the package model, it has no parcel constructor. The CREATOR reads
 * each value inline, in the order writeToParcel writes it. Every field is prefixed by a presence
 * flag.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentResponseModel(

    @SerializedName("discount_amount")
    var discountAmount: Double?=0.0,

    @SerializedName("order")
    var order: Order?= Order(),

    @SerializedName("payment")
    var payment: List<cyvirel.garage.api.response.bikes.Payment>?= emptyList()

):Parcelable {

    // Each nullable value is preceded by a 1/0 presence flag.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        discountAmount?.let{
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        order?.let{
            parcel.writeInt(1)
            it.writeToParcel(parcel,0)
        } ?: parcel.writeInt(0)
        // The flag is followed by the list size and then each Payment's own parcel data. An empty
        // list is written as 1, 0.
        payment?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (item in it) item.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentResponseModel> {

        override fun createFromParcel(parcel: Parcel): PaymentResponseModel {
            // Reads the discount, the order and then the payment list. A field written as flag 0
            // is restored as null, not as its constructor default, so a null order does not become
            // Order().
            return PaymentResponseModel(
                if(parcel.readInt()!=0)parcel.readDouble()else null,
                if(parcel.readInt()!=0)Order.createFromParcel(parcel) else null,
                if(parcel.readInt()!=0) {
                    val size = parcel.readInt()
                    // The list is sized up front from the written count, and each item is read by
                    // Payment.createFromParcel.
                    ArrayList<Payment>(size).apply { repeat(size) { add(Payment.createFromParcel(parcel)) } }
                } else null
            )
        }

        override fun newArray(size: Int): Array<PaymentResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
