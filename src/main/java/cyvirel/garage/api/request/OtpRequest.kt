/*
 * Wraps a single OTP string that Gson writes under the key otp.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

data class OtpRequest(
    @SerializedName("otp") val otp: String,
)
