/*
 * Holds an item name and a checked flag and lets Android flatten it into a Parcel and rebuild it.
 * The parcel constructor must read the fields in the same order that writeToParcel writes them.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

class InventoryItemsModel : Parcelable {
    var itemName: String?
    var isChecked: Boolean

    constructor(itemName: String, checked: Boolean) {
        this.itemName = itemName
        this.isChecked = checked
    }

    protected constructor(parcel: Parcel) {
        itemName = parcel.readString()
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isChecked = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemName)
        parcel.writeByte((if (isChecked) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InventoryItemsModel> {
        override fun createFromParcel(parcel: Parcel): InventoryItemsModel {
            return InventoryItemsModel(parcel)
        }

        override fun newArray(size: Int): Array<InventoryItemsModel?> {
            return arrayOfNulls(size)
        }
    }
}
