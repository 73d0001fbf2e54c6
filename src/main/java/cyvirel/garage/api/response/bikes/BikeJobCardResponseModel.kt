/*
 * Holds the job card items read from JSON under "job_card_items" and lets them cross Android
 * Parcel boundaries. writeToParcel writes a 1/0 presence flag, then the item count, then each item
 * in order. CREATOR.createFromParcel reads that same sequence back, so the two must change
 * together. A null list comes back as null, and an empty list comes back as an empty list.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BikeJobCardResponseModel(
    @SerializedName("job_card_items")
    var serviceItemModels: List<PackageResponseModel>? = listOf()
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BikeJobCardResponseModel> = object :
            Parcelable.Creator<BikeJobCardResponseModel> {
            override fun createFromParcel(source: Parcel): BikeJobCardResponseModel {
                // A presence flag precedes the item count and the items
                val serviceItemModels: ArrayList<PackageResponseModel>?
                if (source.readInt() != 0) {
                    // Example: flag 1 followed by count 3 triggers three PackageResponseModel
                    // reads. Count 0 skips the loop and leaves an empty list rather than null.
                    var size = source.readInt()
                    serviceItemModels = ArrayList(size)
                    while (size != 0) {
                        serviceItemModels.add(PackageResponseModel.CREATOR.createFromParcel(source))
                        size--
                    }
                } else {
                    serviceItemModels = null
                }
                return BikeJobCardResponseModel(serviceItemModels)
            }

            override fun newArray(size: Int): Array<BikeJobCardResponseModel?> =
                arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * The layout written here is the exact one createFromParcel expects.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val items = serviceItemModels
        if (items != null) {
            dest.writeInt(1)
            // The count must precede the items because the reader loops on it to know how many
            // items to consume.
            dest.writeInt(items.size)
            for (item in items) {
                item.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }
}
