/*
 * Event bus message that hands its string argument straight to BaseEventBusModel.
 */
package cyvirel.garage.fragments.eventbus

import cyvirel.garage.base.BaseEventBusModel

class UpdateDateEvent(str: String) : BaseEventBusModel(str)
