/*
 * Holds the car type nested inside CarTypeX2, with every field a nullable String, so Gson maps it
 * from JSON and a Parcel carries it as five strings.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarTypeX3(
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("icon")
    var icon: String?,
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("name")
    var name: String?,
    @SerializedName("updated_at")
    var updatedAt: String?
) : Parcelable {
    /**
     * Reads the five strings in the order writeToParcel writes them: createdAt, icon, id, name,
     * updatedAt. Because readString can return null, no presence flags are needed.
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

    companion object CREATOR : Parcelable.Creator<CarTypeX3> {
        override fun createFromParcel(parcel: Parcel): CarTypeX3 {
            return CarTypeX3(parcel)
        }

        override fun newArray(size: Int): Array<CarTypeX3?> {
            return arrayOfNulls(size)
        }
    }
}
