/*
 * Holds one payment record for an order, filled from JSON through the SerializedName keys and
 * passed between Android components as a Parcelable. The Parcel constructor and writeToParcel are
 * a matched pair. Both handle the nine strings in declaration order. Each of the two nested
 * objects is then handled as an int flag, followed by that object's own parcel data when the flag
 * is 1. CREATOR is what the Android framework uses to rebuild single instances and arrays from a
 * Parcel.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.garage.api.response.User

data class Payment(

        @SerializedName("order_id")
        var orderId: String? = "",
        @SerializedName("gm_transaction_id")
        var gmTransactionId: String? = "",
        @SerializedName("transaction_amount")
        var transactionAmount: String? = "",
        @SerializedName("transaction_id")
        var transactionId: String? = "",
        @SerializedName("bank_transaction_id")
        var bankTransactionId: String? = "",
        @SerializedName("transaction_status")
        var transactionStatus: String? = "",
        @SerializedName("type")
        var type: String? = "",
        @SerializedName("channel")
        var channel: String? = "",
        @SerializedName("created_at")
        var createdAt: String? = "",

        @SerializedName("collected_by_gomech")
        var collectedByGomech: User?,
        @SerializedName("collected_by_garage")
        var collectedByGarage: GarageModel?

) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. A flag of 0 yields null without
     * reading more bytes, so adding or reordering a field on only one side shifts every later
     * read.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { User.createFromParcel(parcel) },

            parcel.readInt().takeIf { it != 0 }?.let { GarageModel.createFromParcel(parcel) }
       ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(gmTransactionId)
        parcel.writeString(transactionAmount)
        parcel.writeString(transactionId)
        parcel.writeString(bankTransactionId)
        parcel.writeString(transactionStatus)
        parcel.writeString(type)
        parcel.writeString(channel)
        parcel.writeString(createdAt)
        // The 1/0 marker lets the reader tell an absent collector from present data. The ?. call
        // is needed because a var property cannot be smart-cast to non-null.
        if (collectedByGomech != null) {
            parcel.writeInt(1)
            collectedByGomech?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (collectedByGarage != null) {
            parcel.writeInt(1)
            collectedByGarage?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Payment> {
        override fun createFromParcel(parcel: Parcel): Payment {
            return Payment(parcel)
        }

        override fun newArray(size: Int): Array<Payment?> {
            return arrayOfNulls(size)
        }
    }
}
