/*
 * Maps one order line of a job card from JSON through Gson field names and carries it between
 * Android components as a Parcel. writeToParcel and the nested Creator must walk the sixteen
 * fields in the same order. Each nullable number is preceded by an int flag, so a null value
 * survives the round trip.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * String fields default to an empty string, but the four numeric fields have no default, so Kotlin
 * callers must pass them, even if only as null.
 */
data class JobCardOrderDetail(
        @SerializedName("id") var id: String? = "",
        @SerializedName("order_id") var orderId: String? = "",
        @SerializedName("package_id") var packageId: String? = "",
        @SerializedName("service_id") var serviceId: String? = "",
        @SerializedName("quantity") var quantity: Float?,
        @SerializedName("part_no") var partNo: String? = "",
        @SerializedName("name") var name: String? = "",
        @SerializedName("brand_used") var brandUsed: String? = "",
        @SerializedName("work") var work: String? = "",
        @SerializedName("paid_by") var paidBy: String? = "",
        @SerializedName("labour_price") var labourPrice: Double?,
        @SerializedName("material_price") var materialPrice: Float?,
        @SerializedName("remark") var remark: String? = "",
        @SerializedName("inclusive_of_taxes") var inclusiveOfTaxes: Float?,
        @SerializedName("created_at") var createdAt: String? = "",
        @SerializedName("updated_at") var updatedAt: String? = ""
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(orderId)
        writeString(packageId)
        writeString(serviceId)
        // For a quantity of 2.5 the parcel gets int 1 and then float 2.5; for null it gets only
        // int 0, and the reader then skips the float.
        if (quantity != null) {
            writeInt(1)
            writeFloat(quantity!!)
        } else writeInt(0)
        writeString(partNo)
        writeString(name)
        writeString(brandUsed)
        writeString(work)
        writeString(paidBy)
        if (labourPrice != null) {
            writeInt(1)
            writeDouble(labourPrice!!)
        } else writeInt(0)
        if(materialPrice!=null){
            writeInt(1)
            writeFloat(materialPrice!!)
        }else writeInt(0)
        writeString(remark)
        if (inclusiveOfTaxes!=null){
            writeInt(1)
            writeFloat(inclusiveOfTaxes!!)
        }else writeInt(0)
        writeString(createdAt)
        writeString(updatedAt)
        // with returns its last expression, so Unit makes writeToParcel return Unit as the
        // interface requires.
        Unit
    }

    class Creator : Parcelable.Creator<JobCardOrderDetail> {
        /**
         * Arguments are read by position in the write order; reading labourPrice as a float, or
         * swapping any two reads, would shift every later field.
         */
        override fun createFromParcel(parcel: Parcel) = JobCardOrderDetail(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if(parcel.readInt()!=0)parcel.readFloat() else null,
                parcel.readString(),
                if (parcel.readInt()!=0)parcel.readFloat() else null,
                parcel.readString(),
                parcel.readString()

        )

        override fun newArray(size: Int) = arrayOfNulls<JobCardOrderDetail>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JobCardOrderDetail> = Creator()
    }

}
