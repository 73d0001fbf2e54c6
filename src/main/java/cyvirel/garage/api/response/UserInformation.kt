/*
 * Holds a user's contact and tax details parsed from JSON by Gson, each property bound to its key
 * by a field-level annotation. It also implements Parcelable, so the secondary constructor must
 * read values in exactly the order writeToParcel writes them.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserInformation(
    @field:SerializedName("address")var address: String? = "",
    @field:SerializedName("email")var email: String? = "",
    @field:SerializedName("gstin") var gstin:String?=null,
    @field:SerializedName("name") var name: String? = "",
    @field:SerializedName("phone no") var phoneNo: String? = "",
    @field:SerializedName("user_id") var userId: Int? = 0,
) : Parcelable {
    /**
     * Values are read by position, so reordering these reads or the writes moves every later value
     * into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // a non-zero marker means a user id follows
        if (parcel.readInt() != 0) parcel.readInt() else null
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(email)
        parcel.writeString(gstin)
        parcel.writeString(name)
        parcel.writeString(phoneNo)
        val userId = this.userId
        // Parcel has no nullable int, so a 1 or 0 flag comes first; a null id writes only the 0
        // and reads back as null.
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInformation> {
        override fun createFromParcel(parcel: Parcel): UserInformation {
            return UserInformation(parcel)
        }

        override fun newArray(size: Int): Array<UserInformation?> {
            return arrayOfNulls(size)
        }
    }

}
