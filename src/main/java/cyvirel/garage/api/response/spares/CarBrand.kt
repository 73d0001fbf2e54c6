/*
 * Carries a car brand name read from the "name" JSON key, parcelable for Android components.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CarBrand(
    @SerializedName("name") var name: String? = ""
) : Parcelable
