/*
 * Holds one shop address decoded from JSON through the field names in the annotations, and lets it
 * be sorted and sent between Android components. writeToParcel flattens the fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in exactly that order, so any added, removed
 * or reordered field must change in both places together. Sorting looks at the first address line
 * only.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class ShopAddress(
    @SerializedName("id")
    val `id`: Int,
    @SerializedName("address_1")
    val address1: String? = "",
    @SerializedName("address_2")
    val address2: String? = "",
    @SerializedName("address_type")
    val addressType: String? = "",
    @SerializedName("billing_name")
    val billingName: String? = "",
    @SerializedName("city")
    val city: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("gstin")
    val gstin: String? = "",
    @SerializedName("landmark")
    val landmark: String? = "",
    @SerializedName("latitude")
    val latitude: String? = "",
    @SerializedName("longitude")
    val longitude: String? = "",
    @SerializedName("object_id")
    val objectId: Int? = 0,
    @SerializedName("object_type")
    val objectType: String? = "",
    @SerializedName("pin_code")
    val pinCode: String? = "",
    @SerializedName("state")
    val state: String? = "",
    @SerializedName("state_code")
    val stateCode: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable, Comparable<ShopAddress> {
    /**
     * Folds case with the default locale, and a null address1 counts as empty, so it sorts before
     * any non-empty line. Two addresses with the same first line compare as 0 even when their
     * other fields differ.
     */
    override fun compareTo(other: ShopAddress): Int =
        (address1 ?: "").lowercase(Locale.getDefault())
            .compareTo((other.address1 ?: "").lowercase(Locale.getDefault()))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // writeString accepts null, so the nullable strings need no presence flag.
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(addressType)
        parcel.writeString(billingName)
        parcel.writeString(city)
        parcel.writeString(createdAt)
        parcel.writeString(gstin)
        parcel.writeString(landmark)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        // writeInt cannot hold null, so each nullable Int is written as a flag: 1 followed by the
        // value, or a lone 0 for null. createFromParcel reads the flag first and reads a second
        // Int only when the flag is non-zero.
        if (objectId != null) {
            parcel.writeInt(1)
            parcel.writeInt(objectId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(objectType)
        parcel.writeString(pinCode)
        parcel.writeString(state)
        if (stateCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(stateCode)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(updatedAt)
    }

    /**
     * The companion is named CREATOR because Android looks up a static field of that name to
     * rebuild a ShopAddress from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ShopAddress> {
        override fun createFromParcel(parcel: Parcel): ShopAddress {
            return ShopAddress(
                parcel.readInt(),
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
                parcel.readInt().run { if (this == 0) null else parcel.readInt() },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().run { if (this == 0) null else parcel.readInt() },
                parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size holding only nulls, which Parcel fills when it
         * reads arrays of addresses.
         */
        override fun newArray(size: Int): Array<ShopAddress?> {
            return arrayOfNulls(size)
        }
    }
}
