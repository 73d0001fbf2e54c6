/*
 * Wraps a list of bulk SKU orders and an epoch string, read from JSON and parcelable for passing
 * between Android components.
 */
package cyvirel.garage.api.response.spares

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class BulkBasedSkuOrdersListResponseModel(
        @SerializedName("epoch")
        var epoch: String? = "",

        @SerializedName("sku_orders")
        var skuOrders: List<BulkSkuOrdersListingModel>? = emptyList(),

        ) : Parcelable
