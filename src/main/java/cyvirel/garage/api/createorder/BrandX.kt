/*
 * Holds one car brand name, read by Gson from the "name" key, and passes it between Android
 * components by writing that single string to a parcel and reading it back through CREATOR.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The car brand of a CarTbl.
 */
data class BrandX(
    @SerializedName("name")
    var name: String? = null
) : Parcelable {
    // The reads must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null name is written as a null string and reads back as null.
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BrandX> {
        override fun createFromParcel(parcel: Parcel): BrandX {
            return BrandX(parcel)
        }

        override fun newArray(size: Int): Array<BrandX?> {
            // Every slot starts as null until the caller fills it.
            return arrayOfNulls(size)
        }
    }
}
