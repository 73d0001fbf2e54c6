/*
 * Holds a car specification record that Gson maps from JSON through the SerializedName keys, and
 * lets it move between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: id, spects, sumpCapacity, tyreSize.
 * CREATOR.createFromParcel just calls that constructor.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarSpectModel(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("spects")
    var spects: List<Spect?>?,
    @SerializedName("sump_capacity")
    var sumpCapacity: String?,
    @SerializedName("tyre_size")
    var tyreSize: String?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them. A 0 flag gives null, so a
     * missing list comes back as null, not as an empty list.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) {
            // The size follows the list flag, and each element then has its own flag. For example,
            // [a, null] is written as 1, 2, 1, <a>, 0 and read back with the null still in place.
            val size = parcel.readInt()
            ArrayList<Spect?>(size).apply {
                repeat(size) {
                    add(if (parcel.readInt() != 0) Spect.CREATOR.createFromParcel(parcel) else null)
                }
            }
        } else null,
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag (1 = present, 0 = null)
        val id = id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        val spects = spects
        if (spects != null) {
            parcel.writeInt(1)
            parcel.writeInt(spects.size)
            for (spect in spects) {
                if (spect != null) {
                    parcel.writeInt(1)
                    // The element writes itself inline, so Spect.CREATOR must read back exactly
                    // what this call writes.
                    spect.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        // writeString accepts null by itself, so these strings need no presence flag.
        parcel.writeString(sumpCapacity)
        parcel.writeString(tyreSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarSpectModel> {
        override fun createFromParcel(parcel: Parcel): CarSpectModel {
            return CarSpectModel(parcel)
        }

        override fun newArray(size: Int): Array<CarSpectModel?> {
            return arrayOfNulls(size)
        }
    }
}
