/*
 * Holds month-to-date figures that Gson reads from the JSON keys named in each annotation, all
 * kept as nullable strings; nps defaults to "--" and the other fields default to empty strings.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MtdResponse(
    @SerializedName("pending_escalations")
    @Expose
    val pending_escalations: String? = "",
    @SerializedName("total_orders")
    @Expose
    val total_orders: String? = "",
    @SerializedName("total_revenue")
    @Expose
    val total_revenue: String? = "",
    @SerializedName("nps")
    @Expose
    val nps: String? = "--"
)
