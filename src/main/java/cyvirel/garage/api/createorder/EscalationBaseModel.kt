package cyvirel.garage.api.createorder

import android.os.Parcelable

/**
 * Base type of the escalation status models (StatusObj). It answers describeContents for its
 * Parcelable subclasses, which write their own fields.
 */
abstract class EscalationBaseModel : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
}
