/*
 * Gson-parsed details of one spare-parts order: its Sku items, amount, order date, a Car, part
 * counts and a frozen flag.
 */
package cyvirel.garage.api.response.spares

import com.google.gson.annotations.SerializedName

/**
 * Unlike SkuCarModel, the amount here is a String defaulting to "0.0" and needs parsing before
 * arithmetic; a missing is_freezed reads as false.
 */
data class SkuOrderDetailsResponseModel(
    @SerializedName("spare_items") var skus: List<Sku> = emptyList(),
    @SerializedName("amount") var totalAmount: String? = "0.0",
    @SerializedName("parts_ordered") var totalParts: Int? = 0,
    @SerializedName("created_at") var orderDate: String? = "",
    @SerializedName("cars") var cars: Car? = null,
    @SerializedName("parts_cancelled") var partsCancelled: Int? = 0,
    @SerializedName("parts_delivered") var partsDelivered: Int? = 0,
    @SerializedName("parts_returned") var partsReturned: Int? = 0,
    @SerializedName("is_freezed") var isSpareOrderFrozen: Boolean? = false
)
