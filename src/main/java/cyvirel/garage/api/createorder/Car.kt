/*
 * Car holds one vehicle record that Gson fills from snake_case JSON keys; every field is a
 * nullable string except the nested CarTbl. It also implements Parcelable so it can be passed
 * between Android components. writeToParcel writes the fields in a fixed order, putting an int
 * flag before the nested CarTbl, and Creator reads them back in that same order. Cars sort by
 * registration number, ignoring case.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every string property defaults to an empty string, but carTbl has no default, so each
 * constructor call must pass it, as Creator does.
 */
data class Car(

	@field:SerializedName("average_mileage")
	var averageMileage : String? = "",

	@field:SerializedName("buyer_address_id")
	var buyerAddressId : String? = "",

	@field:SerializedName("car_created_by")
	var carCreatedBy : String? = "",

	@field:SerializedName("car_deleted")
	var carDeleted : String? = "",

    @field:SerializedName("car_tbl")
    var carTbl: CarTbl?,

	@field:SerializedName("car_type_id")
	var carTypeId : String? = "",

	@field:SerializedName("chassis_no")
	var chassisNo : String? = "",

	@field:SerializedName("contract_type")
	var contractType : String? = "",

	@field:SerializedName("deleted_at")
	var deletedAt : String? = "",

	@field:SerializedName("driver_contact")
	var driverContact : String? = "",

	@field:SerializedName("driver_name")
	var driverName : String? = "",

	@field:SerializedName("fleet_id")
	var fleetId : String? = "",

	@field:SerializedName("fuel_type")
	var fuelType : String? = "",

	@field:SerializedName("id")
	var id : String? = "",

	@field:SerializedName("last_service_date")
	var lastServiceDate : String? = "",

	@field:SerializedName("new_car_type_id")
	var newCarTypeId : String? = "",

	@field:SerializedName("next_service_date")
	var nextServiceDate : String? = "",

	@field:SerializedName("odometer_reading")
	var odometerReading : String? = "",

	@field:SerializedName("odometer_reading_date")
	var odometerReadingDate : String? = "",

	@field:SerializedName("registration_no")
	var registrationNo : String? = "",

	@field:SerializedName("seller_address_id")
	var sellerAddressId : String? = "",

	@field:SerializedName("transmission")
	var transmission : String? = "",

	@field:SerializedName("user_id")
	var userId : String? = "",

	@field:SerializedName("year")
	var year : String? = "",

	@field:SerializedName("year_of_mfg")
	var yearOfMfg : String? = ""

):Parcelable, Comparable<Car> {

    // Lowercases both registration numbers and compares them lexicographically, so "ab12" against
    // "AB13" compares "ab12" with "ab13" and gives a negative result. If either registrationNo is
    // null, the !! operators throw NullPointerException.
    override fun compareTo(other: Car): Int {

        return registrationNo?.toLowerCase()?.compareTo(other.registrationNo?.toLowerCase()!!)!!

    }

    // Returning 0 means the parcel holds no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Parcel data is read back by position, so this write order must match the argument order in
    // Creator.createFromParcel exactly; if one side is reordered, every later field is read into
    // the wrong property.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(averageMileage)
        parcel.writeString(buyerAddressId)
        parcel.writeString(carCreatedBy)
        parcel.writeString(carDeleted)
        // The 1 or 0 marker tells the reader whether CarTbl data follows. Without it, a null
        // carTbl could not be told apart from the next string.
        if (carTbl != null) {
            parcel.writeInt(1)
            carTbl!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(carTypeId)
        parcel.writeString(chassisNo)
        parcel.writeString(contractType)
        parcel.writeString(deletedAt)
        parcel.writeString(driverContact)
        parcel.writeString(driverName)
        parcel.writeString(fleetId)
        parcel.writeString(fuelType)
        parcel.writeString(id)
        parcel.writeString(lastServiceDate)
        parcel.writeString(newCarTypeId)
        parcel.writeString(nextServiceDate)
        parcel.writeString(odometerReading)
        parcel.writeString(odometerReadingDate)
        parcel.writeString(registrationNo)
        parcel.writeString(sellerAddressId)
        parcel.writeString(transmission)
        parcel.writeString(userId)
        parcel.writeString(year)
        parcel.writeString(yearOfMfg)
    }

    // Rebuilds a Car by reading values in the order writeToParcel wrote them and passing them to
    // the constructor by position.
    class Creator : Parcelable.Creator<Car> {
        override fun createFromParcel(parcel: Parcel): Car {
            return Car(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // Reads the nested CarTbl only when the presence marker is nonzero; otherwise
                    // carTbl is null.
                    CarTbl.CREATOR.createFromParcel(parcel)
                } else null
                ,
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
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Gives Android a typed, null-filled array when it unparcels arrays of Car.
         */
        override fun newArray(size: Int): Array<Car?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
