/*
 * Carries an order's estimate changes for Gson: the full item list plus the added and deleted
 * items, with channel, version and garage flag sent as strings.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

data class EstimateItemsAddedDeletedRequest (
    @SerializedName("order_id") var order_id: String? = "",
    @SerializedName("channel") var channel: String? = "",
    @SerializedName("version") var version: String? = "",
    @SerializedName("is_garage") var is_garage: String? = "",
    @SerializedName("gst_estimate_items") var gst_estimate_items: List<ServiceModel>? = emptyList(),
    @SerializedName("deleted_items") var deleted_items: List<ServiceModel>? = emptyList(),
    @SerializedName("added_items") var added_items: List<ServiceModel>? = emptyList()
){
    fun setIsGarage(value: String) {
        is_garage = value
    }

    /**
     * Swaps in the whole estimate list and leaves added_items and deleted_items unchanged.
     */
    fun setEstimateBill(value: List<ServiceModel>) {
        gst_estimate_items = value
    }
}
