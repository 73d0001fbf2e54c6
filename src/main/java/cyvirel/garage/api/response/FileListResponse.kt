/*
 * Holds the insurance_types list that Gson decodes from JSON and carries it between Android
 * components as a Parcelable. The secondary constructor reads back exactly what writeToParcel
 * writes, so the two must change together.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class FileListResponse(
    @SerializedName("insurance_types")
    var insuranceTypes: List<InsuranceType?>? = listOf()
) : Parcelable {
    // Parcel layout: presence flag, size, then a presence flag before each item
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            // This count sets both the list capacity and how many entries are read, so it must
            // match the size writeToParcel wrote.
            val size = parcel.readInt()
            val list = ArrayList<InsuranceType?>(size)
            repeat(size) {
                // A zero flag yields a null entry and reads nothing more, so null items keep their
                // positions; for example, [a, null] is written as 1, 2, 1, <a>, 0.
                list.add(if (parcel.readInt() != 0) InsuranceType.CREATOR.createFromParcel(parcel) else null)
            }
            list
        } else {
            null
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A local copy lets the null check smart-cast, since a var property cannot be smart-cast.
        val list = insuranceTypes
        if (list != null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (item in list) {
                if (item != null) {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            // A null list writes only this 0, which the constructor turns back into null rather
            // than an empty list.
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileListResponse> {
        override fun createFromParcel(parcel: Parcel): FileListResponse {
            return FileListResponse(parcel)
        }

        override fun newArray(size: Int): Array<FileListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
