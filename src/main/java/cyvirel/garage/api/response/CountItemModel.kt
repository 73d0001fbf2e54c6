/*
 * One status entry with its count, its ids from the "status_ids" key and its name, plus an
 * isChecked flag.
 */
package cyvirel.garage.api.response

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CountItemModel(
    @Expose
    @SerializedName("status_count")
    var status_count: Int? = 0,
    @Expose
    @SerializedName("status_ids")
    var status_id: String? = "",
    @Expose
    @SerializedName("status_name")
    var status_name: String? = "",
    @Expose(serialize = false,deserialize = false)
    var isChecked: Boolean = false
    ) : Parcelable
