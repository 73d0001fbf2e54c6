/*
 * Models a bike service cart read from JSON, covering charges, discount, totals, ids and a list of
 * services, and flattens it into an Android Parcel. writeToParcel and CREATOR.createFromParcel
 * walk the twelve fields in the same declared order. Each nullable number or list is prefixed with
 * a 1/0 presence int, while strings go straight through writeString and readString. Adding,
 * removing or reordering a field must be mirrored on both sides, or every later field is read from
 * the wrong bytes.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CartInfo(

    @SerializedName("additional_charge")
    var additionalCharge: Double? = 0.0,

    @SerializedName("bike_model_id")
    var bikeModelId: String? = "",

    @SerializedName("city_id")
    var cityId: Int? = 0,

    @SerializedName("coupon_id")
    var couponId: String? = "",

    @SerializedName("discount")
    var discount: Double? = 0.0,

    @SerializedName("_id")
    var id: String? = "",

    @SerializedName("package_id")
    var packageId: String? = "",

    @SerializedName("services")
    var services: List<Service>? = listOf(),

    @SerializedName("total")
    var total: Int? = 0,

    @SerializedName("total_before_discount_add")
    var totalBeforeDiscountAdd: Double? = 0.0,

    @SerializedName("user_bike_id")
    var userBikeId: String? = "",

    @SerializedName("user_id")
    var userId: Int? = 0

) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CartInfo> = object : Parcelable.Creator<CartInfo> {
            override fun createFromParcel(source: Parcel): CartInfo {
                // Nullable values and the list are each preceded by a presence flag
                val additionalCharge = if (source.readInt() != 0) source.readDouble() else null
                // Strings carry no presence flag, because Parcel's readString returns null for a
                // string that was written as null.
                val bikeModelId = source.readString()
                // Example: a cityId of 5 was written as the ints 1 then 5 and reads back as 5. A
                // null cityId was written as a single 0, so only the flag is consumed and the next
                // read belongs to couponId.
                val cityId = if (source.readInt() != 0) source.readInt() else null
                val couponId = source.readString()
                val discount = if (source.readInt() != 0) source.readDouble() else null
                val id = source.readString()
                val packageId = source.readString()
                val services: ArrayList<Service>?
                if (source.readInt() != 0) {
                    // This count sizes the list and drives the loop. A count of 0 yields an empty
                    // list, which differs from the null produced by a 0 flag.
                    var size = source.readInt()
                    services = ArrayList(size)
                    while (size != 0) {
                        services.add(Service.CREATOR.createFromParcel(source) as Service)
                        size--
                    }
                } else {
                    services = null
                }
                // total travels as an int while the neighbouring amounts are doubles. The read
                // type must match the write type, or the following fields shift.
                val total = if (source.readInt() != 0) source.readInt() else null
                val totalBeforeDiscountAdd = if (source.readInt() != 0) source.readDouble() else null
                val userBikeId = source.readString()
                val userId = if (source.readInt() != 0) source.readInt() else null
                return CartInfo(
                    additionalCharge,
                    bikeModelId,
                    cityId,
                    couponId,
                    discount,
                    id,
                    packageId,
                    services,
                    total,
                    totalBeforeDiscountAdd,
                    userBikeId,
                    userId
                )
            }

            override fun newArray(size: Int): Array<CartInfo?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each nullable property is copied to a local val because a mutable var property cannot be
        // smart-cast after its null check. The copy also fixes the value that gets written.
        val additionalCharge = additionalCharge
        if (additionalCharge != null) {
            dest.writeInt(1)
            dest.writeDouble(additionalCharge)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(bikeModelId)
        val cityId = cityId
        if (cityId != null) {
            dest.writeInt(1)
            dest.writeInt(cityId)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(couponId)
        val discount = discount
        if (discount != null) {
            dest.writeInt(1)
            dest.writeDouble(discount)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(id)
        dest.writeString(packageId)
        val services = services
        if (services != null) {
            dest.writeInt(1)
            // The size goes before the elements because the reader loops on it.
            dest.writeInt(services.size)
            for (service in services) {
                // Each Service writes its own data inline, between the services count and the
                // total flag.
                service.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        val total = total
        if (total != null) {
            dest.writeInt(1)
            dest.writeInt(total)
        } else {
            dest.writeInt(0)
        }
        val totalBeforeDiscountAdd = totalBeforeDiscountAdd
        if (totalBeforeDiscountAdd != null) {
            dest.writeInt(1)
            dest.writeDouble(totalBeforeDiscountAdd)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(userBikeId)
        val userId = userId
        if (userId != null) {
            dest.writeInt(1)
            dest.writeInt(userId)
        } else {
            dest.writeInt(0)
        }
    }
}
