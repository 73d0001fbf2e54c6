/*
 * Models a status record that Gson fills from the JSON keys named in each annotation, and that can
 * be passed between Android components as a Parcelable. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and CREATOR sends unparcelling through that
 * constructor.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and has a default, so a caller may supply any subset of fields.
 */
data class StatusObj(

	@field:SerializedName("id")
	val id: Int? = 0,

	@field:SerializedName("action")
	val action: String? = "",

	@field:SerializedName("active")
	val active: Int? = 0,

	@field:SerializedName("name")
	val name: String? = "",

	@field:SerializedName("created_at")
	val createdAt: String? = "",

	@field:SerializedName("sequence_id")
	val sequenceId: Int? = 0,

	@field:SerializedName("status_id")
	val statusId: Int? = 0,

	@field:SerializedName("status_name")
	val statusName: String? = "",

	@field:SerializedName("status")
	val status: String? = "",

	@field:SerializedName("updated_at")
	val updatedAt: String? = ""
) : EscalationBaseModel(), Parcelable {
	// Nullable ints are preceded by a presence flag (1 = value follows, 0 = null)
	constructor(parcel: Parcel) : this(
		if (parcel.readInt() != 0) parcel.readInt() else null,
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() else null,
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() else null,
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	) {
	}

	/**
	 * The write order must match the parcel constructor field by field, because changing it in
	 * only one place shifts every later read.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// For id = 5 this writes 1 then 5; for null it writes only 0, so the reader skips the
		// value read.
		id?.let { parcel.writeInt(1);parcel.writeInt(it) } ?: parcel.writeInt(0)
		parcel.writeString(action)
		active?.let { parcel.writeInt(1);parcel.writeInt(it) } ?: parcel.writeInt(0)
		parcel.writeString(name)
		parcel.writeString(createdAt)
		sequenceId?.let { parcel.writeInt(1);parcel.writeInt(it) } ?: parcel.writeInt(0)
		statusId?.let { parcel.writeInt(1);parcel.writeInt(it) } ?: parcel.writeInt(0)
		parcel.writeString(statusName)
		parcel.writeString(status)
		parcel.writeString(updatedAt)
	}

	companion object CREATOR : Parcelable.Creator<StatusObj> {
		override fun createFromParcel(parcel: Parcel): StatusObj {
			return StatusObj(parcel)
		}

		override fun newArray(size: Int): Array<StatusObj?> {
			return arrayOfNulls(size)
		}
	}

}
