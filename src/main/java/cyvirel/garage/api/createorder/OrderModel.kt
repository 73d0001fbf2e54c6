/*
 * Holds one order as parsed by Gson, with each property bound to the JSON key in its
 * SerializedName annotation, and lets it be passed between Android components as a Parcelable.
 * writeToParcel writes the constructor properties in declaration order. Creator.createFromParcel
 * reads them back in that same order and passes them positionally to the constructor, so the two
 * must always change together. Strings are written with writeString, which carries null itself.
 * Every other nullable value is preceded by an int flag: 1 and then the value, or 0 alone. Lists
 * also add their size after the flag.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.response.AddressDetail
import cyvirel.garage.api.response.Garage
import cyvirel.garage.api.response.GetFleetName
import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.api.response.Inventory
import cyvirel.garage.api.response.OrderLeadBaseModel
import cyvirel.garage.api.response.Status
import cyvirel.garage.api.response.SurveyorDetail
import cyvirel.garage.api.response.User

/**
 * Strings default to empty, numbers to zero, and nested objects and lists to null, so a key
 * missing from the JSON leaves that default in place. Because every parameter has a default,
 * Kotlin also generates a no-argument constructor. The order of the parameters is the order in
 * which createFromParcel supplies its arguments. Adding, removing or moving a property therefore
 * means making the same change at the same position in both writeToParcel and createFromParcel.
 */
data class OrderModel(
    @SerializedName("address")
    var address: String? = "",
    @SerializedName("address_detail")
    var addressDetail: AddressDetail? = null,
    @SerializedName("address_id")
    var addressId: String? = "",
    @SerializedName("amount")
    var amount: Float? = 0f,
    @SerializedName("fleet")
    var fleetlList: FleetInfo? = null,
    @SerializedName("payments")
    var paymentlList: List<Payment>? = null,
    @SerializedName("package")
    var packageAll: PackageDetails? = null,
    @SerializedName("order_detail")
    var jobCardOrderDetail: List<JobCardOrderDetail>? = null,
    @SerializedName("tax_items")
    var jobCardOdreTaxModels: List<TaxItem>? = null,
    @SerializedName("approx_price")
    var approxPrice: String? = "",
    @SerializedName("arrival_mode")
    var arrivalMode: Int? = 0,
    @SerializedName("bill_path")
    var billPath: String? = "",
    @SerializedName("car")
    var car: Car? = null,
    @SerializedName("car_id")
    var carId: String? = "",
    @SerializedName("car_price")
    var carPrice: String? = "",
    @SerializedName("car_type_id")
    var carTypeId: String? = "",
    @SerializedName("channel")
    var channel: String? = "",
    @SerializedName("cluster_id")
    var clusterId: String? = "",
    @SerializedName("comment_suggestion")
    var commentSuggestion: String? = "",
    @SerializedName("commission_type")
    var commissionType: String? = "",
    @SerializedName("cr")
    var cr: Cr? = null,
    @SerializedName("cr_id")
    var crId: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("created_by")
    var createdBy: String? = "",
    @SerializedName("customer_coupon_amt")
    var customerCouponAmt: String? = "",
    @SerializedName("customer_coupon_id")
    var customerCouponId: String? = "",
    @SerializedName("customer_order_remark")
    var customerOrderRemark: String? = "",
    @SerializedName("date_of_attachment")
    var dateOfAttachment: String? = "",
    @SerializedName("deal_id")
    var dealId: String? = "",
    @SerializedName("delivery_address")
    var deliveryAddress: String? = "",
    @SerializedName("delivery_date")
    var deliveryDate: String? = "",
    @SerializedName("delivery_time")
    var deliveryTime: String? = "",
    @SerializedName("discount_amount")
    var discountAmount: Float? = 0f,
    @SerializedName("email")
    var email: String? = "",
    @SerializedName("estimated_delivery")
    var estimatedDelivery: String? = "",
    @SerializedName("feedback")
    var feedback: String? = "",
    @SerializedName("feedback_remark")
    var feedbackRemark: String? = "",
    @SerializedName("feedback_signature")
    var feedbackSignature: String? = "",
    @SerializedName("file_based_order")
    var fileBasedOrder: String? = "",
    @SerializedName("flat_discount")
    var flatDiscount: String? = "",
    @SerializedName("fleet_deal_id")
    var fleetDealId: String? = "",
    @SerializedName("fleet_id")
    var fleetId: String? = "",
    @SerializedName("fleet_name")
    var fleetName: String? = "",
    @SerializedName("fleet_type")
    var fleetType: String? = "",
    @SerializedName("fleet_vendor_id")
    var fleetVendorId: String? = "",
    @SerializedName("garage")
    var garage: Garage? = null,
    @SerializedName("garage_amount")
    var garageAmount: String? = "",
    @SerializedName("garage_gst_status")
    var garageGstStatus: String? = "",
    @SerializedName("garage_gstin")
    var garageGstin: String? = "",
    @SerializedName("garage_id")
    var garageId: String? = "",
    @SerializedName("get_fleet_name")
    var getFleetName: GetFleetName? = null,
    @SerializedName("go_app_money_discount")
    var goAppMoneyDiscount: String? = "",
    @SerializedName("health_card_path")
    var healthCardPath: String? = "",
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("initial_problem")
    var initialProblem: String? = "",
    @SerializedName("insurance_address_id")
    var insuranceAddressId: String? = "",
    @SerializedName("insurance_company")
    var insuranceCompany: InsuranceCompany? = null,
    @SerializedName("insurance_company_id")
    var insuranceCompanyId: String? = "",
    @SerializedName("insurance_order_of")
    var insuranceOrderOf: String? = "",
    @SerializedName("invoice_id")
    var invoiceId: String? = "",
    @SerializedName("invoice_number")
    var invoiceNumber: String? = "",
    @SerializedName("is_billable")
    var isBillable: String? = "",
    @SerializedName("is_igst")
    var isIgst: String? = "",
    @SerializedName("is_processing")
    var isProcessing: String? = "",
    @SerializedName("is_redeem")
    var isRedeem: String? = "",
    @SerializedName("is_subscription")
    var isSubscription: String? = "",
    @SerializedName("job_card_path")
    var jobCardPath: String? = "",
    @SerializedName("labour_cost")
    var labourCost: String? = "",
    @SerializedName("latitude")
    var latitude: String? = "",
    @SerializedName("lead")
    var lead: LeadX? = null,
    @SerializedName("lead_id")
    var leadId: String? = "",
    @SerializedName("location")
    var location: String? = "",
    @SerializedName("longitude")
    var longitude: String? = "",
    @SerializedName("material_cost")
    var materialCost: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("notify_manager")
    var notifyManager: String? = "",
    @SerializedName("odometer_reading")
    var odometerReading: String? = "",
    @SerializedName("odometer_reading_date")
    var odometerReadingDate: String? = "",
    @SerializedName("order_from")
    var orderFrom: String? = "",
    @SerializedName("order_id")
    var orderId: String? = "",
    @SerializedName("order_of")
    var orderOf: String? = "",
    @SerializedName("order_type")
    var orderType: Int? = 0,
    @SerializedName("order_type_name")
    var orderTypeName: String? = "",
    @SerializedName("orders_coupons")
    var ordersCoupons: OrderCoupons? = null,
    @SerializedName("payment_id")
    var paymentId: String? = "",
    @SerializedName("payment_option")
    var paymentOption: String? = "",
    @SerializedName("payment_remark")
    var paymentRemark: String? = "",
    @SerializedName("payment_status")
    var paymentStatus: String? = "",
    @SerializedName("phone")
    var phone: String? = "",
    @SerializedName("pick_date")
    var pickDate: String? = "",
    @SerializedName("policy_id")
    var policyId: String? = "",
    @SerializedName("promo_code_id")
    var promoCodeId: String? = "",
    @SerializedName("rating")
    var rating: String? = "",
    @SerializedName("razorpay_order_id")
    var razorpayOrderId: String? = "",
    @SerializedName("remark")
    var remark: String? = "",
    @SerializedName("service_code")
    var serviceCode: String? = "",
    @SerializedName("status")
    var status: Status? = null,
    @SerializedName("status_id")
    var statusId: Int? = 0,
    @SerializedName("status_update_time")
    var statusUpdateTime: String? = "",
    @SerializedName("surveyor_detail")
    var surveyorDetail: SurveyorDetail? = null,
    @SerializedName("tax_amount")
    var taxAmount: String? = "",
    @SerializedName("time_slot")
    var timeSlot: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("updated_by")
    var updatedBy: String? = "",
    @SerializedName("user")
    var user: User? = null,
    @SerializedName("user_id")
    var userId: String? = "",
    @SerializedName("version")
    var version: Int? = 0,
    @SerializedName("whatsApp_order")
    var whatsAppOrder: String? = "",
    @SerializedName("inventory")
    var inventory: Inventory? = null
) : OrderLeadBaseModel(), Parcelable {

    // Rebuilds an OrderModel from a parcel. Android reaches it through the static CREATOR field in
    // the companion object.
    class Creator : Parcelable.Creator<OrderModel> {
        /**
         * Each argument expression consumes exactly the bytes writeToParcel wrote for one
         * property, and Kotlin evaluates the arguments left to right, which keeps the reads
         * aligned with the writes. One missing or extra read shifts every later field, which
         * yields wrong values or an exception. Flagged fields read an int first and read the value
         * only when it is nonzero, so a null written as a lone 0 comes back as null.
         */
        override fun createFromParcel(source: Parcel): OrderModel =
            OrderModel(source.readString(),
                if (source.readInt() != 0) AddressDetail.CREATOR.createFromParcel(source) else null,
                source.readString(),
                if (source.readInt() != 0) source.readFloat() else null,
                if (source.readInt() != 0) FleetInfo.CREATOR.createFromParcel(source) as FleetInfo else null,
                // lists are written as a size followed by each element
                if (source.readInt() != 0) {
                    // The size is present only when the flag was 1. For two payments the parcel
                    // holds 1, 2 and then two Payment bodies. A null list holds just 0 and comes
                    // back as null. An empty list holds 1, 0 and comes back as an empty list, not
                    // null.
                    val size = source.readInt()
                    // The capacity is set to the known size. Each element is read with
                    // Payment.CREATOR directly, because writeToParcel wrote each body inline
                    // without a class name.
                    ArrayList<Payment>(size).apply {
                        repeat(size) { add(Payment.CREATOR.createFromParcel(source)) }
                    }
                } else null,
                if (source.readInt() != 0) PackageDetails.CREATOR.createFromParcel(source) else null,
                if (source.readInt() != 0) {
                    // Uses the same flag, size and elements layout as payments, with
                    // JobCardOrderDetail bodies read inline.
                    val size = source.readInt()
                    ArrayList<JobCardOrderDetail>(size).apply {
                        repeat(size) { add(JobCardOrderDetail.CREATOR.createFromParcel(source)) }
                    }
                } else null,
                if (source.readInt() != 0) {
                    // Uses the same flag and size prefix as the other lists, but the elements are
                    // stored in a different form.
                    val size = source.readInt()
                    ArrayList<TaxItem>(size).apply {
                        // Tax items were written with writeParcelable, which puts each element's
                        // class name before its body. They must therefore be read with
                        // readParcelable and a class loader that can resolve TaxItem. Calling a
                        // CREATOR directly here would treat the class name as field data.
                        repeat(size) { add(source.readParcelable<TaxItem>(TaxItem::class.java.classLoader) as TaxItem) }
                    }
                } else null,
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                if (source.readInt() != 0) Car.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) Cr.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readFloat() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) Garage.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) GetFleetName.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) InsuranceCompany.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) LeadX.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                if (source.readInt() != 0) OrderCoupons.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) Status.CREATOR.createFromParcel(source) else null,
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                if (source.readInt() != 0) SurveyorDetail.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) User.CREATOR.createFromParcel(source) else null,
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                if (source.readInt() != 0) Inventory.CREATOR.createFromParcel(source) as Inventory else null)

        /**
         * Required by Parcelable.Creator for building typed arrays. The slots start as null and
         * are filled by the caller.
         */
        override fun newArray(size: Int): Array<OrderModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderModel> = Creator()
    }
    // Reports no special contents, such as file descriptors, for this object.
    override fun describeContents(): Int = 0
    // The flags argument is not passed on; every nested object is written with 0. A null string
    // property survives the round trip as null, not as the empty-string default, because
    // writeString records null itself.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        if (addressDetail != null) {
            dest.writeInt(1)
            // The nested object is written inline through its own writeToParcel, with no type
            // name. The reader must therefore know the type at this position and call
            // AddressDetail.CREATOR itself.
            addressDetail!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(addressId)
        // The flag lets the reader tell a null amount apart from 0f. Without the flag, a null
        // could not be restored.
        if (amount != null) {
            dest.writeInt(1)
            dest.writeFloat(amount!!)
        } else {
            dest.writeInt(0)
        }
        if (fleetlList != null) {
            dest.writeInt(1)
            fleetlList!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // The size goes between the flag and the elements so the reader knows how many Payment
        // bodies follow.
        if (paymentlList != null) {
            dest.writeInt(1)
            dest.writeInt(paymentlList!!.size)
            for (payment in paymentlList!!) {
                payment.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        if (packageAll != null) {
            dest.writeInt(1)
            packageAll!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Uses the same flag, size and inline-body layout as payments. It must match the
        // JobCardOrderDetail read loop in createFromParcel.
        if (jobCardOrderDetail != null) {
            dest.writeInt(1)
            dest.writeInt(jobCardOrderDetail!!.size)
            for (detail in jobCardOrderDetail!!) {
                detail.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        // The flag and size are written the same way as the other lists. Only the per-element
        // encoding differs.
        if (jobCardOdreTaxModels != null) {
            dest.writeInt(1)
            dest.writeInt(jobCardOdreTaxModels!!.size)
            for (item in jobCardOdreTaxModels!!) {
                // TaxItem is @Parcelize, so it goes through writeParcelable, not inline.
                dest.writeParcelable(item, 0)
            }
        } else {
            dest.writeInt(0)
        }
        // A plain string follows, with no flag, and matches the readString right after the
        // tax-item list.
        dest.writeString(approxPrice)
        // The flagged Int lets a null arrivalMode come back as null instead of the 0 default.
        if (arrivalMode != null) {
            dest.writeInt(1)
            dest.writeInt(arrivalMode!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(billPath)
        if (car != null) {
            dest.writeInt(1)
            car!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Seven plain strings follow, carId through commissionType, and match the seven readString
        // calls after Car in createFromParcel.
        dest.writeString(carId)
        dest.writeString(carPrice)
        dest.writeString(carTypeId)
        dest.writeString(channel)
        dest.writeString(clusterId)
        dest.writeString(commentSuggestion)
        dest.writeString(commissionType)
        // The cr object sits between commissionType and crId on both sides, so it must stay at
        // this position.
        if (cr != null) {
            dest.writeInt(1)
            cr!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Eleven plain strings follow, crId through deliveryTime, and match the eleven reads after
        // Cr.
        dest.writeString(crId)
        dest.writeString(createdAt)
        dest.writeString(createdBy)
        dest.writeString(customerCouponAmt)
        dest.writeString(customerCouponId)
        dest.writeString(customerOrderRemark)
        dest.writeString(dateOfAttachment)
        dest.writeString(dealId)
        dest.writeString(deliveryAddress)
        dest.writeString(deliveryDate)
        dest.writeString(deliveryTime)
        // The discount is flagged like amount: 1 and the float, or 0 for null.
        if (discountAmount != null) {
            dest.writeInt(1)
            dest.writeFloat(discountAmount!!)
        } else {
            dest.writeInt(0)
        }
        // Twelve plain strings follow, email through fleetVendorId, and match the twelve reads
        // before the Garage flag.
        dest.writeString(email)
        dest.writeString(estimatedDelivery)
        dest.writeString(feedback)
        dest.writeString(feedbackRemark)
        dest.writeString(feedbackSignature)
        dest.writeString(fileBasedOrder)
        dest.writeString(flatDiscount)
        dest.writeString(fleetDealId)
        dest.writeString(fleetId)
        dest.writeString(fleetName)
        dest.writeString(fleetType)
        dest.writeString(fleetVendorId)
        // The garage is written inline after its flag and is read back with Garage.CREATOR.
        if (garage != null) {
            dest.writeInt(1)
            garage!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Four strings follow, garageAmount through garageId, and then the GetFleetName flag.
        dest.writeString(garageAmount)
        dest.writeString(garageGstStatus)
        dest.writeString(garageGstin)
        dest.writeString(garageId)
        if (getFleetName != null) {
            dest.writeInt(1)
            getFleetName!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Five strings follow, goAppMoneyDiscount through insuranceAddressId, and then the
        // InsuranceCompany flag.
        dest.writeString(goAppMoneyDiscount)
        dest.writeString(healthCardPath)
        dest.writeString(id)
        dest.writeString(initialProblem)
        dest.writeString(insuranceAddressId)
        if (insuranceCompany != null) {
            dest.writeInt(1)
            insuranceCompany!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Twelve strings follow, insuranceCompanyId through latitude, and match the twelve reads
        // before the LeadX flag.
        dest.writeString(insuranceCompanyId)
        dest.writeString(insuranceOrderOf)
        dest.writeString(invoiceId)
        dest.writeString(invoiceNumber)
        dest.writeString(isBillable)
        dest.writeString(isIgst)
        dest.writeString(isProcessing)
        dest.writeString(isRedeem)
        dest.writeString(isSubscription)
        dest.writeString(jobCardPath)
        dest.writeString(labourCost)
        dest.writeString(latitude)
        // The lead is written inline and is read back with LeadX.CREATOR.
        if (lead != null) {
            dest.writeInt(1)
            lead!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Eleven strings follow, leadId through orderOf, and then the flagged orderType.
        dest.writeString(leadId)
        dest.writeString(location)
        dest.writeString(longitude)
        dest.writeString(materialCost)
        dest.writeString(name)
        dest.writeString(notifyManager)
        dest.writeString(odometerReading)
        dest.writeString(odometerReadingDate)
        dest.writeString(orderFrom)
        dest.writeString(orderId)
        dest.writeString(orderOf)
        // orderType is an Int?, so it uses the flag form. A plain writeInt here would drop the
        // flag the reader expects and shift every later field.
        if (orderType != null) {
            dest.writeInt(1)
            dest.writeInt(orderType!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(orderTypeName)
        // The coupons object sits between orderTypeName and paymentId on both sides.
        if (ordersCoupons != null) {
            dest.writeInt(1)
            ordersCoupons!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Twelve strings follow, paymentId through serviceCode, and then the Status flag.
        dest.writeString(paymentId)
        dest.writeString(paymentOption)
        dest.writeString(paymentRemark)
        dest.writeString(paymentStatus)
        dest.writeString(phone)
        dest.writeString(pickDate)
        dest.writeString(policyId)
        dest.writeString(promoCodeId)
        dest.writeString(rating)
        dest.writeString(razorpayOrderId)
        dest.writeString(remark)
        dest.writeString(serviceCode)
        // Two flagged values come next, status and then statusId. The reader checks two separate
        // flags in the same order.
        if (status != null) {
            dest.writeInt(1)
            status!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (statusId != null) {
            dest.writeInt(1)
            dest.writeInt(statusId!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(statusUpdateTime)
        // The surveyor detail comes after statusUpdateTime and before four plain strings,
        // taxAmount through updatedBy.
        if (surveyorDetail != null) {
            dest.writeInt(1)
            surveyorDetail!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(taxAmount)
        dest.writeString(timeSlot)
        dest.writeString(updatedAt)
        dest.writeString(updatedBy)
        // The user object is followed by userId and then the flagged version.
        if (user != null) {
            dest.writeInt(1)
            user!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(userId)
        if (version != null) {
            dest.writeInt(1)
            dest.writeInt(version!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(whatsAppOrder)
        // The inventory is the last value written, so it matches the final read in
        // createFromParcel. Any new property added after it must also be read after the Inventory
        // read.
        if (inventory != null) {
            dest.writeInt(1)
            inventory!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
}
