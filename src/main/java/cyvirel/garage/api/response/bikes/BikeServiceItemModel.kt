/*
 * Carries one service entry from JSON (service name, package name and package id) and moves it
 * through an Android Parcel. It also holds a showUpgradeButton flag, which Gson is told neither to
 * serialize nor deserialize. In the parcel the three strings go first, in declared order, followed
 * by the flag as an int.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BikeServiceItemModel(
    @SerializedName("service_name")
    var serviceName: String? = "",
    @SerializedName("package_name")
    var packageName: String? = "",
    @SerializedName("package_id")
    var packageId: String? = "",
    @Expose(serialize = false, deserialize = false)
    var showUpgradeButton: Boolean = false

) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BikeServiceItemModel> =
            object : Parcelable.Creator<BikeServiceItemModel> {
                // Arguments are read in the same order writeToParcel writes them, and any nonzero
                // int becomes true. Reordering either side assigns values to the wrong fields.
                override fun createFromParcel(source: Parcel): BikeServiceItemModel =
                    BikeServiceItemModel(
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt() != 0
                    )

                override fun newArray(size: Int): Array<BikeServiceItemModel?> =
                    arrayOfNulls(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serviceName)
        dest.writeString(packageName)
        dest.writeString(packageId)
        // Writes 1 for true and 0 for false, which the nonzero test on read turns back into the
        // same boolean.
        dest.writeInt(if (showUpgradeButton) 1 else 0)
    }
}
