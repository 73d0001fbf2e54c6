/*
 * Models a car from the spares API, made of a nested CarTbl, a type id and a registration number,
 * and carries it between Android components as a Parcelable. Writing and reading both follow the
 * order carTbl, carTypeId, registrationNo.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Car(
    @SerializedName("car_tbl")
    var carTbl: CarTbl? = CarTbl(),
    @SerializedName("car_type_id")
    var carTypeId: Int? = 0,
    @SerializedName("registration_no")
    var registrationNo: String? = ""
): Parcelable {
    // Nullable values are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) CarTbl.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val carTbl = this.carTbl
        if (carTbl != null) {
            parcel.writeInt(1)
            // The nested CarTbl writes its fields inline into this same parcel. The reader calls
            // CarTbl.CREATOR.createFromParcel at the same position, so no class name is stored.
            carTbl.writeToParcel(parcel, 0)
        } else {
            // A 0 flag makes the reader skip CarTbl entirely and yield null.
            parcel.writeInt(0)
        }
        val carTypeId = this.carTypeId
        if (carTypeId != null) {
            parcel.writeInt(1)
            parcel.writeInt(carTypeId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(registrationNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Car> {
        override fun createFromParcel(parcel: Parcel): Car {
            return Car(parcel)
        }

        override fun newArray(size: Int): Array<Car?> {
            return arrayOfNulls(size)
        }
    }
}
