/*
 * Describes one item of work done, with timestamps, a description and a labour marker, all held as
 * strings from JSON. Parcelable support writes the six strings in declaration order, and the
 * parcel constructor reads them back in that same order.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * id and isLabour are strings defaulting to "0", so callers compare text rather than numbers.
 */
data class WorkDoneDetail(
    @field:SerializedName("created_at") var createdAt: String? = "",
    @field:SerializedName("desc") var desc: String? = "",
    @field:SerializedName("id") var id: String? = "0",
    @field:SerializedName("is_labour") var isLabour: String? = "0",
    @field:SerializedName("name") var name: String? = "",
    @field:SerializedName("updated_at") var updatedAt: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * writeString accepts null and readString returns it, so null properties survive a parcel
     * round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(desc)
        parcel.writeString(id)
        parcel.writeString(isLabour)
        parcel.writeString(name)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR by name to rebuild instances and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<WorkDoneDetail> {
        override fun createFromParcel(parcel: Parcel): WorkDoneDetail {
            return WorkDoneDetail(parcel)
        }

        override fun newArray(size: Int): Array<WorkDoneDetail?> {
            return arrayOfNulls(size)
        }
    }

}
