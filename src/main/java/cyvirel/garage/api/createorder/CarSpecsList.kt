/*
 * Carries a car's spec list plus sump capacity and tyre size, mapped by Gson and passed as a
 * Parcelable. The nested Spect items are written one by one with their own writeToParcel and read
 * back through Spect.CREATOR, framed by a flag and a count.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarSpecsList(
    @SerializedName("id")
    val id: String? = "",
    @SerializedName("spects")
    val spects: List<Spect>? = null,
    @SerializedName("sump_capacity")
    val sumpCapacity: String? = "",
    @SerializedName("tyre_size")
    val tyreSize: String? = ""
) : Parcelable {
    // The list is stored as a presence flag (1/0), then its size and items
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The size read here is the count writeToParcel wrote just after the flag, and it also
            // sizes the ArrayList up front.
            val size = parcel.readInt()
            val list = ArrayList<Spect>(size)
            repeat(size) {
                list.add(Spect.CREATOR.createFromParcel(parcel))
            }
            list
        } else {
            // A 0 flag gives null, while an empty list was written as 1 then 0 and reads back
            // empty, so null and empty stay distinct.
            null
        },
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if (spects != null) {
            parcel.writeInt(1)
            parcel.writeInt(spects.size)
            for (spect in spects) {
                spect.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(sumpCapacity)
        parcel.writeString(tyreSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarSpecsList> {
        override fun createFromParcel(parcel: Parcel): CarSpecsList {
            return CarSpecsList(parcel)
        }

        override fun newArray(size: Int): Array<CarSpecsList?> {
            return arrayOfNulls(size)
        }
    }
}
