/*
 * Holds the car make, model, variant and fuel used to filter spare parts, named for JSON through
 * Gson and able to pass through an Android Parcel. All four fields are nullable strings that are
 * written and read in the same order, so a null comes back from the Parcel as null.
 */
package cyvirel.garage.api.request.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SpareFilterModel(
    @SerializedName("car_make")
    var carBrand: String? = "",
    @SerializedName("car_model")
    var carModel: String? = "",
    @SerializedName("car_variant")
    var carVariant: String? = "",
    @SerializedName("car_fuel")
    var carFuel: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(carBrand)
        parcel.writeString(carModel)
        parcel.writeString(carVariant)
        parcel.writeString(carFuel)
    }

    companion object CREATOR : Parcelable.Creator<SpareFilterModel> {
        /**
         * The read order here must match writeToParcel, because swapping two reads would silently
         * swap their values.
         */
        override fun createFromParcel(parcel: Parcel): SpareFilterModel {
            return SpareFilterModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SpareFilterModel?> {
            return arrayOfNulls(size)
        }
    }
}
