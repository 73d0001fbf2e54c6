package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A file uploaded for an insurance type (InsuranceType.file). isLocal marks a picked file shown
 * from the device before upload; the server's entries keep false and are loaded from the download
 * path.
 */
data class ImageResponse(
    @SerializedName("image_name")
    var fileName: String? = null,
    @SerializedName("images_url")
    var fileUrl: String? = null,
    var isLocal: Boolean? = false
) : Parcelable {
    // Nullable numbers and nested objects are preceded by a presence flag (1 = value follows,
    // 0 = null), so the reads here must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(fileUrl)
        isLocal?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageResponse> {
        override fun createFromParcel(parcel: Parcel): ImageResponse {
            return ImageResponse(parcel)
        }

        override fun newArray(size: Int): Array<ImageResponse?> {
            return arrayOfNulls(size)
        }
    }
}
