/*
 * Describes one spare part available for a brand, read from JSON and parcelable so it can be
 * passed between Android components.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BrandWiseAvailableParts(
    @SerializedName("part_name")
        var partName: String? = "",

        @SerializedName("part_number")
        var partNumber: String? = "",

        @SerializedName("part_price")
        var partPrice: Double? = 0.0,
) : Parcelable
