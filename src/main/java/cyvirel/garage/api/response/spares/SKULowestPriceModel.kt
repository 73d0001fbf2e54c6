/*
 * Gson model holding a single lowest_price value, which defaults to 0.0.
 */
package cyvirel.garage.api.response.spares

import com.google.gson.annotations.SerializedName

data class SKULowestPriceModel (
    @SerializedName("lowest_price")
    var lowestPrice: Double? = 0.0
)
