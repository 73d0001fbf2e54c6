/*
 * Holds an order's payment for Gson; type and channel default to -1, the amount is text starting
 * at "0.0", and Gson by default omits a null transaction id or bank name.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

data class BikePaymentPostModel (
    @SerializedName("order_id") var orderId: String = "",
    @SerializedName("type") var type: Int = -1,
    @SerializedName("transaction_status") var transactionStatus: String = "",
    @SerializedName("channel") var channel: Int = -1,
    @SerializedName("collected_by") var collectedBy: String? = "",
    @SerializedName("transaction_amount") var transactionAmount: String = "0.0",
    @SerializedName("transaction_id") var transactionId: String? = null,
    @SerializedName("bank_name") var bankName: String? = null
)
