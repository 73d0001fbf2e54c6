/*
 * Holds the user profile returned after OTP verification, which Gson maps from JSON through the
 * SerializedName keys, including nested access token and garage data objects.
 */
package cyvirel.garage.api.response.otp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a JSON null still reaches callers despite the defaults; userRoles
 * is one string here, unlike the list in LoginMobileResponse.
 */
data class OtpResponse(
    @SerializedName("access_token")
    val accessToken: AccessTokenResponse? = AccessTokenResponse(),
        @SerializedName("app_login")
    val appLogin: Int? = 0,
        @SerializedName("email")
    val email: String? = "",
        @SerializedName("garage_data")
    val garageData: GarageDataResponse? = GarageDataResponse(),
        @SerializedName("id")
    val id: String? = "0",
        @SerializedName("mobile")
    val mobile: String? = "",
        @SerializedName("name")
    val name: String? = "",
        @SerializedName("phone_verified")
    val phoneVerified: Int? = 0,
        @SerializedName("user_roles")
    val userRoles: String? = "",
    @SerializedName("is_bikes_visible")
    val isBikesVisible: Boolean? = false
)
