/*
 * Holds one insurance company address that Gson parses from JSON, sorts by its first address line,
 * and round-trips through a Parcel. The two nullable Int fields travel behind a presence flag so
 * that null survives the trip. Because of that flag, the write sequence and the read sequence must
 * match field by field.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class InsuranceCompanyAddress(

@SerializedName("id")
val id: Int,

@SerializedName("address_1")
val address1: String? = "",

@SerializedName("address_2")
val address2: String? = "",

@SerializedName("address_type")
val addressType: String? = "",

@SerializedName("billing_name")
val billingName: String? = "",

@SerializedName("city")
val city: String? = "",

@SerializedName("created_at")
val createdAt: String? = "",

@SerializedName("gstin")
val gstin: String? = "",

@SerializedName("landmark")
val landmark: String? = "",

@SerializedName("latitude")
val latitude: String? = "",

@SerializedName("longitude")
val longitude: String? = "",

@SerializedName("object_id")
val objectId: Int? = 0,

@SerializedName("object_type")
val objectType: String? = "",

@SerializedName("pin_code")
val pinCode: String? = "",

@SerializedName("state")
val state: String? = "",

@SerializedName("state_code")
val stateCode: Int? = 0,

@SerializedName("updated_at")
val updatedAt: String? = "",

@SerializedName("location_id")
val location_id: String? = "")  : Parcelable, Comparable<InsuranceCompanyAddress> {

    /**
     * This uses the same case-insensitive rule as the company comparison, keyed only on address1.
     * A null first line sorts as an empty string, ahead of any named address, and two addresses
     * with equal first lines compare as 0 whatever their other fields.
     */
    override fun compareTo(other: InsuranceCompanyAddress): Int {
        val name1 = this.address1?.toLowerCase(Locale.getDefault()) ?: ""
        val name2 = other.address1?.toLowerCase(Locale.getDefault()) ?: ""
        return name1.compareTo(name2)
    }

    /**
     * Fields are written in constructor order, and createFromParcel relies on exactly this
     * sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {


            writeInt(id)

            writeString(address1)

            writeString(address2)

            writeString(addressType)

            writeString(billingName)

            writeString(city)

            writeString(createdAt)

            writeString(gstin)

            writeString(landmark)

            writeString(latitude)

            writeString(longitude)

            // A writeInt cannot carry null, so a flag goes first. For example, objectId = 42
            // writes 1 then 42, while null writes only 0, and the next value in the parcel is then
            // objectType.
            if (objectId != null) {
                writeInt(1)
                writeInt(objectId)

            } else writeInt(0)


            writeString(objectType)

            writeString(pinCode)

            writeString(state)

            // stateCode uses the same presence flag, which must stay paired with the conditional
            // read in createFromParcel.
            if (stateCode != null) {
                writeInt(1)
                writeInt(stateCode)

            } else writeInt(0)

            writeString(updatedAt)

            writeString(location_id)


        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InsuranceCompanyAddress> {
        override fun createFromParcel(parcel: Parcel): InsuranceCompanyAddress {
            return with(parcel) {

                // Arguments are evaluated left to right, so the reads, including the flag checks,
                // follow the write order exactly.
                InsuranceCompanyAddress(
                    readInt(),

                    readString(),

                    readString(),

                    readString(),

                    readString(),

                    readString(),

                    readString(),

                    readString(),

                    readString(),

                    readString(),

                    readString(),
                    if (readInt() != 0) {
                    // This read runs only when the flag just read was nonzero. A 0 flag gives null
                    // without using up another int, which matches the writer.
                    readInt()

                    } else null,
                    readString(),

                    readString(),

                    readString(),
                    if (readInt() != 0) {
                        // stateCode is read the same way: flag 1 reads the code, and flag 0 gives
                        // null.
                        readInt()

                    } else null,
                    readString(),

                    readString()
                )
            }
        }

        override fun newArray(size: Int): Array<InsuranceCompanyAddress?> {
            return arrayOfNulls(size)
        }
    }
}
