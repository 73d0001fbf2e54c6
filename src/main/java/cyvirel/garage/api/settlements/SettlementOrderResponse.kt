/*
 * Holds one settlement order row read by Gson; amounts and dates arrive as strings, so any sum or
 * comparison must parse them first.
 */
package cyvirel.garage.api.settlements

import com.google.gson.annotations.SerializedName

data class SettlementOrderResponse(
    @SerializedName("customer_name")
    val customerName: String? = "",
    @SerializedName("delivery_date")
    val deliveryDate: String? = "",
    @SerializedName("garage_amount")
    val garageAmount: String? = "",
    @SerializedName("invoice_date")
    val invoiceDate: Any? = Any(),
    @SerializedName("labour_cost")
    val labourCost: String? = "",
    @SerializedName("material_cost")
    val materialCost: String? = "",
    @SerializedName("order_id")
    val orderId: String? = "",
    @SerializedName("collected_by_gom")
    val collectedByGom: String? = "",
    @SerializedName("collected_by_workshop")
    val collectedByWorkshop: String? = "",
    @SerializedName("workshop_share")
    val workshopShare: String? = "",
    @SerializedName("invoice_amount")
    val invoiceAmount: String? = "",
    @SerializedName("pickup_date")
    val pickupDate: String? = "",
    @SerializedName("registration_no")
    val registrationNo: String? = "",
    var isChecked: Boolean = false
)
