package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

/**
 * A discount coupon (coupon list, OrderCouponMappingObj). The app reads none of its fields, so it
 * declares none; it exists so that those objects can be parsed and parcelled.
 */
class DiscountCouponObj() : Parcelable {
    // It has no fields, so it writes nothing to the parcel and reads nothing back.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiscountCouponObj> {
        override fun createFromParcel(parcel: Parcel): DiscountCouponObj {
            return DiscountCouponObj(parcel)
        }

        override fun newArray(size: Int): Array<DiscountCouponObj?> {
            return arrayOfNulls(size)
        }
    }
}
