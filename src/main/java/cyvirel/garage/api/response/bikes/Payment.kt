package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A payment of a bike order (PaymentResponseModel.payment). transaction_status 300 is a successful
 * payment; channel 1 is a payment taken by CyviRel.
 */
data class Payment(
    @SerializedName("type")
    var type: Int? = null,
    @SerializedName("channel")
    var channel: Int? = null,
    @SerializedName("transaction_status")
    var transactionStatus: String? = null,
    @SerializedName("transaction_amount")
    var transactionAmount: String? = null,
    @SerializedName("created_at")
    var createdAt: String? = null
) : Parcelable {
    // Nullable numbers and nested objects are preceded by a presence flag (1 = value follows,
    // 0 = null), so the reads here must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        type?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        channel?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(transactionStatus)
        parcel.writeString(transactionAmount)
        parcel.writeString(createdAt)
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
