package cyvirel.garage.api.response.subparts

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One work option for a part (replaced, repaired, top-up, ...) with its labour and material cost,
 * the tax rate and the brand. Costs arrive as strings. isCheck is the tick the user sets in the
 * list; is_subscription 1 marks work covered by a subscription.
 */
@Parcelize
data class WorkDone(
    @SerializedName("work_done_id")
    var workDoneId: String? = null,
    @SerializedName("work_done_name")
    var workDoneName: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("hsn_code")
    var hsnCode: String? = null,
    @SerializedName("labour_cost")
    var labourCost: String? = null,
    @SerializedName("material_cost")
    var materialCost: String? = null,
    @SerializedName("tax_rate")
    var taxRate: String? = null,
    @SerializedName("percent_difference")
    var percentDifference: String? = null,
    @SerializedName("brand")
    var brand: String? = null,
    @SerializedName("is_subscription")
    var is_subscription: Int = 0,
    var isCheck: Boolean = false
) : Parcelable
