/*
 * Defines an immutable Parcelable record of string fields plus two integer ids, so instances can
 * be passed between Android components.
 */
package cyvirel.garage.api.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel write and read code from the constructor properties; since every
 * parameter has a default, the class can be built with no arguments, yielding empty strings and
 * zero ids.
 */
@Parcelize
data class PostInventoryResponse(
    val battery_info: String = "",
    val car_id: String = "",
    val car_snapshots_path: String = "",
    val created_at: String = "",
    val fleet_id: String = "",
    val fuel_meter_reading: String = "",
    val id: Int = 0,
    val inventory_count: String = "",
    val inventory_documents: String = "",
    val inventory_items: String = "",
    val order_id: String = "",
    val others: String = "",
    val post_work_car_path: String = "",
    val signature_url: String = "",
    val updated_at: String = "",
    val user_id: Int = 0
) : Parcelable
