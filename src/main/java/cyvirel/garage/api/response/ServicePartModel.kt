/*
 * Wraps the "service" list of a response and parcels it by hand. A null list is written as a
 * single 0; otherwise 1, the size, and then for each element either 1 followed by that element's
 * own fields, or 0 for a null element.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ServicePartModel(
    @SerializedName("service")
    var service: List<Service?>? = listOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        service?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (item in it)
                if (item != null) {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else
                    parcel.writeInt(0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServicePartModel> {
        override fun createFromParcel(parcel: Parcel): ServicePartModel {
            return ServicePartModel(
                if (parcel.readInt() != 0) {
                    // The count runs down to zero, so a size of 0 gives an empty list rather than
                    // null, keeping empty and null apart after a round trip.
                    var size = parcel.readInt()
                    val r = ArrayList<Service?>(size)
                    while (size != 0) {
                        // Each element's marker is read before delegating to Service.CREATOR,
                        // which mirrors the item.writeToParcel call on the writing side.
                        r.add(if (parcel.readInt() != 0) Service.CREATOR.createFromParcel(parcel) else null)
                        size--
                    }
                    r
                } else null
            )
        }

        override fun newArray(size: Int): Array<ServicePartModel?> {
            return arrayOfNulls(size)
        }
    }


}
