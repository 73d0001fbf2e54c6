package cyvirel.garage.api.response

import com.google.gson.annotations.SerializedName

/**
 * A driver of the workshop (getDriverList).
 */
data class GarageDriverModel(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("mobile")
    var mobile: String? = null
)
