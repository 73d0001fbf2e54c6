package cyvirel.garage.api.common

import android.os.Parcelable
import cyvirel.garage.api.response.CountItemModel
import kotlinx.android.parcel.Parcelize

/**
 * The filter of the order list: order type (AppENUM.OrderTypeENUM), date range and the status
 * rows, of which the checked ones are sent as status_ids. FilterModel() is the empty filter.
 */
@Parcelize
data class FilterModel(
    var orderType: String? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var statusIds: ArrayList<CountItemModel> = ArrayList()
) : Parcelable
