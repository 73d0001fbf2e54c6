/*
 * Gson request body that pairs an order id and channel with two separate item lists, job card and
 * estimate, each made of PackageResponseModel entries.
 */
package cyvirel.garage.api.request.bikes

import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.response.bikes.PackageResponseModel

data class BikeSaveJobCardEstimateRequest(
        @SerializedName("order_id") var order_id: String? = "0",
        @SerializedName("channel") var channel: String? = "",
        @SerializedName("job_card_items") var job_card_items: List<PackageResponseModel>? = null,
        @SerializedName("estimate_items") var estimate_items: List<PackageResponseModel>? = null
)
