package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The customer-relation agent of a lead (LeadModel.cr_data); the lead list shows its name.
 */
data class CrData(
    @SerializedName("name")
    var name: String? = null
) : Parcelable {
    // The reads must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CrData> {
        override fun createFromParcel(parcel: Parcel): CrData {
            return CrData(parcel)
        }

        override fun newArray(size: Int): Array<CrData?> {
            return arrayOfNulls(size)
        }
    }
}
