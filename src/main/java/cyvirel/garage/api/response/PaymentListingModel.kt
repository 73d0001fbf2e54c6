/*
 * Holds one payment record and lets it pass between Android components as a Parcelable. The
 * secondary constructor rebuilds an instance by reading the parcel in exactly the order
 * writeToParcel writes it, so the two must change together. Each nullable nested object and the
 * type are preceded by an int marker: 1 when a value follows and 0 when it is absent. The CREATOR
 * companion is how Android reconstructs single instances and arrays.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

/**
 * The defaults apply only when the class is built in code, and order_detail has no default, so
 * callers must pass it even if it is null.
 */
data class PaymentListingModel(

    val bank_name: String? = "",
    val bank_transaction_id: String? = "",
    val channel: String? = "0",
    val collected_by: String? = "0",
    val created_at: String? = "",
    val currency: String? = "",
    val gateway_checksum: String? = "",
    val gateway_name: String? = "",
    val gateway_response_code: String? = "",
    val gateway_response_message: String? = "",
    val gm_transaction_id: String? = "",
    val id: String? = "",
    val merchant_id: String? = "",
    val orderDetail: String? = "",
    val order_detail: PaymentOrderDetailModel?,
    val collected_by_gomech:PaymentCollectiveByModel? = null,
    val collected_by_garage:PaymentCollectiveByModel? = null,
    val order_id: String? = "",
    val pay_for: String? = "",
    val payment_mode: String? = "",
    val payment_type: String? = "",
    val points_used: String? = "0",
    val remark: String? = "",
    val source: String? = "",
    val transaction_amount: String? = "0.0",
    val transaction_date: String? = "",
    val transaction_id: String? = "",
    val transaction_status: String? = "",
    val type: Int? = -1,
    val updated_at: String? = ""
):Parcelable{
    /**
     * Reads 14 strings, then the three flagged nested objects, then 11 more strings, the flagged
     * type and updated_at last. A string written as null reads back as null, not as its default.
     */
    constructor(parcel: Parcel) : this(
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
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else PaymentOrderDetailModel.createFromParcel(parcel) },
        parcel.readInt().let { if (it == 0) null else PaymentCollectiveByModel.createFromParcel(parcel) },
        parcel.readInt().let { if (it == 0) null else PaymentCollectiveByModel.createFromParcel(parcel) },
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
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
       parcel.writeString(bank_name)
       parcel.writeString(bank_transaction_id)
       parcel.writeString(channel)
       parcel.writeString(collected_by)
       parcel.writeString(created_at)
       parcel.writeString(currency)
       parcel.writeString(gateway_checksum)
       parcel.writeString(gateway_name)
       parcel.writeString(gateway_response_code)
       parcel.writeString(gateway_response_message)
       parcel.writeString(gm_transaction_id)
       parcel.writeString(id)
       parcel.writeString(merchant_id)
       parcel.writeString(orderDetail)
        // The marker tells the constructor whether to call
        // PaymentOrderDetailModel.createFromParcel. Leaving it out would shift every later read.
        order_detail?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // The collector records use the same marker scheme, and their order here, gomech then
        // garage, decides which constructor argument each one fills.
        collected_by_gomech?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        collected_by_garage?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(order_id)
        parcel.writeString(pay_for)
        parcel.writeString(payment_mode)
        parcel.writeString(payment_type)
        parcel.writeString(points_used)
        parcel.writeString(remark)
        parcel.writeString(source)
        parcel.writeString(transaction_amount)
        parcel.writeString(transaction_date)
        parcel.writeString(transaction_id)
        parcel.writeString(transaction_status)
        // For example, the default type of -1 writes 1 and then -1, and reads back as -1. A null
        // type writes only 0 and reads back as null.
        type?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(updated_at)
    }
    /**
     * Returning 0 declares no special objects, such as file descriptors, among the written
     * contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when unparcelling. newArray gives an array
     * of nulls of the requested size for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<PaymentListingModel> {
        override fun createFromParcel(parcel: Parcel): PaymentListingModel {
            return PaymentListingModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentListingModel?> {
            return arrayOfNulls(size)
        }
    }
}
