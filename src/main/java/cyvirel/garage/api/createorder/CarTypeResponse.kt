/*
 * Holds one car type entry mapped from JSON: brand, model and car type objects, their ids, and a
 * mutable isCheck flag that can track selection. Entries order by a text key built from the brand,
 * model and car type names.
 */
package cyvirel.garage.api.createorder

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.response.OrderLeadBaseModel

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CarTypeResponse(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("brand")
    val brand: BrandX1? = null,
    @SerializedName("brand_id")
    val brandId: Int? = 0,
    @SerializedName("car_type")
    val carType: CarTypeX? = null,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("model")
    val model: ModelX1? = null,
    @SerializedName("model_id")
    val modelId: Int? = 0,
    @SerializedName("score")
    val score: Int? = 0,
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("type_id")
    val typeId: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("isCheck")
    var isCheck: Boolean = false
) : OrderLeadBaseModel(),Parcelable, Comparable<CarTypeResponse> {

    override fun compareTo(other: CarTypeResponse): Int {
        // A missing name becomes an empty string, so a null brand gives a key like " Corolla
        // Sedan" that starts with a space and sorts before keys whose brand starts with a letter.
        val currentData = "${this.brand?.name ?: ""} ${this.model?.name?:""} ${this.carType?.name?:""}"
        val newData = "${other.brand?.name ?:""} ${other.model?.name?:""} ${other.carType?.name ?: ""}"
        // String.compareTo is case-sensitive by UTF-16 code unit, so "Zeta" sorts before "audi".
        return currentData.compareTo(newData)
    }
}
