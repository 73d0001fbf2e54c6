/*
 * Maps one spare-part entry of an order from JSON into Kotlin, with Gson reading each key named in
 * @SerializedName into its property. It holds courier and date fields, part details, price and
 * quantity, plus shipped, received and cancelled flags. The last two properties carry @Expose with
 * both directions off, so Gson leaves them out only when it is built to honour Expose.
 */
package cyvirel.garage.api.response.spares

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import cyvirel.garage.api.response.CarImage

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and keys absent
 * from the JSON keep values such as "NA", "0" or -1. An explicit JSON null still overrides them.
 */
data class Sku(

        @SerializedName("awb_number")
        var awbNumber: String? = "NA",
        @SerializedName("etd")
        var expectedDeliveryDate: String? = "",
        @SerializedName("delivery_date")
        var deliveryDate: String? = "",
        @SerializedName("expected_dispatch_date")
        var expectedDispatchDate: String? = "",
        @SerializedName("pickup_date")
        var dispatchDate: String? = "",
        @SerializedName("image_urls")
        var images: List<String>? = listOf(),
        @SerializedName("sku_brand")
        var partBrand: String? = "",
        @SerializedName("sku_desc")
        var partName: String? = "",
        @SerializedName("sku_code")
        var partNumber: String? = "0",
        @SerializedName("placed_on")
        var placedOn: String? = "",
        @SerializedName("mrp")
        var price: String? = "0.0",
        @SerializedName("spare_order_id")
        var skuOrderId: String? = "0",
        @SerializedName("is_shipped")
        var isShipped: Boolean = false,
        @SerializedName("is_received")
        var isReceived: Boolean = false,
        @SerializedName("is_cancelled")
        var isCancelled: Boolean = false,
        @SerializedName("quantity")
        var quantity: Int? = 1,
        @SerializedName("si_status_id")
        var siStatusId: Int? = -1,
        @SerializedName("uuid")
        var uuid: String? = "",
        @SerializedName("is_stockone")
        var isStockOne: Boolean = true,
        @Expose(serialize = false, deserialize = false)
        var skuCarModel: SkuCarModel? = null,
        @Expose(serialize = false, deserialize = false)
        var spareImages:ArrayList<CarImage> = arrayListOf()

) : SkuBaseModel()
