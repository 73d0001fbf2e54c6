package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The coupon applied to an order (OrderCoupons.coupon_detail).
 */
data class CouponDetail(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("code")
    var code: String? = null
) : Parcelable {
    // Nullable numbers and nested objects are preceded by a presence flag (1 = value follows,
    // 0 = null), so the reads here must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponDetail> {
        override fun createFromParcel(parcel: Parcel): CouponDetail {
            return CouponDetail(parcel)
        }

        override fun newArray(size: Int): Array<CouponDetail?> {
            return arrayOfNulls(size)
        }
    }
}
