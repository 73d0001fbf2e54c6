/*
 * Gson model holding pickup, title and walkin as strings, with title and walkin defaulting to "0".
 * It is not Parcelable.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FtdResponse(
    @Expose
    @SerializedName("pickup")
    val pickup: String? = "",
    @Expose
    @SerializedName("title")
    val title: String = "0",
    @Expose
    @SerializedName("walkin")
    val walkin: String? = "0"
)
