/*
 * Holds an order's insurance details, made up of a nested InsuranceBroker and ten strings, and
 * lets them be rebuilt from a Parcel. The broker goes first behind a presence flag. The ten
 * strings follow in declaration order, and the Parcel constructor reads them back in that same
 * order.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.home.response.InsuranceBroker

/**
 * The insurance details of an order (surveyor_detail). The keys are those that
 * OrderDetailInsuranceFragment sends back when it saves them.
 */
data class SurveyorDetail(
    @SerializedName("broker_detail")
    var brokerDetail: InsuranceBroker? = null,
    @SerializedName("policy_no")
    var policyNo: String? = null,
    @SerializedName("surveyor_name")
    var surveyorName: String? = null,
    @SerializedName("surveyor_email")
    var surveyorEmail: String? = null,
    @SerializedName("surveyor_phone")
    var surveyorPhone: String? = null,
    @SerializedName("claim_no")
    var claimNo: String? = null,
    @SerializedName("insurance_order_type")
    var insuranceOrderType: String? = null,
    @SerializedName("order_priority")
    var orderPriority: String? = null,
    @SerializedName("parts_ordered_etd")
    var partsOrderedEtd: String? = null,
    @SerializedName("policy_type")
    var policyType: String? = null,
    @SerializedName("damage_type")
    var damageType: String? = null
) : Parcelable {
    // Nullable numbers and nested objects are preceded by a presence flag (1 = value follows,
    // 0 = null), so the reads here must stay in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) InsuranceBroker.CREATOR.createFromParcel(parcel) else null,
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

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null broker writes only 0, and the reader builds none. Otherwise 1 is followed by
        // InsuranceBroker's own fields, written with flags 0. InsuranceBroker.CREATOR must read
        // exactly what its writeToParcel writes, or the ten strings after it would be read from
        // the wrong place.
        brokerDetail?.let { parcel.writeInt(1); it.writeToParcel(parcel, 0) } ?: parcel.writeInt(0)
        // policyNo through damageType are plain strings. A null field is written as the null
        // marker and comes back as null.
        parcel.writeString(policyNo)
        parcel.writeString(surveyorName)
        parcel.writeString(surveyorEmail)
        parcel.writeString(surveyorPhone)
        parcel.writeString(claimNo)
        parcel.writeString(insuranceOrderType)
        parcel.writeString(orderPriority)
        parcel.writeString(partsOrderedEtd)
        parcel.writeString(policyType)
        parcel.writeString(damageType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel hands the parcel to the constructor above, and newArray returns an array of
     * nulls of the given size.
     */
    companion object CREATOR : Parcelable.Creator<SurveyorDetail> {
        override fun createFromParcel(parcel: Parcel): SurveyorDetail {
            return SurveyorDetail(parcel)
        }

        override fun newArray(size: Int): Array<SurveyorDetail?> {
            return arrayOfNulls(size)
        }
    }
}
