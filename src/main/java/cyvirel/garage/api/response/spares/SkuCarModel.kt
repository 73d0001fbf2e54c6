/*
 * Gson-mapped data holder summarising one car's spare-parts activity: text fields naming the car,
 * a total amount, and part counts (total, cancelled, delivered, returned).
 */
package cyvirel.garage.api.response.spares

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor; keys absent from the JSON
 * keep these defaults, while an explicit JSON null still yields null.
 */
data class SkuCarModel(
    @SerializedName("car_brand") var carBrand: String? = "",
    @SerializedName("car_name") var carName: String? = "",
    @SerializedName("car_reg_no") var carRegNo: String? = "",
    @SerializedName("car_variant") var carVariant: String? = "",
    @SerializedName("car_image_url") var carImageUrl: String? = "",
    @SerializedName("total_amount") var totalAmount: Double? = 0.0,
    @SerializedName("total_parts") var totalParts: Int? = 0,
    @SerializedName("parts_cancelled") var partsCancelled: Int? = 0,
    @SerializedName("parts_delivered") var partsDelivered: Int? = 0,
    @SerializedName("parts_returned") var partsReturned: Int? = 0
)
