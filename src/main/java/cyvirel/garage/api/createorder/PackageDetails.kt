/*
 * Describes a service package from JSON, with every field, including id and isLabour, kept as a
 * nullable String. It is parcelled as seven strings in a fixed order, and because Parcel stores
 * null strings directly, no presence flags are needed.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PackageDetails(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("is_labour")
    var isLabour: String? = ""
): Parcelable {
    /**
     * Reads the seven strings in constructor-parameter order, which must stay identical to the
     * write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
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
        parcel.apply {
            writeString(id)
            writeString(name)
            writeString(description)
            writeString(status)
            writeString(createdAt)
            writeString(updatedAt)
            writeString(isLabour)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * newArray only allocates a null-filled array of the requested size for the Parcelable
     * framework.
     */
    companion object CREATOR : Parcelable.Creator<PackageDetails> {

        override fun createFromParcel(parcel: Parcel): PackageDetails {
            return PackageDetails(parcel)
        }

        override fun newArray(size: Int): Array<PackageDetails?> {
            return arrayOfNulls(size)
        }
    }
}
