/*
 * Request body serialized by Gson, whose JSON keys come from the @SerializedName values, so
 * estimateCreatedFrom is sent as estimate_created_from and defaults to garage_app.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

data class SaveEstimateRequest(
    @SerializedName("order_id")
    var order_id: String? = "",

    @SerializedName("channel")
    var channel: String? = "",

    @SerializedName("version")
    var version: String? = "",

    @SerializedName("is_garage")
    var is_garage: String? = "",

    @SerializedName("estimate_created_from")
    var estimateCreatedFrom: String? = "garage_app",

    @SerializedName("gst_bill_items")
    var gst_bill_items: List<ServiceModel>? = emptyList(),

    @SerializedName("gst_estimate_items")
    var gst_estimate_items: List<ServiceModel>? = emptyList()
) {
    fun setIsGarage(value: String){
        is_garage = value
    }

    /**
     * Each setter replaces the whole list or value rather than appending to it; the fields stay
     * nullable, so callers can still assign null directly.
     */
    fun setBill(value: List<ServiceModel>) {
        gst_bill_items = value
    }
    fun setEstimateBill(value: List<ServiceModel>){
        gst_estimate_items = value
    }
}
