/*
 * Holds one order as a flat record whose properties map to snake_case JSON keys through Gson's
 * SerializedName, and lets it travel through an Android Parcel. writeToParcel and the Parcel
 * constructor form a matched pair: the writer emits the fields in declaration order, and the
 * constructor reads them back in that same order. Nullable numbers, the boolean and the nested
 * CartInfo each go out behind an int presence flag of 1 or 0, while strings are written bare. The
 * CREATOR companion is the entry point the platform uses to rebuild an Order, or an array of them,
 * from a parcel.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var with a non-null default, so an Order built in code starts
 * filled in, but the parcel constructor can still pass null for any field whose presence flag was
 * 0.
 */
data class Order(
    @SerializedName("address_id")
    var addressId: Int? = 0,
    @SerializedName("arrival_mode")
    var arrivalMode: String? = "",
    @SerializedName("bike_id")
    var bikeId: String? = "",
    @SerializedName("cart_info")
    var cartInfo: CartInfo? = CartInfo(),
    @SerializedName("city_id")
    var cityId: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("final_price")
    var finalPrice: Double? = 0.0,
    @SerializedName("garage_id")
    var garageId: Int? = 0,
    @SerializedName("garage_total_amount")
    var garageTotalAmount: Double? = 0.0,
    @SerializedName("gomech_total_amount")
    var gomechTotalAmount: Double? = 0.0,
    @SerializedName("is_escalated")
    var isEscalated: Boolean? = false,
    @SerializedName("lead_id")
    var leadId: String? = "",
    @SerializedName("order_id")
    var orderId: String? = "",
    @SerializedName("order_of")
    var orderOf: String? = "",
    @SerializedName("order_type")
    var orderType: Int? = 0,
    @SerializedName("order_uuid")
    var orderUuid: String? = "",
    @SerializedName("payment_mode")
    var paymentMode: String? = "",
    @SerializedName("payment_status")
    var paymentStatus: String? = "",
    @SerializedName("pick_date")
    var pickDate: String? = "",
    @SerializedName("razorpay_order_id")
    var razorpayOrderId: String? = "",
    @SerializedName("source_id")
    var sourceId: Int? = 0,
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("status_id")
    var statusId: Int? = 0,
    @SerializedName("time_slot")
    var timeSlot: String? = "",
    @SerializedName("total")
    var total: Double? = 0.0,
    @SerializedName("total_amount")
    var totalAmount: Double? = 0.0,
    @SerializedName("total_due")
    var totalDue: Double? = 0.0,
    @SerializedName("total_paid")
    var totalPaid: Double? = 0.0,
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("user_bike_id")
    var userBikeId: String? = "",
    @SerializedName("user_id")
    var userId: Int? = 0,
    @SerializedName("payment_remark")
    var paymentRemark: String? = "",
) : Parcelable {
    // Kotlin evaluates these arguments left to right, so the list order is the read order and must
    // mirror writeToParcel one read per write; a skipped or extra read shifts every later field.
    // Example: addressId 7 is written as 1 then 7, so the flag reads as nonzero and the next
    // readInt yields 7. A null addressId is written as a lone 0, so only the flag is consumed.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) CartInfo.CREATOR.createFromParcel(parcel) as CartInfo else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
    ) {
    }

    // The order of writes here is a contract with the Parcel constructor; a new field must be
    // appended at the same position in both places.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (addressId != null) {
            parcel.writeInt(1)
            // These are mutable properties, so Kotlin cannot smart-cast them after the null check,
            // hence the non-null assertion.
            parcel.writeInt(addressId!!)
        }else{
            parcel.writeInt(0)
        }
        // Strings skip the presence flag because writeString accepts null and readString returns
        // it.
        parcel.writeString(arrivalMode)
        parcel.writeString(bikeId)
        if (cartInfo != null) {
            parcel.writeInt(1)
            // The flags value 0 is passed on to the nested write; the matching read is
            // CartInfo.CREATOR.createFromParcel.
            cartInfo!!.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(cityId)
        parcel.writeString(createdAt)
        if (finalPrice != null) {
            parcel.writeInt(1)
            parcel.writeDouble(finalPrice!!)
        }else{
            parcel.writeInt(0)
        }
        if (garageId != null) {
            parcel.writeInt(1)
            parcel.writeInt(garageId!!)
        }else{
            parcel.writeInt(0)
        }
        if (garageTotalAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(garageTotalAmount!!)
        }else{
            parcel.writeInt(0)
        }
        if (gomechTotalAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(gomechTotalAmount!!)
        }else{
            parcel.writeInt(0)
        }
        if (isEscalated != null) {
            parcel.writeInt(1)
            // Three states come out of this branch: true writes 1,1, false writes 1,0, and null
            // writes only 0.
            parcel.writeInt(if (isEscalated!!)1 else 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(leadId)
        parcel.writeString(orderId)
        parcel.writeString(orderOf)
        if (orderType != null) {
            parcel.writeInt(1)
            parcel.writeInt(orderType!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(orderUuid)
        parcel.writeString(paymentMode)
        parcel.writeString(paymentStatus)
        parcel.writeString(pickDate)
        parcel.writeString(razorpayOrderId)
        if (sourceId != null) {
            parcel.writeInt(1)
            parcel.writeInt(sourceId!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(status)
        if (statusId != null) {
            parcel.writeInt(1)
            parcel.writeInt(statusId!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(timeSlot)
        if (total != null) {
            parcel.writeInt(1)
            parcel.writeDouble(total!!)
        }else{
            parcel.writeInt(0)
        }
        if (totalAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(totalAmount!!)
        }else{
            parcel.writeInt(0)
        }
        if (totalDue != null) {
            parcel.writeInt(1)
            parcel.writeDouble(totalDue!!)
        }else{
            parcel.writeInt(0)
        }
        if (totalPaid != null) {
            parcel.writeInt(1)
            parcel.writeDouble(totalPaid!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(updatedAt)
        parcel.writeString(userBikeId)
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId!!)
        }else{
            parcel.writeInt(0)
        }
        // This is the last field written, matching the final readString in the constructor.
        parcel.writeString(paymentRemark)
    }

    // Returning 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR so the platform's lookup of a static CREATOR field finds it.
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        /**
         * The array is returned empty, with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }

}
