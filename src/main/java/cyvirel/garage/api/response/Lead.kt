/*
 * Holds one lead record read by Gson from JSON, which can be handed between Android components as
 * a Parcelable.
 */
package cyvirel.garage.api.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Only source lacks a default, so Kotlin callers must always pass it, while every other field
 * falls back to an empty string.
 */
@Parcelize
data class Lead(

    @SerializedName("assign_to_call")
    var assignToCall: String? = "",
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("lead_id")
    var leadId: String? = "",
    @SerializedName("order_id")
    var orderId: String? = "",
    @SerializedName("source")
    var source: Source?,
    @SerializedName("source_id")
    var sourceId: String? = ""
) : Parcelable
