/*
 * Defines the order record that the garage API returns. It is a data class that Gson fills from
 * JSON using the keys in its @SerializedName annotations. It is also Parcelable, so a whole order
 * can be passed between Android components, including its nested address, car, garage, lead,
 * payments, job card lines and tax items. writeToParcel flattens the fields in declaration order.
 * The CREATOR's createFromParcel reads them back in that same order and passes them positionally
 * to the primary constructor, so the parameter list, the writes and the reads must stay aligned.
 * Nullable strings go straight through writeString, while every other nullable field is guarded by
 * an int presence flag.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.api.createorder.Cr
import cyvirel.garage.api.createorder.PackageDetails
import cyvirel.garage.api.createorder.TaxItem

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * which Gson uses. A key missing from the JSON therefore keeps its default: an empty string for
 * strings, 0 or 0f for numbers, false for isSpareOrderFrozen, and null for objects and lists. A
 * key sent as JSON null sets the property to null instead. Every property is a nullable var, so
 * callers must handle null even where a non-null default is declared. As a data class, equals,
 * hashCode and copy cover all of these properties, including the nested lists.
 */
data class OrderModel(
    @SerializedName("address") var address:
    String? = "",

    @SerializedName(
        "address_detail"
    )
    var addressDetail
            : AddressDetail? = null,

    @SerializedName(
        "address_id"
    )
    var addressId:
    String? = "",

    @SerializedName("amount")
    var amount:
    Float? = 0f,

    @SerializedName("fleet")
    var fleetlList: FleetInfo? = null,

    @SerializedName("payments")
    var paymentlList: List<Payment>? =
        null,

    @SerializedName("package")
    var packageAll:
    PackageDetails? = null,

    @SerializedName("order_detail")
    var jobCardOrderDetail: List<JobCardOrderDetail>? = null,

    @SerializedName("tax_items")
    var jobCardOdreTaxModels: List<TaxItem>? = null,

    @SerializedName(
        "approx_price"
    )
    var approxPrice:
    String? = "",

    @SerializedName(
        "arrival_mode"
    )
    var arrivalMode:
    Int? = 0,

    @SerializedName("bill_path")
    var billPath:
    String? = "",

    @SerializedName("car")
    var car:
    Car? = null,

    @SerializedName("car_id")
    var carId:
    String? = "",

    @SerializedName("car_price")
    var carPrice:
    String? = "",

    @SerializedName("car_type_id")
    var carTypeId:
    String? = "",

    @SerializedName("channel")
    var channel:
    String? = "",

    @SerializedName("cluster_id")
    var clusterId:
    String? = "",

    @SerializedName(
        "comment_suggestion"
    )
    var commentSuggestion:
    String? = "",

    @SerializedName(
        "commission_type"
    )
    var commissionType:
    String? = "",

    @SerializedName("cr")
    var cr: Cr? =
        null,

    @SerializedName("cr_id")
    var crId:
    String? = "",

    @SerializedName("created_at")
    var createdAt:
    String? = "",

    @SerializedName("created_by")
    var createdBy:
    String? = "",

    @SerializedName(
        "customer_coupon_amt"
    )
    var customerCouponAmt:
    String? = "",

    @SerializedName(
        "customer_coupon_id"
    )
    var customerCouponId:
    String? = "",

    @SerializedName(
        "customer_order_remark"
    )
    var customerOrderRemark:
    String? = "",

    @SerializedName(
        "date_of_attachment"
    )
    var dateOfAttachment: String? = "",

    @SerializedName("deal_id")
    var dealId:
    String? = "",

    @SerializedName(
        "delivery_address"
    )
    var deliveryAddress:
    String? = "",

    @SerializedName(
        "delivery_date"
    )
    var deliveryDate:
    String? = "",

    @SerializedName(
        "delivery_time"
    )
    var deliveryTime:
    String? = "",

    @SerializedName(
        "discount_amount"
    )
    var discountAmount:
    Float? = 0f,

    @SerializedName("email")
    var email:
    String? = "",

    @SerializedName(
        "estimated_delivery"
    )
    var estimatedDelivery:
    String? = "",

    @SerializedName("feedback")
    var feedback:
    String? = "",

    @SerializedName(
        "feedback_remark"
    )
    var feedbackRemark:
    String? = "",

    @SerializedName(
        "feedback_signature"
    )
    var feedbackSignature:
    String? = "",

    @SerializedName(
        "file_based_order"
    )
    var fileBasedOrder:
    String? = "",

    @SerializedName(
        "flat_discount"
    )
    var flatDiscount:
    String? = "",

    @SerializedName(
        "fleet_deal_id"
    )
    var fleetDealId:
    String? = "",

    @SerializedName("fleet_id")
    var fleetId:
    String? = "",

    @SerializedName("fleet_name")
    var fleetName:
    String? = "",

    @SerializedName("fleet_type")
    var fleetType:
    String? = "",

    @SerializedName(
        "fleet_vendor_id"
    )
    var fleetVendorId:
    String? = "",

    @SerializedName("garage")
    var garage:
    Garage? = null,

    @SerializedName(
        "garage_amount"
    )
    var garageAmount:
    String? = "",

    @SerializedName(
        "garage_gst_status"
    )
    var garageGstStatus:
    String? = "",

    @SerializedName(
        "garage_gstin"
    )
    var garageGstin:
    String? = "",

    @SerializedName(
        "garage_id"
    )
    var garageId:
    String? = "",

    @SerializedName(
        "get_fleet_name"
    )
    var getFleetName:
    GetFleetName? = null,

    @SerializedName(
        "go_app_money_discount"
    )
    var goAppMoneyDiscount:
    String? = "",

    @SerializedName(
        "health_card_path"
    )
    var healthCardPath:
    String? = "",

    @SerializedName("id")
    var id: String? =
        "",

    @SerializedName(
        "initial_problem"
    )
    var initialProblem:
    String? = "",

    @SerializedName(
        "insurance_address_id"
    )
    var insuranceAddressId: String? = "",

    @SerializedName(
        "insurance_company"
    )
    var insuranceCompany:
    InsuranceCompany? = null,

    @SerializedName(
        "insurance_company_id"
    )
    var insuranceCompanyId: String? = "",

    @SerializedName(
        "insurance_order_of"
    )
    var insuranceOrderOf: String? = "",

    @SerializedName(
        "invoice_id"
    )
    var invoiceId:
    String? = "",

    @SerializedName(
        "invoice_number"
    )
    var invoiceNumber: String? = "",

    @SerializedName(
        "is_billable"
    )
    var isBillable: String? = "",

    @SerializedName("is_igst")
    var isIgst: String? =
        "",

    @SerializedName(
        "is_processing"
    )
    var isProcessing: String? = "",

    @SerializedName(
        "is_redeem"
    )
    var isRedeem: String? = "",

    @SerializedName(
        "is_subscription"
    )
    var isSubscription: String? = "",

    @SerializedName(
        "job_card_path"
    )
    var jobCardPath: String? = "",

    @SerializedName(
        "labour_cost"
    )
    var labourCost:
    String? = "",

    @SerializedName("latitude")
    var latitude:
    String? = "",

    @SerializedName("lead")
    var lead:
    Lead? = null,

    @SerializedName("lead_id")
    var leadId:
    String? = "",

    @SerializedName("location")
    var location:
    String? = "",

    @SerializedName("longitude")
    var longitude:
    String? = "",

    @SerializedName(
        "material_cost"
    )
    var materialCost:
    String? = "",

    @SerializedName("name")
    var name:
    String? = "",

    @SerializedName(
        "notify_manager"
    )
    var notifyManager: String? = "",

    @SerializedName(
        "odometer_reading"
    )
    var odometerReading:
    String? = "",

    @SerializedName(
        "odometer_reading_date"
    )
    var odometerReadingDate:
    String? = "",

    @SerializedName(
        "order_from"
    )
    var orderFrom:
    String? = "",

    @SerializedName(
        "order_id"
    )
    var orderId:
    String? = "",

    @SerializedName(
        "order_of"
    )
    var orderOf: String? =
        "",

    @SerializedName(
        "order_type"
    )
    var orderType:
    Int? = 0,

    @SerializedName(
        "order_type_name"
    )
    var orderTypeName: String? = "",

    @SerializedName(
        "orders_coupons"
    )
    var ordersCoupons:
    OrderCoupons? = null,

    @SerializedName(
        "payment_id"
    )
    var paymentId:
    String? = "",

    @SerializedName(
        "payment_option"
    )
    var paymentOption:
    String? = "",

    @SerializedName(
        "payment_remark"
    )
    var paymentRemark:
    String? = "",

    @SerializedName(
        "payment_status"
    )
    var paymentStatus:
    String? = "",

    @SerializedName("phone")
    var phone:
    String? = "",

    @SerializedName(
        "pick_date"
    )
    var pickDate:
    String? = "",

    @SerializedName(
        "policy_id"
    )
    var policyId:
    String? = "",

    @SerializedName(
        "promo_code_id"
    )
    var promoCodeId:
    String? = "",

    @SerializedName(
        "rating"
    )
    var rating:
    String? = "",

    @SerializedName(
        "razorpay_order_id"
    )
    var razorpayOrderId:
    String? = "",

    @SerializedName(
        "remark"
    )
    var remark:
    String? = "",

    @SerializedName(
        "service_code"
    )
    var serviceCode:
    String? = "",

    @SerializedName(
        "status"
    )
    var status:
    Status? = null,

    @SerializedName(
        "status_id"
    )
    var statusId:
    Int? = 0,

    @SerializedName(
        "status_update_time"
    )
    var statusUpdateTime:
    String? = "",

    @SerializedName(
        "surveyor_detail"
    )
    var surveyorDetail:
    SurveyorDetail? = null,

    @SerializedName(
        "tax_amount"
    )
    var taxAmount: String? =
        "",

    @SerializedName(
        "time_slot"
    )
    var timeSlot: String? = "",

    @SerializedName("updated_at")
    var updatedAt:
    String? = "",

    @SerializedName(
        "updated_by"
    )
    var updatedBy:
    String? = "",

    @SerializedName("user")
    var user:
    User? = null,

    @SerializedName("user_id")
    var userId:
    String? = "",

    @SerializedName("version")
    var version:
    Int? = 0,

    @SerializedName(
        "whatsApp_order"
    )
    var whatsAppOrder:
    String? = "",

    @SerializedName(
        "inventory"
    )
    var inventory:
    Inventory? = null,

    @SerializedName(
        "insurance_address_detail"
    )
    var insuranceCompanyAddress:
    ShopAddress? = null,

    @SerializedName(
        "is_freezed"
    )
    var isSpareOrderFrozen:
    Boolean? = false

) : OrderLeadBaseModel(), Parcelable{
    // Holds the Parcelable.Creator that Android looks up by name when it rebuilds an OrderModel
    // from a Parcel, for example when one is read back from an Intent extra or a Bundle.
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<OrderModel> =
            object : Parcelable.Creator<OrderModel> {
                // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
                override fun createFromParcel(parcel: Parcel): OrderModel = parcel.run {
                    // Arguments are positional, so each read must sit at the same index as its
                    // constructor parameter and its matching write in writeToParcel. If one read
                    // is added, dropped or moved, every later value is read from the wrong bytes.
                    // That either yields wrong values or throws inside a nested createFromParcel.
                    // Unlike the other nullable fields, plain readString calls take no flag,
                    // because writeString already encodes null. The list branches build an
                    // ArrayList of the size read, so a list written as empty comes back empty, not
                    // null.
                    OrderModel(
                        readString(),
                        readInt().let { if (it != 0) AddressDetail.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readInt().let { if (it != 0) readFloat() else null },
                        readInt().let { if (it != 0) FleetInfo.CREATOR.createFromParcel(this) else null },
                        readInt().let { if (it != 0) ArrayList<Payment>().apply { repeat(readInt()) { this.add(Payment.CREATOR.createFromParcel(parcel)) } } else null },
                        readInt().let { if (it != 0) PackageDetails.CREATOR.createFromParcel(this) else null },
                        readInt().let { if (it != 0) ArrayList<JobCardOrderDetail>().apply { repeat(readInt()) { this.add(JobCardOrderDetail.CREATOR.createFromParcel(parcel)) } } else null },
                        readInt().let { if (it != 0) ArrayList<TaxItem>().apply { repeat(readInt()) { this.add(readParcelable<TaxItem>(TaxItem::class.java.classLoader) as TaxItem) } } else null },
                        readString(),
                        readInt().let { if (it != 0) readInt() else null },
                        readString(),
                        readInt().let { if (it != 0) Car.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) Cr.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) readFloat() else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) Garage.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) GetFleetName.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) InsuranceCompany.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) readParcelable<Lead>(Lead::class.java.classLoader) else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) readInt() else null },
                        readString(),
                        readInt().let { if (it != 0) OrderCoupons.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) Status.CREATOR.createFromParcel(this) else null },
                        readInt().let { if (it != 0) readInt() else null },
                        readString(),
                        readInt().let { if (it != 0) SurveyorDetail.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt().let { if (it != 0) User.CREATOR.createFromParcel(this) else null },
                        readString(),
                        readInt().let { if (it != 0) readInt() else null },
                        readString(),
                        readInt().let { if (it != 0) Inventory.CREATOR.createFromParcel(this) else null },
                        readInt().let { if (it != 0) ShopAddress.CREATOR.createFromParcel(this) else null },
                        readInt().let { if (it != 0) readInt() != 0 else null }

                    )
                }

                // Creates the typed array the Parcelable machinery asks for when unparcelling
                // arrays of orders; each slot starts null until filled.
                override fun newArray(size: Int): Array<OrderModel?> = arrayOfNulls(size)
            }
    }
    // Returning 0 declares that the parcel holds no file descriptors or other special objects.
    override fun describeContents(): Int = 0
    // Writes the fields in exactly the order createFromParcel reads them. Nullable strings use
    // writeString, which records null itself. Every other nullable field writes an int flag first,
    // 1 if present and 0 if null, followed by the value only when present. The incoming flags
    // argument is not used. Nested objects are written inline with flags 0 and no class name,
    // which is why the reader calls each type's CREATOR directly.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(address)
        // Example: with addressDetail null only the int 0 is written, and the reader sees 0 and
        // passes null without touching AddressDetail. With a value present, 1 is written and then
        // the AddressDetail's own fields follow inline.
        writeInt(if(addressDetail != null) 1 else 0)
        if(addressDetail != null) {
            addressDetail!!.writeToParcel(dest, 0)
        }
        writeString(addressId)
        // Example: amount = 12.5f writes the int 1 and then the float 12.5. amount = null writes
        // only 0, and the reader skips readFloat. Without the flag, a null Float could not be told
        // apart from a stored value.
        writeInt(if(amount != null) 1 else 0)
        if(amount != null) {
            writeFloat(amount!!)
        }
        writeInt(if(fleetlList != null) 1 else 0)
        if(fleetlList != null) {
            fleetlList!!.writeToParcel(dest, 0)
        }
        // Each list is encoded as a presence flag, then its size, then every element inline. An
        // empty list writes 1 and 0 and reads back as an empty ArrayList. A null list writes only
        // 0 and reads back as null, so callers can still tell the two apart after unparcelling.
        writeInt(if (paymentlList != null) 1 else 0)
        if (paymentlList != null) {
            writeInt(paymentlList!!.size)
            paymentlList!!.forEach {
                it.writeToParcel(this, 0)
            }
        }
        writeInt(if(packageAll != null) 1 else 0)
        if(packageAll != null) {
            packageAll!!.writeToParcel(dest, 0)
        }
        // Job card lines use the same flag, size and inline-element layout as payments, read back
        // through JobCardOrderDetail.CREATOR one element per counted slot.
        writeInt(if (jobCardOrderDetail != null) 1 else 0)
        if (jobCardOrderDetail != null) {
            writeInt(jobCardOrderDetail!!.size)
            jobCardOrderDetail!!.forEach {
                it.writeToParcel(this, 0)
            }
        }
        // Tax items keep the flag and size prefix, but each element is written with
        // writeParcelable. The reader must therefore call readParcelable with the TaxItem class
        // loader for each counted element, rather than an inline createFromParcel.
        writeInt(if (jobCardOdreTaxModels != null) 1 else 0)
        if (jobCardOdreTaxModels != null) {
            writeInt(jobCardOdreTaxModels!!.size)
            jobCardOdreTaxModels!!.forEach {
                // TaxItem is @Parcelize, so it goes through writeParcelable, not inline.
                writeParcelable(it, 0)
            }
        }
        writeString(approxPrice)
        // arrivalMode is a nullable Int, so it needs the flag. A value of 0 writes 1 then 0, while
        // null writes just 0, and the two stay distinct after reading.
        writeInt(if(arrivalMode != null) 1 else 0)
        if(arrivalMode != null) {
            writeInt(arrivalMode!!)
        }
        writeString(billPath)
        writeInt(if(car != null) 1 else 0)
        if(car != null) {
            car!!.writeToParcel(dest, 0)
        }
        // From here the run of string fields is written with no flags. writeString accepts null
        // and readString returns it, so a null carId, or an empty string, round-trips unchanged.
        writeString(carId)
        writeString(carPrice)
        writeString(carTypeId)
        writeString(channel)
        writeString(clusterId)
        writeString(commentSuggestion)
        writeString(commissionType)
        // Nested objects in the rest of this method, such as cr, car, garage, status, user and
        // inventory, follow the addressDetail pattern. The flag comes first, then the object's own
        // writeToParcel inline, read back through that type's CREATOR.
        writeInt(if(cr != null) 1 else 0)
        if(cr != null) {
            cr!!.writeToParcel(dest, 0)
        }
        writeString(crId)
        writeString(createdAt)
        writeString(createdBy)
        writeString(customerCouponAmt)
        writeString(customerCouponId)
        writeString(customerOrderRemark)
        writeString(dateOfAttachment)
        writeString(dealId)
        writeString(deliveryAddress)
        writeString(deliveryDate)
        writeString(deliveryTime)
        // discountAmount is the second Float besides amount and follows the same flag-then-float
        // rule, so 0f and null are both preserved distinctly.
        writeInt(if(discountAmount != null) 1 else 0)
        if(discountAmount != null) {
            writeFloat(discountAmount!!)
        }
        writeString(email)
        writeString(estimatedDelivery)
        writeString(feedback)
        writeString(feedbackRemark)
        writeString(feedbackSignature)
        writeString(fileBasedOrder)
        writeString(flatDiscount)
        writeString(fleetDealId)
        writeString(fleetId)
        writeString(fleetName)
        writeString(fleetType)
        writeString(fleetVendorId)
        // The garage object sits between fleetVendorId and garageAmount here, matching its place
        // in the constructor, so the reader's Garage.CREATOR call lands at the same position.
        writeInt(if(garage != null) 1 else 0)
        if(garage != null) {
            garage!!.writeToParcel(dest, 0)
        }
        writeString(garageAmount)
        writeString(garageGstStatus)
        writeString(garageGstin)
        writeString(garageId)
        // getFleetName is a nested object property despite its getter-like name, so it takes a
        // flag and an inline write like the other objects.
        writeInt(if(getFleetName != null) 1 else 0)
        if(getFleetName != null) {
            getFleetName!!.writeToParcel(dest, 0)
        }
        writeString(goAppMoneyDiscount)
        writeString(healthCardPath)
        writeString(id)
        writeString(initialProblem)
        writeString(insuranceAddressId)
        // insuranceCompany is the nested object; insuranceCompanyId, written just after it, is a
        // separate string, and both must keep this relative order.
        writeInt(if(insuranceCompany != null) 1 else 0)
        if(insuranceCompany != null) {
            insuranceCompany!!.writeToParcel(dest, 0)
        }
        writeString(insuranceCompanyId)
        writeString(insuranceOrderOf)
        writeString(invoiceId)
        writeString(invoiceNumber)
        writeString(isBillable)
        writeString(isIgst)
        writeString(isProcessing)
        writeString(isRedeem)
        writeString(isSubscription)
        writeString(jobCardPath)
        writeString(labourCost)
        writeString(latitude)
        // The flag is written even though writeParcelable also records a null marker of its own.
        // The reader therefore consumes this int first and calls readParcelable only when it is
        // nonzero, which keeps both sides consuming the same number of values.
        writeInt(if(lead != null) 1 else 0)
        if(lead != null) {
            // Lead is @Parcelize, whose CREATOR Kotlin code cannot name, so it is the one nested
            // object that goes through writeParcelable and readParcelable.
            dest.writeParcelable(lead, 0)
        }
        writeString(leadId)
        writeString(location)
        writeString(longitude)
        writeString(materialCost)
        writeString(name)
        writeString(notifyManager)
        writeString(odometerReading)
        writeString(odometerReadingDate)
        writeString(orderFrom)
        writeString(orderId)
        writeString(orderOf)
        // orderType, statusId and version are nullable Ints written with the same flag-then-int
        // layout as arrivalMode.
        writeInt(if(orderType != null) 1 else 0)
        if(orderType != null) {
            writeInt(orderType!!)
        }
        writeString(orderTypeName)
        // ordersCoupons is read back through OrderCoupons.CREATOR directly after orderTypeName, so
        // its write must stay between orderTypeName and paymentId.
        writeInt(if(ordersCoupons != null) 1 else 0)
        if(ordersCoupons != null) {
            ordersCoupons!!.writeToParcel(dest, 0)
        }
        writeString(paymentId)
        writeString(paymentOption)
        writeString(paymentRemark)
        writeString(paymentStatus)
        writeString(phone)
        writeString(pickDate)
        writeString(policyId)
        writeString(promoCodeId)
        writeString(rating)
        writeString(razorpayOrderId)
        writeString(remark)
        writeString(serviceCode)
        // status is the nested object and statusId the separate number that follows it. Each has
        // its own flag, so one can be null while the other is present.
        writeInt(if(status != null) 1 else 0)
        if(status != null) {
            status!!.writeToParcel(dest, 0)
        }
        writeInt(if(statusId != null) 1 else 0)
        if(statusId != null) {
            writeInt(statusId!!)
        }
        writeString(statusUpdateTime)
        // surveyorDetail sits between statusUpdateTime and taxAmount, matching the reader's
        // SurveyorDetail.CREATOR call at that position.
        writeInt(if(surveyorDetail != null) 1 else 0)
        if(surveyorDetail != null) {
            surveyorDetail!!.writeToParcel(dest, 0)
        }
        writeString(taxAmount)
        writeString(timeSlot)
        writeString(updatedAt)
        writeString(updatedBy)
        // user is written inline after updatedBy and read back with User.CREATOR, so it uses the
        // same flag layout as the other objects.
        writeInt(if(user != null) 1 else 0)
        if(user != null) {
            user!!.writeToParcel(dest, 0)
        }
        writeString(userId)
        // version is the last nullable Int. It uses the same flag rule, so a server value of 0 and
        // a missing value stay distinguishable after a round trip.
        writeInt(if(version != null) 1 else 0)
        if(version != null) {
            writeInt(version!!)
        }
        writeString(whatsAppOrder)
        // inventory and insuranceCompanyAddress are the last two nested objects, written in this
        // order to match the two CREATOR calls that end the reader's object fields.
        writeInt(if(inventory != null) 1 else 0)
        if(inventory != null) {
            inventory!!.writeToParcel(dest, 0)
        }

        // insuranceCompanyAddress is a ShopAddress from the executive models package, and it is
        // read back through ShopAddress.CREATOR. It still needs its own flag so that a null
        // address does not shift the final boolean.
        writeInt(if(insuranceCompanyAddress != null) 1 else 0)
        if(insuranceCompanyAddress != null) {
            insuranceCompanyAddress!!.writeToParcel(dest, 0)
        }

        // The nullable Boolean is stored as two ints so all three states survive. True writes 1
        // then 1, false writes 1 then 0, and null writes only 0. The reader maps the second int
        // back with != 0, so any nonzero value becomes true.
        writeInt(if(isSpareOrderFrozen != null) 1 else 0)
        if(isSpareOrderFrozen != null) {
            writeInt(if(isSpareOrderFrozen!!) 1 else 0)
        }
    }
}
