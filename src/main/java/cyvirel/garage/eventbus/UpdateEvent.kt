package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

/**
 * Something on a screen was updated: str says what, value carries the new value.
 */
class UpdateEvent(str: String, val value: String) : BaseEventBusModel(str)
