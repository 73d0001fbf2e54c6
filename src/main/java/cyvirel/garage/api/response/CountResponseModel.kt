/*
 * The whole count response: a list of per-status count entries and an overall total.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CountResponseModel(
    @Expose
    @SerializedName("status_counts")
    var status_counts: List<CountItemModel> = emptyList(),
    @Expose
    @SerializedName("total_count")
    var total_count: Int? = 0
)
