/*
 * Holds one payment record whose fields Gson fills by the SerializedName keys, and lets it travel
 * between Android components as a Parcelable. writeToParcel writes the nine string fields in
 * declared order, then a presence flag and body for each of the two nested objects.
 * CREATOR.createFromParcel reads the same sequence back into the constructor, so the two methods
 * must always change together. The nested User and GarageModel are handled by their own
 * writeToParcel and CREATOR.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.garage.api.createorder.GarageModel

/**
 * The string fields default to an empty string when omitted in Kotlin, but the two nested objects
 * have no default and must always be passed.
 */
data class Payment (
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

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This write order must match the readString order in createFromParcel, or values land in
        // the wrong fields.
        parcel.writeString(orderId)
        parcel.writeString(gmTransactionId)
        parcel.writeString(transactionAmount)
        parcel.writeString(transactionId)
        parcel.writeString(bankTransactionId)
        parcel.writeString(transactionStatus)
        parcel.writeString(type)
        parcel.writeString(channel)
        parcel.writeString(createdAt)
        // each nested object is preceded by a presence flag (1 = present, 0 = null)
        val gomech = collectedByGomech
        if (gomech != null) {
            parcel.writeInt(1)
            gomech.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val garage = collectedByGarage
        if (garage != null) {
            parcel.writeInt(1)
            garage.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a Parcelable's creator by that field
     * name.
     */
    companion object CREATOR : Parcelable.Creator<Payment> {
        override fun createFromParcel(parcel: Parcel): Payment {
            // Arguments are positional in constructor order, so each readString takes the next
            // string written above; a nonzero flag means a nested object follows.
            return Payment(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) GarageModel.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<Payment?> {
            return arrayOfNulls(size)
        }
    }
}
