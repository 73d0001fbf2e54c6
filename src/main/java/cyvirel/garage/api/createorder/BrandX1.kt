/*
 * Holds one record whose fields Gson fills from the JSON keys in the SerializedName annotations,
 * with every field nullable and defaulting to an empty string or zero. The record can be passed
 * between Android components as a Parcelable. writeToParcel writes the fields in declaration
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so any change to one list must be made to the other.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BrandX1(
        @SerializedName("compare_name")
        val compareName: String? = "",
        @SerializedName("icon")
        val icon: String? = "",
        @SerializedName("id")
        val id: Int? = 0,
        @SerializedName("image_1")
        val image1: String? = "",
        @SerializedName("image_2")
        val image2: String? = "",
        @SerializedName("image_3")
        val image3: String? = "",
        @SerializedName("is_luxury")
        val isLuxury: Int? = 0,
        @SerializedName("is_popular")
        val isPopular: Int? = 0,
        @SerializedName("name")
        val name: String? = "",
        @SerializedName("slug_id")
        val slugId: String? = "",
        @SerializedName("status")
        val status: Int? = 0
) : Parcelable {
    // Nullable ints are stored as a presence flag followed by the value
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null,
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null,
            if (source.readInt() != 0) source.readInt() else null,
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null
    )

    /**
     * No field holds a file descriptor, so no special content flags are reported.
     */
    override fun describeContents() = 0

    /**
     * Strings are written directly because writeString accepts null. Each nullable Int gets a flag
     * first: id = 42 writes 1 and then 42, while a null id writes only 0, so the reader does not
     * read a value after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(compareName)
        writeString(icon)
        if (id != null) {
            writeInt(1)
            writeInt(id)
        } else {
            writeInt(0)
        }
        writeString(image1)
        writeString(image2)
        writeString(image3)
        if (isLuxury != null) {
            writeInt(1)
            writeInt(isLuxury)
        } else {
            writeInt(0)
        }
        if (isPopular != null) {
            writeInt(1)
            writeInt(isPopular)
        } else {
            writeInt(0)
        }
        writeString(name)
        writeString(slugId)
        if (status != null) {
            writeInt(1)
            writeInt(status)
        } else {
            writeInt(0)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android runtime looks for
         * it when it rebuilds the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BrandX1> = object : Parcelable.Creator<BrandX1> {
            override fun createFromParcel(source: Parcel): BrandX1 = BrandX1(source)
            // The array starts with every element null, and the caller fills it.
            override fun newArray(size: Int): Array<BrandX1?> = arrayOfNulls(size)
        }
    }
}
