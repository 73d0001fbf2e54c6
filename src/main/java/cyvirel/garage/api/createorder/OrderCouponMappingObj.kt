/*
 * Links an order to a coupon id and, when present, a nested DiscountCouponObj, and can be passed
 * through a Parcel. writeToParcel writes each nullable Int and the nested object behind an int
 * presence flag. The nested object's own fields are written inline into the same Parcel, and
 * createFromParcel rebuilds them with DiscountCouponObj.CREATOR. This layout is correct only while
 * DiscountCouponObj writes and reads its own fields in matching order.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderCouponMappingObj(
        @SerializedName("coupon_id")
        val couponId: Int? = 0,
        @SerializedName("created_at")
        val createdAt: String? = "",
        @SerializedName("discount_coupon_obj")
        val discountCouponObj: DiscountCouponObj? = null,
        @SerializedName("id")
        val id: Int? = 0,
        @SerializedName("order_id")
        val orderId: String? = "",
        @SerializedName("updated_at")
        val updatedAt: String? = ""
) : Parcelable {

    // Nullable fields are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (couponId != null) {
            parcel.writeInt(1)
            parcel.writeInt(couponId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(createdAt)
        // The nested object is written directly with flags 0, with no class name stored, so the
        // reader must call DiscountCouponObj.CREATOR itself.
        if (discountCouponObj != null) {
            parcel.writeInt(1)
            discountCouponObj.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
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

    companion object CREATOR : Parcelable.Creator<OrderCouponMappingObj> {
        override fun createFromParcel(parcel: Parcel): OrderCouponMappingObj {
            // If the flag read third is 0, discountCouponObj becomes null and the next int read is
            // the flag for id. If it is 1, the nested object consumes its own fields first.
            return OrderCouponMappingObj(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) DiscountCouponObj.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString())
        }

        /**
         * Returns an array of nulls for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<OrderCouponMappingObj?> {
            return arrayOfNulls(size)
        }
    }
}
