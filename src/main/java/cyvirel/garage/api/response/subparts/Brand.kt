package cyvirel.garage.api.response.subparts

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One entry of SubPartModel.brands. The app reads none of its fields, so it declares none; it
 * exists so that SubPartModel can be parsed and parcelled.
 */
@Parcelize
class Brand : Parcelable
