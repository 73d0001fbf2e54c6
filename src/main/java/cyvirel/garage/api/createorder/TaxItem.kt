/*
 * Holds one tax line tied to an order and a garage bill, filled from JSON by Gson and made
 * Parcelable by the generated @Parcelize code.
 */
package cyvirel.garage.api.createorder

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The percentage, amounts and sequence have no defaults, so Kotlin callers must pass them, while
 * the string fields default to empty.
 */
@Parcelize
data class TaxItem(
    @field:SerializedName("id")
    var id:String?="",
    @field:SerializedName("order_id")
    var orderId:String?="",
    @field:SerializedName("garage_bill_id")
    var garageBillId:String?="",
    @field:SerializedName("tax_name")
    var taxName:String?="",
    @field:SerializedName("tax_percentage")
    var taxPercentage:Float?,
    @field:SerializedName("taxable_amount")
    var taxableAmount:Float?,
    @field:SerializedName("tax_calculated_amount")
    var taxCalculatedAmount:Float?,
    @field:SerializedName("tax_sequence")
    var taxSequence:Int?,
    @field:SerializedName("created_at")
    var createdAt:String?="",
    @field:SerializedName("updated_at")
    var updatedAt:String?=""
):Parcelable
