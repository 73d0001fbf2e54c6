/*
 * Wraps a Gson-read list of settlement orders together with a count and an epoch string.
 */
package cyvirel.garage.api.settlements

import com.google.gson.annotations.SerializedName

data class SettlementsListResponse(
    @SerializedName("count")
    val count: Int? = 0,
    @SerializedName("epoch")
    val epoch: String? = "",
    @SerializedName("orders")
    val orders: List<SettlementOrderResponse>? = listOf()
)
