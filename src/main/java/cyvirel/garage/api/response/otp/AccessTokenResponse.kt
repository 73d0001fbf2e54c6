/*
 * Gson maps the JSON token and expiration_date keys onto this response's fields.
 */
package cyvirel.garage.api.response.otp

import com.google.gson.annotations.SerializedName

/**
 * The expiration date stays a plain string, and nothing here parses it.
 */
data class AccessTokenResponse
(
    @SerializedName("expiration_date")
    val expirationDate : String? = "",
    @SerializedName("token")
    val token : String? = "",
)
