/*
 * Holds an address record mapped from JSON by Gson, with seventeen nullable string fields that
 * each default to an empty string, and lets it travel through Android Parcels. writeToParcel
 * writes the fields in declaration order, and CREATOR.createFromParcel reads them back in that
 * same order through the primary constructor. The two lists must change together whenever a field
 * is added, removed or reordered. Null values survive the round trip as null rather than reverting
 * to the empty default.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, so keys
 * missing from the JSON stay as empty strings.
 */
data class AddressDetail(

	@field:SerializedName("address_1")
	var address1: String? ="",

	@field:SerializedName("address_2")
	var address2: String? ="",

	@field:SerializedName("address_type")
	var addressType: String? ="",

	@field:SerializedName("billing_name")
	var billingName: String? ="",

	@field:SerializedName("city")
	var city: String? ="",

	@field:SerializedName("created_at")
	var createdAt: String? ="",

	@field:SerializedName("gstin")
	var gstin: String? ="",

	@field:SerializedName("id")
	var id: String? ="",

	@field:SerializedName("landmark")
	var landmark: String? ="",

	@field:SerializedName("latitude")
	var latitude: String? ="",

	@field:SerializedName("longitude")
	var longitude: String? ="",

	@field:SerializedName("object_id")
	var objectId: String? ="",

	@field:SerializedName("object_type")
	var objectType: String? ="",

	@field:SerializedName("pin_code")
	var pinCode: String? ="",

	@field:SerializedName("state")
	var state: String? ="",

	@field:SerializedName("state_code")
	var stateCode: String? ="",

	@field:SerializedName("updated_at")
	var updatedAt: String? =""
) : Parcelable {
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(address1)
		parcel.writeString(address2)
		parcel.writeString(addressType)
		parcel.writeString(billingName)
		parcel.writeString(city)
		parcel.writeString(createdAt)
		parcel.writeString(gstin)
		parcel.writeString(id)
		parcel.writeString(landmark)
		parcel.writeString(latitude)
		parcel.writeString(longitude)
		parcel.writeString(objectId)
		parcel.writeString(objectType)
		parcel.writeString(pinCode)
		parcel.writeString(state)
		parcel.writeString(stateCode)
		parcel.writeString(updatedAt)
	}

	companion object CREATOR : Parcelable.Creator<AddressDetail> {
		override fun createFromParcel(parcel: Parcel): AddressDetail {
			// Arguments are read positionally, so the nth readString fills the nth constructor
			// parameter; a mismatch with writeToParcel's order silently shifts every later field.
			return AddressDetail(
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
					parcel.readString())
		}

		/**
		 * Gives the framework an empty typed array to fill when unparcelling lists.
		 */
		override fun newArray(size: Int): Array<AddressDetail?> {
			return arrayOfNulls(size)
		}
	}
}
