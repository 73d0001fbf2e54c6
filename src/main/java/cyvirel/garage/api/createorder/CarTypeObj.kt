/*
 * Holds one car type record as Gson maps it from JSON, with brand, model, type, score, status and
 * timestamps, all nullable. @Parcelize makes it Parcelable so it can go into Bundles.
 */
package cyvirel.garage.api.createorder

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.garage.api.response.Model

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CarTypeObj(
    @SerializedName("brand")
    val brand: Brand? = null,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("model")
    val model: Model? = null,
    @SerializedName("score")
    val score: Int? = 0,
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("type")
    val type: Type? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable
