/*
 * Holds one upgrade option that Gson fills from JSON, with its prices kept as strings, and makes
 * it Parcelable. writeToParcel and the parcel constructor must keep the same order: three strings,
 * a nullable Boolean, then two strings.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Upgrade(
        @SerializedName("brand_description")
        var brandDescription: String? = "",
        @SerializedName("extra_price")
        var extraPrice: String? = ("0.0"),
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("is_recommended")
        var isRecommended: Boolean? = (false),
        @SerializedName("name")
        var name: String? = "",
        @SerializedName("strikethrough_price")
        var strikethroughPrice: String? = ("0.0")
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) (parcel.readInt() != 0) else null,
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brandDescription)
        parcel.writeString(extraPrice)
        parcel.writeString(id)
        if (isRecommended != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isRecommended!!)  1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(strikethroughPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Upgrade> = object : Parcelable.Creator<Upgrade> {
            override fun createFromParcel(parcel: Parcel): Upgrade {
                return Upgrade(parcel)
            }

            // Returns an array of the requested size with every slot null, for the platform to
            // fill with instances built by createFromParcel.
            override fun newArray(size: Int): Array<Upgrade?> {
                return arrayOfNulls(size)
            }
        }
    }
}
