/*
 * Describes a car attached to an order, mapped from JSON by Gson and passed between Android
 * components as a Parcelable. writeToParcel and the parcel constructor share one fixed field
 * order. Nullable Ints and the nested CarTypeObj each carry a flag int, while strings go straight
 * through writeString and readString, which carry null themselves. Adding or reordering a field
 * means editing both sides in step.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * sellerAddressId is the only property without a default, so Kotlin callers must always pass it,
 * even as null.
 */
data class CarObj(
    @SerializedName("car_type_obj")
    val carTypeObj: CarTypeObj? = null,
    @SerializedName("driver_contact")
    val driverContact: String? = "",
    @SerializedName("driver_name")
    val driverName: String? = "",
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("new_car_type_id")
    val newCarTypeId: Int? = 0,
    @SerializedName("odometer_reading")
    val odometerReading: Int? = 0,
    @SerializedName("registration_no")
    val registrationNo: String? = "",
    @SerializedName("seller_address_id")
    val sellerAddressId: String?,
    @SerializedName("user_id")
    val userId: Int? = 0
) : Parcelable {
    // Nullable values are stored as a presence flag (1/0) followed by the value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readParcelable<CarTypeObj>(CarTypeObj::class.java.classLoader) else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    /**
     * Writes in the order the constructor reads: the type flag and object, two strings, three
     * flagged Ints, two more strings, then the flagged userId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (carTypeObj != null) {
            parcel.writeInt(1)
            // CarTypeObj is @Parcelize, whose CREATOR Kotlin code cannot name, so it goes through
            // writeParcelable and the constructor reads it back with readParcelable.
            parcel.writeParcelable(carTypeObj, 0)
        } else {
            // Only the 0 flag is written, so the reader skips readParcelable and moves straight on
            // to driverContact.
            parcel.writeInt(0)
        }
        parcel.writeString(driverContact)
        parcel.writeString(driverName)
        // For id = 42 this writes 1 then 42, and the constructor sees the nonzero flag and reads
        // 42. A null id writes only 0 and reads back as null.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        if (newCarTypeId != null) {
            parcel.writeInt(1)
            parcel.writeInt(newCarTypeId)
        } else {
            parcel.writeInt(0)
        }
        if (odometerReading != null) {
            parcel.writeInt(1)
            parcel.writeInt(odometerReading)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(registrationNo)
        parcel.writeString(sellerAddressId)
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarObj> {
        override fun createFromParcel(parcel: Parcel): CarObj {
            return CarObj(parcel)
        }

        override fun newArray(size: Int): Array<CarObj?> {
            return arrayOfNulls(size)
        }
    }
}
