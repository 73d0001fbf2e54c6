/*
 * Holds a car type record (id, name, icon and timestamps) that Gson maps from JSON and that moves
 * between Android components as a Parcelable. All five fields are nullable strings, so the parcel
 * holds only five writeString entries with no presence flags. The Parcel constructor reads them
 * back in the same order.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarType(
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("icon")
    var icon: String? = "",
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : Parcelable {
    /**
     * A null written to the parcel comes back as null, not as the empty-string default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(icon)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarType> {
        override fun createFromParcel(parcel: Parcel): CarType {
            return CarType(parcel)
        }

        override fun newArray(size: Int): Array<CarType?> {
            return arrayOfNulls(size)
        }
    }
}
