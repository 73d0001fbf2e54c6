/*
 * Holds one order record whose properties map to snake_case JSON keys through Gson's
 * @SerializedName, and lets that record be passed between Android components as a Parcelable.
 * writeToParcel flattens every property into a Parcel in declaration order. The secondary
 * constructor, reached through CREATOR.createFromParcel, reads the properties back in that same
 * order. Strings go in directly, while nullable numbers and nested objects are preceded by a
 * presence flag, and each nested object writes and rebuilds itself through its own writeToParcel
 * and CREATOR. The two sequences share nothing but the parcel's read position, so they must stay
 * aligned field for field.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.response.OrderLeadBaseModel

/**
 * Every parameter has a default, so a Kotlin caller that omits an argument gets "" for text, 0 or
 * 0.0 for numbers and null for nested objects, while the nullable types still admit null from JSON
 * or from a parcel flag of 0. Properties such as carTypeId, clusterId, leadId and promoCodeId are
 * declared as String, so they are parceled with writeString and carry no flag.
 */
data class Order(
        @SerializedName("address") val address: String? = "",
        @SerializedName("address_id") val addressId: Int? = 0,
        @SerializedName("address_obj") val addressObj: AddressObj? = null,
        @SerializedName("amount") val amount: Double? =  0.0,
        @SerializedName("arrival_mode") val arrivalMode: Int? = 0,
        @SerializedName("bill_path") val billPath: String? = "",
        @SerializedName("car_id") val carId: Int? = 0,
        @SerializedName("car_obj") val carObj: CarObj? = null,
        @SerializedName("car_type_id") val carTypeId: String? = "",
        @SerializedName("channel") val channel: String? = "",
        @SerializedName("cluster_id") val clusterId: String? = "",
        @SerializedName("commission_type") val commissionType: Int? = 0,
        @SerializedName("cr_id") val crId: Int? = 0,
        @SerializedName("cr_obj") val crObj: CrObj? = null,
        @SerializedName("created_at") val createdAt: String? = "",
        @SerializedName("date_of_attachment") val dateOfAttachment: String? = "",
        @SerializedName("deal_id") val dealId: Int? = 0,
        @SerializedName("delivery_date") val deliveryDate: String? =  "",
        @SerializedName("delivery_time") val deliveryTime: String? =  "",
        @SerializedName("discount_amount") val discountAmount: Double? =  0.0,
        @SerializedName("email") val email: String? =  "",
        @SerializedName("escalation_obj") val escalationObj: EscalationObj? = null,
        @SerializedName("estimated_delivery") val estimatedDelivery: String? =  "",
        @SerializedName("file_based_order") val fileBasedOrder: String? = "",
        @SerializedName("flat_discount") val flatDiscount: Double? =  0.0,
        @SerializedName("fleet_id") val fleetId: Int? =  0,
        @SerializedName("fleet_obj") val fleetObj: FleetObj? = null,
        @SerializedName("garage_amount") val garageAmount: Double? =  0.0,
        @SerializedName("garage_gst_status") val garageGstStatus: Int? =  0,
        @SerializedName("garage_id") val garageId: Int? =  0,
        @SerializedName("garage_obj") val garageObj: GarageObj? = null,
        @SerializedName("health_card_path") val healthCardPath: String? =  "",
        @SerializedName("id") val id: Int? =  0,
        @SerializedName("initial_problem") val initialProblem: String? = "",
        @SerializedName("insurance_company_obj") val insuranceCompanyObj: String? = "",
        @SerializedName("insurance_detail_obj") val insuranceDetailObj: String? =  "",
        @SerializedName("insurance_order_of") val insuranceOrderOf: String? =  "",
        @SerializedName("is_subscription") val isSubscription: Int? = 0,
        @SerializedName("job_card_path") val jobCardPath: String? =  "",
        @SerializedName("labour_cost") val labourCost: Double? =  0.0,
        @SerializedName("lead_id") val leadId: String? =  "",
        @SerializedName("location") val location: String? =  "",
        @SerializedName("material_cost") val materialCost: Double? =  0.0,
        @SerializedName("name") val name: String? =  "",
        @SerializedName("order_coupon_mapping_obj") val orderCouponMappingObj: OrderCouponMappingObj? = null,
        @SerializedName("order_id") val orderId: String? = "",
        @SerializedName("order_of") val orderOf: String? =  "",
        @SerializedName("order_type") val orderType: Int? =  0,
        @SerializedName("payment_id") val paymentId: Int? =  0,
        @SerializedName("payment_option") val paymentOption: String? =  "",
        @SerializedName("payment_remark") val paymentRemark: String? =  "",
        @SerializedName("payment_status") val paymentStatus: String? = "",
        @SerializedName("phone") val phone: String? =  "",
        @SerializedName("pick_date") val pickDate: String? = "",
        @SerializedName("promo_code_id") val promoCodeId: String? =  "",
        @SerializedName("rating") val rating: Int? =  0,
        @SerializedName("remark") val remark: String? =  "",
        @SerializedName("service_code") val serviceCode: String? =  "",
        @SerializedName("status_id") val statusId: Int? =  0,
        @SerializedName("status_obj") val statusObj: StatusObj? = null,
        @SerializedName("tax_amount") val taxAmount: Double? =  0.0,
        @SerializedName("time_slot") val timeSlot: String? =  "",
        @SerializedName("updated_at") val updatedAt: String? =  "",
        @SerializedName("user_id") val userId: Int? =  0,
        @SerializedName("user_obj") val userObj: UserObj? = null,
        @SerializedName("version") val version: Int? =  0
) : OrderLeadBaseModel() , Parcelable {
    // Nullable numbers and objects are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) AddressObj.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) CarObj.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) CrObj.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) EscalationObj.CREATOR.createFromParcel(parcel) as EscalationObj else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) FleetObj.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) GarageObj.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) OrderCouponMappingObj.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) StatusObj.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) UserObj.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readInt() else null) {
    }

    // A parcel stores no field names, so inserting, removing or reordering a line here without the
    // matching change in the Parcel constructor shifts every later read onto the wrong bytes. The
    // incoming flags are not forwarded; nested objects are always written with 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString can encode null by itself, so String properties need no presence flag and
        // come back as null rather than "".
        parcel.writeString(address)
        // Worked example: addressId = 42 writes the ints 1 then 42, while addressId = null writes
        // only 0. On reading, the 0 makes the constructor skip readInt, so its next read lands on
        // addressObj's flag.
        if (addressId != null) { parcel.writeInt(1); parcel.writeInt(addressId) } else parcel.writeInt(0)
        // The nested object is written inline right after its flag, so AddressObj's writeToParcel
        // must produce exactly what AddressObj.CREATOR later consumes, or every field after this
        // one is misread.
        if (addressObj != null) { parcel.writeInt(1); addressObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        // Doubles use the same flag scheme; a present amount of 0.0 still writes flag 1 and then
        // 0.0, so zero and null stay distinct after the round trip.
        if (amount != null) { parcel.writeInt(1); parcel.writeDouble(amount) } else parcel.writeInt(0)
        if (arrivalMode != null) { parcel.writeInt(1); parcel.writeInt(arrivalMode) } else parcel.writeInt(0)
        parcel.writeString(billPath)
        if (carId != null) { parcel.writeInt(1); parcel.writeInt(carId) } else parcel.writeInt(0)
        // Same inline layout as addressObj: CarObj's write and its CREATOR must agree on length,
        // because carTypeId's string is read straight after it.
        if (carObj != null) { parcel.writeInt(1); carObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        parcel.writeString(carTypeId)
        parcel.writeString(channel)
        parcel.writeString(clusterId)
        if (commissionType != null) { parcel.writeInt(1); parcel.writeInt(commissionType) } else parcel.writeInt(0)
        if (crId != null) { parcel.writeInt(1); parcel.writeInt(crId) } else parcel.writeInt(0)
        // crObj follows crId directly; the constructor reads the two flags in this order, Int
        // first, then object.
        if (crObj != null) { parcel.writeInt(1); crObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        parcel.writeString(createdAt)
        parcel.writeString(dateOfAttachment)
        if (dealId != null) { parcel.writeInt(1); parcel.writeInt(dealId) } else parcel.writeInt(0)
        parcel.writeString(deliveryDate)
        parcel.writeString(deliveryTime)
        if (discountAmount != null) { parcel.writeInt(1); parcel.writeDouble(discountAmount) } else parcel.writeInt(0)
        parcel.writeString(email)
        // On reading, the payload after flag 1 goes to EscalationObj.CREATOR and is cast to
        // EscalationObj; the layout here is the same flag-then-object form as the other nested
        // types.
        if (escalationObj != null) { parcel.writeInt(1); escalationObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        parcel.writeString(estimatedDelivery)
        parcel.writeString(fileBasedOrder)
        if (flatDiscount != null) { parcel.writeInt(1); parcel.writeDouble(flatDiscount) } else parcel.writeInt(0)
        if (fleetId != null) { parcel.writeInt(1); parcel.writeInt(fleetId) } else parcel.writeInt(0)
        // fleetId and fleetObj each get their own flag, so either can be null independently of the
        // other.
        if (fleetObj != null) { parcel.writeInt(1); fleetObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        if (garageAmount != null) { parcel.writeInt(1); parcel.writeDouble(garageAmount) } else parcel.writeInt(0)
        if (garageGstStatus != null) { parcel.writeInt(1); parcel.writeInt(garageGstStatus) } else parcel.writeInt(0)
        if (garageId != null) { parcel.writeInt(1); parcel.writeInt(garageId) } else parcel.writeInt(0)
        // garageObj is written after three flagged numbers (garageAmount, garageGstStatus,
        // garageId) and must come before healthCardPath's string to match the reader.
        if (garageObj != null) { parcel.writeInt(1); garageObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        parcel.writeString(healthCardPath)
        // id is the last flagged value before a run of four Strings, which the constructor takes
        // with four plain readString calls.
        if (id != null) { parcel.writeInt(1); parcel.writeInt(id) } else parcel.writeInt(0)
        parcel.writeString(initialProblem)
        // insuranceCompanyObj and insuranceDetailObj are declared as String, so they go through
        // writeString rather than a nested writeToParcel.
        parcel.writeString(insuranceCompanyObj)
        parcel.writeString(insuranceDetailObj)
        parcel.writeString(insuranceOrderOf)
        if (isSubscription != null) { parcel.writeInt(1); parcel.writeInt(isSubscription) } else parcel.writeInt(0)
        parcel.writeString(jobCardPath)
        // labourCost sits between two Strings; dropping its flag would make the reader treat the
        // first bytes of leadId as a presence flag.
        if (labourCost != null) { parcel.writeInt(1); parcel.writeDouble(labourCost) } else parcel.writeInt(0)
        parcel.writeString(leadId)
        parcel.writeString(location)
        if (materialCost != null) { parcel.writeInt(1); parcel.writeDouble(materialCost) } else parcel.writeInt(0)
        parcel.writeString(name)
        // The coupon mapping follows name; when it is null only the single 0 is written, and
        // orderId's string comes next.
        if (orderCouponMappingObj != null) { parcel.writeInt(1); orderCouponMappingObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        parcel.writeString(orderId)
        parcel.writeString(orderOf)
        if (orderType != null) { parcel.writeInt(1); parcel.writeInt(orderType) } else parcel.writeInt(0)
        if (paymentId != null) { parcel.writeInt(1); parcel.writeInt(paymentId) } else parcel.writeInt(0)
        // The six consecutive writeString calls up to promoCodeId must match the six readString
        // calls that follow the paymentId read in the constructor.
        parcel.writeString(paymentOption)
        parcel.writeString(paymentRemark)
        parcel.writeString(paymentStatus)
        parcel.writeString(phone)
        parcel.writeString(pickDate)
        parcel.writeString(promoCodeId)
        // rating uses the flag scheme, so a rating of 0 writes 1 then 0, which is distinct from a
        // missing rating.
        if (rating != null) { parcel.writeInt(1); parcel.writeInt(rating) } else parcel.writeInt(0)
        parcel.writeString(remark)
        parcel.writeString(serviceCode)
        if (statusId != null) { parcel.writeInt(1); parcel.writeInt(statusId) } else parcel.writeInt(0)
        // statusObj comes after statusId and before the taxAmount flag, mirroring the
        // constructor's read order.
        if (statusObj != null) { parcel.writeInt(1); statusObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        if (taxAmount != null) { parcel.writeInt(1); parcel.writeDouble(taxAmount) } else parcel.writeInt(0)
        parcel.writeString(timeSlot)
        parcel.writeString(updatedAt)
        // userId and userObj are written as two separate flagged entries, the same way as the
        // garage and fleet pairs.
        if (userId != null) { parcel.writeInt(1); parcel.writeInt(userId) } else parcel.writeInt(0)
        if (userObj != null) { parcel.writeInt(1); userObj.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        // version is the last value written, matching the constructor's last read. Anything
        // appended after this line must also be read after the version read in the constructor.
        if (version != null) { parcel.writeInt(1); parcel.writeInt(version) } else parcel.writeInt(0)
    }

    // Returns 0, which marks the written contents as holding no special objects such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Parcel looks up a static field named CREATOR on Parcelable classes. A companion object with
    // that name supplies it and also lets callers write Order.CREATOR, as this class does for
    // AddressObj and the other nested types.
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            // Delegates to the secondary constructor, which consumes the parcel from its current
            // position in the order writeToParcel used.
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            // Returns an array of the requested size filled with null, for Parcel to use when it
            // reads typed arrays of Order.
            return arrayOfNulls(size)
        }
    }
}
