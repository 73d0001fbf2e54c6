/*
 * Holds one car image record mapped from JSON by Gson and lets it pass between Android components
 * as a Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and the boolean travels as an int.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarImage(
    @SerializedName("id") val id: Int,
    @SerializedName("image_name") val imageName: String,
    @SerializedName("order_id") val orderId: String,
    @SerializedName("images_url") val imagesUrl: String,
    @SerializedName("is_post_image") val isPostImage: Int,
    @SerializedName("uri") var uri: String,
    @SerializedName("isSelected") val isSelected: Boolean = false,
    @SerializedName("jobcard_id") val jobcardId: Int
) : Parcelable {

    /**
     * Reads are purely positional, so each one must line up with the matching write below;
     * readString()!! throws if a null string sits where a field is expected.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(imageName)
        parcel.writeString(orderId)
        parcel.writeString(imagesUrl)
        parcel.writeInt(isPostImage)
        parcel.writeString(uri)
        // Any nonzero int reads back as true in the parcel constructor, so only 1 and 0 need to be
        // written.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(jobcardId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarImage> {
        override fun createFromParcel(parcel: Parcel): CarImage {
            return CarImage(parcel)
        }

        override fun newArray(size: Int): Array<CarImage?> {
            return arrayOfNulls(size)
        }
    }
}
