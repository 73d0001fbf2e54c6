/*
 * Event with a message and selected services; the same message is also passed to the base model.
 */
package cyvirel.garage.eventbus.eventmodels

import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.base.BaseEventBusModel

class SubPartUpdateEvent(
    val msg: String,
    val selectedServiceList: List<SelectedServiceModel> = listOf()
) : BaseEventBusModel(msg)
