/*
 * Carries the four compatibility values keyed FUEL_ENGINE, MAKE, MODEL and VARIANT_YEAR, which
 * Gson reads from JSON, and passes them between Android components as a Parcelable. writeToParcel
 * writes the four Strings in declaration order, and the Parcel constructor reads them back in that
 * order, so reordering one side swaps the values.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CompatibilityParamModel(
    @SerializedName("FUEL_ENGINE") var fuelEngine: String? = "",
    @SerializedName("MAKE") var make: String? = "",
    @SerializedName("MODEL") var model: String? = "",
    @SerializedName("VARIANT_YEAR") var variantYear: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * No presence flags are needed here, since writeString keeps null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fuelEngine)
        parcel.writeString(make)
        parcel.writeString(model)
        parcel.writeString(variantYear)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CompatibilityParamModel> {
        override fun createFromParcel(parcel: Parcel): CompatibilityParamModel {
            return CompatibilityParamModel(parcel)
        }

        override fun newArray(size: Int): Array<CompatibilityParamModel?> {
            return arrayOfNulls(size)
        }
    }
}
