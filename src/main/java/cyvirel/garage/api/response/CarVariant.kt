/*
 * A car variant read from JSON by Gson through the SerializedName keys, parcelable so it can
 * travel between Android components, and sortable by name through compareTo. Every field except id
 * is nullable with a default, so callers must handle null as well as the default values.
 */
package cyvirel.garage.api.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.Locale

@Parcelize
data class CarVariant(
    @SerializedName("id")
    val id: Int,
    @SerializedName("base_variant_id")
    val baseVariantId: Int? = 0,
    @SerializedName("brand_id")
    val brandId: Int? = 0,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("fuel_type")
    val fuelType: String? = "",
    @SerializedName("image_path")
    val imagePath: String? = "",
    @SerializedName("is_base")
    val isBase: Int? = 0,
    @SerializedName("is_test")
    val isTest: Int? = 0,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("variant")
    val variant: String? = "",
    @SerializedName("yome")
    val yome: String? = "",
    @SerializedName("yoms")
    val yoms: String? = ""
) : OrderLeadBaseModel(), Parcelable, Comparable<CarVariant> {
    // Case-insensitive ordering by name; a missing name sorts as empty.
    override fun compareTo(other: CarVariant): Int {
        // Lowercasing uses the device's default locale, so the order of names that differ only by
        // locale-sensitive letters can change with the device language.
        val thisName = name?.lowercase(Locale.getDefault())
        val otherName = other.name?.lowercase(Locale.getDefault())
        // A null name becomes empty and so sorts before any non-empty name; for example "apple"
        // against "Zeta" compares "apple" with "zeta" and returns a negative value.
        return thisName.orEmpty().compareTo(otherName.orEmpty())
    }
}
