/*
 * Holds one order-history record read from JSON by Moshi and lets Android pass it between
 * components as a Parcelable. Moshi fills the fields by their JSON keys. writeToParcel flattens
 * them into a Parcel in a fixed order, and CREATOR.createFromParcel reads them back in that same
 * order to rebuild the object. Writer and reader share nothing but the Parcel, so the two
 * sequences must stay in step.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import cyvirel.garage.api.createorder.Cr

/**
 * Every field is nullable and has a non-null default, and the parcel code below keeps null as null
 * rather than replacing it with the default.
 */
data class OrderHistoryModel(
    @Json(name = "amount")
    var amount: Double? = 0.0,
    @Json(name = "channel")
    var channel: String? = "",
    @Json(name = "cr")
    var cr: Cr? = Cr(),
    @Json(name = "cr_id")
    var crId: Int? = 0,
    @Json(name = "created_at")
    var createdAt: String? = "",
    @Json(name = "created_by")
    var createdBy: CreatedBy? = CreatedBy(),
    @Json(name = "discount_amount")
    var discountAmount: Double? = 0.0,
    @Json(name = "email_content")
    var emailContent: String? = "",
    @Json(name = "email_status")
    var emailStatus: Int? = 0,
    @Json(name = "id")
    var id: Int? = 0,
    @Json(name = "order_id")
    var orderId: String? = "",
    @Json(name = "send_status")
    var sendStatus: Int? = 0,
    @Json(name = "sms_content")
    var smsContent: String? = "",
    @Json(name = "sms_status")
    var smsStatus: Int? = 0,
    @Json(name = "status")
    var status: Status? = Status(),
    @Json(name = "status_id")
    var statusId: Int? = 0,
    @Json(name = "template_id")
    var templateId: String? = "",
    @Json(name = "updated_at")
    var updatedAt: String? = "",
    @Json(name = "whatsapp_content")
    var whatsappContent: String? = "",
    @Json(name = "whatsapp_status")
    var whatsappStatus: Int? = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable numbers are written as a presence int followed by the value. An amount of 12.5
        // writes 1 and then 12.5. A null amount writes only 0, and the reader then skips
        // readDouble, so no bytes are spent on an absent value.
        if(amount == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeDouble(amount!!)}
        // Strings need no flag, because Parcel.writeString accepts null and readString gives it
        // back.
        parcel.writeString(channel)
        // Nested objects use the same flag and then write their own fields inline, so their layout
        // becomes part of this one, and createFromParcel passes the Parcel to the matching creator
        // at the same point.
        if(cr == null) parcel.writeInt(0) else {parcel.writeInt(1); cr?.writeToParcel(parcel, 0);}
        if(crId == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(crId!!);}
        parcel.writeString(createdAt)
        if(createdBy == null) parcel.writeInt(0) else {parcel.writeInt(1); createdBy?.writeToParcel(parcel, 0);}
        if(discountAmount == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeDouble(discountAmount!!)}
        parcel.writeString(emailContent)
        if(emailStatus == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(emailStatus!!)}
        if(id == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(id!!)}
        parcel.writeString(orderId)
        if(sendStatus == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(sendStatus!!)}
        parcel.writeString(smsContent)
        if(smsStatus == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(smsStatus!!)}
        if(status == null) parcel.writeInt(0) else {parcel.writeInt(1); status?.writeToParcel(parcel, 0);}
        if(statusId == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(statusId!!)}
        parcel.writeString(templateId)
        parcel.writeString(updatedAt)
        parcel.writeString(whatsappContent)
        if(whatsappStatus == null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(whatsappStatus!!)}
    }

    /**
     * Returning zero declares that the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderHistoryModel> {
        override fun createFromParcel(parcel: Parcel): OrderHistoryModel {
            // Arguments are positional in constructor order, and each flag readInt runs just
            // before its value, so the reads replay writeToParcel exactly. Adding, removing or
            // reordering a field means changing both methods together, or every later field is
            // read from the wrong bytes.
            return OrderHistoryModel(
                if(parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(), if(parcel.readInt() == 0) null else Cr.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if(parcel.readInt() == 0) null else CreatedBy.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(), if(parcel.readInt() == 0) null else parcel.readInt(),
                if(parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(), if(parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(), if(parcel.readInt() == 0) null else parcel.readInt(),
                if(parcel.readInt() == 0) null else Status.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(), parcel.readString(), parcel.readString(),
                if(parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * Used by the Parcelable framework to size arrays of this type, with every slot starting
         * null.
         */
        override fun newArray(size: Int): Array<OrderHistoryModel?> {
            return arrayOfNulls(size)
        }
    }

}
