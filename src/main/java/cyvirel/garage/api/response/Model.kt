/*
 * Maps one model entry from JSON into a Parcelable object, with every field defaulted so a
 * no-argument constructor exists.
 */
package cyvirel.garage.api.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The Segment key is matched with its capital S, and isPopular stays a string rather than a
 * Boolean.
 */
@Parcelize
data class Model(


    @SerializedName("compare_name")
    var compareName: String? = "",
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("image_path")
    var imagePath: String? = "",
    @SerializedName("is_popular")
    var isPopular: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("Segment")
    var segment: String? = "",
    @SerializedName("year_of_manufacture")
    var yearOfManufacture: String? = ""
):Parcelable
