/*
 * Carries a car inventory record, parsed from JSON through its serialized names, and passes it
 * between Android components as a Parcelable. Unlike a flag-based format, every field is written
 * and read straight in declaration order, with no presence markers. This means writeToParcel and
 * the Parcel constructor must stay in lockstep: adding, removing or reordering a field in one
 * requires the same change in the other. CREATOR rebuilds instances through that constructor.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Inventory(
    @SerializedName("battery_info")
    val batteryInfo: String?,
    @SerializedName("car_id")
    val carId: Int,
    @SerializedName("car_snapshots_path")
    val carSnapshotsPath: String,
    @SerializedName("fleet_id")
    val fleetId: Int,
    @SerializedName("fuel_meter_reading")
    val fuelMeterReading: String?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("initial_problem")
    var initialProblem: String?,
    @SerializedName("inventory_count")
    val inventoryCount: String?,
    @SerializedName("inventory_documents")
    val inventoryDocuments: String?,
    @SerializedName("inventory_items")
    val inventoryItems: String?,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("others")
    val others: String,
    @SerializedName("post_work_car_path")
    val postWorkCarPath: String,
    @SerializedName("signature_url")
    val signatureUrl: String?,
    @SerializedName("updated_at")
    var updatedAt: String?,
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("user_id")
    val userId: Int
) : Parcelable {
    /**
     * Reads values positionally in the order writeToParcel wrote them. The readString()!! calls
     * sit at the fields declared as non-null String, so a null read at one of those positions
     * throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * Int fields are non-null, so they are written raw with no flag. Nullable strings rely on
     * writeString and readString carrying null themselves. The write order here is the only thing
     * telling the reader which value is which.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(batteryInfo)
        parcel.writeInt(carId)
        parcel.writeString(carSnapshotsPath)
        parcel.writeInt(fleetId)
        parcel.writeString(fuelMeterReading)
        parcel.writeInt(id)
        parcel.writeString(initialProblem)
        parcel.writeString(inventoryCount)
        parcel.writeString(inventoryDocuments)
        parcel.writeString(inventoryItems)
        parcel.writeString(orderId)
        parcel.writeString(others)
        parcel.writeString(postWorkCarPath)
        parcel.writeString(signatureUrl)
        parcel.writeString(updatedAt)
        parcel.writeString(createdAt)
        parcel.writeInt(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Inventory> {
            override fun createFromParcel(parcel: Parcel): Inventory {
                return Inventory(parcel)
            }

            override fun newArray(size: Int): Array<Inventory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
