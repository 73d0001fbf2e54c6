/*
 * Holds one service or labour line of an order, filled by Gson from the JSON keys named in each
 * SerializedName, and passed between Android components as a Parcelable. writeToParcel writes the
 * fields in constructor order, and CREATOR.createFromParcel reads them back by position in that
 * same order, so adding, removing or reordering a field means changing both. Each nullable Int
 * goes out as a presence marker (1 or 0), followed by the value only when it is present. Equality
 * and hashing look at just isLabour, workDone and serviceName, so two items with different ids can
 * still count as the same item in sets and maps.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and a key
 * missing from the JSON leaves that default in place; isChecked has no SerializedName, so Gson
 * matches it by its field name.
 */
data class ServiceItemModel(
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("gm_num")
    var gmNum: String? = "",
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("is_labour")
    var isLabour: Int? = 0,
    @SerializedName("order_id")
    var orderId: String? = "0",
    @SerializedName("package_id")
    var packageId: Int? = 0,
    @SerializedName("package_name")
    var packageName: String? = "",
    @SerializedName("service_id")
    var serviceId: Int? = 0,
    @SerializedName("service_name")
    var serviceName: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("work_done")
    var workDone: Int? = 0,
    @SerializedName("work_done_name")
    var workDoneName: String? = "",
    @SerializedName("purchase_item_id")
    var purchaseItemId: String? = null,
    @SerializedName("purchase_name")
    var purchaseName: String? = null,
    var isChecked: Boolean = true
) : Parcelable {

    // Hashes the same fields that equals compares, the name in lower case, so that equal items
    // share a hash code.
    override fun hashCode(): Int {
        var result = isLabour?.hashCode() ?: 0
        result = 31 * result + (workDone?.hashCode() ?: 0)
        result = 31 * result + (serviceName?.lowercase()?.hashCode() ?: 0)
        return result
    }

    // Items are considered equal by labour flag, work status and service name (case-insensitive)
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false

        if (other !is ServiceItemModel)
            return false

        // The String? equals extension treats two null names as equal, and with ignoreCase true,
        // "Oil Change" matches "oil change" when isLabour and workDone match as well.
        return isLabour == other.isLabour && workDone == other.workDone && serviceName.equals(other.serviceName, true)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(description)
        parcel.writeString(gmNum)
        // With id = 5 this writes 1 then 5; with id = null it writes only 0, which is why the
        // reader must check the marker before reading a value.
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        isLabour?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // A null String is passed straight to writeString and comes back as null from readString,
        // so no marker is needed here.
        parcel.writeString(orderId)
        packageId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(packageName)
        serviceId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(serviceName)
        parcel.writeString(updatedAt)
        workDone?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(workDoneName)
        parcel.writeString(purchaseItemId)
        parcel.writeString(purchaseName)
        // The Boolean is stored as an Int, 1 for true and 0 for false, and is read back by
        // comparing with 0.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServiceItemModel> {
        override fun createFromParcel(parcel: Parcel): ServiceItemModel {
            // The arguments line up with the constructor parameters by position, and each Int is
            // read as a marker followed by the value only when the marker is non-zero.
            return ServiceItemModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ServiceItemModel?> {
            return arrayOfNulls(size)
        }
    }

}
