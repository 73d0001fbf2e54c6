/*
 * Holds order estimate amounts as strings, with "0.0" defaults and "0" for sendToCr, plus three
 * lists of SelectedServiceModel, filled by Gson and passed around as a Parcelable. writeToParcel
 * writes the seven strings, then the garage, GoMech and bill lists through writeServiceList.
 * createFromParcel reads seven strings and calls readServiceList three times in the same order.
 * Keeping list encoding in the two companion helpers keeps writing and reading symmetrical.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class rather than a data class, so equals and hashCode compare identity, and no
 * copy method exists.
 */
class OrderEstimateResponseModel(

    @SerializedName("discounted_amount")
    var discountedAmount: String? = "0.0",
    @SerializedName("total_amount")
    var totalAmount: String? = "0.0",
    @SerializedName("total_discount")
    var totalDiscount: String? = "0.0",
    @SerializedName("flat_discount")
    var flatDiscount: String? = "0.0",
    @SerializedName("itemised_discount")
    var itemisedDiscount: String? = "0.0",
    @SerializedName("total_subscription_discount")
    var totalSubscriptionDiscount: String? = "0.0",
    @SerializedName("send_to_cr")
    var sendToCr: String? = "0",
    @SerializedName("gstGarageEstimateItems")
    var gstGarageEstimateItems: List<SelectedServiceModel>? = listOf(),
    @SerializedName("gstGoMechEstimateItems")
    var gstGoMechEstimateItems: List<SelectedServiceModel>? = listOf(),
    @SerializedName("bill_data")
    var billData: List<SelectedServiceModel>? = listOf()
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(discountedAmount)
        parcel.writeString(totalAmount)
        parcel.writeString(totalDiscount)
        parcel.writeString(flatDiscount)
        parcel.writeString(itemisedDiscount)
        parcel.writeString(totalSubscriptionDiscount)
        parcel.writeString(sendToCr)
        // The three lists go in a fixed order: garage items, GoMech items, then bill data.
        writeServiceList(parcel, gstGarageEstimateItems)
        writeServiceList(parcel, gstGoMechEstimateItems)
        writeServiceList(parcel, billData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderEstimateResponseModel> {
        override fun createFromParcel(parcel: Parcel): OrderEstimateResponseModel {
            // Every argument is passed, so a null string read from the parcel stays null instead
            // of taking its "0.0" default.
            return OrderEstimateResponseModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                readServiceList(parcel),
                readServiceList(parcel),
                readServiceList(parcel)
            )
        }

        override fun newArray(size: Int): Array<OrderEstimateResponseModel?> {
            return arrayOfNulls(size)
        }

        // A list is written as a presence flag, then its size and items
        private fun writeServiceList(parcel: Parcel, list: List<SelectedServiceModel>?) {
            // A null list writes only 0; an empty list writes 1 then 0, so it survives as an empty
            // list rather than null.
            if (list != null) {
                parcel.writeInt(1)
                parcel.writeInt(list.size)
                for (model in list) {
                    model.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        private fun readServiceList(parcel: Parcel): ArrayList<SelectedServiceModel>? {
            // A zero flag returns null without reading a size, matching the single int written for
            // a null list.
            if (parcel.readInt() == 0) {
                return null
            }
            val size = parcel.readInt()
            // For example, flag 1 and size 2 presize the list and then read two
            // SelectedServiceModel entries.
            val list = ArrayList<SelectedServiceModel>(size)
            repeat(size) {
                // Each item must consume exactly what its writeToParcel wrote, or every list read
                // after it becomes misaligned.
                list.add(SelectedServiceModel.CREATOR.createFromParcel(parcel))
            }
            return list
        }
    }
}
