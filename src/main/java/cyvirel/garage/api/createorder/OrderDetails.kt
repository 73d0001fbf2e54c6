/*
 * Represents one order status entry, built from JSON by Gson and extending OrderLeadBaseModel,
 * which can be passed as a Parcelable and sorted by id. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Each nullable Int is preceded by a 1 or 0 presence
 * flag, and isCheck is stored as an Int.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.response.OrderLeadBaseModel

data class OrderDetails(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("applied_by")
    val appliedBy: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("meaning")
    val meaning: String? = "",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("status_enable")
    val statusEnable: Int? = 0,
    @SerializedName("status_type")
    val statusType: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("isCheck")
    var isCheck: Boolean = false
) : OrderLeadBaseModel(),
    Parcelable, Comparable<OrderDetails> {
    /**
     * isCheck is read last as an Int, where any non-zero value means true, matching the 1 or 0
     * written at the end.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            if (it != 0) {
                parcel.readInt()
            } else null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            if (it != 0) {
                parcel.readInt()
            } else null
        },
        parcel.readInt().let {
            if (it != 0) {
                parcel.readInt()
            } else null
        },
        parcel.readString(),
        parcel.readInt() != 0,
    )

    override fun compareTo(other: OrderDetails): Int {
        // Orders by id only, so ids 3 and 7 give a negative result and 3 sorts first. Entries with
        // equal ids compare as 0 even if other fields differ, and a null id on either side throws
        // NullPointerException.
        return this.id!!.compareTo(other.id!!)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            id?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(appliedBy)
            writeString(createdAt)
            writeString(meaning)
            writeString(status)
            // statusEnable and statusType use the same flag-then-value layout as id, so a null
            // value comes back as null, not 0.
            statusEnable?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            statusType?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(updatedAt)
            writeInt(if (isCheck) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderDetails> {
        override fun createFromParcel(parcel: Parcel): OrderDetails {
            return OrderDetails(parcel)
        }

        override fun newArray(size: Int): Array<OrderDetails?> {
            return arrayOfNulls(size)
        }
    }
}
