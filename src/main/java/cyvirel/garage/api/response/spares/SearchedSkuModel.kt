/*
 * Describes one spare-part SKU as Gson reads it from a search response. Every field has a default,
 * so a key missing from the JSON leaves that default in place. Prices and tax rates (mrp, price,
 * cost_price, cgst, sgst, igst, cess) arrive as strings, so callers must parse them before doing
 * arithmetic.
 */
package cyvirel.garage.api.response.spares

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import cyvirel.garage.api.response.CarImage

/**
 * Because every constructor parameter has a default, Kotlin emits a no-argument constructor, which
 * Gson uses. An explicit JSON null still overwrites a nullable default, while quantity is a
 * non-null Int that starts at 1. The JSON key mrp is stored in lowestPrice.
 */
data class SearchedSkuModel(
    @SerializedName("has_oem_variants")
    var hasOemVariants: Boolean ?= true,
    @SerializedName("has_oes_variants")
    var hasOesVariants: Boolean ?= true,
    @SerializedName("sku_desc")
    var partName: String ?= "",
    @SerializedName("id")
    var skuId: String ?= "0", //string
    @SerializedName("quantity")
    var quantity: Int = 1,
    @Expose(deserialize = false, serialize = false)
    var spareImages: ArrayList<CarImage> = ArrayList(),
    @SerializedName("sku_code")
    var partNumber: String ?= "",
    @SerializedName("sku_brand")
    var brandName: String ?= "",
    @SerializedName("part_type")
    var partType: String ?= "oem", //string
    @SerializedName("mrp")
    var lowestPrice: String ?= "0.0",
    @SerializedName("image_url")
    var imageUrl: List<String>? = emptyList(),
    @SerializedName("image_urls")
    var images: List<String>? = emptyList(),
    @SerializedName("is_stockone")
    var isStockOne: Boolean? =true,
    @SerializedName("uuid")
    var uuid: String ?= "",
    @SerializedName("price")
    var price: String ?="0.0",
    @SerializedName("cost_price")
    var costPrice: String ?="0.0",
    @SerializedName("product_type")
    var productType: String ?="",
    @SerializedName("cgst")
    var cgst: String ?="0.0",
    @SerializedName("sgst")
    var sgst: String ?="0.0",
    @SerializedName("igst")
    var igst: String ?="0.0",
    @SerializedName("cess")
    var cess: String ?="0.0",
    @SerializedName("hsn_code")
    var hsnCode: String ?="0",
    @SerializedName("compatibility_params")
    var compatibilityParams: List<CompatibilityParamModel>? = emptyList()
): SkuBaseModel()
