/*
 * Holds one car type record that Gson fills from JSON keys such as created_at and that Android can
 * pass between components as a Parcelable. The Parcel constructor must read fields in the same
 * order writeToParcel writes them: createdAt, icon, id, name, updatedAt.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarTypeX(
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("icon")
    val icon: Int? = 0,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable {
    /**
     * Rebuilds an instance from a parcel; each nullable Int is read only when its preceding flag
     * is non-zero, otherwise it becomes null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        // A nullable Int is written as a presence flag, 0 for null, or 1 followed by the value, so
        // for icon = 5 the parcel gets 1 then 5.
        if (icon == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(icon)
        }
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(name)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarTypeX> {
        override fun createFromParcel(parcel: Parcel): CarTypeX {
            return CarTypeX(parcel)
        }

        override fun newArray(size: Int): Array<CarTypeX?> {
            return arrayOfNulls(size)
        }
    }
}
