/*
 * Holds one car record, with its brand, car type and model nested as their own Parcelable objects,
 * mapped by Gson from JSON and passable through a Parcel. writeToParcel writes fields in
 * declaration order and the Parcel constructor reads them back in that same order, so moving a
 * field on only one side shifts every field after it.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarTypeX2(
    @SerializedName("brand")
    var brand: Brand?,
    @SerializedName("brand_id")
    var brandId: String? = "",
    @SerializedName("car_type")
    var carType: CarTypeX3?,
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("model")
    var model: ModelX2?,
    @SerializedName("model_id")
    var modelId: String? = "",
    @SerializedName("score")
    var score: String? = "",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("type_id")
    var typeId: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String?
) : Parcelable {
    /**
     * Each nested object is preceded by an int flag: 0 means null and nothing follows, while any
     * other value means that type's CREATOR reads the nested fields next from the same parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it == 0) null else Brand.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else CarTypeX3.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else ModelX2.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing 1 and then the nested fields, or 0 alone, matches the flags the constructor
        // checks, so a null brand costs just one int.
        if (brand == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object writes directly into this parcel with flags 0, not the flags
            // passed in.
            brand?.writeToParcel(parcel, 0)
        }
        parcel.writeString(brandId)
        if (carType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            carType?.writeToParcel(parcel, 0)
        }
        parcel.writeString(createdAt)
        parcel.writeString(id)
        if (model == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            model?.writeToParcel(parcel, 0)
        }
        parcel.writeString(modelId)
        parcel.writeString(score)
        parcel.writeString(status)
        parcel.writeString(typeId)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarTypeX2> {
        override fun createFromParcel(parcel: Parcel): CarTypeX2 {
            return CarTypeX2(parcel)
        }

        override fun newArray(size: Int): Array<CarTypeX2?> {
            return arrayOfNulls(size)
        }
    }
}
