package cyvirel.garage.api.response.otp

import com.google.gson.annotations.SerializedName

/**
 * On Successful API CAll the following response will be obtained
 */
data class LoginMobileResponse(
    @SerializedName("otp")
    val otp: String? = "",
        @SerializedName("session_key")
    val sessionKey: String? = "",
        @SerializedName("status_code")
    val statusCode: Int? = 0,
        @SerializedName("user_roles")
    val userRoles: List<String>? = emptyList()
)
