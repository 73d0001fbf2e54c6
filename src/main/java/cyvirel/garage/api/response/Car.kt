/*
 * A car record read from JSON through Gson field names that can be passed between Android
 * components as a Parcel and sorted by registration number. Most properties are nullable strings,
 * plus two nested objects, carTbl and carVariant. The secondary constructor rebuilds a car by
 * reading values in exactly the order writeToParcel writes them, with an int marker before each
 * nested object to show whether it is present. CREATOR hands parcels to that constructor, and
 * compareTo orders cars by their lowercased registration number.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.garage.api.createorder.CarTbl
import java.util.Locale

data class Car(

    @SerializedName("average_mileage")
    var averageMileage: String? = "",

    @SerializedName("buyer_address_id")
    var buyerAddressId: String? = "",

    @SerializedName("car_created_by")
    var carCreatedBy: String? = "",

    @SerializedName("car_deleted")
    var carDeleted: String? = "",

    @SerializedName("car_tbl")
    var carTbl: CarTbl?,

    @SerializedName("car_type_id")
    var carTypeId: String? = "",

    @SerializedName("chassis_no")
    var chassisNo: String? = "",

    @SerializedName("contract_type")
    var contractType: String? = "",

    @SerializedName("deleted_at")
    var deletedAt: String? = "",

    @SerializedName("driver_contact")
    var driverContact: String? = "",

    @SerializedName("driver_name")
    var driverName: String? = "",

    @SerializedName("fleet_id")
    var fleetId: String? = "",

    @SerializedName("fuel_type")
    var fuelType: String? = "",

    @SerializedName("id")
    var id: String? = "",

    @SerializedName("last_service_date")
    var lastServiceDate: String? = "",

    @SerializedName("new_car_type_id")
    var newCarTypeId: String? = "0",

    @SerializedName("next_service_date")
    var nextServiceDate: String? = "",

    @SerializedName("odometer_reading")
    var odometerReading: String? = "",

    @SerializedName("odometer_reading_date")
    var odometerReadingDate: String? = "",

    @SerializedName("registration_no")
    var registrationNo: String? = "",

    @SerializedName("seller_address_id")
    var sellerAddressId: String? = "",

    @SerializedName("transmission")
    var transmission: String? = "",

    @SerializedName("user_id")
    var userId: String? = "",

    @SerializedName("year")
    var year: String? = "",

    @SerializedName("year_of_mfg")
    var yearOfMfg: String? = "",

    @SerializedName("car_variant")
    var carVariant: CarVariant?
) : Parcelable, Comparable<Car> {

    // Each read fills the primary constructor parameter at the same position, so the order here
    // must match writeToParcel field for field. Adding or moving a property in only one of the two
    // places shifts every later value into the wrong field. A null string read back stays null,
    // which the nullable types accept.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // A marker of 1 means carTbl wrote its own fields inline with no class name, so
            // CarTbl's creator reads them straight from the current position.
            CarTbl.CREATOR.createFromParcel(parcel)
        } else {
            // A marker of 0 means carTbl was null when written.
            null
        },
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
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // readParcelable first reads the class name that writeParcelable stored, and uses
            // CarVariant's class loader to resolve it.
            parcel.readParcelable<CarVariant>(CarVariant::class.java.classLoader)
        } else {
            null
        }
    )

    // Writes 24 strings and two presence markers in constructor order. The incoming flags are not
    // passed on, so both nested objects are written with 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(averageMileage)
        parcel.writeString(buyerAddressId)
        parcel.writeString(carCreatedBy)
        parcel.writeString(carDeleted)
        // A null carTbl writes only the 0 marker and none of its fields.
        carTbl?.let { columnInfo ->
            parcel.writeInt(1)
            columnInfo.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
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
        // The property defaults to "0" rather than an empty string, but a null written here is
        // read back as null.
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
        // Uses the same 1-or-0 marker as carTbl. It must stay the last item written, because the
        // constructor reads the variant last. CarVariant is @Parcelize, so it goes through
        // writeParcelable and is read back with readParcelable.
        carVariant?.let { carVariant ->
            parcel.writeInt(1)
            parcel.writeParcelable(carVariant, 0)
        } ?: parcel.writeInt(0)
    }

    // 0 declares that this object's contents need no special handling, such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR so that Android's parcel machinery finds it as the static
    // CREATOR field.
    companion object CREATOR : Parcelable.Creator<Car> {
        override fun createFromParcel(parcel: Parcel): Car {
            return Car(parcel)
        }

        override fun newArray(size: Int): Array<Car?> {
            // Returns an array of nulls of the requested size for the caller to fill.
            return arrayOfNulls(size)
        }
    }

    // A null registration becomes "", so it sorts before any non-empty one. For example, null
    // compared with "AB12" gives "" against "ab12", which is negative. "AB12" and "ab12" compare
    // as 0.
    override fun compareTo(other: Car): Int {
        return registrationNo?.toLowerCase(Locale.getDefault()).orEmpty()
            .compareTo(other.registrationNo?.toLowerCase(Locale.getDefault()).orEmpty())
    }
}
