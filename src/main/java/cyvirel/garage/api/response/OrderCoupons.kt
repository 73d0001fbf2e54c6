/*
 * Models one coupon record attached to an order, filled by Gson from the annotated JSON keys and
 * passed between Android components as a Parcelable. writeToParcel writes the six fields in
 * declaration order, and createFromParcel reads them back positionally in the same order. The
 * nested coupon detail is written and read through CouponDetail's own parcel methods.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * couponDetail, couponId and id have no defaults, so every constructor call must pass them, even
 * as null.
 */
data class OrderCoupons(

    @SerializedName("coupon_detail")
    var couponDetail: CouponDetail?,
    @SerializedName("coupon_id")
    var couponId: Int?,
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("id")
    var id: Int?,
    @SerializedName("order_id")
    var orderId: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        val couponDetail = couponDetail
        if (couponDetail != null) {
            parcel.writeInt(1)
            couponDetail.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val couponId = couponId
        // For example, couponId 5 writes 1 then 5, while null writes a single 0, so the reader
        // then skips the value read.
        if (couponId != null) {
            parcel.writeInt(1)
            parcel.writeInt(couponId)
        } else {
            parcel.writeInt(0)
        }
        // writeString accepts null, so the String fields need no presence flag.
        parcel.writeString(createdAt)
        val id = id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(orderId)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderCoupons> {
        override fun createFromParcel(parcel: Parcel): OrderCoupons {
            // Arguments are evaluated left to right, so each read consumes the parcel in write
            // order; moving one argument would shift every later field.
            return OrderCoupons(
                if (parcel.readInt() != 0) CouponDetail.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrderCoupons?> {
            return arrayOfNulls(size)
        }
    }
}
