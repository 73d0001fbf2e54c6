/*
 * Groups the part numbers available for one brand, which Gson decodes from available_part_numbers,
 * brand_id and brand_name, and makes the group Parcelable. writeToParcel writes the list, then
 * brandId, then brandName. The Parcel constructor reads them back in that order, and CREATOR
 * delegates to it.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SKUBrandListingModel(
    @SerializedName("available_part_numbers") var brandWiseAvailableParts: List<BrandWiseAvailableParts>? = emptyList(),
    @SerializedName("brand_id") var brandId: Int? =0,
    @SerializedName("brand_name") var brandName: String? ="",
): Parcelable{
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            // The count written before the elements tells the loop how many to read and also
            // presizes the list.
            val size = parcel.readInt()
            val list = ArrayList<BrandWiseAvailableParts>(size)
            repeat(size) {
                // BrandWiseAvailableParts is @Parcelize, so each element is read back with
                // readParcelable, as writeToParcel writes it with writeParcelable.
                list.add(parcel.readParcelable<BrandWiseAvailableParts>(BrandWiseAvailableParts::class.java.classLoader) as BrandWiseAvailableParts)
            }
            list
        } else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val brandWiseAvailableParts = this.brandWiseAvailableParts
        if (brandWiseAvailableParts != null) {
            parcel.writeInt(1)
            // A list of two items writes 1, 2 and then the two items. An empty list writes 1, 0
            // and comes back as an empty list, while a null list writes only 0 and comes back as
            // null.
            parcel.writeInt(brandWiseAvailableParts.size)
            brandWiseAvailableParts.forEach {
                parcel.writeParcelable(it, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val brandId = this.brandId
        if (brandId != null) {
            parcel.writeInt(1)
            parcel.writeInt(brandId)
        } else {
            parcel.writeInt(0)
        }
        // brandName is written last, matching the final readString in the constructor, and
        // writeString keeps a null value.
        parcel.writeString(brandName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SKUBrandListingModel> {
        override fun createFromParcel(parcel: Parcel): SKUBrandListingModel {
            return SKUBrandListingModel(parcel)
        }

        override fun newArray(size: Int): Array<SKUBrandListingModel?> {
            return arrayOfNulls(size)
        }
    }


}
