/*
 * Carries one follow-up record parsed from JSON, with every field kept as a nullable String. The
 * same thirteen values pass between Android components as a Parcelable. writeToParcel writes one
 * string per field in constructor order, and Creator.createFromParcel passes the strings back
 * positionally in that same order.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Only crId, id, isLatest and isTest have defaults. The other nine parameters must be passed
 * explicitly, though null is allowed.
 */
data class FollowUpDetails(
    @SerializedName("cr_id")
    var crId: String? = "",
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("expected_date")
    var expectedDate: String?,
    @SerializedName("fu_duration")
    var fuDuration: String?,
    @SerializedName("fu_medium")
    var fuMedium: String?,
    @SerializedName("fu_time")
    var fuTime: String?,
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("is_latest")
    var isLatest: String? = "",
    @SerializedName("is_test")
    var isTest: String? = "",
    @SerializedName("l_fu_time")
    var lFuTime: String?,
    @SerializedName("lead_id")
    var leadId: String?,
    @SerializedName("remark")
    var remark: String?,
    @SerializedName("updated_at")
    var updatedAt: String?
) : Parcelable {

    /**
     * Nulls are written as-is, so a null field comes back as null rather than as an empty string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(crId)
        parcel.writeString(createdAt)
        parcel.writeString(expectedDate)
        parcel.writeString(fuDuration)
        parcel.writeString(fuMedium)
        parcel.writeString(fuTime)
        parcel.writeString(id)
        parcel.writeString(isLatest)
        parcel.writeString(isTest)
        parcel.writeString(lFuTime)
        parcel.writeString(leadId)
        parcel.writeString(remark)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FollowUpDetails> = Creator()
    }

    class Creator : Parcelable.Creator<FollowUpDetails> {
        override fun createFromParcel(parcel: Parcel): FollowUpDetails {
            // The arguments are positional and rely on read order matching write order. If a field
            // is added to one method but not the other, every later value shifts by one, so remark
            // would land in updatedAt.
            return FollowUpDetails(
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
         * Returns a null-filled array that the Parcel framework then populates.
         */
        override fun newArray(size: Int): Array<FollowUpDetails?> {
            return arrayOfNulls(size)
        }
    }
}
