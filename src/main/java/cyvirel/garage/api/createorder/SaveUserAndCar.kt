/*
 * Pairs a car and a user under the JSON keys car and user; either may be null.
 */
package cyvirel.garage.api.createorder

import com.google.gson.annotations.SerializedName

data class SaveUserAndCar(
    @SerializedName("car")
    val car: Car?,
    @SerializedName("user")
    val user: UserObj?
)
