/*
 * Holds the order ids for a bulk settlement approval, empty by default.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

data class BulkApproveSettlementRequest(
    @SerializedName("order_ids") var order_ids: List<String> = emptyList()
)
