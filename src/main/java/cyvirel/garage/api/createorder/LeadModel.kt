/*
 * Holds one record that Gson fills from the JSON keys named in each @SerializedName, and lets that
 * record be passed between Android components as a Parcelable. writeToParcel flattens every
 * property into the Parcel in a fixed order. The private Parcel constructor reads the values back
 * in that same order and passes them positionally to the primary constructor; CREATOR is the entry
 * point Android calls to do this. Each nullable nested object, and the nullable Double, is
 * preceded by an int presence flag, while strings are written directly. equals, hashCode and
 * toString are written out by hand over the same property list, so all four member lists must stay
 * in step.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.response.OrderLeadBaseModel

/**
 * Every property is a nullable var, so callers must handle null even where a default of "" is
 * declared. The Parcel constructor passes every argument explicitly, so these defaults never apply
 * to values read back from a Parcel. Because that constructor passes its arguments by position,
 * the order and types of these parameters must match its reads exactly. Adding, removing or
 * reordering a property needs the same change in the Parcel constructor, writeToParcel, equals,
 * hashCode and toString.
 */
data class LeadModel(
    @SerializedName(value = "address")
    var address: String?,
    @SerializedName(value = "address_id")
    var addressId: String? = "",
    @SerializedName(value = "agent")
    var agent: Agent?,
    @SerializedName(value = "cr_data")
    var crData: CrData?,
    @SerializedName(value = "agent_name")
    var agentName: String?,
    @SerializedName(value = "agent_remark")
    var agentRemark: String?,
    @SerializedName(value = "alternate_mobile")
    var alternateMobile: String?,
    @SerializedName(value = "amount")
    var amount: String?,
    @SerializedName(value = "arrival_mode")
    var arrivalMode: String?,
    @SerializedName(value = "assign_to")
    var assignTo: String? = "",
    @SerializedName(value = "assign_to_call")
    var assignToCall: String? = "",
    @SerializedName(value = "assign_to_jlcc")
    var assignToJlcc: String? = "",
    @SerializedName(value = "booklet_no")
    var bookletNo: String?,
    @SerializedName(value = "car_type")
    var carType: CarTypeX2?,
    @SerializedName(value = "car_type_id")
    var carTypeId: String? = "",
    @SerializedName(value = "car_variant")
    var carVariant: String?,
    @SerializedName(value = "code")
    var code: String?,
    @SerializedName(value = "counter")
    var counter: String? = "",
    @SerializedName(value = "coupon_applied_by")
    var couponAppliedBy: String?,
    @SerializedName(value = "coupon_id")
    var couponId: String?,
    @SerializedName(value = "created_at")
    var createdAt: String?,
    @SerializedName(value = "created_by")
    var createdBy: String?,
    @SerializedName(value = "cust_id")
    var custId: String? = "",
    @SerializedName(value = "data_type_id")
    var dataTypeId: String? = "",
    @SerializedName(value = "discount")
    var discount: String?,
    @SerializedName(value = "discounted_amt")
    var discountedAmt: Double?,
    @SerializedName(value = "drop_address")
    var dropAddress: String?,
    @SerializedName(value = "drop_location")
    var dropLocation: String?,
    @SerializedName(value = "drop_location_id")
    var dropLocationId: String?,
    @SerializedName(value = "email")
    var email: String?,
    @SerializedName(value = "follow_up_details")
    var followUpDetails: FollowUpDetails?,
    @SerializedName(value = "garage_details")
    var garageDetails: GarageDetails?,
    @SerializedName(value = "garage_id")
    var garageId: String? = "",
    @SerializedName(value = "id")
    var id: String? = "",
    @SerializedName(value = "insurance_agent_id")
    var insuranceAgentId: String?,
    @SerializedName(value = "insurance_broker")
    var insuranceBroker: String? = "",
    @SerializedName(value = "insurance_order_of")
    var insuranceOrderOf: String?,
    @SerializedName(value = "is_estimate")
    var isEstimate: String? = "",
    @SerializedName(value = "is_high_value")
    var isHighValue: String? = "",
    @SerializedName(value = "is_subscription")
    var isSubscription: String?,
    @SerializedName(value = "is_test")
    var isTest: String? = "",
    @SerializedName(value = "l2_remark")
    var l2Remark: String?,
    @SerializedName(value = "latitude")
    var latitude: String?,
    @SerializedName(value = "lead_id")
    var leadId: String?,
    @SerializedName(value = "lead_intent")
    var leadIntent: String? = "",
    @SerializedName(value = "lead_score")
    var leadScore: String? = "",
    @SerializedName(value = "lead_type")
    var leadType: String?,
    @SerializedName(value = "location")
    var location: String?,
    @SerializedName(value = "location_id")
    var locationId: String? = "",
    @SerializedName(value = "longitude")
    var longitude: String?,
    @SerializedName(value = "mobile")
    var mobile: String?,
    @SerializedName(value = "name")
    var name: String?,
    @SerializedName(value = "odometer_reading")
    var odometerReading: String?,
    @SerializedName(value = "order_id")
    var orderId: String?,
    @SerializedName(value = "pick_up_date")
    var pickUpDate: String?,
    @SerializedName(value = "pick_up_time")
    var pickUpTime: String?,
    @SerializedName(value = "registration_no")
    var registrationNo: String?,
    @SerializedName(value = "remark")
    var remark: String?,
    @SerializedName(value = "salesman_id")
    var salesmanId: String?,
    @SerializedName(value = "send_to_customer")
    var sendToCustomer: String?,
    @SerializedName(value = "source")
    var source: SourceX2?,
    @SerializedName(value = "source_id")
    var sourceId: String? = "",
    @SerializedName(value = "status")
    var status: StatusX2?,
    @SerializedName(value = "status_id")
    var statusId: String? = "",
    @SerializedName(value = "status_updated_by")
    var statusUpdatedBy: String?,
    @SerializedName(value = "sub_status_id")
    var subStatusId: String? = "",
    @SerializedName(value = "updated_at")
    var updatedAt: String?,
    @SerializedName(value = "updated_by")
    var updatedBy: String? = "",
    @SerializedName(value = "user_address")
    var userAddress: UserAddress?,
    @SerializedName(value = "utm_source")
    var utmSource: String?,
    @SerializedName(value = "fleet_id")
    var fleetId: String? = "",
    @SerializedName(value = "fleet_data")
    var fleetData: FleetData? = null
) : OrderLeadBaseModel(), Parcelable {
    // Nullable nested objects are preceded by a presence flag (1 = present, 0 = null)
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Agent is rebuilt through its own CREATOR with no class name in the stream, so this
            // read consumes exactly what agent.writeToParcel wrote in writeToParcel.
            Agent.CREATOR.createFromParcel(parcel)
        }else{
            // A zero flag means no payload was written, so the next read is crData's presence
            // flag.
            null
        },
        if (parcel.readInt() != 0) {
            // CrData directly follows agent in the stream, matching the write order in
            // writeToParcel.
            CrData.CREATOR.createFromParcel(parcel)
        }else{
            // With no CrData payload, the next value read is the agentName string.
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // CarTypeX2 comes right after bookletNo, as in writeToParcel, and is read through its
            // CREATOR with no class name in the stream.
            CarTypeX2.CREATOR.createFromParcel(parcel)
        }else{
            // With no car type written, the next read is the carTypeId string.
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The cast narrows the creator's result to FollowUpDetails. If the creator returned
            // any other type, it would throw ClassCastException at runtime.
            FollowUpDetails.CREATOR.createFromParcel(parcel) as FollowUpDetails
        }else{
            // A null followUpDetails leaves the stream at garageDetails' presence flag.
            null
        },
        if (parcel.readInt() != 0) {
            // GarageDetails is read immediately after followUpDetails, mirroring the two adjacent
            // flagged blocks in writeToParcel.
            GarageDetails.CREATOR.createFromParcel(parcel)
        }else{
            // With no garage payload, the next value read is the garageId string.
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // SourceX2 follows the sendToCustomer string and is rebuilt through its own CREATOR.
            SourceX2.CREATOR.createFromParcel(parcel)
        }else{
            // A zero flag here means the next read is the sourceId string.
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // StatusX2 is @Parcelize, so it travels through writeParcelable/readParcelable.
            parcel.readParcelable<StatusX2>(StatusX2::class.java.classLoader)
        }else{
            // A zero flag skips the class-name-and-contents block that writeParcelable would
            // otherwise have written.
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // UserAddress follows updatedBy, matching its flagged block in writeToParcel.
            UserAddress.CREATOR.createFromParcel(parcel)
        }else{
            // With no address payload, the next two reads are the utmSource and fleetId strings.
            null
        },
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // fleetData is the last value in the stream. The cast narrows the creator's result and
            // would throw ClassCastException if the creator returned another type.
            FleetData.CREATOR.createFromParcel(parcel) as FleetData
        }else{
            // Null is passed explicitly here, so fleetData's declared default never takes part.
            null
        },

        ) {
    }

    // Replaces the data-class-generated equals with an explicit check of every constructor
    // property, in declaration order. It returns false at the first mismatch and does not call
    // super.equals.
    override fun equals(other: Any?): Boolean {
        // Identity shortcut: the same instance is equal to itself without comparing any
        // properties.
        if (this === other) return true
        // A data class is final by default, so this check accepts only LeadModel instances. It
        // also smart-casts other for the property reads below.
        if (other !is LeadModel) return false

        // On nullable strings, != is null-safe: two nulls are equal, and null never equals "".
        if (address != other.address) return false
        if (addressId != other.addressId) return false
        // Nested objects are compared with their own equals, so how precise this check is depends
        // on those types.
        if (agent != other.agent) return false
        if (crData != other.crData) return false
        if (agentName != other.agentName) return false
        if (agentRemark != other.agentRemark) return false
        if (alternateMobile != other.alternateMobile) return false
        if (amount != other.amount) return false
        if (arrivalMode != other.arrivalMode) return false
        if (assignTo != other.assignTo) return false
        if (assignToCall != other.assignToCall) return false
        if (assignToJlcc != other.assignToJlcc) return false
        if (bookletNo != other.bookletNo) return false
        if (carType != other.carType) return false
        if (carTypeId != other.carTypeId) return false
        if (carVariant != other.carVariant) return false
        if (code != other.code) return false
        if (counter != other.counter) return false
        if (couponAppliedBy != other.couponAppliedBy) return false
        if (couponId != other.couponId) return false
        if (createdAt != other.createdAt) return false
        if (createdBy != other.createdBy) return false
        if (custId != other.custId) return false
        if (dataTypeId != other.dataTypeId) return false
        if (discount != other.discount) return false
        // Casting to Any? makes the comparison use Double.equals rather than the IEEE 754
        // comparison Kotlin applies to statically typed doubles. As a result NaN equals NaN and
        // 0.0 differs from -0.0, which matches the Double.hashCode used for this property in
        // hashCode.
        if ((discountedAmt as Any?) != (other.discountedAmt as Any?)) return false
        if (dropAddress != other.dropAddress) return false
        if (dropLocation != other.dropLocation) return false
        if (dropLocationId != other.dropLocationId) return false
        if (email != other.email) return false
        // followUpDetails, garageDetails and the other nested values are compared by their own
        // equals, not by reference.
        if (followUpDetails != other.followUpDetails) return false
        if (garageDetails != other.garageDetails) return false
        if (garageId != other.garageId) return false
        if (id != other.id) return false
        if (insuranceAgentId != other.insuranceAgentId) return false
        if (insuranceBroker != other.insuranceBroker) return false
        if (insuranceOrderOf != other.insuranceOrderOf) return false
        if (isEstimate != other.isEstimate) return false
        if (isHighValue != other.isHighValue) return false
        if (isSubscription != other.isSubscription) return false
        if (isTest != other.isTest) return false
        if (l2Remark != other.l2Remark) return false
        if (latitude != other.latitude) return false
        if (leadId != other.leadId) return false
        if (leadIntent != other.leadIntent) return false
        if (leadScore != other.leadScore) return false
        if (leadType != other.leadType) return false
        if (location != other.location) return false
        if (locationId != other.locationId) return false
        if (longitude != other.longitude) return false
        if (mobile != other.mobile) return false
        if (name != other.name) return false
        if (odometerReading != other.odometerReading) return false
        if (orderId != other.orderId) return false
        if (pickUpDate != other.pickUpDate) return false
        if (pickUpTime != other.pickUpTime) return false
        if (registrationNo != other.registrationNo) return false
        if (remark != other.remark) return false
        if (salesmanId != other.salesmanId) return false
        if (sendToCustomer != other.sendToCustomer) return false
        if (source != other.source) return false
        if (sourceId != other.sourceId) return false
        // status is compared by value, like every other nested object here.
        if (status != other.status) return false
        if (statusId != other.statusId) return false
        if (statusUpdatedBy != other.statusUpdatedBy) return false
        if (subStatusId != other.subStatusId) return false
        if (updatedAt != other.updatedAt) return false
        if (updatedBy != other.updatedBy) return false
        if (userAddress != other.userAddress) return false
        if (utmSource != other.utmSource) return false
        if (fleetId != other.fleetId) return false
        // fleetData, which defaults to null, is compared like every other property, so a missing
        // value equals only another missing value.
        if (fleetData != other.fleetData) return false

        // This point is reached only when all properties matched.
        return true
    }

    // Folds every property into one Int in the same order equals uses. A null contributes 0 and
    // each step multiplies by 31. Worked example: address null gives 0; addressId "a" gives
    // 31*0+97 = 97; agent null then gives 31*97+0 = 3007.
    override fun hashCode(): Int {
        // The first property seeds the result directly, with no multiplication.
        var result = address?.hashCode() ?: 0
        result = 31 * result + (addressId?.hashCode() ?: 0)
        result = 31 * result + (agent?.hashCode() ?: 0)
        result = 31 * result + (crData?.hashCode() ?: 0)
        result = 31 * result + (agentName?.hashCode() ?: 0)
        result = 31 * result + (agentRemark?.hashCode() ?: 0)
        result = 31 * result + (alternateMobile?.hashCode() ?: 0)
        result = 31 * result + (amount?.hashCode() ?: 0)
        result = 31 * result + (arrivalMode?.hashCode() ?: 0)
        result = 31 * result + (assignTo?.hashCode() ?: 0)
        result = 31 * result + (assignToCall?.hashCode() ?: 0)
        result = 31 * result + (assignToJlcc?.hashCode() ?: 0)
        result = 31 * result + (bookletNo?.hashCode() ?: 0)
        result = 31 * result + (carType?.hashCode() ?: 0)
        result = 31 * result + (carTypeId?.hashCode() ?: 0)
        result = 31 * result + (carVariant?.hashCode() ?: 0)
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (counter?.hashCode() ?: 0)
        result = 31 * result + (couponAppliedBy?.hashCode() ?: 0)
        result = 31 * result + (couponId?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (createdBy?.hashCode() ?: 0)
        result = 31 * result + (custId?.hashCode() ?: 0)
        result = 31 * result + (dataTypeId?.hashCode() ?: 0)
        result = 31 * result + (discount?.hashCode() ?: 0)
        // Double.hashCode agrees with the Double.equals comparison used in equals, so NaN values
        // hash alike and 0.0 and -0.0 may differ.
        result = 31 * result + (discountedAmt?.hashCode() ?: 0)
        result = 31 * result + (dropAddress?.hashCode() ?: 0)
        result = 31 * result + (dropLocation?.hashCode() ?: 0)
        result = 31 * result + (dropLocationId?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (followUpDetails?.hashCode() ?: 0)
        result = 31 * result + (garageDetails?.hashCode() ?: 0)
        result = 31 * result + (garageId?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (insuranceAgentId?.hashCode() ?: 0)
        result = 31 * result + (insuranceBroker?.hashCode() ?: 0)
        result = 31 * result + (insuranceOrderOf?.hashCode() ?: 0)
        result = 31 * result + (isEstimate?.hashCode() ?: 0)
        result = 31 * result + (isHighValue?.hashCode() ?: 0)
        result = 31 * result + (isSubscription?.hashCode() ?: 0)
        result = 31 * result + (isTest?.hashCode() ?: 0)
        result = 31 * result + (l2Remark?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (leadId?.hashCode() ?: 0)
        result = 31 * result + (leadIntent?.hashCode() ?: 0)
        result = 31 * result + (leadScore?.hashCode() ?: 0)
        result = 31 * result + (leadType?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (locationId?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (mobile?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (odometerReading?.hashCode() ?: 0)
        result = 31 * result + (orderId?.hashCode() ?: 0)
        result = 31 * result + (pickUpDate?.hashCode() ?: 0)
        result = 31 * result + (pickUpTime?.hashCode() ?: 0)
        result = 31 * result + (registrationNo?.hashCode() ?: 0)
        result = 31 * result + (remark?.hashCode() ?: 0)
        result = 31 * result + (salesmanId?.hashCode() ?: 0)
        result = 31 * result + (sendToCustomer?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (sourceId?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (statusId?.hashCode() ?: 0)
        result = 31 * result + (statusUpdatedBy?.hashCode() ?: 0)
        result = 31 * result + (subStatusId?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (updatedBy?.hashCode() ?: 0)
        result = 31 * result + (userAddress?.hashCode() ?: 0)
        result = 31 * result + (utmSource?.hashCode() ?: 0)
        result = 31 * result + (fleetId?.hashCode() ?: 0)
        // fleetData is the last term, matching its position as the last comparison in equals.
        result = 31 * result + (fleetData?.hashCode() ?: 0)

        // Int overflow wraps around silently, so large or negative results are normal and still
        // consistent with equals.
        return result
    }

    // Builds the text from every property in declaration order. Nested objects appear through
    // their own toString and nulls print as "null".
    override fun toString(): String {
        return "LeadModel(address=$address, addressId=$addressId, agent=$agent, crData=$crData, agentName=$agentName, agentRemark=$agentRemark, alternateMobile=$alternateMobile, amount=$amount, arrivalMode=$arrivalMode, assignTo=$assignTo, assignToCall=$assignToCall, assignToJlcc=$assignToJlcc, bookletNo=$bookletNo, carType=$carType, carTypeId=$carTypeId, carVariant=$carVariant, code=$code, counter=$counter, couponAppliedBy=$couponAppliedBy, couponId=$couponId, createdAt=$createdAt, createdBy=$createdBy, custId=$custId, dataTypeId=$dataTypeId, discount=$discount, discountedAmt=$discountedAmt, dropAddress=$dropAddress, dropLocation=$dropLocation, dropLocationId=$dropLocationId, email=$email, followUpDetails=$followUpDetails, garageDetails=$garageDetails, garageId=$garageId, id=$id, insuranceAgentId=$insuranceAgentId, insuranceBroker=$insuranceBroker, insuranceOrderOf=$insuranceOrderOf, isEstimate=$isEstimate, isHighValue=$isHighValue, isSubscription=$isSubscription, isTest=$isTest, l2Remark=$l2Remark, latitude=$latitude, leadId=$leadId, leadIntent=$leadIntent, leadScore=$leadScore, leadType=$leadType, location=$location, locationId=$locationId, longitude=$longitude, mobile=$mobile, name=$name, odometerReading=$odometerReading, orderId=$orderId, pickUpDate=$pickUpDate, pickUpTime=$pickUpTime, registrationNo=$registrationNo, remark=$remark, salesmanId=$salesmanId, sendToCustomer=$sendToCustomer, source=$source, sourceId=$sourceId, status=$status, statusId=$statusId, statusUpdatedBy=$statusUpdatedBy, subStatusId=$subStatusId, updatedAt=$updatedAt, updatedBy=$updatedBy, userAddress=$userAddress, utmSource=$utmSource, fleetId=$fleetId, fleetData=$fleetData)"
    }

    // The sequence of writes here is the format the Parcel constructor decodes. Both must list the
    // same properties in the same order with the same presence flags, or every later read is
    // misaligned. Nested writers are called with flags 0 rather than the flags passed in.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null string can be written directly, and readString on the reading side returns it as
        // null, so no presence flag is needed.
        parcel.writeString(address)
        parcel.writeString(addressId)
        // Copying the var into a local val enables a smart cast to non-null; the property itself
        // could change between the check and the use.
        val agent = this.agent
        if (agent != null) {
            // Flag 1 tells the Parcel constructor that an Agent payload follows.
            parcel.writeInt(1)
            agent.writeToParcel(parcel, 0)
        } else {
            // Only the flag is written, with no payload, and the reader then goes straight to
            // crData's flag.
            parcel.writeInt(0)
        }
        val crData = this.crData
        if (crData != null) {
            parcel.writeInt(1)
            // CrData writes its own fields in place, so its CREATOR on the reading side must
            // consume exactly those bytes.
            crData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(agentName)
        parcel.writeString(agentRemark)
        parcel.writeString(alternateMobile)
        parcel.writeString(amount)
        parcel.writeString(arrivalMode)
        parcel.writeString(assignTo)
        parcel.writeString(assignToCall)
        parcel.writeString(assignToJlcc)
        parcel.writeString(bookletNo)
        // Same flag-then-payload pattern as agent, placed between bookletNo and carTypeId.
        val carType = this.carType
        if (carType != null) {
            parcel.writeInt(1)
            carType.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(carTypeId)
        parcel.writeString(carVariant)
        parcel.writeString(code)
        parcel.writeString(counter)
        parcel.writeString(couponAppliedBy)
        parcel.writeString(couponId)
        parcel.writeString(createdAt)
        parcel.writeString(createdBy)
        parcel.writeString(custId)
        parcel.writeString(dataTypeId)
        parcel.writeString(discount)
        // writeDouble cannot carry null, so an int flag decides whether the Double is written and
        // then read back.
        val discountedAmt = this.discountedAmt
        if (discountedAmt != null) {
            parcel.writeInt(1)
            // Written only when the flag is 1. When the flag is 0, the reader returns null without
            // reading a double.
            parcel.writeDouble(discountedAmt)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dropAddress)
        parcel.writeString(dropLocation)
        parcel.writeString(dropLocationId)
        parcel.writeString(email)
        val followUpDetails = this.followUpDetails
        // followUpDetails and garageDetails are written back to back, each with its own flag.
        if (followUpDetails != null) {
            parcel.writeInt(1)
            followUpDetails.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val garageDetails = this.garageDetails
        if (garageDetails != null) {
            parcel.writeInt(1)
            garageDetails.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(garageId)
        parcel.writeString(id)
        parcel.writeString(insuranceAgentId)
        parcel.writeString(insuranceBroker)
        parcel.writeString(insuranceOrderOf)
        parcel.writeString(isEstimate)
        parcel.writeString(isHighValue)
        parcel.writeString(isSubscription)
        parcel.writeString(isTest)
        parcel.writeString(l2Remark)
        parcel.writeString(latitude)
        parcel.writeString(leadId)
        parcel.writeString(leadIntent)
        parcel.writeString(leadScore)
        parcel.writeString(leadType)
        parcel.writeString(location)
        parcel.writeString(locationId)
        parcel.writeString(longitude)
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(odometerReading)
        parcel.writeString(orderId)
        parcel.writeString(pickUpDate)
        parcel.writeString(pickUpTime)
        parcel.writeString(registrationNo)
        parcel.writeString(remark)
        parcel.writeString(salesmanId)
        parcel.writeString(sendToCustomer)
        // SourceX2 is written through its own writeToParcel, so no class name goes into the
        // stream, unlike status below.
        val source = this.source
        if (source != null) {
            parcel.writeInt(1)
            source.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(sourceId)
        val status = this.status
        if (status != null) {
            parcel.writeInt(1)
            // writeParcelable stores the class name before the object's contents; readParcelable
            // on the reading side uses it together with the class loader passed there.
            parcel.writeParcelable(status, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(statusId)
        parcel.writeString(statusUpdatedBy)
        parcel.writeString(subStatusId)
        parcel.writeString(updatedAt)
        parcel.writeString(updatedBy)
        // UserAddress follows updatedBy, which is the order the Parcel constructor expects.
        val userAddress = this.userAddress
        if (userAddress != null) {
            parcel.writeInt(1)
            userAddress.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(utmSource)
        parcel.writeString(fleetId)
        // fleetData must remain the last value written, because the Parcel constructor reads it
        // last.
        val fleetData = this.fleetData
        if (fleetData != null) {
            parcel.writeInt(1)
            fleetData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

    }

    // Zero is the bitmask for flattened content with no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion object CREATOR gives LeadModel the static CREATOR field Android looks
    // up to unparcel instances.
    companion object CREATOR : Parcelable.Creator<LeadModel> {
        override fun createFromParcel(parcel: Parcel): LeadModel {
            // Delegates to the private Parcel constructor, which performs all the ordered reads.
            return LeadModel(parcel)
        }

        /**
         * Android uses this to size arrays of parceled values; every slot starts as null.
         */
        override fun newArray(size: Int): Array<LeadModel?> {
            return arrayOfNulls(size)
        }
    }
}
