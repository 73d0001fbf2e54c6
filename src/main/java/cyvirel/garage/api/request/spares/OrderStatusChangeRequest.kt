/*
 * Request carrying only a status id, parcelled as a single int, so the write and read sides mirror
 * each other one value each.
 */
package cyvirel.garage.api.request.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderStatusChangeRequest(
        @SerializedName("si_status_id") var siStatusId: Int
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(siStatusId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderStatusChangeRequest> = object : Parcelable.Creator<OrderStatusChangeRequest> {
            override fun createFromParcel(source: Parcel): OrderStatusChangeRequest =
                    OrderStatusChangeRequest(source.readInt())

            override fun newArray(size: Int): Array<OrderStatusChangeRequest?> = arrayOfNulls(size)
        }
    }
}
