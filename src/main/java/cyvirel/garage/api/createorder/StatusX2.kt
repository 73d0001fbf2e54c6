/*
 * Gson-mapped status entry whose ids arrive as strings; @Parcelize generates its parcel code, and
 * statusName has no default.
 */
package cyvirel.garage.api.createorder

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StatusX2(

	@field:SerializedName("id")
	var id: String? = "",

	@field:SerializedName("status_id")
	var statusId: String? = "",

	@field:SerializedName("status_name")
	var statusName: String?
) : Parcelable
