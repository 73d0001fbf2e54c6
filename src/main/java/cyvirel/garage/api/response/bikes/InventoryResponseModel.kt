/*
 * Holds one inventory record as parsed by Gson, with each JSON key mapped to a nullable String
 * through its SerializedName annotation. The class also implements Parcelable, so a record can be
 * passed between Android components. writeToParcel and createFromParcel must handle the fields in
 * the same order, because the reader relies on position alone.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, mostly empty strings, while fuelMeterReading starts at "0.0"; a
 * value passed as null still stays null.
 */
data class InventoryResponseModel(
    @SerializedName("car_id")
    var carId: String? = "",

    @SerializedName("created_at")
    var createdAt: String? = "",

    @SerializedName("from_garage")
    var fromGarage: String? = "",

    @SerializedName("fuel_meter_reading")
    var fuelMeterReading: String? = "0.0",

    @SerializedName("initial_problem")
    var initialProblem: String? = "",

    @SerializedName("inventory_count")
    var inventoryCount: String? = "",

    @SerializedName("inventory_documents")
    var inventoryDocuments:String? = "",

    @SerializedName("inventory_items")
    var inventoryItems: String? = "",

    @SerializedName("inventory_uuid")
    var inventoryUuid: String? = "",

    @SerializedName("job_card_created_from")
    var jobCardCreatedFrom: String? = "",

    @SerializedName("order_id")
    var orderId: String? = "",

    @SerializedName("others")
    var others: String? = "",

    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : Parcelable {

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor-parameter order, and createFromParcel reads them back by
     * position. Adding or moving a field means changing both methods in the same place. A null
     * string is written and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(carId)
        parcel.writeString(createdAt)
        parcel.writeString(fromGarage)
        parcel.writeString(fuelMeterReading)
        parcel.writeString(initialProblem)
        parcel.writeString(inventoryCount)
        parcel.writeString(inventoryDocuments)
        parcel.writeString(inventoryItems)
        parcel.writeString(inventoryUuid)
        parcel.writeString(jobCardCreatedFrom)
        parcel.writeString(orderId)
        parcel.writeString(others)
        parcel.writeString(updatedAt)
    }

    /**
     * Naming the companion CREATOR exposes the static field that Android looks up to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<InventoryResponseModel> {
        override fun createFromParcel(parcel: Parcel): InventoryResponseModel {
            // The thirteen reads follow the write order, so the first goes to carId and the last
            // to updatedAt.
            return InventoryResponseModel(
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
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<InventoryResponseModel?> {
            return arrayOfNulls(size)
        }
    }

}
