/*
 * Holds a vehicle record mapped from JSON by Gson, including a nested UserInfo, and makes it
 * Parcelable. writeToParcel and createFromParcel must walk the fields in the same sequence. Nine
 * strings go straight through writeString and readString. userId and userInfo are each preceded by
 * an Int flag, 1 when present and 0 when null, which the reader checks before reading the value.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BikeInfo(

	@field:SerializedName("brand_name")
	var brandName: String? = "",

	@field:SerializedName("img_icon_url")
	var imgIconUrl: String? = "",


	@field:SerializedName("img_url")
	var imgUrl: String? = "",

	@field:SerializedName("name")
	var name: String? = "",

	@field:SerializedName("odometer_reading")
	var odometerReading: String? = "",

	@field:SerializedName("registration_no")
	var registrationNo: String? = "",

	@field:SerializedName("user_id")
	var userId: Int? = 0,

	@field:SerializedName("user_info")
	var userInfo: UserInfo? = UserInfo(),

	@field:SerializedName("year")
	var year: String? = "",

	@field:SerializedName("fuel")
	var fuel: String? = "",

	@field:SerializedName("cc")
	var cc: String? = ""
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(brandName)
		parcel.writeString(imgIconUrl)
		parcel.writeString(imgUrl)
		parcel.writeString(name)
		parcel.writeString(odometerReading)
		parcel.writeString(registrationNo)
		// writeInt cannot take null, so a flag comes first: userId 42 writes 1 then 42, while null
		// writes only 0.
		if (userId != null) {
			parcel.writeInt(1)
			parcel.writeInt(userId!!)
		} else {
			parcel.writeInt(0)
		}
		if (userInfo != null) {
			parcel.writeInt(1)
			// The nested UserInfo writes its fields inline into this parcel, so its reader must
			// run at exactly this position.
			userInfo!!.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(year)
		parcel.writeString(fuel)
		parcel.writeString(cc)
	}

	companion object CREATOR : Parcelable.Creator<BikeInfo> {
		override fun createFromParcel(parcel: Parcel): BikeInfo {
			// Kotlin evaluates arguments left to right, so each flag readInt is consumed just
			// before its value.
			return BikeInfo(
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					if (parcel.readInt() != 0) parcel.readInt() else null,
					if (parcel.readInt() != 0) UserInfo.createFromParcel(parcel) else null,
					parcel.readString(),
					parcel.readString(),
					parcel.readString())
		}

		override fun newArray(size: Int): Array<BikeInfo?> {
			return arrayOfNulls(size)
		}
	}
}
