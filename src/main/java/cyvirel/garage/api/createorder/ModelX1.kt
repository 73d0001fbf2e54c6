/*
 * Maps a JSON record by its SerializedName keys and lets Android pass it between components
 * through a Parcel. writeToParcel writes the seven fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. The Parcel holds no field names, so
 * both methods must keep the same order and the same int flag before each nullable Int; a change
 * on one side shifts every later read.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ModelX1(
        @SerializedName("compare_name")
        val compareName: String? = "",
        @SerializedName("id")
        val id: Int? = 0,
        @SerializedName("image_path")
        val imagePath: String? = "",
        @SerializedName("is_popular")
        val isPopular: Int? = 0,
        @SerializedName("name")
        val name: String? = "",
        @SerializedName("Segment")
        val segment: String? = "",
        @SerializedName("year_of_manufacture")
        val yearOfManufacture: String? = ""
) : Parcelable {

    // Nullable ints are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings are written with no flag because writeString records null itself.
        parcel.writeString(compareName)
        // For example, id = 5 writes 1 and then 5, while a null id writes only 0, so the reader
        // takes one int and returns null.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(imagePath)
        if (isPopular != null) {
            parcel.writeInt(1)
            parcel.writeInt(isPopular)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(segment)
        parcel.writeString(yearOfManufacture)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelX1> {
        override fun createFromParcel(parcel: Parcel): ModelX1 {
            // The arguments are read by position in the order they were written. A string written
            // as null comes back as null, not as the "" default.
            return ModelX1(
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        /**
         * Returns an array of nulls that the Parcelable framework fills itself.
         */
        override fun newArray(size: Int): Array<ModelX1?> {
            return arrayOfNulls(size)
        }
    }
}
