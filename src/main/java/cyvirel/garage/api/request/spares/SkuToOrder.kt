/*
 * Describes one spare part line for an order, with Gson names for its JSON form and Parcelable
 * support so it can pass through an Android Parcel. A Parcel carries no field names, so
 * writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the same order.
 * Adding, removing or moving a field means changing both. Prices and tax rates are held as
 * strings, with defaults like "0.0" when a caller gives none.
 */
package cyvirel.garage.api.request.spares

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Only partName has no default, so every Kotlin caller must pass it.
 */
data class SkuToOrder(
    @SerializedName("sku_desc")
    var partName: String,
    @SerializedName("sku_brand")
    var brandName: String? = "",
    @SerializedName("sku_code")
    var partNumber: String? = "",
    @SerializedName("part_type")
    var partType: String? = "",
    @SerializedName("sku_id")
    var skuId: String = "0",
    @SerializedName("image_urls")
    var imageUrls: List<String> = emptyList(),
    @SerializedName("image_names")
    var imageNames: List<String>  = emptyList(),
    @SerializedName("is_stockone")
    var isStockOne: Boolean? = true,
    @SerializedName("uuid")
    var uuid: String? = "",
    @SerializedName("mrp")
    var mrp: String? = "",
    @SerializedName("quantity")
    var quantity: Int? = 1,
    @SerializedName("sku_price")
    var price: String? = "0.0",
    @SerializedName("sku_cost_price")
    var costPrice: String? = "0.0",
    @SerializedName("sku_product_type")
    var productType: String? = "",
    @SerializedName("sku_cgst")
    var cgst: String? = "0.0",
    @SerializedName("sku_sgst")
    var sgst: String? = "0.0",
    @SerializedName("sku_igst")
    var igst: String? = "0.0",
    @SerializedName("sku_cess")
    var cess: String? = "0.0",
    @SerializedName("sku_hsn_code")
    var hsnCode: String? = "0",
) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel.writeString accepts null, so the nullable string fields need no presence flag, unlike
     * the Boolean and the Int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(partName)
        parcel.writeString(brandName)
        parcel.writeString(partNumber)
        parcel.writeString(partType)
        parcel.writeString(skuId)
        parcel.writeStringList(imageUrls)
        parcel.writeStringList(imageNames)
        // Nullable values are written as a presence flag followed by the value
        isStockOne?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(uuid)
        parcel.writeString(mrp)
        // For example, quantity = 3 writes 1 then 3, while null writes only 0, so the reader must
        // check the flag before reading a second int.
        quantity?.let {
            parcel.writeInt(1)
            parcel.writeInt(it) }
            ?: parcel.writeInt(0)
        parcel.writeString(price)
        parcel.writeString(costPrice)
        parcel.writeString(productType)
        parcel.writeString(cgst)
        parcel.writeString(sgst)
        parcel.writeString(igst)
        parcel.writeString(cess)
        parcel.writeString(hsnCode)
    }

    /**
     * Android finds this object through the CREATOR name when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<SkuToOrder> {
        override fun createFromParcel(parcel: Parcel): SkuToOrder {
            // Reads in the write order. The first readInt of each flagged pair is the presence
            // flag, so isStockOne written as 1,0 comes back false and a lone 0 comes back null.
            // partName, skuId and both lists use !! because writeToParcel always writes them from
            // non-null properties.
            return SkuToOrder(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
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
         * Creates the empty typed array Android needs for Parcelable arrays.
         */
        override fun newArray(size: Int): Array<SkuToOrder?> {
            return arrayOfNulls(size)
        }
    }
}
