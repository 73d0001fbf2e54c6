/*
 * Holds one insurance company record that Gson fills from JSON keys. It sorts by company name and
 * travels between Android components through a Parcel, where writeToParcel and createFromParcel
 * must keep the same field order.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class InsuranceCompany(

    @SerializedName("company_name")
    var companyName: String? = "",

    @SerializedName("created_at")
    var createdAt: String? = "",

    @SerializedName("id")
    var id: Int,

    @SerializedName("tie_up")
    var tieUp: String? = "",

    @SerializedName("updated_at")
    var updatedAt: String? = "") : Parcelable, Comparable<InsuranceCompany> {
    /**
     * Names are lowercased with the device's default locale, so "acme" and "ACME" compare equal; a
     * null name becomes an empty string and sorts before any non-empty name.
     */
    override fun compareTo(other: InsuranceCompany): Int {
        val name1 = this.companyName?.toLowerCase(Locale.getDefault()) ?: ""
        val name2 = other.companyName?.toLowerCase(Locale.getDefault()) ?: ""
        return name1.compareTo(name2)
    }


    /**
     * This order is the parcel layout, because createFromParcel reads the values back by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {

            writeString(companyName)
            writeString(createdAt)
            writeInt(id)
            writeString(tieUp)
            writeString(updatedAt)

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InsuranceCompany> {
        override fun createFromParcel(parcel: Parcel): InsuranceCompany {
            return with(parcel) {

                // Kotlin evaluates these arguments left to right, so each read lines up with the
                // write above.
                InsuranceCompany(

                    readString(),
                    readString(),
                    readInt(),
                    readString(),
                    readString(),
                )
            }
        }

        override fun newArray(size: Int): Array<InsuranceCompany?> {
            return arrayOfNulls(size)
        }
    }
}
