/*
 * Wraps a list of OrderListItemModel rows together with a count and an epoch string read from the
 * same JSON object.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * orders defaults to an empty list, so a missing key yields no rows instead of null.
 */
data class OrderListResponseModel(

    @Expose
    @SerializedName("orders")
    var orders: List<OrderListItemModel> = listOf(),

    @Expose
    @SerializedName("count")
    var count: Int? = 0,

    @Expose
    @SerializedName("epoch")
    var epoch: String? = "")
