package cyvirel.garage.api.response.spares

import com.google.gson.annotations.SerializedName

/**
 * The spares of one car order: the parts already ordered (Sku) and those chosen but not yet
 * ordered (SearchedSkuModel), with the order's totals.
 */
data class SkuOrdersForCarOrderResponseModel(
    @SerializedName("is_freezed")
    var isSpareOrderFrozen: Boolean? = null,
    @SerializedName("amount")
    var totalAmount: Double? = null,
    @SerializedName("parts_ordered")
    var totalParts: Int? = null,
    @SerializedName("parts_received")
    var partsReceived: Int? = null,
    @SerializedName("parts_remaining")
    var partsRemaining: Int? = null,
    @SerializedName("spare_items_ordered")
    var skusOrdered: List<Sku>? = null,
    @SerializedName("spare_items_to_order")
    var skuToBeOrdered: List<SearchedSkuModel>? = null
)
