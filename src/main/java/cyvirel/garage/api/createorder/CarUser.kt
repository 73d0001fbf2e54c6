package cyvirel.garage.api.createorder

import com.google.gson.annotations.SerializedName

/**
 * A user found for a car (getCarUserList) or entered in the add-user dialog. Every property has a
 * default, so CarUser() builds an empty one.
 */
data class CarUser(
    @SerializedName("user_id")
    var userId: Int? = null,
    @SerializedName("car_id")
    var carId: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("mobile")
    var mobile: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null
)
