/*
 * Holds a source record with timestamps and numeric ids, mapped from JSON and made Parcelable.
 * Strings are written directly. Each nullable Int is written as a presence flag, followed by the
 * value only when present. The Parcel constructor reverses this in the same order.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SourceObj(
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("fleet_id")
    val fleetId: Int? = 0,
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("sequence_id")
    val sequenceId: Int? = 0,
    @SerializedName("source_name")
    val sourceName: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
):Parcelable{
    /**
     * For each Int, a nonzero flag triggers a second readInt and a zero flag gives null. A stored
     * 0 is written as 1 then 0, so it comes back as 0, not null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },

        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },

        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },

        parcel.readString(),
        parcel.readString()) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
       // The smart cast to Int works here because these properties are vals.
       if ( fleetId!= null) {
            parcel.writeInt(1)
            parcel.writeInt(fleetId)
        } else {
            parcel.writeInt(0)
        }

        if ( id!= null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }

        if ( sequenceId!= null) {
            parcel.writeInt(1)
            parcel.writeInt(sequenceId)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(sourceName)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
         return 0
     }

    companion object CREATOR : Parcelable.Creator<SourceObj> {
        override fun createFromParcel(parcel: Parcel): SourceObj {
            return SourceObj(parcel)
        }

        override fun newArray(size: Int): Array<SourceObj?> {
            return arrayOfNulls(size)
        }
    }

}
