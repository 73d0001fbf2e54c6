/*
 * Holds one service entry whose fields Gson fills from the JSON keys in the annotations, and lets
 * it pass between Android components as a Parcelable. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them: four strings, then two nullable doubles each
 * preceded by an int presence flag, then upgradeId. The platform rebuilds instances through
 * CREATOR, which calls that constructor.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Service(
        @SerializedName("cat_id")
        var catId: String? = "",
        @SerializedName("cat_name")
        var catName: String? = "",
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("name")
        var name: String? = "",
        @SerializedName("price")
        var price: Double? = (0.0),
        @SerializedName("strikethrough_price")
        var strikethroughPrice: Double? = (0.0),
        @SerializedName("upgrade_id")
        var upgradeId: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) (parcel.readDouble()) else null,
            if (parcel.readInt() != 0) (parcel.readDouble()) else null,
            parcel.readString())


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(catId)
        parcel.writeString(catName)
        parcel.writeString(id)
        parcel.writeString(name)
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeDouble(price!!)
        } else {
            parcel.writeInt(0)
        }
        if (strikethroughPrice != null) {
            parcel.writeInt(1)
            parcel.writeDouble(strikethroughPrice!!)
        } else {
            parcel.writeInt(0)
        }
        // upgradeId is written last to match the last read in the parcel constructor; changing the
        // order on only one side would shift every later field.
        parcel.writeString(upgradeId)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Service> = object : Parcelable.Creator<Service> {
            override fun createFromParcel(parcel: Parcel): Service {
                return Service(parcel)
            }

            override fun newArray(size: Int): Array<Service?> {
                return arrayOfNulls(size)
            }
        }
    }
}
