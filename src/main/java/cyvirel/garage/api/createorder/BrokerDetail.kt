/*
 * Holds one record that Gson decodes from the JSON keys in its SerializedName annotations, with
 * mutable fields that callers can change after decoding. It travels between Android components as
 * a Parcelable. writeToParcel writes the fields in declaration order, and the Parcel constructor,
 * called from CREATOR, reads them in that same order, so adding, removing or moving a field in one
 * must be matched in the other. Unlike the other fields, id has no default and must be passed when
 * the object is constructed directly.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BrokerDetail(
        @SerializedName("address_id")
        var addressId: String? = "",
        @SerializedName("created_at")
        var createdAt: String? = "",
        @SerializedName("id")
        var id: Int?,
        @SerializedName("key_assistant_manager_email")
        var keyAssistantManagerEmail: String? = "",
        @SerializedName("key_assistant_manager_name")
        var keyAssistantManagerName: String? = "",
        @SerializedName("key_assistant_manager_number")
        var keyAssistantManagerNumber: String? = "",
        @SerializedName("name")
        var name: String? = "",
        @SerializedName("primary_contact_email")
        var primaryContactEmail: String? = "",
        @SerializedName("primary_contact_name")
        var primaryContactName: String? = "",
        @SerializedName("primary_contact_number")
        var primaryContactNumber: String? = "",
        @SerializedName("updated_at")
        var updatedAt: String? = ""
) : Parcelable {
    // The nullable id is stored as a presence flag followed by the value
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0
    /**
     * With id = 7 the method writes 1 and then 7. A null id writes only the flag 0, which tells
     * the reader to skip the value read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(addressId)
        writeString(createdAt)
        // Because id is a var, a null check on the property would not smart-cast it to Int.
        // Copying it into a local lets writeInt accept it, and the label names the object's own
        // property while the Parcel is the receiver.
        val id = this@BrokerDetail.id
        if (id != null) {
            writeInt(1)
            writeInt(id)
        } else {
            writeInt(0)
        }
        writeString(keyAssistantManagerEmail)
        writeString(keyAssistantManagerName)
        writeString(keyAssistantManagerNumber)
        writeString(name)
        writeString(primaryContactEmail)
        writeString(primaryContactName)
        writeString(primaryContactNumber)
        writeString(updatedAt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrokerDetail> = object : Parcelable.Creator<BrokerDetail> {
            // Delegates to the Parcel constructor, which expects the parcel's read position to be
            // at the start of this object's fields.
            override fun createFromParcel(source: Parcel): BrokerDetail = BrokerDetail(source)
            override fun newArray(size: Int): Array<BrokerDetail?> = arrayOfNulls(size)
        }
    }
}
