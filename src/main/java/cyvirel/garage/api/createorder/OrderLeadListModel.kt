/*
 * Holds the lead and order lists parsed together from one JSON response.
 */
package cyvirel.garage.api.createorder

import com.google.gson.annotations.SerializedName

data class OrderLeadListModel(
    @SerializedName("lead")
    val lead: List<Lead>,
    @SerializedName("order")
    val order: List<Order>
)
