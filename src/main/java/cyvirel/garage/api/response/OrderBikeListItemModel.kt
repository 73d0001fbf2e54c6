/*
 * Describes one order list entry that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. The nullable non-string fields bikeInfo,
 * services and total each carry an int presence flag first, so that null survives the round trip.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderBikeListItemModel (


    @SerializedName("address_id") var addressId: String? = "",
    @SerializedName("arrival_mode") var arrivalMode: String? = "",
    @SerializedName("bike_id") var bikeId: String? = "",
    @SerializedName("model_id") var modelId: String? = "",
    @SerializedName("bike_info") var bikeInfo: BikeInfo? = BikeInfo(),
    @SerializedName("cart_oid") var cartOid: String? = "",
    @SerializedName("city_id") var cityId: String? = "",
    @SerializedName("craeted_at") val createdAt: String? = "",
    @SerializedName("_id") var id: String? = "",
    @SerializedName("order_id") var orderId: String? = "",
    @SerializedName("order_uuid") var orderUuid: String? = "",
    @SerializedName("payment_mode") var paymentMode: String? = "",
    @SerializedName("pick_date") var pickDate: String? = "",
    @SerializedName("services") var services: List<BikeService>? = emptyList(),
    @SerializedName("status") var status: String? = "",
    @SerializedName("status_id") var statusId: String? = "0",
    @SerializedName("time_slot") var timeSlot: String? = "",
    @SerializedName("total") var total: Double? = 0.0,
    @SerializedName("updated_at") val updatedAt: String? = "",
    @SerializedName("user_id") var userId: String? = "0",
): OrderLeadBaseModel(), Parcelable {
    /**
     * Reads the values positionally into the primary constructor, so the order here must match
     * writeToParcel exactly; if one field is moved on only one side, every later field reads the
     * wrong data.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() != 0){
            // A nonzero flag means writeToParcel wrote a BikeInfo next; a zero flag passes an
            // explicit null, which replaces the BikeInfo() default.
            BikeInfo.CREATOR.createFromParcel(parcel)
        } else {
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt()!=0){
            // The element count comes right after the flag, for example flag 1, size 2, then two
            // BikeService records; a size of 0 gives an empty list rather than null.
            val size = parcel.readInt()
            val mutableList = ArrayList<BikeService>(size)
            for (i in 0 until size) {
                mutableList.add(BikeService.CREATOR.createFromParcel(parcel))
            }
            mutableList
        }else{
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt()!=0){
            // The double is only read when the flag says one was written; a zero flag restores
            // total as null.
            parcel.readDouble()
        }else{
            null
        }, parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressId)
        parcel.writeString(arrivalMode)
        parcel.writeString(bikeId)
        parcel.writeString(modelId)
        // Writes 1 followed by the BikeInfo's own fields, or only 0 when bikeInfo is null.
        bikeInfo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(cartOid)
        parcel.writeString(cityId)
        parcel.writeString(createdAt)
        parcel.writeString(id)
        parcel.writeString(orderId)
        parcel.writeString(orderUuid)
        parcel.writeString(paymentMode)
        parcel.writeString(pickDate)
        // Writes 1, the list size and then each item, matching the read loop; a null list writes
        // only 0.
        services?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(status)
        parcel.writeString(statusId)
        parcel.writeString(timeSlot)
        total?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(updatedAt)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no special contents such as file descriptors.
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances; newArray returns an array of the given
     * size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<OrderBikeListItemModel> {
        override fun createFromParcel(parcel: Parcel): OrderBikeListItemModel {
            return OrderBikeListItemModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderBikeListItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
