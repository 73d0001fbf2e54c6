/*
 * Event model holding a message, an optional text value and an integer id, both reassignable.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

class TimeEvent(
    msg: String,
    var value: String?,
    var id: Int
) : BaseEventBusModel(msg)
