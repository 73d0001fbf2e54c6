/*
 * Describes one order row from the order list JSON, with each property bound to its snake_case key
 * by @SerializedName; the JSON key, not the Kotlin name, decides the match, so pick_up_time is
 * filled from pickup_time and walk_in_time from walkin_time.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and Gson keeps the default
 * for an absent key, such as "0" for is_subscription; an explicit JSON null still overwrites it
 * with null.
 */
data class OrderListItemModel(

    @Expose
    @SerializedName("car_name")
    var car_name: String? = "",

    @Expose
    @SerializedName("created_at")
    var created_at: String? = "",

    @Expose
    @SerializedName("updated_at")
    var updated_at: String? = "",

    @Expose
    @SerializedName("registration_no")
    var registration_no: String? = "",

    @Expose
    @SerializedName("order_id")
    var order_id: String? = "",

    @Expose
    @SerializedName("mobile")
    var mobile: String? = "",

    @Expose
    @SerializedName("cr_name")
    var cr_name: String? = "",

    @Expose
    @SerializedName("pickup_time")
    var pick_up_time: String? = "",

    @Expose
    @SerializedName("walkin_time")
    var walk_in_time: String? = "",

    @Expose
    @SerializedName("status_name")
    var status_name: String? = "",

    @Expose
    @SerializedName("order_type")
    var order_type: String? = "",

    @Expose
    @SerializedName("is_subscription")
    var is_subscription: String? = "0",

    @Expose
    @SerializedName("name")
    var name: String? = "",

    ) : OrderLeadBaseModel()
