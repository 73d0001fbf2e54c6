/*
 * Carries one order's arrival mode, pickup date and time, tax type, car and customer details, read
 * from JSON through Gson and passed between Android components as a Parcelable.
 */
package cyvirel.garage.api.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderModelV2(
    @SerializedName("arrival_mode")
    var arrivalMode: String? = "",
    @SerializedName("car_details")
    var carDetails: CarDetails? = CarDetails(),
    @SerializedName("cr")
    var cr: String? = "",
    @SerializedName("cr_id")
    var crId: String? = "0",
    @SerializedName("order_id")
    var orderId: String? = "0",
    @SerializedName("pickup_date")
    var pickupDate: String? = "",
    @SerializedName("pickup_time")
    var pickupTime: String? = "",
    @SerializedName("tax_type")
    var taxType: String? = "",
    @SerializedName("user_information")
    var userInformation: UserInformation? = UserInformation()
) : Parcelable
