/*
 * Holds one service or spare-part line that Gson converts to and from JSON, with each property
 * tied to the key named in its @SerializedName annotation. Most values, including rates, prices,
 * quantities and flags, are nullable Strings, so callers must parse numbers themselves and handle
 * null or empty text.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * missing from the JSON keep these defaults: is_checked stays "0", sku_price and the sku GST
 * fields stay "0.0", and purchaseItemId and purchaseName stay null.
 */
data class ServiceModel(

    @SerializedName("gm_num") var gm_num: String? = "",
    @SerializedName("service_name") var service_name: String? = "",
    @SerializedName("package_id") var package_id: String? = "",
    @SerializedName("package_name") var package_name: String? = "",
    @SerializedName("hsn_code") var hsn_code: String? = "",
    @SerializedName("quantity") var quantity: String? = "",
    @SerializedName("cgst_rate") var cgstRate: String? = "",
    @SerializedName("sgst_rate") var sgstRate: String? = "",
    @SerializedName("igst_rate") var igstRate: String? = "",
    @SerializedName("price") var price: String? = "",
    @SerializedName("work_done") var work_done: String? = "",
    @SerializedName("discount") var discount: String? = "",
    @SerializedName("is_labour") var is_labour: String? = "",
    @SerializedName("is_checked") var is_checked: String? = "0",
    @SerializedName("total") var total: String? = "0",

    @SerializedName("order_from_cyvirel") var orderFromCyvirel: Boolean? = false,
    @SerializedName("sku_code") var partNumber: String = "",
    @SerializedName("sku_id") var skuId: String = "",
    @SerializedName("is_stockone") var isStockOne: Boolean = true,
    @SerializedName("uuid") var skuUuid: String? = "",
    @SerializedName("sku_desc") var skuDesc: String? = "",
    @SerializedName("sku_brand") var skuBrand: String? = "",
    @SerializedName("gm_wd_pk") var gmWdPk: String? = "",
    @SerializedName("mrp") var mrp: String? = "",
    @SerializedName("sku_price") var skuprice: String? = "0.0",
    @SerializedName("sku_cost_price") var costPrice: String? = "0.0",
    @SerializedName("sku_product_type") var productType: String? = "",

    //for gst
    @SerializedName("sku_cgst") var skucgst: String? = "0.0",
    @SerializedName("sku_sgst") var skusgst: String? = "0.0",
    @SerializedName("sku_igst") var skuigst: String? = "0.0",
    @SerializedName("sku_cess") var skucess: String? = "0.0",
    @SerializedName("sku_hsn_code") var skuhsnCode: String? = "0",

    @SerializedName("surveyor_acceptance_pct") var surveyor_acceptance_pct: String? = "0",
    @SerializedName("surveyor_accepted") var surveyor_accepted: String? = "0",
    @SerializedName("owner_accepted") var owner_accepted: String? = "0",
    @SerializedName("purchase_item_id") var purchaseItemId: String? = null,
    @SerializedName("purchase_name") var purchaseName: String? = null,
) {


    // Stores the given text unchanged, with no check on its value. It does the same as assigning
    // the public is_checked property directly, and the flag stays a String rather than a Boolean,
    // as it is in its "0" default.
    fun setIsChecked(value: String) {
        is_checked = value
    }
}
