/*
 * Holds one job-card order line decoded from JSON by snake_case keys and lets it travel between
 * Android components as a Parcelable. writeToParcel flattens the properties in a fixed sequence,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same sequence, so
 * the two must always be edited together. Nullable numbers are stored as a presence flag followed
 * by the value, while strings go straight through writeString.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The four numeric properties have no default, so every caller, the Parcel constructor included,
 * must pass them explicitly, even if only as null.
 */
data class JobCardOrderDetail(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("order_id")
    var orderId: String? = "",
    @SerializedName("package_id")
    var packageId: String? = "",
    @SerializedName("service_id")
    var serviceId: String? = "",
    @SerializedName("quantity")
    var quantity: Float?,
    @SerializedName("part_no")
    var partNo: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("brand_used")
    var brandUsed: String? = "",
    @SerializedName("work")
    var work: String? = "",
    @SerializedName("paid_by")
    var paidBy: String? = "",
    @SerializedName("labour_price")
    var labourPrice: Double?,
    @SerializedName("material_price")
    var materialPrice: Float?,
    @SerializedName("remark")
    var remark: String? = "",
    @SerializedName("inclusive_of_taxes")
    var inclusiveOfTaxes: Float?,
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : Parcelable
{
    // Rebuilds an instance by reading values in exactly the order writeToParcel wrote them; any
    // mismatch shifts every later field.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(orderId)
        parcel.writeString(packageId)
        parcel.writeString(serviceId)
        // Copying the mutable property into a local lets the null check smart-cast it; for example
        // 2.5f writes 1 then 2.5, while null writes only 0.
        val quantity = quantity
        if (quantity != null) {
            parcel.writeInt(1)
            parcel.writeFloat(quantity)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(partNo)
        parcel.writeString(name)
        parcel.writeString(brandUsed)
        parcel.writeString(work)
        parcel.writeString(paidBy)
        val labourPrice = labourPrice
        if (labourPrice != null) {
            parcel.writeInt(1)
            parcel.writeDouble(labourPrice)
        } else {
            parcel.writeInt(0)
        }
        val materialPrice = materialPrice
        if (materialPrice != null) {
            parcel.writeInt(1)
            parcel.writeFloat(materialPrice)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(remark)
        val inclusiveOfTaxes = inclusiveOfTaxes
        if (inclusiveOfTaxes != null) {
            parcel.writeInt(1)
            parcel.writeFloat(inclusiveOfTaxes)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this companion by the name CREATOR to build instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<JobCardOrderDetail> {
        override fun createFromParcel(parcel: Parcel): JobCardOrderDetail {
            return JobCardOrderDetail(parcel)
        }

        override fun newArray(size: Int): Array<JobCardOrderDetail?> {
            return arrayOfNulls(size)
        }
    }

}
