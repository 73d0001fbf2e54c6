/*
 * Carries a workshop user's profile as parsed from JSON by Gson, including optional fleet details.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.createorder.FleetDetails

data class UserProfileResponse(
    @SerializedName("location") @Expose val location: String? = "",
    @SerializedName("location_id")  @Expose val locationID: String? = "",
    @SerializedName("owner_name")@Expose val ownerName: String? = "",
    @SerializedName("user_name")@Expose val userName: String? = "",
    @SerializedName("workshop_name")@Expose val workshopName: String? = "",
    @SerializedName("fleet_data")@Expose val fleetData: FleetDetails?=null
)
