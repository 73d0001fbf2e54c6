/*
 * Gson-mapped record of one bike service entry under snake_case keys, with package_id defaulting
 * to "0".
 */
package cyvirel.garage.api.request.bikes

import com.google.gson.annotations.SerializedName

data class BikeJobCardServiceModel(
        @SerializedName("package_id") var package_id: String? = "0",
        @SerializedName("service_name") var service_name: String? = "",
        @SerializedName("package_name") var package_name: String? = ""
)
