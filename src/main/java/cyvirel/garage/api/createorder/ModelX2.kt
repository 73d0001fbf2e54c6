/*
 * Holds a JSON record with nine string fields, including status and updated_at, that can be passed
 * through a Parcel. Every field is String?, so each one is written with writeString and needs no
 * presence flag. createFromParcel reads nine strings back in the same order. The first seven
 * fields are var and can be changed after construction, while status and updatedAt stay fixed.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ModelX2(
        @SerializedName("compare_name")
        var compareName: String?,
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("image_path")
        var imagePath: String?,
        @SerializedName("is_popular")
        var isPopular: String? = "",
        @SerializedName("name")
        var name: String?,
        @SerializedName("Segment")
        var segment: String?,
        @SerializedName("year_of_manufacture")
        var yearOfManufacture: String?,
        @SerializedName("status")
        val status: String? = "",
        @SerializedName("updated_at")
        val updatedAt: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of these writes is the contract that createFromParcel depends on, so add or
        // move a field on both sides together.
        parcel.writeString(compareName)
        parcel.writeString(id)
        parcel.writeString(imagePath)
        parcel.writeString(isPopular)
        parcel.writeString(name)
        parcel.writeString(segment)
        parcel.writeString(yearOfManufacture)
        parcel.writeString(status)
        parcel.writeString(updatedAt)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelX2> {
        override fun createFromParcel(parcel: Parcel): ModelX2 {
            // The nine reads map to constructor parameters by position. Because every parameter is
            // passed, the "" defaults are never used here, and a null id stays null.
            return ModelX2(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<ModelX2?> {
            return arrayOfNulls(size)
        }
    }
}
