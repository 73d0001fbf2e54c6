/*
 * Carries the name of whoever made an order-history entry and lets it be rebuilt from a Parcel,
 * where it travels as a single nullable string.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Who made an order-history entry (OrderHistoryModel.createdBy).
 */
data class CreatedBy(
    @SerializedName("name")
    var name: String? = null
) : Parcelable {
    // The reads must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    /**
     * Writes the one string. A null name is written as the Parcel's null marker and comes back as
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreatedBy> {
        override fun createFromParcel(parcel: Parcel): CreatedBy {
            return CreatedBy(parcel)
        }

        override fun newArray(size: Int): Array<CreatedBy?> {
            return arrayOfNulls(size)
        }
    }
}
