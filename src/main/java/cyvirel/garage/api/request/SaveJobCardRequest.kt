/*
 * Gson request body for saving job card items, where order_id defaults to the string 0 rather than
 * an empty string.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

data class SaveJobCardRequest(
    @SerializedName("order_id")
    var order_id: String? = "0",

    @SerializedName("channel")
    var channel: String? = "",

    @SerializedName("job_card_items")
    var job_card_items: List<JobCardServiceModel>? = emptyList()
){
    fun setJobCardItems(value: List<JobCardServiceModel>) {
        job_card_items = value
    }
}
