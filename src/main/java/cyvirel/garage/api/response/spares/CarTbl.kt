/*
 * Holds one car record that Gson decodes from JSON keys such as brand_id and car_model, and lets
 * it pass between Android components as a Parcelable. writeToParcel writes the fields in
 * declaration order. The Parcel constructor reads them back in exactly that order, so the two must
 * change together. CREATOR hands the Parcel to that constructor. Nullable Ints and nested objects
 * carry a leading flag, while Strings go through writeString and readString, which carry null
 * themselves.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and fields absent
 * from the JSON keep these defaults.
 */
data class CarTbl(
    @SerializedName("brand") var brand: String? = "",
    @SerializedName("brand_id") var brandId: Int? = 0,
    @SerializedName("car_brand") var carBrand: CarBrand? = CarBrand(),
    @SerializedName("car_model") var carModel: CarModel? = CarModel(),
    @SerializedName("created_at") var createdAt: String? = "",
    @SerializedName("id") var id: Int? = 0,
    @SerializedName("model") var model: String? = "",
    @SerializedName("model_id") var modelId: Int? = 0,
    @SerializedName("score") var score: Int? = 0,
    @SerializedName("status") var status: Int? = 0,
    @SerializedName("type") var type: String? = "",
    @SerializedName("type_id") var typeId: Int? = 0,
    @SerializedName("updated_at") var updatedAt: String? = ""
) : Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readParcelable<CarBrand>(CarBrand::class.java.classLoader) else null,
        if (parcel.readInt() != 0) parcel.readParcelable<CarModel>(CarModel::class.java.classLoader) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brand)
        // Copying the var into a local lets the null check smart-cast it, since a mutable property
        // cannot be smart-cast.
        val brandId = this.brandId
        if (brandId != null) {
            // With brandId = 7 this writes 1 and then 7, and with null it writes only 0, so the
            // constructor reads the flag to know whether another Int follows.
            parcel.writeInt(1)
            parcel.writeInt(brandId)
        } else {
            parcel.writeInt(0)
        }
        val carBrand = this.carBrand
        if (carBrand != null) {
            parcel.writeInt(1)
            // CarBrand and CarModel are @Parcelize, so they go through writeParcelable after the
            // presence flag and are read back with readParcelable.
            parcel.writeParcelable(carBrand, 0)
        } else {
            parcel.writeInt(0)
        }
        val carModel = this.carModel
        if (carModel != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(carModel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Strings need no flag: writeString records null, so createdAt = null comes back as null
        // rather than the empty default.
        parcel.writeString(createdAt)
        val id = this.id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(model)
        val modelId = this.modelId
        if (modelId != null) {
            parcel.writeInt(1)
            parcel.writeInt(modelId)
        } else {
            parcel.writeInt(0)
        }
        val score = this.score
        if (score != null) {
            parcel.writeInt(1)
            parcel.writeInt(score)
        } else {
            parcel.writeInt(0)
        }
        val status = this.status
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
        val typeId = this.typeId
        if (typeId != null) {
            parcel.writeInt(1)
            parcel.writeInt(typeId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(updatedAt)
    }

    /**
     * 0 means the flattened contents hold no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CarTbl> {
        override fun createFromParcel(parcel: Parcel): CarTbl {
            return CarTbl(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for the Parcel to fill.
         */
        override fun newArray(size: Int): Array<CarTbl?> {
            return arrayOfNulls(size)
        }
    }
}
