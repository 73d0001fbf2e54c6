/*
 * Wraps a page of leads with its total count and an epoch string.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.createorder.LeadModel

/**
 * The list defaults to empty rather than null, so callers can iterate it without a null check.
 */
data class LeadListResponseModel(
        @Expose
        @SerializedName("leads")
        var leads: List<LeadModel> = emptyList(),

        @Expose
        @SerializedName("leads_count")
        var count: Int? = 0,

        @Expose
        @SerializedName("epoch")
        var epoch: String? = "",
) {

}
