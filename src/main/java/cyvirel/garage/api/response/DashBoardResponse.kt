/*
 * Dashboard data made of a list of ftd entries and a single mtd object.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DashBoardResponse(
    @Expose
    @SerializedName("ftd")
    val ftd: List<FtdResponse>? = emptyList(),
    @Expose
    @SerializedName("mtd")
    val mtd: MtdResponse? = MtdResponse()
)
