package cyvirel.garage.api.response

import com.google.gson.annotations.SerializedName

/**
 * A page of the workshop's drivers.
 */
data class DriverListResponseModel(
    @SerializedName("rows")
    var rows: List<GarageDriverModel>? = null
)
