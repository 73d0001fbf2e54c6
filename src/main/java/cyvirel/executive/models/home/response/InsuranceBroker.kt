/*
 * Models an insurance broker record read from JSON through Gson's SerializedName keys, sortable by
 * name and passable through Android Parcels. compareTo orders brokers by lowercased name under the
 * default locale, treating a null name as empty. CREATOR rebuilds an instance by reading an Int
 * and then ten strings, in exactly the order writeToParcel writes them, so the two lists must
 * change together.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Locale

data class InsuranceBroker(
    @SerializedName("id") val id: Int,
    @SerializedName("address_id") val addressId: String? = "",
    @SerializedName("created_at") val createdAt: String? = "",
    @SerializedName("key_assistant_manager_email") val keyAssistantManagerEmail: String? = "",
    @SerializedName("key_assistant_manager_name") val keyAssistantManagerName: String? = "",
    @SerializedName("key_assistant_manager_number") val keyAssistantManagerNumber: String? = "",
    @SerializedName("name") val name: String? = "",
    @SerializedName("primary_contact_email") val primaryContactEmail: String? = "",
    @SerializedName("primary_contact_name") val primaryContactName: String? = "",
    @SerializedName("primary_contact_number") val primaryContactNumber: String? = "",
    @SerializedName("updated_at") val updatedAt: String? = "",
) :
    Parcelable, Comparable<InsuranceBroker> {
    override fun compareTo(other: InsuranceBroker): Int {
        // A null name becomes empty, so it sorts before any non-empty name; for example, null
        // against "Acme" compares "" with "acme" and gives a negative result.
        val srcName = name?.lowercase(Locale.getDefault()) ?: ""
        val dstName = other.name?.lowercase(Locale.getDefault()) ?: ""
        return srcName.compareTo(dstName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InsuranceBroker> {
            // Argument order matches the constructor's parameter order and the write order below;
            // readString can return null, which every nullable field accepts.
            override fun createFromParcel(parcel: Parcel) = InsuranceBroker(
                parcel.readInt(),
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

            override fun newArray(size: Int) = arrayOfNulls<InsuranceBroker>(size)
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Inside parcel.run each call writes to parcel; id goes first as an Int, matching the first
     * readInt in CREATOR.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(id)
        writeString(addressId)
        writeString(createdAt)
        writeString(keyAssistantManagerEmail)
        writeString(keyAssistantManagerName)
        writeString(keyAssistantManagerNumber)
        writeString(name)
        writeString(primaryContactEmail)
        writeString(primaryContactName)
        writeString(primaryContactNumber)
        writeString(updatedAt)
    }
}
