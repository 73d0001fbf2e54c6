/*
 * Holds one seller address as 18 nullable text fields, filled from JSON by Gson through the
 * snake_case keys in the annotations. It can also be passed between Android components as a
 * Parcelable. Sending it writes the fields into a Parcel in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Latitude and longitude are kept as text, the same as every other field, and nothing here parses
 * them.
 */
data class SellerAddress(
    @SerializedName(value = "id")
    var id: String? = "",
    @SerializedName(value = "address_1")
    var address_1: String? = "",
    @SerializedName(value = "address_2")
    var address_2: String? = "",
    @SerializedName(value = "landmark")
    var landmark: String? = "",
    @SerializedName(value = "gstin")
    var gstin: String? = "",
    @SerializedName(value = "city")
    var city: String? = "",
    @SerializedName(value = "state")
    var state: String? = "",
    @SerializedName(value = "pin_code")
    var pinCode: String? = "",
    @SerializedName(value = "object_id")
    var objectId: String? = "",
    @SerializedName(value = "object_type")
    var objectType: String? = "",
    @SerializedName(value = "created_at")
    var createdAt: String? = "",
    @SerializedName(value = "updated_at")
    var updatedAt: String? = "",
    @SerializedName(value = "latitude")
    var latitude: String? = "",
    @SerializedName(value = "longitude")
    var longitude: String? = "",
    @SerializedName(value = "address_type")
    var addressType: String? = "",
    @SerializedName(value = "billing_name")
    var billingName: String? = "",
    @SerializedName(value = "state_code")
    var stateCode: String? = "",
    @SerializedName(value = "location_id")
    var locationId: String? = ""
) : Parcelable {
    /**
     * Parcel values carry no field names, so each readString fills the next constructor parameter
     * by position. Adding, removing or reordering a property needs the same change in
     * writeToParcel, or the values will land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * A null property is written as a null string, so it comes back as null rather than as the
     * empty default. The flags argument is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(address_1)
        parcel.writeString(address_2)
        parcel.writeString(landmark)
        parcel.writeString(gstin)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(pinCode)
        parcel.writeString(objectId)
        parcel.writeString(objectType)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(addressType)
        parcel.writeString(billingName)
        parcel.writeString(stateCode)
        parcel.writeString(locationId)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the field named CREATOR, so the companion object must keep
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<SellerAddress> {
        override fun createFromParcel(parcel: Parcel): SellerAddress {
            return SellerAddress(parcel)
        }

        /**
         * Every slot starts as null until the caller fills it.
         */
        override fun newArray(size: Int): Array<SellerAddress?> {
            return arrayOfNulls(size)
        }
    }
}
