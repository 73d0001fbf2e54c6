/*
 * Holds a car record from the API, with Gson SerializedName keys, nested brand, car type and model
 * objects, their id strings and the timestamps. Parcelable is written by hand: writeToParcel sends
 * the eleven fields in primary-constructor order, and the Parcel constructor reads them back in
 * that same order. Adding or moving a field therefore means changing both places. Nested objects
 * are written inline by their own writeToParcel and rebuilt through their CREATOR.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarTbl(
    @SerializedName("brand")
    var brand: BrandX?,
    @SerializedName("brand_id")
    var brandId: String? = "",
    @SerializedName("car_type")
    var carType: CarType?,
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("model")
    var model: ModelX?,
    @SerializedName("model_id")
    var modelId: String? = "",
    @SerializedName("score")
    var score: String? = "",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("type_id")
    var typeId: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : Parcelable {
    /**
     * Arguments are positional and must match the primary constructor. Only the three nested
     * objects are guarded by an int flag, and strings read back as null where null was written.
     * Every argument is passed here, so the empty-string defaults are never used when
     * unparcelling.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) BrandX.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) CarType.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) ModelX.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val brand = brand
        if (brand != null) {
            parcel.writeInt(1)
            // The nested brand is written in full inline, and 0 is passed as its flags instead of
            // forwarding this method's flags.
            brand.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Strings and nested blocks are interleaved exactly as the constructor reads them. For
        // example, brandId sits between the brand block and the carType flag, so reordering either
        // side shifts every later read.
        parcel.writeString(brandId)
        val carType = carType
        if (carType != null) {
            parcel.writeInt(1)
            carType.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(createdAt)
        parcel.writeString(id)
        val model = model
        if (model != null) {
            parcel.writeInt(1)
            model.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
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

    companion object CREATOR : Parcelable.Creator<CarTbl> {
        override fun createFromParcel(parcel: Parcel): CarTbl {
            return CarTbl(parcel)
        }

        override fun newArray(size: Int): Array<CarTbl?> {
            return arrayOfNulls(size)
        }
    }
}
