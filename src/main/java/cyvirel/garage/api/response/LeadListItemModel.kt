/*
 * Maps one entry of a lead list from JSON, keeping every value, including the timestamps, as an
 * unparsed nullable string. It inherits whatever OrderLeadBaseModel provides.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The Expose tags only matter to a Gson instance that excludes unannotated fields. Two property
 * names differ from their keys: pick_up_time reads "pickup_time" and walk_in_time reads
 * "walkin_time".
 */
data class LeadListItemModel(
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
        @SerializedName("lead_id")
        var lead_id: String? = "",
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
) : OrderLeadBaseModel(){

}
