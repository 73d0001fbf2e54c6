/*
 * Holds a car model's name, segment (capitalised "Segment" JSON key) and image URL, parcelable for
 * Android components.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CarModel(
    @SerializedName("name") var name: String? = "",
    @SerializedName("Segment") var segment: String? = "",
    @SerializedName("image_path") var carImageUrl: String? = ""
) : Parcelable
