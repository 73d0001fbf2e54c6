/*
 * Describes a lead source record decoded from JSON keys and made Parcelable so it can be passed
 * between Android components. Only id is numeric and is written as a presence flag then the int;
 * every other property is a string, so writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LeadSource(
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("fleet_id")
    val fleetId: String? = "",
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("is_display")
    val isDisplay: String? = "",
    @SerializedName("priority_group")
    val priorityGroup: String? = "",
    @SerializedName("score")
    val score: String? = "",
    @SerializedName("sequence_id")
    val sequenceId: String? = "",
    @SerializedName("skill")
    val skill: String? = "",
    @SerializedName("source_name")
    var sourceName: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
):Parcelable
{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else {
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(fleetId)
        // For example id 7 writes 1 then 7, while a null id writes just 0.
        val id = id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(isDisplay)
        parcel.writeString(priorityGroup)
        parcel.writeString(score)
        parcel.writeString(sequenceId)
        parcel.writeString(skill)
        parcel.writeString(sourceName)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Named CREATOR because Android locates the Parcel factory by that name; newArray returns an
    // array filled with nulls.
    companion object CREATOR : Parcelable.Creator<LeadSource> {
        override fun createFromParcel(parcel: Parcel): LeadSource {
            return LeadSource(parcel)
        }

        override fun newArray(size: Int): Array<LeadSource?> {
            return arrayOfNulls(size)
        }
    }


}
