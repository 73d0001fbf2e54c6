/*
 * Holds a driver assignment for a lead, which Gson serializes under snake_case keys; each field is
 * nullable and starts as an empty string.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

data class AssignDriverRequest(
    @SerializedName("driver_id") var driver_id: String? = "",
    @SerializedName("lead_id") var lead_id: String? = "",
    @SerializedName("driver_mobile") var driver_mobile: String? = "",
    @SerializedName("garage_name") var garage_name: String? = "",
    @SerializedName("customer_address") var customer_address: String? = "",
    @SerializedName("customer_mobile") var customer_mobile: String? = ""
)
