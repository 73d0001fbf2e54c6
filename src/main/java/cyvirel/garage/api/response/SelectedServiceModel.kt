/*
 * Moves one estimate or bill line through a Parcel. writeToParcel lays out its 55 properties in
 * declaration order, and the Parcel constructor reads them back in that same order. Fifty-two of
 * them are plain strings, while workDoneDetail, isOrderFromCyviRel and isStockOne go behind an int
 * flag. When WorkDoneDetail also round-trips, the copy built by CREATOR equals the original under
 * data-class equality. A property that is added or moved must change the constructor parameters,
 * the writes and the reads together. It also joins the equality used for duplicate checks.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One line of an order estimate or bill: a service, part or package item with its quantity, price,
 * discount and GST split. The wire names are those of the request item ServiceModel, which
 * OrderEstimateFragment fills from these lines; numbers travel as strings. Every property defaults
 * to null, so SelectedServiceModel() builds an empty line and the callers' fallbacks (such as
 * "0.0" for a missing tax rate) apply. Lines are compared with the data-class equality when
 * duplicates are checked.
 */
data class SelectedServiceModel(
    @SerializedName("gm_num")
    var gmNum: String? = null,
    @SerializedName("service_name")
    var serviceName: String? = null,
    @SerializedName("package_id")
    var packageId: String? = null,
    @SerializedName("package_name")
    var packageName: String? = null,
    @SerializedName("hsn_code")
    var hsnCode: String? = null,
    @SerializedName("quantity")
    var quantity: String? = null,
    @SerializedName("price")
    var price: String? = null,
    @SerializedName("discount")
    var discount: String? = null,
    @SerializedName("total")
    var total: String? = null,
    @SerializedName("tax_rate")
    var taxRate: String? = null,
    @SerializedName("tax_amount")
    var taxAmount: String? = null,
    @SerializedName("taxable_amount")
    var taxableAmount: String? = null,
    @SerializedName("cgst_rate")
    var cgstRate: String? = null,
    @SerializedName("sgst_rate")
    var sgstRate: String? = null,
    @SerializedName("igst_rate")
    var igstRate: String? = null,
    @SerializedName("cgst_amount")
    var cgstAmount: String? = null,
    @SerializedName("sgst_amount")
    var sgstAmount: String? = null,
    @SerializedName("igst_amount")
    var igstAmount: String? = null,
    @SerializedName("is_igst")
    var isIgst: String? = null,
    @SerializedName("inclusive_of_tax")
    var inclusiveOfTax: String? = null,
    @SerializedName("work_done")
    var workDone: String? = null,
    @SerializedName("work_done_name")
    var workDoneName: String? = null,
    @SerializedName("work_done_detail")
    var workDoneDetail: WorkDoneDetail? = null,
    @SerializedName("is_labour")
    var isLabour: String? = null,
    @SerializedName("is_checked")
    var isChecked: String? = null,
    @SerializedName("approved")
    var approved: String? = null,
    @SerializedName("garage_checked")
    var garageChecked: String? = null,
    @SerializedName("part_no")
    var partNo: String? = null,
    @SerializedName("brand")
    var brand: String? = null,
    @SerializedName("percent_difference")
    var percentDifference: String? = null,
    @SerializedName("subscribed_service")
    var subscribedService: String? = null,
    @SerializedName("subscription_discount")
    var subscriptionDiscount: String? = null,
    @SerializedName("subscription_message")
    var subscriptionMessage: String? = null,
    @SerializedName("order_from_cyvirel")
    var isOrderFromCyviRel: Boolean? = null,
    @SerializedName("sku_code")
    var sparePartNumber: String? = null,
    @SerializedName("sku_id")
    var skuId: String? = null,
    @SerializedName("is_stockone")
    var isStockOne: Boolean? = null,
    @SerializedName("uuid")
    var skuUuid: String? = null,
    @SerializedName("sku_desc")
    var sparePartName: String? = null,
    @SerializedName("sku_brand")
    var skuBrand: String? = null,
    @SerializedName("gm_wd_pk")
    var gmWdPk: String? = null,
    @SerializedName("mrp")
    var mrp: String? = null,
    @SerializedName("sku_price")
    var skuPrice: String? = null,
    @SerializedName("sku_cost_price")
    var skuCostPrice: String? = null,
    @SerializedName("sku_product_type")
    var skuProductType: String? = null,
    @SerializedName("sku_cgst")
    var skuCgst: String? = null,
    @SerializedName("sku_sgst")
    var skuSgst: String? = null,
    @SerializedName("sku_igst")
    var skuIgst: String? = null,
    @SerializedName("sku_cess")
    var skuCess: String? = null,
    @SerializedName("sku_hsn_code")
    var skuHsnCode: String? = null,
    @SerializedName("surveyor_acceptance_pct")
    var surveyorAcceptancePct: String? = null,
    @SerializedName("surveyor_accepted")
    var surveyorAccepted: String? = null,
    @SerializedName("owner_accepted")
    var ownerAccepted: String? = null,
    @SerializedName("purchase_item_id")
    var purchaseItemId: String? = null,
    @SerializedName("purchase_name")
    var purchaseName: String? = null
) : Parcelable {
    // Nullable numbers and nested objects are preceded by a presence flag (1 = value follows,
    // 0 = null), so the reads here must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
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
        if (parcel.readInt() != 0) WorkDoneDetail.CREATOR.createFromParcel(parcel) else null,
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
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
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
        parcel.readString()
    )

    // Strings are written as they are, so amounts and rates such as "18" or "18.00" come back with
    // the same text. Nothing is parsed or rounded on the way.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The first 22 writes, gmNum through workDoneName, are plain strings and match the first
        // 22 constructor reads one to one.
        parcel.writeString(gmNum)
        parcel.writeString(serviceName)
        parcel.writeString(packageId)
        parcel.writeString(packageName)
        parcel.writeString(hsnCode)
        parcel.writeString(quantity)
        parcel.writeString(price)
        parcel.writeString(discount)
        parcel.writeString(total)
        parcel.writeString(taxRate)
        parcel.writeString(taxAmount)
        parcel.writeString(taxableAmount)
        parcel.writeString(cgstRate)
        parcel.writeString(sgstRate)
        parcel.writeString(igstRate)
        parcel.writeString(cgstAmount)
        parcel.writeString(sgstAmount)
        parcel.writeString(igstAmount)
        parcel.writeString(isIgst)
        parcel.writeString(inclusiveOfTax)
        parcel.writeString(workDone)
        parcel.writeString(workDoneName)
        // The nested detail goes behind a flag. A null detail writes only 0, so the reader skips
        // WorkDoneDetail entirely. Otherwise it writes 1 and lets WorkDoneDetail write its own
        // fields with flags 0, so that layout must match what WorkDoneDetail.CREATOR reads.
        workDoneDetail?.let { parcel.writeInt(1); it.writeToParcel(parcel, 0) } ?: parcel.writeInt(0)
        // isLabour through subscriptionMessage are ten strings, matching the ten reads between the
        // WorkDoneDetail read and the first Boolean read.
        parcel.writeString(isLabour)
        parcel.writeString(isChecked)
        parcel.writeString(approved)
        parcel.writeString(garageChecked)
        parcel.writeString(partNo)
        parcel.writeString(brand)
        parcel.writeString(percentDifference)
        parcel.writeString(subscribedService)
        parcel.writeString(subscriptionDiscount)
        parcel.writeString(subscriptionMessage)
        // A nullable Boolean needs two ints to keep its three states. Null writes 0, true writes 1
        // then 1, and false writes 1 then 0. The reader turns the second int back with != 0, so
        // false stays false rather than becoming null.
        isOrderFromCyviRel?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: parcel.writeInt(0)
        // sparePartNumber and skuId are the only two strings between the two Boolean flags,
        // matching the two reads between the flagged reads in the constructor.
        parcel.writeString(sparePartNumber)
        parcel.writeString(skuId)
        // Uses the same three-state encoding as isOrderFromCyviRel and sits between skuId and
        // skuUuid. Moving this write without the matching read would misalign every later read.
        isStockOne?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: parcel.writeInt(0)
        // The last 18 writes, skuUuid through purchaseName, are strings. purchaseName is the final
        // value, so anything appended here must be read after the constructor's last readString.
        parcel.writeString(skuUuid)
        parcel.writeString(sparePartName)
        parcel.writeString(skuBrand)
        parcel.writeString(gmWdPk)
        parcel.writeString(mrp)
        parcel.writeString(skuPrice)
        parcel.writeString(skuCostPrice)
        parcel.writeString(skuProductType)
        parcel.writeString(skuCgst)
        parcel.writeString(skuSgst)
        parcel.writeString(skuIgst)
        parcel.writeString(skuCess)
        parcel.writeString(skuHsnCode)
        parcel.writeString(surveyorAcceptancePct)
        parcel.writeString(surveyorAccepted)
        parcel.writeString(ownerAccepted)
        parcel.writeString(purchaseItemId)
        parcel.writeString(purchaseName)
    }

    // Returns 0 because no property holds a file descriptor, so the parcel needs no special
    // content flags.
    override fun describeContents(): Int {
        return 0
    }

    // Android builds lines through this CREATOR, and createFromParcel delegates to the Parcel
    // constructor.
    companion object CREATOR : Parcelable.Creator<SelectedServiceModel> {
        override fun createFromParcel(parcel: Parcel): SelectedServiceModel {
            return SelectedServiceModel(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the Parcel to fill with lines.
         */
        override fun newArray(size: Int): Array<SelectedServiceModel?> {
            return arrayOfNulls(size)
        }
    }
}
