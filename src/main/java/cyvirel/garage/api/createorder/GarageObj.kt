/*
 * Carries one garage record from a create-order API response and passes it between Android
 * components as a Parcelable. Gson fills the fields from snake_case JSON keys. writeToParcel
 * flattens the record into a Parcel, and the secondary constructor rebuilds it by reading the same
 * values back in the same order. The CREATOR companion is the entry point Android uses to run that
 * constructor. Nothing is checked or converted along the way, so the write order and the read
 * order must stay exactly in step.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. If Gson uses
 * it, a key missing from the JSON keeps its default, but a key sent as explicit null becomes null.
 * Readers must therefore handle both "" or 0 and null.
 */
data class GarageObj(
    @SerializedName("billing_name")
    val billingName: String? = "",
    @SerializedName("buyer_address_id")
    val buyerAddressId: Int? = 0,
    @SerializedName("cluster_id")
    val clusterId: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("deal_id")
    val dealId: Int? = 0,
    @SerializedName("deleted_at")
    val deletedAt: String? = "",
    @SerializedName("display")
    val display: Int? = 0,
    @SerializedName("display_address")
    val displayAddress: String? = "",
    @SerializedName("display_name")
    val displayName: String? = "",
    @SerializedName("garage_code")
    val garageCode: String? = "",
    @SerializedName("garage_contact")
    val garageContact: String? = "",
    @SerializedName("garage_cr_id")
    val garageCrId: Int? = 0,
    @SerializedName("gm_name")
    val gmName: String? = "",
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("latitude")
    val latitude: Double? = 0.0,
    @SerializedName("location")
    val location: String? = "",
    @SerializedName("location_id")
    val locationId: Int? = 0,
    @SerializedName("logo_img_url")
    val logoImgUrl: String? = "",
    @SerializedName("longitude")
    val longitude: Double? = 0.0,
    @SerializedName("map_link")
    val mapLink: String? = "",
    @SerializedName("master_cr_id")
    val masterCrId: Int? = 0,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("order_type")
    val orderType: Int? = 0,
    @SerializedName("percentage")
    val percentage: String? = "",
    @SerializedName("seller_address_id")
    val sellerAddressId: Int? = 0,
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("user_id")
    val userId: Int? = 0
):Parcelable {
    // Nullable numbers are preceded by a presence flag (1 = value follows, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    // Writes fields in the exact declaration order that the Parcel constructor reads them. Strings
    // go through writeString, which records null on its own, so they need no flag. Each nullable
    // number is written as a flag followed by its value, for example buyerAddressId = 5 writes 1
    // then 5, and null writes only 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(billingName)
        // The elvis branch runs only when the value is null, because the let block returns Unit,
        // which is never null, so a value is never followed by a stray 0.
        buyerAddressId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(clusterId)
        parcel.writeString(createdAt)
        dealId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(deletedAt)
        display?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(displayAddress)
        parcel.writeString(displayName)
        parcel.writeString(garageCode)
        parcel.writeString(garageContact)
        garageCrId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(gmName)
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // Coordinates pair an Int flag with a Double value, and the constructor reads them with
        // readInt then readDouble. Using writeInt here would shift every later read.
        latitude?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(location)
        locationId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(logoImgUrl)
        longitude?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(mapLink)
        masterCrId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        orderType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // percentage is a String, not a number, so it is written without a presence flag.
        parcel.writeString(percentage)
        sellerAddressId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        status?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // userId is the last pair. Adding, removing or reordering any field means editing this
        // method and the constructor in the same way; otherwise every value after the change is
        // misread.
        parcel.writeString(updatedAt)
        userId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
    }

    // Returns 0 because no file descriptors are written into the Parcel.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR, so it compiles to a static CREATOR field on GarageObj, which
    // is the field Android looks up to unparcel this type.
    companion object CREATOR : Parcelable.Creator<GarageObj> {
        override fun createFromParcel(parcel: Parcel): GarageObj {
            return GarageObj(parcel)
        }

        /**
         * Returns an empty, correctly typed array that the framework fills when it unparcels
         * arrays of GarageObj.
         */
        override fun newArray(size: Int): Array<GarageObj?> {
            return arrayOfNulls(size)
        }
    }
}
