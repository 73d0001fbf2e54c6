/*
 * Wraps a search result: a count string plus the list of matched SKUs.
 */
package cyvirel.garage.api.response.spares

import com.google.gson.annotations.SerializedName

data class SearchedSkuResponseModel (
    @SerializedName("count")
    var count: String? = "",
    @SerializedName("data")
    var data: List<SearchedSkuModel>? = emptyList()
): SkuBaseModel()
