/*
 * Carries one coupon applied to an order, mapped from JSON keys by Gson and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle fields in the
 * same order: coupon detail, coupon id, created time, id, order id, updated time. Each nullable
 * non-string field is preceded by a 1 or 0 presence flag, while strings are written directly
 * because Parcel keeps null strings.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.response.CouponDetail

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
): Parcelable {
    /**
     * A flag is read before each optional value: for couponId 5 the parcel holds 1 then 5, and for
     * null it holds just 0, so no value is read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            if(it!=0){
                CouponDetail.CREATOR.createFromParcel(parcel)
            } else {null}
        },
        parcel.readInt().let {
            if(it!=0){
                parcel.readInt()
            } else {null}
        },
        parcel.readString(),
        parcel.readInt().let {
            if(it!=0){
                parcel.readInt()
            } else {null}
        },
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            couponDetail?.let {
                writeInt(1)
                // The nested coupon is written inline, so CouponDetail's own reader must consume
                // exactly the fields written here.
                it.writeToParcel(parcel,0)
            } ?: writeInt(0)
            couponId?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(createdAt)
            id?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(orderId)
            writeString(updatedAt)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderCoupons> {
        override fun createFromParcel(parcel: Parcel): OrderCoupons {
            return OrderCoupons(parcel)
        }

        override fun newArray(size: Int): Array<OrderCoupons?> {
            return arrayOfNulls(size)
        }
    }
}
