package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A part or service found by the search (ServicePartModel.service). cpmId and the insurance name
 * go to the sub-part screen; selIndex orders the results.
 */
data class Service(
    @SerializedName("gm_num")
    var gmNum: String? = null,
    @SerializedName("part_name")
    var partName: String? = null,
    @SerializedName("display_name")
    var displayName: String? = null,
    @SerializedName("alt_name")
    var altName: String? = null,
    @SerializedName("assembly")
    var assembly: String? = null,
    @SerializedName("insurance_name")
    var insuranceName: String? = null,
    @SerializedName("cpm_id")
    var cpmId: Int? = null,
    @SerializedName("sel_index")
    var selIndex: Int? = null
) : Parcelable {
    // Nullable numbers and nested objects are preceded by a presence flag (1 = value follows,
    // 0 = null), so the reads here must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gmNum)
        parcel.writeString(partName)
        parcel.writeString(displayName)
        parcel.writeString(altName)
        parcel.writeString(assembly)
        parcel.writeString(insuranceName)
        cpmId?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        selIndex?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Service> {
        override fun createFromParcel(parcel: Parcel): Service {
            return Service(parcel)
        }

        override fun newArray(size: Int): Array<Service?> {
            return arrayOfNulls(size)
        }
    }
}
