/*
 * Holds one row of a spares order listing, filled by Gson from the annotated JSON keys and passed
 * between Android components as a Parcelable subtype of SkuOrdersBaseListingModel.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so the class can be built with no arguments; ids and amount
 * default to numeric strings, part counts to 0, cars to null.
 */
@Parcelize
data class CarBasedSkuOrdersListingModel(
    @SerializedName("amount") var orderAmount: String? = "0.0",
    @SerializedName("gm_order_id") var orderId: String? = "0",
    @SerializedName("parts_ordered") var partsOrdered: Int? = 0,
    @SerializedName("spare_order_id") var skuOrderId: String? = "0",
    @SerializedName("cars") var cars: Car? = null,
    @SerializedName("parts_cancelled") var partsCancelled: Int? = 0,
    @SerializedName("parts_delivered") var partsDelivered: Int? = 0,
    @SerializedName("parts_returned") var partsReturned: Int? = 0
) : SkuOrdersBaseListingModel(), Parcelable
