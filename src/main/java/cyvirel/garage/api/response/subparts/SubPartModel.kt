/*
 * One sub-part read by Gson from JSON, holding brand, labour and work-done lists, and passable
 * between Android components as a Parcelable.
 */
package cyvirel.garage.api.response.subparts

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code, so Brand, Labour and WorkDone must be parcelable too.
 */
@Parcelize
data class SubPartModel(
    @SerializedName("brands")
    var brands: List<Brand> = listOf(),
    @SerializedName("deal_found")
    var dealFound: String? = "",
    @SerializedName("hsn")
    var hsn: String? = "",
    @SerializedName("labours")
    var labours: List<Labour> = listOf(),
    @SerializedName("part_name")
    var partName: String? = "",
    @SerializedName("quantity")
    var quantity: String? = "",
    @SerializedName("tax")
    var tax: String? = "",
    @SerializedName("work_done")
    var workDone: List<WorkDone> = listOf()
):Parcelable
