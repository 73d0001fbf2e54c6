package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The car model of a CarTbl; imagePath is the picture shown on the payment screen.
 */
data class ModelX(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("image_path")
    var imagePath: String? = null
) : Parcelable {
    // The reads must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(imagePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelX> {
        override fun createFromParcel(parcel: Parcel): ModelX {
            return ModelX(parcel)
        }

        override fun newArray(size: Int): Array<ModelX?> {
            return arrayOfNulls(size)
        }
    }
}
